/*
 * Persists a reaction count per id as a Realm object; the init block overrides the false default
 * so new instances start flagged for deletion after sync.
 */
package com.selnera.studo.db

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class NewsReaction : RealmObject(), MbRealmObject {
    @PrimaryKey
    var id: String

    var numberOfReactions: Int = 0
    override val primaryKey: String get() {
        return id
    }

    var shouldBeDeletedAfterSync: Boolean = false

    init {
        id = ""
        shouldBeDeletedAfterSync = true
    }
}
