package com.selnera.studo.db

import io.realm.RealmObject

/**
 * Fields shared by every kind of news feed entry; the key is the id.
 */
interface NewsFeedItem : MbRealmObject {
    var id: String
    var sortScore: Double
    var impressionRequests: String
    var uniId: String
    var source: String

    override val primaryKey: Any
        get() = id

    companion object {
        /**
         * Every stored class of the news feed; the server names them by simple class name.
         */
        val realmDataTypes: List<Class<out RealmObject>> = listOf(
            OrganizationPostNewsFeedItem::class.java,
            AdNewsFeedItem::class.java,
            CancellableNewsFeedItem::class.java,
            BasicCarouselNewsFeedItem::class.java,
        )
    }
}
