/*
 * A Realm record of a chat topic, linked to its tab through tabId and keyed by id, that is also
 * shown directly as a topics list item. Enum settings such as vote state, voting type, style,
 * message delimiter and toolbar action are stored as constant names with typed accessors. Tag and
 * action ids are pipe-separated strings that are split on read. Action parameters and at-mention
 * deeplinks are JSON objects that parseMap decodes on every access.
 */
package com.selnera.studo.db

import com.selnera.backend.core.utils.JsonHandler
import com.selnera.studo.util.mb.MbLog
import com.selnera.studo.chat.topics.ChatTopicsAdapter
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import kotlinx.serialization.SerializationException
import kotlin.reflect.typeOf

open class ClientTopic : RealmObject(), MbRealmObject, ChatTopicsAdapter.TopicsItem {
    override val primaryKey: String get() = id

    @PrimaryKey
    var id: String = ""
    var tabId: String = ""
    var text: String = ""
    var header: String = ""
    var footer: String = ""
    var toolbarTitle: String = ""
    var sortScore: Double = 0.0
    var votes: Int = 0
    var hidden: Boolean = false
    var canSubscribe: Boolean = false
    var notificationEnabled: Boolean = false
    var actionsEnabled: Boolean = true
    var showAdBelow: Boolean = false
    /**
     * -1 is the default here, as in ClientTab.
     */
    var adFrequency: Int = -1
    var allowNewMessages: Boolean = true
    var scrollToBottomOnOpen: Boolean = false
    var enableFileUpload: Boolean = false
    var hideKeyboardAfterSending: Boolean = false
    var stickyInfo: String = ""
    var stickyInfoBackgroundColor: Int = 0
    var stickyInfoBackgroundColorDarkMode: Int = 0
    var stickyInfoDeeplinkUrl: String = ""

    var voteStateRaw: String = VoteType.NONE.name
    /**
     * Each of these getters calls valueOf on the stored name, so a name that matches no constant
     * throws IllegalArgumentException; the default names are all valid.
     */
    var voteState: VoteType
        get() = VoteType.valueOf(voteStateRaw)
        set(value) { voteStateRaw = value.name }
    var votingTypeRaw: String = VotingType.UP_AND_DOWN.name
    var votingType: VotingType
        get() = VotingType.valueOf(votingTypeRaw)
        set(value) { votingTypeRaw = value.name }
    var styleRaw: String = ChatPayloadStyle.STANDARD.name
    var style: ChatPayloadStyle
        get() = ChatPayloadStyle.valueOf(styleRaw)
        set(value) { styleRaw = value.name }
    var messageDelimiterRaw: String = MessageDelimiter.FIRST.name
    var messageDelimiter: MessageDelimiter
        get() = MessageDelimiter.valueOf(messageDelimiterRaw)
        set(value) { messageDelimiterRaw = value.name }
    var toolbarActionRaw: String = ToolbarAction.NONE.name
    var toolbarAction: ToolbarAction
        get() = ToolbarAction.valueOf(toolbarActionRaw)
        set(value) { toolbarActionRaw = value.name }

    var tagIdsRaw: String = "" // "tag1|tag2|tag3"
    /**
     * Splitting keeps the order and drops blank pieces; for example, "tag1||tag3" gives [tag1,
     * tag3].
     */
    val tagIds: List<String> get() = tagIdsRaw.split("|").filter { it.isNotBlank() }
    var allowedActionIdsRaw: String = ""
    val allowedActionIds: List<String> get() = allowedActionIdsRaw.split("|").filter { it.isNotBlank() }
    var allowedInlineActionIdsRaw: String = ""
    val allowedInlineActionIds: List<String> get() = allowedInlineActionIdsRaw.split("|").filter { it.isNotBlank() }

    var actionParametersRaw: String = "" // {"param1":"input1"}
    /**
     * The JSON is parsed again on each read, and nothing is cached.
     */
    val actionParameters: Map<String, String> get() = parseMap(actionParametersRaw)

    /**
     * {"@username":"deeplink of the private channel"}
     */
    var atMentionUsernamesRaw: String = ""
    val atMentionUsernameToPrivateChannelDeeplinks: Map<String, String> get() = parseMap(atMentionUsernamesRaw)

    /**
     * Returns the decoded map, or an empty map when the text is blank, is the literal "null", or
     * fails to deserialize. For example, {"a":"b"} gives a→b, and "" gives an empty map. The
     * unchecked cast relies on fromJson being asked for Map<String, String>.
     */
    @Suppress("UNCHECKED_CAST")
    private fun parseMap(raw: String): Map<String, String> {
        try {
            if (raw != "null" && raw.isNotBlank()) {
                return JsonHandler.fromJson(raw, typeOf<Map<String, String>>()) as Map<String, String>
            }
        } catch (e: SerializationException) {
            // The raw text is logged before the exception, so the failing JSON shows up in the
            // log.
            MbLog.info("Serialization for ${Map::class.simpleName} failed. Json:\n$raw")
            MbLog.error(e)
        }
        return emptyMap()
    }
}
