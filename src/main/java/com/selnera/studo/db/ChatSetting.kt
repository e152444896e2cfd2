/*
 * A Realm key-value pair keyed by id, with the value kept as a plain string.
 */
package com.selnera.studo.db

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class ChatSetting : RealmObject(), MbRealmObject {
    override val primaryKey: String
        get() = id

    @PrimaryKey
    var id: String = ""
    var value: String = ""
}
