/*
 * A Realm record of one tab, linked to a channel through channelId and keyed by id, with its
 * flags, sticky info and urls. Enum settings are kept by name and read through typed properties.
 * Topic type ids are kept as a pipe-separated string.
 */
package com.selnera.studo.db

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class ClientTab : RealmObject(), MbRealmObject {
    override val primaryKey: String get() = id

    @PrimaryKey
    var id: String = ""
    var channelId: String = ""
    var title: String = ""
    var sortScore: Double = 0.0
    var defaultTopicId: String = ""
    var enableNewTopics: Boolean = false
    var enableFileUpload: Boolean = false
    var isSingleTopicTab: Boolean = false
    var enableSearch: Boolean = false
    var stickyInfo: String = ""
    var stickyInfoBackgroundColor: Int = 0
    var stickyInfoBackgroundColorDarkMode: Int = 0
    var stickyInfoDeeplinkUrl: String = ""
    var notificationEnabled: Boolean = false
    var shareUrl: String = ""
    var webViewUrl: String = ""
    /**
     * Defaults to -1, while the other numeric fields default to 0.
     */
    var adFrequency: Int = -1

    var votingTypeRaw: String = VotingType.UP_AND_DOWN.name
    /**
     * valueOf throws IllegalArgumentException if the stored name matches no VotingType constant.
     */
    var votingType: VotingType
        get() = VotingType.valueOf(votingTypeRaw)
        set(value) { votingTypeRaw = value.name }
    var toolbarActionRaw: String = ToolbarAction.NONE.name
    var toolbarAction: ToolbarAction
        get() = ToolbarAction.valueOf(toolbarActionRaw)
        set(value) { toolbarActionRaw = value.name }

    var topicTypeIdsRaw: String = "" // "type1|type2", the first is the default
    /**
     * Blank pieces are dropped, so "|a|b" gives [a, b] and the first non-blank entry comes first.
     */
    val topicTypeIds: List<String> get() = topicTypeIdsRaw.split("|").filter { it.isNotBlank() }
}
