package com.selnera.studo.chat.channels

import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.chat.SubscribeChannel
import com.selnera.studo.chat.SubscribeTabWithDeeplink
import com.selnera.studo.chat.SubscribeTopicWithDeeplink
import com.selnera.studo.db.ChatSetting
import com.selnera.studo.db.ClientChannel
import com.selnera.studo.db.ClientMessage
import com.selnera.studo.db.ClientTab
import com.selnera.studo.db.ClientTopic
import com.selnera.studo.util.mb.MbLog
import com.selnera.studo.util.runDelayedOnUiThread
import io.realm.Realm
import io.realm.RealmResults
import io.realm.kotlin.where

/*
 *   Class to handle data from deeplink
 *   - Subscribe to channel and optionaly to tab and topic
 *   - If channel/tab/topic/message are not found, resubscribe and wait for realm result
 *   - If channel/tab/topic/message don't exist, show error message
 */
internal class ChatDataDeeplinkHandler(
    val realm: Realm,
    val userInfos: Map<String, String>,
) {
    private val channelId: String?
    private val tabId: String?
    private var topicId: String?
    private val messageId: String?

    private var channel: ClientChannel? = null
    private var tab: ClientTab? = null
    private var topic: ClientTopic? = null
    private var message: ClientMessage? = null

    private var channelSubscription: RealmResults<ClientChannel>? = null
    private var ownPrivateChannelIdSubscription: RealmResults<ChatSetting>? = null
    private var tabSubscription: RealmResults<ClientTab>? = null
    private var topicSubscription: RealmResults<ClientTopic>? = null
    private var messageSubscription: RealmResults<ClientMessage>? = null

    private var errorMessage: ChatSetting? = null
    private var errorMessageSubscription: RealmResults<ChatSetting>? = null

    private var deeplinkHandled = false

    private var onStartLoading: (() -> Unit)? = null
    private var onLoadingFinished: ((ClientChannel, ClientTab?, ClientTopic?, ClientMessage?) -> Unit)? = null
    private var onError: ((String) -> Unit)? = null
    private var onChattingWithYourself: ((String) -> Unit)? = null

    fun setOnShowDeeplinkLoadingIndicatorListener(listener: () -> Unit) {
        onStartLoading = listener
    }

    fun setOnLoadingFinishedListener(listener: ((ClientChannel, ClientTab?, ClientTopic?, ClientMessage?) -> Unit)) {
        onLoadingFinished = listener
    }

    fun setOnErrorListener(listener: ((String) -> Unit)) {
        onError = listener
    }

    fun setOnChattingWithYourselfListener(listener: ((String) -> Unit)) {
        onChattingWithYourself = listener
    }

    /**
     * Keys are channel, tab, topic and message; only the channel is required for anything to
     * happen.
     */
    init {
        // Tab, topic and message can be omitted.
        this.channelId = userInfos["channel"]
        this.tabId = userInfos["tab"]
        this.topicId = userInfos["topic"]
        this.messageId = userInfos["message"]
    }

    // When channel doesn't exist, subscribe and wait for server result
    private fun createChannelSubscription() {
        channelSubscription = realm
            .where<ClientChannel>()
            .equalTo("id", channelId)
            .findAll()
        // Each listener reruns the handler only once its entry exists; the handler re-reads
        // everything from the realm.
        channelSubscription!!.addChangeListener { it: RealmResults<ClientChannel>, _ ->
            // An entry was found in database
            if (!it.isEmpty()) {
                handleDeeplink()
            }
        }
    }

    private fun createOwnPrivateChannelSubscription() {
        ownPrivateChannelIdSubscription = realm
            .where<ChatSetting>()
            .equalTo("id", "ownPrivateChannelId")
            .findAll()
        ownPrivateChannelIdSubscription!!.addChangeListener { it: RealmResults<ChatSetting>, _ ->
            // An entry was found in database
            if (!it.isEmpty()) {
                handleDeeplink()
            }
        }
    }

    // When tab doesn't exist, subscribe and wait for server result.
    private fun createTabSubscription() {
        tabSubscription = realm
            .where<ClientTab>()
            .equalTo("id", tabId)
            .findAll()
        tabSubscription!!.addChangeListener { it: RealmResults<ClientTab>, _ ->
            // An entry was found in database
            if (!it.isEmpty()) {
                handleDeeplink()
            }
        }
    }

    // When topic doesn't exist, subscribe and wait for server result.
    private fun createTopicSubscription() {
        topicSubscription = realm
            .where<ClientTopic>()
            .equalTo("id", topicId)
            .findAll()
        topicSubscription!!.addChangeListener { it: RealmResults<ClientTopic>, _ ->
            // An entry was found in database
            if (!it.isEmpty()) {
                handleDeeplink()
            }
        }
    }

    // When message doesn't exist, subscribe and wait for server result.
    private fun createMessageSubscription() {
        messageSubscription = realm
            .where<ClientMessage>()
            .equalTo("id", messageId)
            .findAll()
        messageSubscription!!.addChangeListener { it: RealmResults<ClientMessage>, _ ->
            // An entry was found in database
            if (!it.isEmpty()) {
                handleDeeplink()
            }
        }
    }

    private fun handleErrorMessage() {
        errorMessage = realm
            .where<ChatSetting>()
            .equalTo("id", "subscriptionErrorPlaceholderString")
            .findFirst()

        // Both callers reach this only after the setting was found, so it is non-null here.
        onError?.invoke(errorMessage!!.value)

        realm.executeTransaction {
            // Reset ChatSetting entity
            errorMessage!!.deleteFromRealm()
        }

        clearSubscriptions()
    }

    /**
     * Removes every listener so no further runs are triggered; fields are nulled so a new run
     * would subscribe again.
     */
    fun clearSubscriptions() {
        channelSubscription?.removeAllChangeListeners()
        tabSubscription?.removeAllChangeListeners()
        topicSubscription?.removeAllChangeListeners()
        messageSubscription?.removeAllChangeListeners()
        errorMessageSubscription?.removeAllChangeListeners()
        ownPrivateChannelIdSubscription?.removeAllChangeListeners()
        channelSubscription = null
        tabSubscription = null
        topicSubscription = null
        messageSubscription = null
        errorMessageSubscription = null
        ownPrivateChannelIdSubscription = null
    }

    /**
     * Runs posted to the UI thread, so every change listener and direct call funnels through here.
     * It may run many times; deeplinkHandled stops any run after success.
     */
    fun handleDeeplink() = runDelayedOnUiThread(0) {
        if (deeplinkHandled) {
            return@runDelayedOnUiThread
        }

        // Without a channel id nothing happens and no listener is called.
        if (channelId == null) {
            return@runDelayedOnUiThread
        }

        // A closed realm cannot be queried, so handling is aborted with a generic server error.
        if (realm.isClosed) {
            MbLog.error("Realm was closed while deeplink handling was in progress. ")
            onError?.invoke(App.instance.getString(R.string.server_unavailable)) // Abort deeplink handling
            return@runDelayedOnUiThread
        }

        val ownPrivateChannelId = realm
            .where<ChatSetting>()
            .equalTo("id", "ownPrivateChannelId")
            .findFirst()
            ?.value

        // The own private channel id must be known before the link can be compared with it; the
        // run waits for that setting.
        if (ownPrivateChannelId == null) {
            // When own private channel id is not known yet, wait for server result
            createOwnPrivateChannelSubscription()
            return@runDelayedOnUiThread
        }

        // A link to the user's own private channel never finishes loading. The text is shown only
        // if its setting is present.
        if (channelId == ownPrivateChannelId) {
            realm
                .where<ChatSetting>()
                .equalTo("id", "selfChattingNotSupportedText")
                .findFirst()?.value?.also { message -> onChattingWithYourself?.invoke(message) }
            // Channel does exist but is user's private channel

            return@runDelayedOnUiThread
        }

        // Search for existent error message
        errorMessage = realm
            .where<ChatSetting>()
            .equalTo("id", "subscriptionErrorPlaceholderString")
            .findFirst()

        // A stored subscription error wins over partial results. handleErrorMessage deletes it, so
        // later deeplinks do not see it.
        if (errorMessage != null) {
            handleErrorMessage()
            return@runDelayedOnUiThread
        }
        else {
            if (errorMessageSubscription == null) {
                errorMessageSubscription = realm
                    .where<ChatSetting>()
                    .equalTo("id", "subscriptionErrorPlaceholderString")
                    .findAll()
                errorMessageSubscription!!.addChangeListener { it: RealmResults<ChatSetting>, _ ->
                    // An entry was found in database
                    if (!it.isEmpty()) {
                        // Cleared first so the null check above creates a fresh subscription on
                        // the next deeplink.
                        errorMessageSubscription = null
                        handleErrorMessage()
                    }
                }
            }

            // A null channelSubscription marks the first run, so SubscribeChannel is sent only
            // once per handler.
            if (channelSubscription == null) {
                // Resubscribe when error messsage has not been received and it is first iteration of deeplink handling
                App.chatManager.sendCommand(SubscribeChannel(channelId))
                createChannelSubscription()
            }
        }

        // Get channel entity.
        channel = realm
            .where<ClientChannel>()
            .equalTo("id", channelId)
            .findFirst()

        // With a topic id the tab is subscribed together with the topic below, so here it is only
        // sent for links without a topic.
        if (tabSubscription == null && tabId != null) {
            if (topicId == null) {
                App.chatManager.sendCommand(SubscribeTabWithDeeplink(topicId = null, tabId = tabId, realm = realm))
            }

            // When tab doesn't exist, subscribe and wait for server result.
            createTabSubscription()
        }

        // Attempt to get tab entity.
        tab = tabId?.let {
            realm
                .where<ClientTab>()
                .equalTo("id", tabId)
                .findFirst()
        }

        // A single-topic tab fills in its default topic when the link gave none. The tab may only
        // appear on a later run, so the topic subscription may start then.
        if (tab?.isSingleTopicTab == true) {
            topicId = topicId ?: tab!!.defaultTopicId
        }

        if (topicSubscription == null && (tabId != null && topicId != null)) {
            App.chatManager.sendCommand(SubscribeTabWithDeeplink(topicId = topicId, tabId = tabId, realm = realm))
            // With a message id the topic is subscribed together with that message below instead.
            if (messageId == null) {
                App.chatManager.sendCommand(SubscribeTopicWithDeeplink(msgId = null, topicId = topicId!!, realm = realm))
            }

            // When topic doesn't exist, subscribe and wait for server result.
            createTopicSubscription()
        }

        // Attempt to get topic entity.
        topic = topicId?.let{
            realm
                .where<ClientTopic>()
                .equalTo("id", topicId)
                .findFirst()
        }

        if (messageSubscription == null && (topicId != null && messageId != null)) {
            App.chatManager.sendCommand(SubscribeTopicWithDeeplink(msgId = messageId, topicId = topicId!!, realm = realm))

            // When message doesn't exist, subscribe and wait for server result.
            createMessageSubscription()
        }

        message = messageId?.let {
            realm
                .where<ClientMessage>()
                .equalTo("id", messageId)
                .findFirst()
        }

        when {
            // Done only when the channel and every entity asked for by the link exist. An omitted
            // tab, topic or message never blocks completion.
            channel != null &&
                (tabId == null || tab != null) &&
                (topicId == null || topic != null) &&
                (messageId == null || message != null) -> {
                if (!deeplinkHandled) {
                    // Listeners are removed before the callback so later realm changes cannot
                    // start another run.
                    clearSubscriptions()
                    onLoadingFinished?.invoke(channel!!, tab, topic, message)
                    deeplinkHandled = true
                }
            }

            else -> {
                // Called on every incomplete run, so a listener may be told to start loading more
                // than once.
                onStartLoading?.invoke()
            }
        }

    }

}
