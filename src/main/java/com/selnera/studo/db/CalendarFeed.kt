/*
 * A Realm record of a named calendar feed keyed by id. Its color is kept as a string, and valid
 * starts true.
 */
package com.selnera.studo.db

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class CalendarFeed : RealmObject(), MbRealmObject {
    override val primaryKey: String
        get() = id

    @PrimaryKey
    var id: String = ""
    var name: String = ""
    var color: String = ""
    var source: String = ""
    var valid: Boolean = true
}
