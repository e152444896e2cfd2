/*
 * A Realm record of a colour theme keyed by id, with an active flag and colours kept as strings.
 * Dark mode variants exist only for the primary, secondary and status bar colours.
 */
package com.selnera.studo.db

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class ColorTheme : RealmObject(), MbRealmObject {
    override val primaryKey: String
        get() = id

    @PrimaryKey
    var id: String = ""
    var uniId: String = ""
    var name: String = ""
    var primaryColor: String = ""
    var secondaryColor: String = ""
    var primaryTextColor: String = ""
    var primaryCalendarEventColor: String = ""
    var statusBarColor: String = ""
    var primaryColorDarkMode: String = ""
    var secondaryColorDarkMode: String = ""
    var statusBarColorDarkMode: String = ""
    var active: Boolean = false
    var source: String = ""
}
