/*
 * Stores a chat action as a Realm object keyed by its id, and keeps list-valued data as
 * pipe-joined strings that read-only properties split when read.
 */
package com.selnera.studo.db

import com.selnera.studo.chat.OptimisticUiActions
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class ClientChatAction: RealmObject(), MbRealmObject {
    override val primaryKey: String get() = id

    // This ID is an ordinary string
    @PrimaryKey
    var id: String = ""
    var text: String = ""
    var nextActionIdsRaw: String = ""    // "actionId1|actionId2"
    /**
     * An empty raw string splits into one blank element, which the filter drops, so an empty field
     * reads as an empty list.
     */
    val nextActionIds get() = nextActionIdsRaw.split("|").filter { it.isNotBlank() }
    var optimisticUiActionsRaw: String = "" // "UI_ACTION_1|UI_ACTION_2"
    val optimisticUiActions get() = optimisticUiActionsRaw.split("|").filter { it.isNotBlank() }.map { OptimisticUiActions.get(it) }
    var actionChainHeadline: String = ""
    var color: String = ""
    var type: String = ""
    var lineSortScore: Int = 0
    var filled: Boolean = false

    // Input options
    var textInputRegex: String = ""
    var textInputPlaceholder: String = ""
}
