/*
 * Keeps a local Realm copy of chat data in step with the chat backend over a socket, and sends
 * client commands to it. Incoming "command" events are gunzipped, turned into ServerCommand
 * objects by class name and applied in one Realm transaction by handleCommands, after which acks
 * are emitted and reply callbacks keyed by triggerClientCommandId run on the UI thread. Outgoing
 * commands get a rising id, can register ack and reply callbacks that time out after 10 seconds,
 * and are sent compressed. Connection state and chat visibility drive the global sticky note and
 * the loading indicator, which are stored as ChatSetting rows that the chat screens read.
 */
package com.selnera.studo.chat

import android.widget.Toast
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.auth.AuthManager
import com.selnera.studo.chat.chat_view.ChatFragment
import com.selnera.studo.db.ChatSetting
import com.selnera.studo.db.ClientChannel
import com.selnera.studo.db.ClientChatAction
import com.selnera.studo.db.ClientChatScrollState
import com.selnera.studo.db.ClientChatTag
import com.selnera.studo.db.ClientMessage
import com.selnera.studo.db.ClientTab
import com.selnera.studo.db.ClientTopic
import com.selnera.studo.db.TopicTypeDescriptor
import com.selnera.studo.sync.AbstractSocketManager
import com.selnera.studo.util.DialogManager
import com.selnera.studo.util.runAsync
import com.selnera.studo.util.runDelayed
import com.selnera.studo.util.runDelayedOnUiThread
import com.selnera.studo.util.runOnUiThread
import com.selnera.studo.util.mb.MbDebouncer
import com.selnera.studo.util.mb.MbEncoder
import com.selnera.studo.util.mb.MbLog
import com.selnera.studo.util.mb.extensions.genericCopyAndDelete
import com.selnera.studo.util.mb.extensions.getColor
import com.selnera.studo.util.mb.extensions.gzipDecompress
import com.selnera.studo.util.mb.extensions.isMainThread
import com.selnera.studo.util.mb.extensions.runRealm
import com.selnera.studo.util.mb.extensions.runRealmTransaction
import io.realm.Realm
import org.json.JSONObject
import java.util.Collections

/**
 * The debug flag only picks the local development server over the production URL in the base
 * socket manager.
 */
class ChatManager(debug: Boolean) : AbstractSocketManager(
    localDevServer = debug,
    productionUrl = App.STUDO_CHAT_BACKEND,
    devUrl = "http://10.0.2.2:4000",
    name = "Chat"
) {

    /**
     * Fixed to true, so every outgoing command's content is the MbEncoder.compress output of its
     * JSON.
     */
    private val compressCommands = true
    /**
     * Changed only by setChatVisible and the visibility debouncer; onConnectionStateChange shows a
     * no-connection note only while this is true.
     */
    var chatIsVisible: Boolean = false
        private set

    companion object {
        /**
         * These strings are resolved once, when the companion is first used, and are compared with
         * the stored note text to tell which note is currently shown.
         */
        private val connectingString = App.instance.getString(R.string.connecting)
        private val noConnectionString = App.instance.getString(R.string.no_connection)
        private val connectedString = App.instance.getString(R.string.connected)
        private val grey800 = R.color.grey800.getColor()

        /**
         * Wipes every row of the eight chat classes but leaves ChatSetting rows alone, so sticky
         * notes and lastRegisterDate survive. Realm deletes need an open write transaction; both
         * callers run inside one.
         */
        private fun nukeEverything(realm: Realm) {
            realm.delete(ClientTab::class.java)
            realm.delete(ClientTopic::class.java)
            realm.delete(ClientMessage::class.java)
            realm.delete(ClientChannel::class.java)
            realm.delete(ClientChatAction::class.java)
            realm.delete(TopicTypeDescriptor::class.java)
            realm.delete(ClientChatTag::class.java)
            realm.delete(ClientChatScrollState::class.java)
            MbLog.info("NukeEverything")
        }

        /**
         * Only moves upwards. With client 3 and server 5, the chat data is wiped, 5 is stored and
         * the server is told if connected; with client 5 and server 3 nothing happens.
         */
        fun updateChatDbVersionIfNeeded(serverDbVersion: Int) {
            val clientDbVersion = App.settings.chatDbVersion
            if (clientDbVersion < serverDbVersion) {
                MbLog.info("Updating chatDbVersion from $clientDbVersion to $serverDbVersion")
                runRealmTransaction { realm ->
                    nukeEverything(realm)
                }
                App.settings.chatDbVersion = serverDbVersion
                if (App.chatManager.isConnected())
                    App.chatManager.sendCommand(UpdatedChatDbVersion())
            }
        }

        /**
         * Ids of the ChatSetting rows that hold the sticky note text, its background color and the
         * "true"/"false" loading flag.
         */
        const val globalStickyInfoId = "globalStickyNoteId"
        const val globalStickyInfoBackgroundColorId = "globalStickyNoteBackgroundColorId"
        const val loadingIndicatorId = "loading"
    }

    /**
     * A missing row, a null value and an empty string all give null, which is why clearing the
     * note stores "" and does not delete the row.
     */
    private fun getGlobalStickyInfoText(realm: Realm): String? {
        return realm.where(ChatSetting::class.java).equalTo("id", globalStickyInfoId).findFirst()?.let {
            if (it.value?.isNotEmpty() == true)
                it.value
            else null
        }
    }

    /**
     * Writes a chat setting, in a transaction of its own unless one is running.
     */
    private fun setChatSetting(realm: Realm, id: String, value: String) {
        // One write lambda is shared by both branches, so the insert is the same with or without
        // an outer transaction.
        val write = {
            realm.insertOrUpdate(ChatSetting().also {
                it.id = id
                it.value = value
            })
        }
        // Callers inside handleCommands or a runRealmTransaction block already hold a transaction,
        // and this avoids opening a nested one; callers inside plain runRealm get their own.
        if (realm.isInTransaction) write() else realm.executeTransaction { write() }
    }

    /**
     * The note that all chat screens show; null clears it (an empty text counts as no note).
     */
    private fun setGlobalStickyInfo(realm: Realm, stickyInfo: ChatFragment.StickyInfo?) {
        // Clearing writes an empty text but keeps the old color row; the color is only rewritten
        // when a note is given.
        setChatSetting(realm, globalStickyInfoId, stickyInfo?.text ?: "")
        stickyInfo?.let { setChatSetting(realm, globalStickyInfoBackgroundColorId, it.backgroundColor.toString()) }
    }

    /**
     * Read by the chat screens as "true" or "false".
     */
    private fun setLoadingIndicator(realm: Realm, isLoading: Boolean) {
        setChatSetting(realm, loadingIndicatorId, isLoading.toString())
    }

    /**
     * Reads the "lastRegisterDate" row, which the server can set through UpdateSetting; a missing
     * row or a non-numeric value gives 0.
     */
    private fun getLastRegisterDate(realm: Realm): Long {
        return realm.where(ChatSetting::class.java).equalTo("id", "lastRegisterDate").findFirst()?.let {
            it.value?.toLongOrNull()
        } ?: 0
    }

    /**
     * All database changes of one batch happen in a single transaction, so the chat screens see
     * the batch applied as a whole. Toasts, dialogs and deeplinks are only posted to the UI thread
     * from inside the transaction.
     */
    private fun handleCommands(commands: List<ServerCommand>) {
        MbLog.debug("Got ${commands.size} chat commands")
        runRealmTransaction { realm ->
            val currentGlobalStickyNoteText = getGlobalStickyInfoText(realm)

            // While another sticky note is shown, incoming commands briefly replace it with "connected"
            if (currentGlobalStickyNoteText != null) {
                // For example, while "connecting" is shown, a batch replaces it with "connected"
                // and clears it 500 ms later. The clear only happens if the text is still
                // "connected", so a note set in between survives.
                if (currentGlobalStickyNoteText != connectedString) {
                    setGlobalStickyInfo(realm, ChatFragment.StickyInfo(connectedString, grey800))
                    runDelayedOnUiThread(500) {
                        runRealm { realm2 ->
                            if (getGlobalStickyInfoText(realm2) == connectedString) {
                                // hide the sticky note again after the short delay
                                setGlobalStickyInfo(realm2, null)
                            }
                        }
                    }
                }
            }

            // Commands are applied in the order received, so a later command in the batch sees the
            // writes of earlier ones, for example a NukeEverything followed by fresh tabs.
            for (command in commands) {
                MbLog.info("Command received: ${command.javaClass}")
                when (command) {
                    is UpdateTabs -> {
                        realm.insertOrUpdate(command.tabs)
                    }

                    is UpdateTopics -> {
                        // With a tab id in deleteOtherTopicsInTab, the topics go through
                        // genericCopyAndDelete filtered on that tabId; without it they are only
                        // upserted.
                        command.deleteOtherTopicsInTab?.let { tabId ->
                            realm.genericCopyAndDelete(command.topics, ClientTopic::class.java) {
                                equalTo("tabId", tabId)
                            }
                        } ?: run {
                            realm.insertOrUpdate(command.topics)
                        }

                        // Takes the union of keys from both maps, and a side missing for a key
                        // counts as false. For example, downwards {"t1": true} with upwards empty
                        // stores t1 as upwards false and downwards true.
                        for (payloadId in command.loadOnScrollDownwardsTabs.keys + command.loadOnScrollUpwardsTabs.keys) {
                            setLoadOnScroll(
                                realm,
                                payloadId,
                                command.loadOnScrollUpwardsTabs[payloadId] ?: false,
                                command.loadOnScrollDownwardsTabs[payloadId] ?: false
                            )
                        }
                    }

                    is UpdateMessages -> {
                        // Same split as for topics, with the filter on topicId.
                        command.deleteOtherMessagesInTopic?.let { topicId ->
                            realm.genericCopyAndDelete(command.messages, ClientMessage::class.java) {
                                equalTo("topicId", topicId)
                            }
                        } ?: run {
                            realm.insertOrUpdate(command.messages)
                        }

                        // Same key union and false default as for tabs above, here keyed by topic
                        // payload id.
                        for (payloadId in command.loadOnScrollDownwardsTopics.keys + command.loadOnScrollUpwardsTopics.keys) {
                            setLoadOnScroll(
                                realm,
                                payloadId,
                                command.loadOnScrollUpwardsTopics[payloadId] ?: false,
                                command.loadOnScrollDownwardsTopics[payloadId] ?: false
                            )
                        }
                    }

                    is UpdateChannels -> {
                        realm.insertOrUpdate(command.channels)
                    }

                    is SendChatActions -> {
                        realm.insertOrUpdate(command.clientChatActions)
                    }

                    is SendTopicTypeDescriptors -> {
                        realm.insertOrUpdate(command.descriptors)
                    }

                    is UpdateSetting -> {
                        // Any id can be written this way, including the sticky note ids, the
                        // loading flag and lastRegisterDate.
                        realm.insertOrUpdate(ChatSetting().also {
                            it.id = command.id
                            it.value = command.value
                        })
                    }

                    is NukeEverything -> {
                        nukeEverything(realm)
                    }

                    is RemoveInvalidChannels -> {
                        // Cascades from channels missing in validChannelIds to their tabs, topics
                        // and messages. All id lists are collected before anything is deleted, and
                        // children go first, so no message is left whose topic has been removed.
                        val removedChannels = realm.where(ClientChannel::class.java).not().`in`("id", command.validChannelIds.toTypedArray()).findAll()
                        val removedTabs = realm.where(ClientTab::class.java).`in`("channelId", removedChannels.map { it.id }.toTypedArray()).findAll()
                        val removedTopics = realm.where(ClientTopic::class.java).`in`("tabId", removedTabs.map { it.id }.toTypedArray()).findAll()
                        val removedMessages = realm.where(ClientMessage::class.java).`in`("topicId", removedTopics.map { it.id }.toTypedArray()).findAll()

                        MbLog.info("RemoveInvalidChannels: ${removedChannels.joinToString { it.id }}")
                        MbLog.info("RemoveInvalidTabs: ${removedTabs.joinToString { it.id }}")
                        MbLog.info("RemoveInvalidTopics: ${removedTopics.joinToString { it.id }}")
                        MbLog.info("RemoveInvalidMessages: ${removedMessages.joinToString { it.id }}")

                        removedMessages.deleteAllFromRealm()
                        removedTopics.deleteAllFromRealm()
                        removedTabs.deleteAllFromRealm()
                        removedChannels.deleteAllFromRealm()
                    }

                    is ShowToast -> {
                        runOnUiThread {
                            // The length decides the duration: 51 or more characters show long,
                            // and exactly 50 shows short.
                            Toast.makeText(
                                App.instance,
                                command.text,
                                if (command.text.length > 50) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
                            ).show()
                        }
                    }

                    is SendChatTags -> {
                        realm.insertOrUpdate(command.clientChatTags)
                    }

                    is DeleteMessagesInRange -> {
                        // start is the upper and end the lower sortScore bound, both inclusive;
                        // with start 100 and end 40, messages scored 40 through 100 in that topic
                        // go.
                        realm.where(ClientMessage::class.java)
                            .equalTo("topicId", command.topicId)
                            .greaterThanOrEqualTo("sortScore", command.end)
                            .lessThanOrEqualTo("sortScore", command.start)
                            .findAll()
                            .deleteAllFromRealm()
                    }

                    is DeleteTopicsInRange -> {
                        // Uses the same inclusive bounds as message ranges. The topic ids are
                        // collected first so their messages can be deleted before the topics
                        // themselves.
                        val topicsToDelete = realm.where(ClientTopic::class.java)
                            .equalTo("tabId", command.tabId)
                            .greaterThanOrEqualTo("sortScore", command.end)
                            .lessThanOrEqualTo("sortScore", command.start)
                            .findAll()
                        realm.where(ClientMessage::class.java)
                            .`in`("topicId", topicsToDelete.map { it.id }.toTypedArray())
                            .findAll()
                            .deleteAllFromRealm()

                        topicsToDelete.deleteAllFromRealm()
                    }

                    is ShowDialog -> {
                        // The dialog is dropped when no activity is active at the time the UI
                        // thread runs this.
                        runOnUiThread {
                            App.currentlyActiveActivity?.let {
                                DialogManager.showChatDialog(it, command)
                            }
                        }
                    }

                    is TriggerDeeplink -> {
                        runOnUiThread {
                            App.currentlyActiveActivity?.let {
                                App.performInAppDeeplinkWith(it, command.deeplink)
                            }
                        }
                    }

                    is SetUsernameResponse -> {
                        // only delivered to the processed callback below
                    }
                }
            }
        }

        // This runs after runRealmTransaction returns, so an ack is emitted only after the whole
        // batch has been written.
        for (command in commands) {
            if (command.waitForAck) {
                emit("commandAck", command.commandId)
            }
            command.triggerClientCommandId?.let { triggerClientCommandId ->
                runOnUiThread {
                    // The entry is not removed here, so a subscribe's callback can pass over other
                    // replies with the same trigger id; it removes itself once it has its answer.
                    processedCallbacks[triggerClientCommandId]?.invoke(command)
                }
            }
        }
    }

    /**
     * Inside the caller's transaction an existing row is changed in place; otherwise a new row is
     * inserted. The constructor takes downwards before upwards, the reverse of this method's
     * parameters.
     */
    private fun setLoadOnScroll(
        realm: Realm,
        payloadId: String,
        loadOnScrollUpwards: Boolean,
        loadOnScrollDownwards: Boolean
    ) {
        realm.where(ClientChatScrollState::class.java).equalTo("payloadId", payloadId).findFirst()?.let {
            it.loadOnScrollDownwards = loadOnScrollDownwards
            it.loadOnScrollUpwards = loadOnScrollUpwards
        }
            ?: realm.insertOrUpdate(ClientChatScrollState(payloadId, loadOnScrollDownwards, loadOnScrollUpwards))
    }

    /**
     * Sent when registering with the server. lastActionId is the time this manager was created,
     * and the register date comes from the setting row.
     */
    override fun customRegisterValues(): Map<String, Any> =
        runRealm { realm ->
            mapOf(
                "initialActionId" to lastActionId,
                "lastRegisterDate" to getLastRegisterDate(realm)
            )
        }

    /**
     * Synchronized maps, because sendCommand writes them on a background thread while the replies
     * and timeouts read them on the UI thread.
     */
    private val acknowledgedCallbacks: MutableMap<String, ((acknowledged: Boolean) -> Unit)> =
        Collections.synchronizedMap(HashMap())
    private val processedCallbacks: MutableMap<String, ((serverCommand: ServerCommand?) -> Unit)> =
        Collections.synchronizedMap(HashMap())
    private var lastActionId = System.currentTimeMillis()

    private var lastCommandIdMillis = 0L

    /**
     * The ids strictly increase even within one millisecond: after 1000, a clock of 1000 gives
     * 1001, and a clock of 2000 gives 2000.
     */
    private fun nextCommandId(): String = synchronized(this) {
        lastCommandIdMillis = maxOf(lastCommandIdMillis + 1, System.currentTimeMillis())
        lastCommandIdMillis.toString()
    }

    override fun cleanUpOnDisconnect() {
        // noop
    }

    /**
     * Fetches the service status off the main thread. After the fetch, connection and visibility
     * are checked again, because either can have changed meanwhile.
     */
    override fun onConnectionStateChange() {
        if (!isConnected() && chatIsVisible) {
            runAsync {
                try {
                    val responseJson = AuthManager.getStudoIsDownObject("chat")
                    runRealm { realm ->
                        if (!isConnected() && chatIsVisible) {
                            // only if chat is not connected and visible
                            val currentStickyNote = getGlobalStickyInfoText(realm)
                            // Only an empty note or the connecting note is replaced, so a
                            // server-set note or "connected" stays.
                            if (currentStickyNote != null && currentStickyNote != connectingString)
                                return@runRealm

                            realm.executeTransaction {
                                // A body of two characters or fewer counts as no status and shows
                                // the generic no-connection text. A body without "stickyNote"
                                // throws, is logged below, and leaves the note unchanged.
                                if (responseJson != null && responseJson.length > 2) {
                                    val jsonObject = JSONObject(responseJson)
                                    val note = jsonObject.getString("stickyNote")
                                    setGlobalStickyInfo(realm, ChatFragment.StickyInfo(note, grey800))
                                } else {
                                    setGlobalStickyInfo(
                                        realm,
                                        ChatFragment.StickyInfo(noConnectionString, grey800)
                                    )
                                }
                                setLoadingIndicator(realm, false)
                            }
                        }
                    }
                } catch (e: Exception) {
                    MbLog.error(e)
                }
            }
        }
    }

    /**
     * First clears the note and shows loading. If still unconnected after 1 s it shows
     * "connecting", and 10 s later it re-runs onConnectionStateChange, which can swap that for the
     * status or no-connection note.
     */
    override fun onStartConnecting() {
        runRealmTransaction { realm ->
            setGlobalStickyInfo(realm, null)
            setLoadingIndicator(realm, true)
        }
        runDelayedOnUiThread(1000) {
            // only show the connecting sticky note if still not connected after 1000 ms
            if (!isConnected()) {
                // Plain runRealm is enough here, because setChatSetting opens its own transaction
                // when none is running.
                runRealm { realm ->
                    setGlobalStickyInfo(realm, ChatFragment.StickyInfo(connectingString, R.color.grey800.getColor()))
                }
                runDelayed(10000) {
                    onConnectionStateChange()
                }
            }
        }
    }

    /**
     * Everything runs on a background thread and calls connect() before emitting. Callers get no
     * result; replies arrive through ack, which gets false on timeout, and processed, which gets
     * null on timeout.
     */
    fun sendCommand(
        command: ClientCommand,
        ack: ((acknowledged: Boolean) -> Unit)? = null,
        processed: ((serverCommand: ServerCommand?) -> Unit)? = null
    ) {
        runAsync {
            MbLog.info("Command sent: ${command.javaClass}")
            connect()

            // The id is set before any callback is registered, because both maps are keyed by it
            // and replies refer to it.
            command.commandId = nextCommandId()

            if (ack != null) {
                command.waitForAck = true
                acknowledgedCallbacks[command.commandId] = ack
                runOnUiThread {
                    // If commandAck has not removed the entry within 10 s, ack gets false.
                    // Removing before invoking makes the callback run at most once.
                    runDelayed(10000L) {
                        acknowledgedCallbacks.remove(command.commandId)?.invoke(false)
                    }
                }
            }

            // Subscriptions turn the loading indicator on. It stays on until an UpdateTopics or
            // UpdateMessages reply, or the 10 s timeout with null; other replies with the same
            // trigger id are passed over.
            if (
                command is SubscribeChannel ||
                command is SubscribeTab ||
                command is SubscribeTopic
            ) {
                runRealmTransaction { realm ->
                    setLoadingIndicator(realm, true)
                }
                val processedDelayed: ((serverCommand: ServerCommand?) -> Unit) = { serverCommand ->
                    // only remove the loading indicator on timeout or once topics or messages arrive
                    if (serverCommand == null || serverCommand is UpdateTopics || serverCommand is UpdateMessages) {
                        // answered: the timeout then finds no entry and calls nothing
                        processedCallbacks.remove(command.commandId)
                        runRealmTransaction { realm ->
                            setLoadingIndicator(realm, false)
                        }
                        processed?.invoke(serverCommand)
                    }
                }

                processedCallbacks[command.commandId] = processedDelayed
                runOnUiThread {
                    runDelayed(10000L) {
                        processedCallbacks.remove(command.commandId)?.invoke(null)
                    }
                }

            } else if (processed != null) {
                // For other commands the first reply of any type, or null after 10 s, is passed on
                // once, and the entry is dropped.
                processedCallbacks[command.commandId] = { serverCommand ->
                    processedCallbacks.remove(command.commandId)
                    processed(serverCommand)
                }
                runOnUiThread {
                    runDelayed(10000L) {
                        processedCallbacks.remove(command.commandId)?.invoke(null)
                    }
                }
            }

            // The receiver needs the simple class name to pick the type of the content.
            val commandPayload = CommandPayload().also {
                it.className = command.javaClass.simpleName
                it.content = if (compressCommands) MbEncoder.compress(jsonHandler.toJson(command)) else jsonHandler.toJson(command)
            }
            val json = JSONObject()
                .put("className", commandPayload.className)
                .put("content", commandPayload.content)
            emit("command", json)
        }
    }

    /**
     * A hide only renews this debouncer, and a later show cancels it. A short hide followed by a
     * show therefore sends no visibility command; only when it fires is chatIsVisible cleared and
     * false sent.
     */
    private val visibilityDebouncer = MbDebouncer(1000) {
        if (chatIsVisible) {
            chatIsVisible = false
            App.chatManager.sendCommand(ChatViewVisibility(false))
            MbLog.info("Chat got invisible")
        }
    }

    /**
     * Cancels the debouncer first, because firing after disconnect would call sendCommand, and
     * sendCommand calls connect().
     */
    override fun disconnect() {
        visibilityDebouncer.cancel()
        super.disconnect()
    }

    /**
     * Must run on the main thread, since chatIsVisible and the debouncer are read and changed here
     * without a lock. A show is only sent on a change from hidden to visible, so repeated calls
     * send one command.
     */
    fun setChatVisible(isVisible: Boolean) {
        if (!Thread.currentThread().isMainThread()) {
            throw IllegalStateException("setChatVisible must be called from UI Thread")
        }
        if (isVisible) {
            visibilityDebouncer.cancel()
            if (!chatIsVisible) {
                chatIsVisible = true
                App.chatManager.sendCommand(ChatViewVisibility(true))
                MbLog.info("Chat got visible")
            }
        } else {
            visibilityDebouncer.renewInterval()
        }
    }

    override fun setUpEventHandlers() {
        // A failing batch is logged and dropped as a whole, so nothing of it is written, acked or
        // passed to callbacks.
        onAsyncSocketEvent("command") {
            try {
                // The whole payload is gunzipped first. Each class is then looked up by simple
                // name in com.selnera.studo.chat. An unknown name throws, and the whole batch is
                // dropped before handleCommands.
                val bulkCommandPayload =
                    jsonHandler.fromJson(it.toString().gzipDecompress(), BulkCommandPayload::class.java)

                val commands = arrayListOf<ServerCommand>()
                for (commandPayload in bulkCommandPayload.commands) {
                    // The className is joined to the package name as is, and the parsed object is
                    // cast to ServerCommand.
                    val serverCommand = jsonHandler.fromJson(
                        commandPayload.content,
                        Class.forName("com.selnera.studo.chat.${commandPayload.className}")
                    ) as ServerCommand
                    commands.add(serverCommand)
                }

                handleCommands(commands)
            } catch (e: Exception) {
                MbLog.error(e)
            }
        }

        onAsyncSocketEvent("commandAck") {
            try {
                // The payload must be a JSONObject with a commandId. An ack that comes after the
                // timeout finds no entry and calls nothing.
                val commandId = (it as JSONObject).getString("commandId")
                runOnUiThread {
                    acknowledgedCallbacks.remove(commandId)?.invoke(true)
                }
            } catch (e: Exception) {
                MbLog.error(e)
            }
        }
    }
}
