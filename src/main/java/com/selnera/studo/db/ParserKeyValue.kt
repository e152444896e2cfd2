/*
 * A stored key and value string pair of a uni, keyed by its own id, not by key.
 */
package com.selnera.studo.db

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class ParserKeyValue : RealmObject(), MbRealmObject {
    override val primaryKey: String
        get() = id

    @PrimaryKey
    var id: String = ""
    var uniId: String = ""
    var key: String = ""
    var value: String = ""
    var source: String = ""
}
