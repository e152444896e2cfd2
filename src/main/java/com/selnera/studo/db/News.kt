/*
 * Stores one news feed item as a Realm object keyed by its id string, which primaryKey returns for
 * MbRealmObject. Text fields are set to empty strings in the init block and numeric and boolean
 * fields have defaults, so a new instance has no unset field before data is copied in.
 */
package com.selnera.studo.db

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class News : RealmObject(), MbRealmObject {
    @PrimaryKey
    var id: String
    var uniId: String
    var source: String
    var style: Int = 0
    var publisherName: String
    var publisherImageUrl: String
    var contentText: String
    var contentImageUrl: String
    var subtitle: String
    var url: String
    var date: String
    var shareUrl: String
    var reportUrl: String
    var sortScore: Double = 0.0
    var organizationId: String
    var contentImageScale: Double = 1.0
    var targetedStudiesRaw: String
    var userReactionsCount: Int = 0
    var otherUserReactionsCount: Int = 0
    var showFollowButton: Boolean = false
    var maxReactionsCountPerUser: Int = 0
    var impressionRequests: String
    var webViewUrl: String

    override val primaryKey: String get() {
        return id
    }

    /**
     * Kotlin requires each String property declared without an initializer to be assigned here, so
     * a new such field must be added to this block.
     */
    init {
        id = ""
        uniId = ""
        source = ""
        publisherName = ""
        publisherImageUrl = ""
        contentText = ""
        contentImageUrl = ""
        url = ""
        date = ""
        subtitle = ""
        shareUrl = ""
        reportUrl = ""
        organizationId = ""
        targetedStudiesRaw = ""
        impressionRequests = ""
        webViewUrl = ""
    }
}
