/*
 * A stored FAQ row whose primaryKey returns its id; settingsSection holds a section name as plain
 * text, and every field starts as an empty string.
 */
package com.selnera.studo.db

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class FaqElement : RealmObject(), MbRealmObject {
    override val primaryKey: String
        get() = id

    @PrimaryKey
    var id: String = ""
    var uniId: String = ""
    var title: String = ""
    var subtitle: String = ""
    var deeplinkUrl: String = ""
    var settingsSection: String = "" // a FaqElementSettingsSection name
    var optionsMenuTitle: String = ""
    var source: String = ""
}
