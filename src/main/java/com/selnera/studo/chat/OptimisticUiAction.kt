package com.selnera.studo.chat

import com.selnera.studo.db.ClientChatAction
import io.realm.Realm

/**
 * A change the app makes at once when a chat action is clicked, before the server answers. [id] is
 * the name a ClientChatAction lists in its optimisticUiActionsRaw; the instances are in
 * [OptimisticUiActions].
 */
abstract class OptimisticUiAction(val id: String) {

    abstract fun handleMessage(handler: OptimisticUiActions.Handler, messageId: String, triggeringAction: ClientChatAction, realm: Realm)

    abstract fun handleTopic(handler: OptimisticUiActions.Handler, topicId: String, triggeringAction: ClientChatAction, realm: Realm)

    abstract fun handleChannel(handler: OptimisticUiActions.Handler, channelId: String, triggeringAction: ClientChatAction, realm: Realm)
}
