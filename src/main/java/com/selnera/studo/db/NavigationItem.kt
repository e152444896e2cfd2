/*
 * A stored navigation entry keyed by id; HomeActivity shows rows with an empty popupId in the side
 * drawer or as pages, split by showAsSideDrawerItem and sorted by position.
 */
package com.selnera.studo.db

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class NavigationItem : RealmObject(), MbRealmObject {
    override val primaryKey: String
        get() = id

    @PrimaryKey
    var id: String = ""
    var uniId: String = ""
    var type: String = ""
    var url: String = ""
    var localizedName: String = ""
    var position: Double = 0.0
    var iconRaw: String = "" // "icon://<MbIcon name>" or an https URL
    var showAsSideDrawerItem: Boolean = false
    var editable: Boolean = false
    var optionsJsonString: String = ""
    var popupId: String = ""
    var source: String = ""
}
