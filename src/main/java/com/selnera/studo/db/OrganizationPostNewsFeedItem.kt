/*
 * One kind of news feed entry, listed in NewsFeedItem.realmDataTypes; fields ending in Raw are
 * single strings, and the reaction counts start at 0.
 */
package com.selnera.studo.db

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * There is no primaryKey override here: the default getter of NewsFeedItem returns id.
 */
open class OrganizationPostNewsFeedItem : RealmObject(), NewsFeedItem {
    @PrimaryKey
    override var id: String = ""
    override var sortScore: Double = 0.0
    override var impressionRequests: String = ""
    override var uniId: String = ""
    override var source: String = ""

    var publisherName: String = ""
    var publisherImageUrl: String = ""
    var contentText: String = ""
    var contentImageUrlsRaw: String = ""
    var url: String = ""
    var date: String = ""
    var subtitle: String = ""
    var shareUrl: String = ""
    var reportUrl: String = ""
    var organizationId: String = ""
    var targetedStudiesRaw: String = ""
    var maxReactionsCountPerUser: Int = 0
    var userReactionsCount: Int = 0
    var otherUserReactionsCount: Int = 0
    var showFollowButton: Boolean = false
    var webViewUrl: String = ""
    var postStyleRaw: String = ""
    var contentImageScale: Double = 1.0
    var linkHint: String = ""
    var webViewInitialAspectRatio: Double = 2.0
}
