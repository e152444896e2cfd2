/*
 * Holds one chat message as a Realm object keyed by id, with typed views over raw stored columns.
 * Enum properties are stored as constant names, id lists as pipe-joined strings and action
 * parameters as a JSON object. Blank raw data reads back as an empty list or map, not null.
 */
package com.selnera.studo.db

import com.selnera.backend.core.utils.JsonHandler
import com.selnera.studo.chat.abstract_messages.AbstractChatMessagesAdapter
import com.selnera.studo.util.mb.MbLog
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import kotlinx.serialization.SerializationException
import kotlin.reflect.typeOf

open class ClientMessage : RealmObject(), MbRealmObject, AbstractChatMessagesAdapter.Item {
    override val primaryKey: String get() = id

    @PrimaryKey
    var id: String = ""
    var topicId: String = ""
    var header: String = ""
    var footer: String = ""
    var text: String = ""
    var downloadUrl: String = ""
    var fileName: String = ""
    var searchTerm: String = ""
    var sortScore: Double = 0.0
    var hidden: Boolean = false
    var htmlText: Boolean = false
    var showAdBelow: Boolean = false
    var showAttachmentLayout: Boolean = false
    var votes: Int = 0
    /**
     * Reading calls VoteType.valueOf on the stored name, which throws IllegalArgumentException for
     * any string that is not an exact constant name; writing stores value.name.
     */
    var voteState: VoteType
        get() = VoteType.valueOf(voteStateRaw)
        set(value) { voteStateRaw = value.name }
    var voteStateRaw: String = "NONE"

    // --- Chat Payload Fields ---
    var allowedActionIdsRaw: String = "" // "option1|option2|option3"
    /**
     * Writing joins with "|" and reading splits on it, so an id that contains "|" reads back as
     * separate ids, and blank ids are dropped: ["a","","b"] reads back as ["a","b"].
     */
    var allowedActionIds: List<String> get() = allowedActionIdsRaw.split("|").filter { it.isNotBlank() }
        set(value) { allowedActionIdsRaw = value.joinToString("|") }
    var allowedInlineActionIdsRaw: String = ""
    var allowedInlineActionIds: List<String> get() = allowedInlineActionIdsRaw.split("|").filter { it.isNotBlank() }
        set(value) { allowedInlineActionIdsRaw = value.joinToString("|") }
    var tagIdsRaw: String = "" // "tag1|tag2|tag3"
    var tagIds: List<String> get() = tagIdsRaw.split("|").filter { it.isNotBlank() }
        set(value) { tagIdsRaw = value.joinToString("|") }
    var actionParametersRaw: String = "" // {"param1":"input1","param2":"input2"}
    @Suppress("UNCHECKED_CAST")
    val actionParameters: Map<String, String>
        get() {
            var result: Map<String, String>? = null
            try {
                // A blank string or the literal text "null" skips parsing. A
                // SerializationException is logged and also leaves result null, so both cases
                // return an empty map.
                if (actionParametersRaw != "null" && actionParametersRaw.isNotBlank()) {
                    result = JsonHandler.fromJson(actionParametersRaw, typeOf<Map<String, String>>()) as Map<String, String>?
                }
            } catch (e: SerializationException) {
                MbLog.info("Serialization for ${Map::class.simpleName} failed. Json:\n$actionParametersRaw")
                MbLog.error(e)
            }
            return result ?: emptyMap()
        }
    var styleRaw: String = "STANDARD"
    var style: ChatPayloadStyle
        get() = ChatPayloadStyle.valueOf(styleRaw)
        set(value) { styleRaw = value.name }
    var inlineImageUrl: String = ""
    var inlineImageMaxWidth: Int = 0
    var inlineImageScale: Double = 1.0
    var actionsEnabled: Boolean = true
}
