/*
 * A Realm record of a chat tag's text, color string and filled flag, keyed by id.
 */
package com.selnera.studo.db

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class ClientChatTag : RealmObject(), MbRealmObject {
    override val primaryKey: String
        get() = id

    @PrimaryKey
    var id: String = ""
    var text: String = ""
    var color: String = ""
    var filled: Boolean = false
}
