/*
 * A Realm record of a chat channel, keyed by id, with its display texts, icon, ordering and flags.
 * List and map settings are stored as strings and decoded on every read: action ids as a
 * pipe-separated list, action parameters as a JSON object of strings. getIconChar looks the icon
 * name up in the Studo icon font map.
 */
package com.selnera.studo.db

import com.selnera.backend.core.utils.JsonHandler
import com.selnera.studo.util.font.Studo
import com.selnera.studo.util.mb.MbLog
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import kotlinx.serialization.SerializationException
import kotlin.reflect.typeOf

open class ClientChannel : RealmObject(), MbRealmObject {
    override val primaryKey: String get() = id

    @PrimaryKey
    var id: String = ""
    var name: String = ""
    var toolbarTitle: String = ""
    var footer: String = ""
    var iconRaw: String = "" // a Studo.Icon name, e.g. "stu_menu_chat"
    var sortScore: Double = 0.0
    var pinned: Boolean = false
    var hidden: Boolean = false
    var source: String = ""

    /**
     * The glyph of the icon font; empty for an unknown icon name.
     */
    fun getIconChar(): String = Studo.characters[iconRaw]?.toString() ?: ""

    var allowedActionIdsRaw: String = "" // "option1|option2|option3"
    /**
     * Empty and blank pieces are dropped, so "" gives an empty list and "a||b" gives [a, b].
     */
    val allowedActionIds: List<String> get() = allowedActionIdsRaw.split("|").filter { it.isNotBlank() }
    var actionParametersRaw: String = "" // {"param1":"input1"}
    @Suppress("UNCHECKED_CAST")
    val actionParameters: Map<String, String>
        get() {
            try {
                // Both the text "null" and blank input mean no parameters, and they return an
                // empty map without parsing.
                if (actionParametersRaw != "null" && actionParametersRaw.isNotBlank()) {
                    return JsonHandler.fromJson(actionParametersRaw, typeOf<Map<String, String>>()) as Map<String, String>
                }
            } catch (e: SerializationException) {
                MbLog.info("Serialization for ${Map::class.simpleName} failed. Json:\n$actionParametersRaw")
                MbLog.error(e)
            }
            return emptyMap()
        }
}
