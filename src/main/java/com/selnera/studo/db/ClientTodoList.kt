/*
 * A stored to-do list whose id is both its Realm primary key and the key it reports as an
 * MbRealmObject.
 */
package com.selnera.studo.db

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class ClientTodoList : RealmObject(), MbRealmObject {
    override val primaryKey: String
        get() = id

    @PrimaryKey
    var id: String = ""
    var uniId: String = ""
    var emoji: String = ""
    var name: String = ""
    var deleted: Boolean = false
    var createdDate: Long = 0
    var source: String = ""
}
