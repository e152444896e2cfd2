/*
 * Maps string ids to client-side reactions for chat actions on a message, topic or channel. Each
 * action object overrides three handlers that receive the target id, the triggering
 * ClientChatAction and an open Realm. Delete writes to Realm by hiding the row. CopyText,
 * EditMessage, Deeplink and Share read the row and pass its text or a per-action parameter to the
 * clipboard or to the caller's Handler. The rest forward straight to the Handler or only log an
 * error. Callers find an action with get by its id and then call the handler that fits the target
 * kind.
 */
package com.selnera.studo.chat

import android.widget.Toast
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.db.ClientChannel
import com.selnera.studo.db.ClientChatAction
import com.selnera.studo.db.ClientMessage
import com.selnera.studo.db.ClientTopic
import com.selnera.studo.util.mb.MbLog
import com.selnera.studo.util.mb.extensions.copyToClipboard
import io.realm.Realm

object OptimisticUiActions {

    /**
     * Only actions listed here can be found through get. Their ids must be distinct, because toMap
     * keeps the last pair for a repeated key.
     */
    private val allActions = actionMap(
        Delete, Share, EditMessage, CopyText, Deeplink, EditWiki, FeedbackSupport, ShowNotificationsDialogIfNecessary
    )

    /**
     * Builds one id-to-action pair per argument. For example, Delete becomes "DELETE" to Delete.
     */
    private fun actionMap(vararg actions: OptimisticUiAction) = actions.map { Pair(it.id, it) }.toMap()

    /**
     * Precondition: the id must be registered. Any other id makes the !! throw
     * NullPointerException instead of returning null.
     */
    fun get(id: String) = allActions[id]!!

    /**
     * Callbacks supplied by the UI side. Actions that need a screen, dialog or navigation delegate
     * to it instead of doing that work themselves.
     */
    interface Handler {
        fun triggerDeeplink(deeplink: String)

        fun triggerEditMessage(text: String, messageId: String)

        fun triggerEditWikiMessage(messageId: String)

        fun triggerFeedbackAndSupport()

        fun showShareDialog(text: String)

        fun showNotificationsDialogIfNecessary()
    }

    /* ********************************** Optimistic UI Actions ********************************** */

    object Delete : OptimisticUiAction("DELETE") {

        override fun handleMessage(handler: Handler, messageId: String, triggeringAction: ClientChatAction, realm: Realm) {
            // Realm writes must run inside a transaction. If the row is missing, the !! throws
            // inside the block and nothing is written.
            realm.executeTransaction {
                // Hide on local message list
                val message = realm.where(ClientMessage::class.java).equalTo("id", messageId).findFirst()!!
                // The row is only flagged hidden and stays in Realm, so lists that filter on
                // hidden drop it without a delete.
                message.hidden = true
            }
        }

        override fun handleTopic(handler: Handler, topicId: String, triggeringAction: ClientChatAction, realm: Realm) {
            // Same hide-in-transaction pattern as for messages, applied to the topic row.
            realm.executeTransaction {
                // Hide on "topics" list
                val topic = realm.where(ClientTopic::class.java).equalTo("id", topicId).findFirst()!!
                topic.hidden = true
            }
        }

        override fun handleChannel(handler: Handler, channelId: String, triggeringAction: ClientChatAction, realm: Realm) {
            // Same hide-in-transaction pattern, applied to the channel row.
            realm.executeTransaction {
                // Hide in channels list
                val channel = realm.where(ClientChannel::class.java).equalTo("id", channelId).findFirst()!!
                channel.hidden = true
            }
        }
    }

    object CopyText : OptimisticUiAction("COPYTEXT") {

        override fun handleMessage(handler: Handler, messageId: String, triggeringAction: ClientChatAction, realm: Realm) {
            // A read only, so no transaction is needed. A missing row or null text falls through
            // the safe calls: nothing is copied and no toast appears.
            val message = realm.where(ClientMessage::class.java).equalTo("id", messageId).findFirst()
            message?.text?.also {
                copyToClipboard(it)
                Toast.makeText(App.instance, App.instance.getString(R.string.select_text_all_copied), Toast.LENGTH_SHORT).show()
            }
        }

        override fun handleTopic(handler: Handler, topicId: String, triggeringAction: ClientChatAction, realm: Realm) {
            // Copies the topic's text under the same null-tolerant rules as for messages.
            val topic = realm.where(ClientTopic::class.java).equalTo("id", topicId).findFirst()
            topic?.text?.also {
                copyToClipboard(it)
                Toast.makeText(App.instance, App.instance.getString(R.string.select_text_all_copied), Toast.LENGTH_SHORT).show()
            }
        }

        override fun handleChannel(handler: Handler, channelId: String, triggeringAction: ClientChatAction, realm: Realm) {
            val channel = realm.where(ClientChannel::class.java).equalTo("id", channelId).findFirst()
            val actionParameters = channel?.actionParameters
            // Channels copy the parameter stored under the triggering action's id, not a text
            // field. If triggeringAction.id is "c1" and actionParameters holds "c1" to "hello",
            // "hello" is copied. A missing entry does nothing.
            actionParameters?.get(triggeringAction.id)?.also {
                copyToClipboard(it)
                Toast.makeText(App.instance, App.instance.getString(R.string.select_text_all_copied), Toast.LENGTH_SHORT).show()
            }
        }
    }

    object EditMessage : OptimisticUiAction("EDITMESSAGE") {

        override fun handleMessage(handler: Handler, messageId: String, triggeringAction: ClientChatAction, realm: Realm) {
            // The message must exist or this throws. Its current text and id go to the handler so
            // the editor can start prefilled.
            val message = realm.where(ClientMessage::class.java).equalTo("id", messageId).findFirst()!!
            handler.triggerEditMessage(message.text, messageId)
        }

        override fun handleTopic(handler: Handler, topicId: String, triggeringAction: ClientChatAction, realm: Realm) {
            // Editing applies only to messages, so topics and channels only log an error and
            // change nothing.
            MbLog.error("Edit message called on topic!")
        }

        override fun handleChannel(handler: Handler, channelId: String, triggeringAction: ClientChatAction, realm: Realm) {
            MbLog.error("Edit message called on channel!")
        }
    }

    object EditWiki : OptimisticUiAction("EDITWIKIMESSAGE") {

        override fun handleMessage(handler: Handler, messageId: String, triggeringAction: ClientChatAction, realm: Realm) {
            // Passes only the id and reads nothing from Realm, so a missing row is not detected
            // here.
            handler.triggerEditWikiMessage(messageId)
        }

        override fun handleTopic(handler: Handler, topicId: String, triggeringAction: ClientChatAction, realm: Realm) {
            // Wiki editing also applies only to messages, so this only logs an error.
            MbLog.error("EditWikiMessage called on topic")
        }

        override fun handleChannel(handler: Handler, channelId: String, triggeringAction: ClientChatAction, realm: Realm) {
            MbLog.error("EditWikiMessage called on channel")
        }
    }

    object Deeplink : OptimisticUiAction("DEEPLINK") {

        override fun handleMessage(handler: Handler, messageId: String, triggeringAction: ClientChatAction, realm: Realm) {
            val message = realm.where(ClientMessage::class.java).equalTo("id", messageId).findFirst()!!
            // The link comes from actionParameters under the triggering action's id. A missing
            // row, a null map or an absent entry throws NullPointerException.
            handler.triggerDeeplink(message.actionParameters?.get(triggeringAction.id)!!)
        }

        override fun handleTopic(handler: Handler, topicId: String, triggeringAction: ClientChatAction, realm: Realm) {
            val topic = realm.where(ClientTopic::class.java).equalTo("id", topicId).findFirst()!!
            // Same strict lookup for topics: every step must be present or the call throws.
            handler.triggerDeeplink(topic.actionParameters?.get(triggeringAction.id)!!)
        }

        override fun handleChannel(handler: Handler, channelId: String, triggeringAction: ClientChatAction, realm: Realm) {
            val channel = realm.where(ClientChannel::class.java).equalTo("id", channelId).findFirst()!!
            // Same strict lookup for channels.
            handler.triggerDeeplink(channel.actionParameters?.get(triggeringAction.id)!!)
        }
    }

    object FeedbackSupport : OptimisticUiAction("FEEDBACKSUPPORT") {

        override fun handleMessage(handler: Handler, messageId: String, triggeringAction: ClientChatAction, realm: Realm) {
            // Ignores the target id, the action and Realm. All three target kinds behave the same
            // way.
            handler.triggerFeedbackAndSupport()
        }

        override fun handleTopic(handler: Handler, topicId: String, triggeringAction: ClientChatAction, realm: Realm) {
            handler.triggerFeedbackAndSupport()
        }

        override fun handleChannel(handler: Handler, channelId: String, triggeringAction: ClientChatAction, realm: Realm) {
            handler.triggerFeedbackAndSupport()
        }
    }

    object Share : OptimisticUiAction("SHARE") {

        override fun handleMessage(handler: Handler, messageId: String, triggeringAction: ClientChatAction, realm: Realm) {
            val message = realm.where(ClientMessage::class.java).equalTo("id", messageId).findFirst()!!
            // Unlike Deeplink, a missing parameter returns quietly. A missing row still throws
            // through the !!.
            val share = message.actionParameters?.get(triggeringAction.id) ?: return
            handler.showShareDialog(share)
        }

        override fun handleTopic(handler: Handler, topicId: String, triggeringAction: ClientChatAction, realm: Realm) {
            val topic = realm.where(ClientTopic::class.java).equalTo("id", topicId).findFirst()!!
            // The same lenient parameter lookup, for topics.
            val share = topic.actionParameters?.get(triggeringAction.id) ?: return
            handler.showShareDialog(share)
        }

        override fun handleChannel(handler: Handler, channelId: String, triggeringAction: ClientChatAction, realm: Realm) {
            val channel = realm.where(ClientChannel::class.java).equalTo("id", channelId).findFirst()!!
            // The same lenient parameter lookup, for channels.
            val share = channel.actionParameters?.get(triggeringAction.id) ?: return
            handler.showShareDialog(share)
        }
    }

    object ShowNotificationsDialogIfNecessary : OptimisticUiAction("NOTIFICATIONDIALOG") {

        override fun handleMessage(handler: Handler, messageId: String, triggeringAction: ClientChatAction, realm: Realm) {
            // Forwards to the handler for every target kind. Whether the dialog is needed is
            // decided there, not here.
            handler.showNotificationsDialogIfNecessary()
        }

        override fun handleTopic(handler: Handler, topicId: String, triggeringAction: ClientChatAction, realm: Realm) {
            handler.showNotificationsDialogIfNecessary()
        }

        override fun handleChannel(handler: Handler, channelId: String, triggeringAction: ClientChatAction, realm: Realm) {
            handler.showNotificationsDialogIfNecessary()
        }
    }
}
