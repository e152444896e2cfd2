/*
 * A Realm news feed entry that holds a title, content and url next to the NewsFeedItem fields. id
 * is its primary key, and every field starts empty or zero.
 */
package com.selnera.studo.db

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class CancellableNewsFeedItem : RealmObject(), NewsFeedItem {
    @PrimaryKey
    override var id: String = ""
    override var sortScore: Double = 0.0
    override var impressionRequests: String = ""
    override var uniId: String = ""
    override var source: String = ""

    var title: String = ""
    var content: String = ""
    var url: String = ""
}
