/*
 * Persists an ad entry of the news feed in Realm, with only the NewsFeedItem fields and id as the
 * primary key.
 */
package com.selnera.studo.db

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class AdNewsFeedItem : RealmObject(), NewsFeedItem {
    @PrimaryKey
    override var id: String = ""

    override var sortScore: Double = 0.0

    override var impressionRequests: String = ""

    override var uniId: String = ""

    override var source: String = ""
}
