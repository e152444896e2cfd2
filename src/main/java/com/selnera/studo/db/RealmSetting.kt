package com.selnera.studo.db

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * A named local number (e.g. "unreadMailCount"). Realm needs the no-argument constructor.
 */
open class RealmSetting() : RealmObject(), MbRealmObject {
    override val primaryKey: String
        get() = id

    @PrimaryKey
    var id: String = ""
    var intValue: Int = 0

    constructor(id: String, intValue: Int) : this() {
        this.id = id
        this.intValue = intValue
    }
}
