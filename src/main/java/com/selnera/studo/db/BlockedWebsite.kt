/*
 * A Realm record of a url with its university id and source, keyed by id; every field starts
 * empty.
 */
package com.selnera.studo.db

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class BlockedWebsite : RealmObject(), MbRealmObject {
    override val primaryKey: String
        get() = id

    @PrimaryKey
    var id: String = ""
    var uniId: String = ""
    var url: String = ""
    var source: String = ""
}
