/*
 * Shows one chat topic's messages from the local Realm database and lets the user send, edit and
 * vote on them. When the view is lazily created it loads the topic, its tab and channel, wires the
 * ChatInputView, and registers Realm change listeners on scroll state, topic and messages;
 * onDestroyView removes them again. All server traffic goes through App.chatManager commands:
 * subscriptions on resume, on text-field focus and when scrolling near the end, plus NewMessage,
 * EditMessage, VoteMessage and TopicUserAction. A send with an attachment first asks the backend
 * for an upload URL and PUTs the file there with OkHttp on a background thread. It then builds the
 * message with the returned download URL back on the UI thread. onCreate must have read params
 * before onViewLazilyCreated and the callbacks use them.
 */
package com.selnera.studo.chat.messages

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.app.payloads.AwsUrlRequest
import com.selnera.studo.app.payloads.AwsUrlResponse
import com.selnera.studo.chat.EditMessage
import com.selnera.studo.chat.NewMessage
import com.selnera.studo.chat.SubscribeTopicOnResume
import com.selnera.studo.chat.SubscribeTopicWithScrollDownwards
import com.selnera.studo.chat.SubscribeTopicWithTextFieldOnFocus
import com.selnera.studo.chat.TopicUserAction
import com.selnera.studo.chat.UpdateMessages
import com.selnera.studo.chat.VoteMessage
import com.selnera.studo.chat.abstract_messages.AbstractChatMessagesAdapter
import com.selnera.studo.chat.abstract_messages.AbstractChatMessagesFragment
import com.selnera.studo.chat.chat_view.ChatFragment
import com.selnera.studo.chat.util.ChatStickyInfo
import com.selnera.studo.chat.util.ChatToolbar
import com.selnera.studo.chat.util.RealmRecyclerItems
import com.selnera.studo.chat.util.message_view.ChatInputView
import com.selnera.studo.databinding.ChatTopicBinding
import com.selnera.studo.db.ChatSetting
import com.selnera.studo.db.ClientChannel
import com.selnera.studo.db.ClientChatScrollState
import com.selnera.studo.db.ClientMessage
import com.selnera.studo.db.ClientTab
import com.selnera.studo.db.ClientTopic
import com.selnera.studo.db.ToolbarAction
import com.selnera.studo.db.VoteType
import com.selnera.studo.db.VotingType
import com.selnera.studo.home.HomeFragment
import com.selnera.studo.util.KeyboardUtil
import com.selnera.studo.util.NotificationManager
import com.selnera.studo.util.runAsync
import com.selnera.studo.util.runOnUiThread
import com.selnera.studo.util.toast
import com.selnera.studo.util.extensions.notifyDataSetChanged
import com.selnera.studo.util.mb.MbLog
import com.selnera.studo.util.mb.MbSysinfo
import com.selnera.studo.util.mb.extensions.applyBottomNavigationBarPadding
import com.selnera.studo.util.mb.extensions.notificationManager
import com.selnera.studo.util.mb.extensions.observe
import com.selnera.studo.util.mb.extensions.emptyToNull
import com.selnera.studo.util.mb.extensions.invisible
import com.selnera.studo.util.mb.extensions.visible
import com.selnera.studo.util.network.manager.HttpMethod
import com.selnera.studo.util.network.manager.MbResponse
import com.selnera.studo.util.network.manager.Request
import com.selnera.studo.util.network.manager.executeBlocking
import io.realm.Realm
import io.realm.RealmResults
import io.realm.Sort
import java.io.File
import java.io.IOException
import kotlinx.parcelize.Parcelize
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.asRequestBody

/**
 * Registers itself as the adapter's click listener, so message votes arrive in onVote.
 */
class ChatMessagesFragment: AbstractChatMessagesFragment<ChatMessagesAdapter, RealmRecyclerItems<AbstractChatMessagesAdapter.Item>, ChatTopicBinding>(),
    AbstractChatMessagesAdapter.ClickListener {
    /**
     * onCreate rejects an empty topicId. A non-null messageId is a deep-link target that is
     * scrolled to once. showToolbar = false hides the toolbar in updateToolbar.
     */
    @Parcelize
    class Params(val topicId: String, val messageId: String?, val showToolbar: Boolean = true, override val shouldAutoInflate: Boolean = true, override val showProgressBar: Boolean = false): HomeFragment.HomeParams()

    companion object {
        /**
         * Synchronous and unsorted, and it does not filter out hidden messages.
         * requestMoreMessagesIfNecessary uses it only for a count; the list itself comes from
         * getMessagesAsync.
         */
        fun getMessages(realm: Realm, topicId: String): RealmResults<ClientMessage> {
            return realm.where(ClientMessage::class.java)
                .equalTo(ClientMessage::topicId.name, topicId)
                .findAll()
        }
    }

    override val binderInflater: (LayoutInflater, ViewGroup?, Boolean) -> ChatTopicBinding = ChatTopicBinding::inflate
    /**
     * Set the first time the list scrolls to params.messageId. After that,
     * scrollToBottomAfterUpdateIfNecessary may auto-scroll even though a messageId was given.
     */
    @Volatile
    private var deepLinkWasHandled = false

    override val analyticsScreenName: String get() {
        return "ChatTopicDetail"
    }

    /**
     * These Realm results are kept in fields so their change listeners stay attached.
     * onDestroyView detaches the listeners and nulls the fields.
     */
    private var messages: RealmResults<ClientMessage>? = null
    private var topicResult: RealmResults<ClientTopic>? = null
    /**
     * Holds ChatSetting rows from getIsLoadingAsync. applyLoadingIndicatorVisibility reads the
     * first row's value.
     */
    private var isLoading: RealmResults<ChatSetting>? = null
    private var scrollState: RealmResults<ClientChatScrollState>? = null

    private var topicId: String? = null
    private lateinit var channel: ClientChannel
    private lateinit var tab: ClientTab
    private lateinit var topic: ClientTopic
    private lateinit var votingType: VotingType

    override val contentLayout: RelativeLayout? get() {
        return bindingOrNull?.contentLayout
    }

    override val progressIndicator: FrameLayout? get() {
        return bindingOrNull?.progressIndicator
    }

    override val recyclerView: RecyclerView? get() {
        return bindingOrNull?.recyclerView
    }

    override fun initAdapter(): ChatMessagesAdapter {
        // Reads the topic synchronously because the adapter needs its adFrequency up front. A
        // missing topic gives -1.
        val topic = realm.where(ClientTopic::class.java).equalTo(ClientTopic::id.name, params.topicId).findFirst()
        return ChatMessagesAdapter(this, topic?.adFrequency ?: -1) { id, action ->
            clickedActionList.clear()
            onActionClick(action, ChatFragment.ActionPayloadInfo(ClientMessage::class.java, id), emptyMap())
        }
    }

    private lateinit var params: Params
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The !! throws if no Params were passed, and an empty topicId throws as well, so the
        // fragment never runs without a topic.
        params = getMbParams(Params::class.java)!!
        if (params.topicId.isEmpty())
            throw IllegalArgumentException("Params: topicId is missing")
    }

    /**
     * Lets onResume resubscribe only after a real pause, not on the first resume. onScrolled
     * ignores scroll events while it is true.
     */
    @Volatile
    private var isOnPause = false
    override fun onPause() {
        // Clears the global visible topic so other code no longer treats this topic as on screen.
        App.currentlyVisibleTopicId = null
        isOnPause = true
        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        // SetVisibleTopicId
        val topicId = topicId
        if (topicId != null) {
            App.currentlyVisibleTopicId = topicId
            if (!isLoadOnScrollEnabled()) {
                enableLoadOnScroll()
            }

            if (isOnPause) {
                isOnPause = false
                // Resubscribes the topic only when coming back from a pause.
                App.chatManager.sendCommand(SubscribeTopicOnResume(topicId, realm))
            }
        }
    }

    override fun initStickyInfo(): ChatStickyInfo {
        return ChatStickyInfo(mbActivity!!, requireView())
    }

    override fun initToolbar(): ChatToolbar {
        return ChatToolbar(mbActivity!!, view)
    }

    /**
     * Three toolbar states: hidden when showToolbar is false, a close button with an "Edit" title
     * while editing, otherwise back navigation with the topic title and an optional notification
     * toggle.
     */
    override fun updateToolbar() {
        if (!params.showToolbar) {
            toolbar!!.gone()
        } else if (isInMessageEditMode) {
            toolbar!!.withCloseNavigation { onEditMessageFinished() }
                .withoutRight2Icon()
                .setTitle(getString(R.string.edit))
        }
        else {
            toolbar!!.withBackNavigation().apply {
                if (isNotificationToggleVisible)
                    this.withNotificationToggle { onNotificationToggle(it) }
                else
                    this.withoutRight2Icon()
            }
            getToolbarTitle(params.topicId)
        }
    }

    override fun onBackPressed(): Boolean {
        // In edit mode, back only leaves edit mode and consumes the event.
        return if (isInMessageEditMode) {
            onEditMessageFinished()
            true
        } else {
            super.onBackPressed()
        }
    }

    override fun onViewLazilyCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewLazilyCreated(view, savedInstanceState)

        topicId = params.topicId
        // The !! throws if the topic is not in Realm. The tab and channel are then looked up
        // through the topic's tabId and the tab's channelId.
        topic = getTopicResult(realm, params.topicId).first()!!
        tab = getTab(realm, topic.tabId)
        channel = getChannel(realm, tab.channelId)

        chatInputView = ChatInputView(requireContext(), view.findViewById<RelativeLayout>(R.id.chatInputViewMessageEditRow)!!)
        // Focus triggers the subscribe-and-scroll logic only for new messages, not while an
        // existing message is being edited.
        chatInputView.onFocusChangedListener = { hasFocus ->
            if (hasFocus && !isInMessageEditMode) {
                onNewMessageFocused(params.topicId)
            }
        }
        chatInputView.onClickListener = object : ChatInputView.ClickListener {
            override fun onAddAttachment() {
                filePicker.present()
            }

            override fun onOpenAttachment(file: File) {
                openAttachment(file)
            }

            override fun onRemoveAttachment() {
                // Deletes the local copy of the picked file before clearing the input, so no
                // orphaned file is left behind.
                attachment?.delete()
                chatInputView.removeAttachment()

                attachment = null
            }

            override fun onSend(message: String) {
                this@ChatMessagesFragment.onSend(params.topicId, message, attachment)
            }
        }
        chatInputView.enableMentions(binding.mentionsRecyclerView, topic.atMentionUsernameToPrivateChannelDeeplinks)

        votingType = topic.votingType

        // Applied once now, then again on every change to the topic's scroll-state row.
        setLoadOnScroll()
        scrollState = getScrollStateResult(realm, params.topicId).apply {
            addChangeListener { _, _ ->
                setLoadOnScroll()
            }
        }

        topicResult = getTopicResult(realm, params.topicId).apply {
            addChangeListener { _, _ ->
                if (topic.isValid && tab.isValid) {
                    showLocalStickyInfo()
                    setInputViewVisibility(topic.allowNewMessages)
                }
            }
        }

        // messages
            getMessages(params.topicId)
            // The topic's settings configure the list and input: message delimiter, input
            // visibility, initial scroll to bottom and file upload.
            setMessageDelimiter(topic.messageDelimiter)
            setInputViewVisibility(topic.allowNewMessages)
            scrollToBottomOnOpen(topic.scrollToBottomOnOpen)
            updateInputView(topic.enableFileUpload)

        // Remove notifications from notifications bar
        App.instance.notificationManager?.activeNotifications
            ?.filter {
                // Cancels only message notifications whose extras match this channel, tab and
                // topic.
                it.notification.extras.getString("channel") == channel.id
                    && it.notification.extras.getString("tab") == tab.id
                    && it.notification.extras.getString("topic") == topic.id
                    && it.notification.extras.getString("message") != null
            }?.forEach { NotificationManager.cancel(it) }

        // Notifications
        if (tab.defaultTopicId != topic.id) {
            // The default topic of a tab never gets the notification toggle.
            setNotificationToggleVisibility(topic.toolbarAction == ToolbarAction.NOTIFICATION_TOGGLE)
            setNotificationToggle(topic.notificationEnabled)
        }
    }

    private fun getToolbarTitle(topicId: String) {
        setToolbarTitle(getToolbarTitle(realm, topicId))
    }

    private fun getToolbarTitle(realm: Realm, topicId: String): String {
        return realm.where(ClientTopic::class.java).equalTo(ClientTopic::id.name, topicId).findFirst()?.toolbarTitle ?: ""
    }

    private fun getTopicResult(realm: Realm, topicId: String): RealmResults<ClientTopic> {
        return realm.where(ClientTopic::class.java)
            .equalTo(ClientTopic::id.name, topicId)
            .findAll()
    }

    /**
     * Drops hidden messages and sorts by sortScore descending. Because the query is async, it is
     * empty until Realm finishes loading.
     */
    private fun getMessagesAsync(realm: Realm, topicId: String): RealmResults<ClientMessage> {
        return realm.where(ClientMessage::class.java)
            .equalTo(ClientMessage::topicId.name, topicId)
            .equalTo("hidden", false)
            .sort("sortScore", Sort.DESCENDING)
            .findAllAsync()
    }

    /**
     * Both views get their bottom padding reset to 0. The navigation-bar padding then goes only to
     * the bottom-most one: the input row when it is visible, otherwise the list.
     */
    private fun setInputViewVisibility(isVisible: Boolean) {
        if (isVisible) {
            chatInputView.visible()
            chatInputView.view.clearBottomPadding().applyBottomNavigationBarPadding()
            recyclerView?.clearBottomPadding()
        } else {
            chatInputView.gone()
            recyclerView?.clearBottomPadding()
            recyclerView?.applyBottomNavigationBarPadding()
            chatInputView.view.clearBottomPadding()
        }
    }

    /**
     * Zeroes only the bottom padding and keeps the other three sides.
     */
    private fun View.clearBottomPadding(): View {
        return this.apply { setPadding(paddingLeft, paddingTop, paddingRight, 0) }
    }

    override fun onDestroyView() {
        // Listeners are detached before super so no Realm callback touches a destroyed view.
        messages?.removeAllChangeListeners()
        topicResult?.removeAllChangeListeners()
        isLoading?.removeAllChangeListeners()
        scrollState?.removeAllChangeListeners()
        messages = null
        topicResult = null
        isLoading = null
        scrollState = null

        super.onDestroyView()
    }

    /**
     * Enters edit mode: highlights the message, remembers its position and fills the input with
     * the current text. Submitting sends the edit and leaves edit mode at once, without waiting
     * for the server's answer.
     */
    fun onEditMessage(currentText: String, messageId: String) {
        isInMessageEditMode = true
        updateToolbar()

        adapter!!.highlightMessage(messageId)
        adapter!!.setIsInEditMessageMode(true)
        scrollToMessagePosition = adapter!!.getMessagePosition(messageId)

        chatInputView.editMode(currentText)
        chatInputView.setOnEditListener { newText ->
            onEdit(messageId, newText)
            onEditMessageFinished()
        }
    }

    /**
     * Reverses every step of onEditMessage and restores the normal toolbar.
     */
    private fun onEditMessageFinished() {
        isInMessageEditMode = false
        updateToolbar()
        scrollToMessagePosition = null
        adapter!!.highlightMessage(null)
        adapter!!.setIsInEditMessageMode(false)
        chatInputView.editFinished(mbActivity!!)
    }

    /**
     * While load-on-scroll is on, the newest messages may not be loaded yet. In that case it
     * subscribes, and only when an UpdateMessages reply arrives does it disable load-on-scroll,
     * scroll down and hide the indicator. Otherwise it just scrolls to the bottom.
     */
    private fun onNewMessageFocused(topicId: String) {
        if (isLoadOnScrollEnabled()) {
            showLoadingIndicator()
        }

        if (!isLoadOnScrollEnabled()) {
            scrollToBottom(null, isOnFocusClicked = false, isBottomOfPage = false)
        } else {
            App.chatManager.sendCommand(SubscribeTopicWithTextFieldOnFocus(topicId, realm)) { serverCommand ->
                if (serverCommand is UpdateMessages) {
                    disableLoadOnScroll()
                    scrollToBottom(null, isOnFocusClicked = false, isBottomOfPage = false)

                    hideLoadingIndicator()
                }
            }
        }
    }

    /**
     * Binds the async message results to the adapter and starts watching the loading flag.
     */
    private fun getMessages(topicId: String) {
        messages = getMessagesAsync(realm, topicId)
        showMessages(messages!!, votingType)

        isLoading = getIsLoadingAsync(realm).apply {
            addChangeListener { results, _ ->
                applyLoadingIndicatorVisibility(results!!)
            }
        }
        // Applied once immediately because the change listener fires only on later changes.
        applyLoadingIndicatorVisibility(isLoading!!)
    }

    private fun applyLoadingIndicatorVisibility(isLoading: RealmResults<ChatSetting>) {
        // Hides the loading screen if the first setting's value is "false" or any message is
        // shown. For example, a value of "true" with 0 messages shows it, and the same value with
        // 3 messages hides it. No setting row and 0 messages also shows it.
        if ((isLoading.firstOrNull()?.value == "false") || (messages?.size != 0))
            hideLoadingScreen()
        else
            showLoadingScreen()
    }

    /**
     * Resets the input after a successful send or edit, deleting any attachment file. The keyboard
     * is hidden only when asked.
     */
    private fun closeInputView(hideKeyboard: Boolean) {
        // Delete attachment file if existing
        attachment?.delete()
        attachment = null

        // Reset input
        chatInputView.clear()

        if (hideKeyboard) {
            chatInputView.removeFocus()
            mbActivity?.let { KeyboardUtil.hideKeyboard(it) }
        }
    }

    private fun hideSendProgress() {
        chatInputView.hideSendProgress()
    }

    /**
     * Load-on-scroll stays on only while the topic is valid and its scroll-state row says
     * loadOnScrollDownwards. A missing row or an invalid topic disables it.
     */
    private fun setLoadOnScroll() {
        val scrollState = if (topic.isValid)
            scrollState?.firstOrNull() else null

        if (scrollState != null && scrollState.loadOnScrollDownwards) {
            enableLoadOnScroll()
        } else {
            disableLoadOnScroll()
        }
    }

    private fun showMessages(
        items: RealmResults<ClientMessage>,
        votingType: VotingType
    ) {
        // Set Data
        adapter!!.setMessages(items, votingType, params.messageId, topic.atMentionUsernameToPrivateChannelDeeplinks)
        // The item count before each change, so scrollToBottomAfterUpdateIfNecessary can tell
        // whether the last row was visible.
        var lastItemCount = items.size
        adapter!!.enableFooterLoading(shouldShowFooter())

        // Interaction listeners
        items.observe(
            this,
            adapter!!,
            recyclerView!!,
            cancel = {
                recyclerView?.clearOnScrollListeners()
                recyclerView?.removeOnLayoutChangeListener(onLayoutChangeListener)
            },
            onChange = { _, changeSet ->
                scrollToBottomAfterUpdateIfNecessary(lastItemCount) {
                    // Hands the adapter the fine-grained change set only when isChangeSetEnabled,
                    // otherwise null.
                    adapter?.notifyDataSetChanged(changeSet.takeIf { isChangeSetEnabled })
                }
                lastItemCount = items.size
            }
        ) {
            adapter?.enableFooterLoading(shouldShowFooter())

            // Scroll to message position
            val messageId = params.messageId
            // The deep-link scroll runs only once. It is posted so it runs after the pending
            // layout pass.
            if (messageId != null && !deepLinkWasHandled) {
                deepLinkWasHandled = true
                val messagePosition = adapter!!.getMessagePosition(messageId)
                recyclerView?.post {
                    recyclerView?.scrollToPosition(messagePosition)
                }
            }

            // Attach scroll and layout listeners
            recyclerView?.post {
                recyclerView?.addOnScrollListener(onScrollListener)
                recyclerView?.addOnLayoutChangeListener(onLayoutChangeListener)
            }

            // Request more messages if needed
            recyclerView?.let {
                // Before the first layout, the list cannot report whether it scrolls. A one-shot
                // layout listener removes itself and then checks whether the list can still scroll
                // down.
                if (!it.isLaidOut || it.isLayoutRequested) {
                    it.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                        override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                            v.removeOnLayoutChangeListener(this)
                            requestMoreMessagesIfNecessary(params.topicId, recyclerView!!.canScrollVertically(0))
                        }
                    })
                } else {
                    requestMoreMessagesIfNecessary(params.topicId, recyclerView!!.canScrollVertically(0))
                }
            }
        }
    }

    private val onScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // maxPosition is the last adapter index. For example, 40 items give 39.
            this@ChatMessagesFragment.onScrolled(params.topicId, adapter!!.itemCount - 1, layoutManager.findLastVisibleItemPosition())
        }
    }

    /**
     * The first scroll event after setup is ignored. Later, a batch is requested once the last
     * visible row is within loadOnScrollThreshold of the end. With maxPosition 39 and a threshold
     * of 5, row 34 triggers it. loadingOnScroll blocks repeat requests until the command's
     * callback runs.
     */
    fun onScrolled(topicId: String, maxPosition: Int, lastVisiblePosition: Int) {
        if (!loadingOnScroll && !isOnPause) {
            if (isInitialRecyclerScroll) {
                isInitialRecyclerScroll = false
            } else if (lastVisiblePosition >= maxPosition - loadOnScrollThreshold) {
                loadingOnScroll = true
                App.chatManager.sendCommand(SubscribeTopicWithScrollDownwards(topicId, realm)) {
                    loadingOnScroll = false
                }
            }
        }
    }

    /**
     * If the loaded messages do not fill the screen, the user can never scroll, so onScrolled
     * would not load more. This requests a batch directly. Auto-scroll to bottom is off until the
     * command's callback turns it back on.
     */
    private fun requestMoreMessagesIfNecessary(topicId: String, canScrollVertically: Boolean) {
        val itemCount = getMessages(realm, topicId).size
        if (itemCount > 0 && isLoadOnScrollEnabled() && !canScrollVertically) {
            disableAutoScrollToBottomAfterUpdate()
            MbLog.info("Requesting another batch of messages, because not enough messages were visible for load on scroll to work.")
            App.chatManager.sendCommand(SubscribeTopicWithScrollDownwards(topicId, realm)) {
                enableAutoScrollToBottomAfterUpdate()
            }
        }
    }

    /**
     * Reads the last completely visible position before function applies the update. For example,
     * with lastItemCount 20 and row 19 fully visible, the user was at the bottom, so new items
     * cause a scroll down. There is no auto-scroll while load-on-scroll is on or a deep link is
     * still pending. The scroll-on-open is one-shot and takes priority.
     */
    private fun scrollToBottomAfterUpdateIfNecessary(lastItemCount: Int, function: () -> Unit) {
        val lastAdapterPosition = lastItemCount - 1
        val layoutManager = recyclerView?.layoutManager as? LinearLayoutManager ?: return
        val lastCompletelyVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition()

        function()

        val wasScrolledToBottom = lastAdapterPosition != -1
            && lastCompletelyVisiblePosition != -1
            && lastCompletelyVisiblePosition == lastAdapterPosition
        val scrollToBottomRequired = wasScrolledToBottom
            && adapter!!.itemCount > 0
            && !isLoadOnScrollEnabled()
            && (params.messageId == null || deepLinkWasHandled)

        if (shouldScrollToBottomOnOpen && adapter!!.itemCount > 0) {
            shouldScrollToBottomOnOpen = false
            scrollToBottom(lastCompletelyVisiblePosition, isOnFocusClicked = false, isBottomOfPage = false)
        } else if (autoScrollToBottomAfterUpdateEnabled && scrollToBottomRequired) {
            scrollToBottom(lastCompletelyVisiblePosition, isOnFocusClicked = false, isBottomOfPage = false)
        }
    }

    /**
     * Uses the dark-mode colour when the app is in dark mode. An empty deeplink URL becomes null,
     * and empty sticky text clears the banner.
     */
    override fun showLocalStickyInfo() {
        if (!topic.isValid || !tab.isValid)
            return
        if (topic.stickyInfo.isNotEmpty()) {
            val stickyText = topic.stickyInfo
            val stickyTextColor = if (MbSysinfo.isAppDarkModeEnabled()) topic.stickyInfoBackgroundColorDarkMode else topic.stickyInfoBackgroundColor
            showStickyInfo(
                ChatFragment.StickyInfo(stickyText, stickyTextColor, deeplinkUrl = topic.stickyInfoDeeplinkUrl.emptyToNull())
            )
        } else {
            showStickyInfo(null)
        }
    }

    /**
     * Only sends the vote; the list updates when Realm changes.
     */
    override fun onVote(type: VoteType, message: ClientMessage) {
        MbLog.debug("Voted ${type.name}: ${message.id}")
        App.chatManager.sendCommand(VoteMessage(messageId = message.id, voteType = type))
    }

    /**
     * The trimmed text is sent. The input is closed with the keyboard hidden only on success;
     * failure shows a toast and keeps the text.
     */
    private fun onEdit(messageId: String, newText: String) {
        showSendProgress()

        runOnUiThread {
            val command = EditMessage(messageId, newText.trim())

            App.chatManager.sendCommand(command, { success ->
                runOnUiThreadIfAttached {
                    hideSendProgress()
                    if (success) closeInputView(true)
                    else showSendError()
                }
            })
        }
    }

    fun onSend(topicId: String, message: String, file: File?) {
        // Realm objects may have been deleted since the view was built, so sending stops early
        // with an error.
        if (!channel.isValid || !tab.isValid || !topic.isValid) {
            MbLog.info("Could't send message because channel, tab or topic vas invalidated before sending.")
            showSendError()
            return
        }

        showSendProgress()

        // Realm managed objects cannot be read on another thread, so the ids and the flag are
        // copied before runAsync.
        val channelId = channel.id
        val tabId = tab.id
        val hideKeyboardAfterSend = topic.hideKeyboardAfterSending

        runAsync {
            var attachmentUrl: String? = null

            if (file != null) {
                // Request aws file upload URL
                val response: MbResponse<AwsUrlResponse>? = executeBlocking(
                    Request("${App.STUDO_BACKEND}/chat/upload") {
                        setBody(AwsUrlRequest(fileName = file.name, channelId = channelId, tabId = tabId, topicId = topicId))
                    },
                    method = HttpMethod.post,
                    responseClazz = AwsUrlResponse::class
                )
                // A failed request or missing body ends the send with an upload error.
                val awsUrl = response?.body as AwsUrlResponse?
                if (awsUrl == null) {
                    MbLog.info("Failed to request AWS upload url for file: ${file.name}")
                    runOnUiThreadIfAttached {
                        hideSendProgress()
                        showUploadError()
                    }
                    return@runAsync
                }

                // Upload the file
                val fileExtension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase()) ?: "application/octet-stream"

                val requestBuilder = okhttp3.Request.Builder()
                    .url(awsUrl.uploadUrl)

                // Headers returned by the backend are added unchanged to the upload request.
                awsUrl.headers?.forEach {
                    requestBuilder.addHeader(it.key, it.value)
                }

                val requestBody = requestBuilder
                    .put(file.asRequestBody(fileExtension.toMediaTypeOrNull()))
                    .build()

                try {
                    // Runs synchronously on the background thread. isSuccessful still reads the
                    // status code after close.
                    val requestCall = App.networkManager.client.newCall(requestBody).execute()
                    requestCall.close()
                    if (!requestCall.isSuccessful) {
                        MbLog.info("Failed to upload file: ${file.name} - $requestCall")
                        runOnUiThreadIfAttached {
                            hideSendProgress()
                            showUploadError()
                        }
                        return@runAsync
                    }
                } catch (e: IOException) {
                    MbLog.info("Failed to upload file: ${e.message}")
                    runOnUiThreadIfAttached {
                        hideSendProgress()
                        showUploadError()
                    }
                    return@runAsync
                }

                // The message carries the download URL, not the upload URL.
                attachmentUrl = awsUrl.downloadUrl
            }

            // The command is given the fragment's realm, so it is built back on the UI thread.
            // With no file, attachmentUrl stays null.
            runOnUiThreadIfAttached {
                val command = NewMessage(topicId, message.trim(), attachmentUrl, realm)

                App.chatManager.sendCommand(command, { success ->
                    runOnUiThreadIfAttached {
                        hideSendProgress()
                        // The keyboard is hidden only if the topic's hideKeyboardAfterSending is
                        // set.
                        if (success) closeInputView(hideKeyboardAfterSend)
                        else showSendError()
                    }
                })
            }
        }
    }

    private fun onNotificationToggle(enabled: Boolean) {
        // The toolbar reflects the tap at once. The server command is skipped if the topic was
        // deleted.
        toolbar!!.setNotificationsEnabled(enabled)
        if (!topic.isValid) return

        val receivePushNotification = if (enabled) "ENABLEPUSH" else "DISABLEPUSH"

        App.chatManager.sendCommand(TopicUserAction(topic.id, listOf(receivePushNotification), emptyMap(), realm))
    }

    private fun showLoadingScreen() {
        // invisible rather than gone keeps the content's layout space while loading.
        contentLayout?.invisible()
        binding.progressLayout.visible()
    }

    private fun hideLoadingScreen() {
        contentLayout?.visible()
        binding.progressLayout.invisible()
    }

    private fun showSendProgress() {
        chatInputView.showSendProgress()
    }

    // Errors
    private fun showSendError() {
        // Any open dialog is dismissed before the error toast appears.
        dialog?.dismiss()
        context?.toast(getString(R.string.failed_to_send))
    }

    private fun showUploadError() {
        dialog?.dismiss()
        context?.toast(getString(R.string.failed_to_upload))
    }
}
