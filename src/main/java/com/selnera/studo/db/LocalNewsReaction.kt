/*
 * A stored row keyed by id with a reaction count and a last timestamp, both Int and starting at 0.
 */
package com.selnera.studo.db

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class LocalNewsReaction : RealmObject(), MbRealmObject {
    override val primaryKey: String
        get() = id

    @PrimaryKey
    var id: String = ""
    var numberOfReactions: Int = 0
    var lastReactionTimestamp: Int = 0
}
