/*
 * Base class for chat screens. When the view is lazily created it asks the subclass for a toolbar,
 * a sticky-info view and an adapter, then watches the global sticky-note setting in Realm and
 * falls back to the subclass's local note whenever that setting is missing or empty. Load on
 * scroll is tracked by a threshold that is -1 while disabled, and it is re-enabled on every
 * resume. Clicked chat actions build up in a list until an action with no follow-ups is clicked;
 * then one command carrying all their ids is sent for the channel, topic or message, and each
 * action's optimistic UI steps run.
 */
package com.selnera.studo.chat.chat_view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.viewbinding.ViewBinding

import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.chat.ChannelUserAction
import com.selnera.studo.chat.MessageUserAction
import com.selnera.studo.chat.OptimisticUiActions
import com.selnera.studo.chat.TopicUserAction
import com.selnera.studo.chat.messages.ChatMessagesFragment
import com.selnera.studo.chat.util.ChatPayloadDialog
import com.selnera.studo.chat.util.ChatStickyInfo
import com.selnera.studo.chat.util.ChatToolbar
import com.selnera.studo.db.ChatSetting
import com.selnera.studo.db.ClientChannel
import com.selnera.studo.db.ClientChatAction
import com.selnera.studo.db.ClientChatScrollState
import com.selnera.studo.db.ClientMessage
import com.selnera.studo.db.ClientTab
import com.selnera.studo.db.ClientTopic
import com.selnera.studo.home.HomeFragment
import com.selnera.studo.util.FragmentHostActivity
import com.selnera.studo.util.NotificationManager
import com.selnera.studo.util.mb.MbActivity
import com.selnera.studo.util.mb.MbLog
import com.selnera.studo.util.mb.extensions.runAfterTransactionOnUiThread

import io.realm.Realm
import io.realm.RealmResults

import java.util.LinkedList

/**
 * Subclasses supply the toolbar, sticky view and adapter, and any of them may be null, because
 * every use below goes through a safe call.
 */
abstract class ChatFragment<Adapter : ChatAdapter, Binding: ViewBinding> : HomeFragment<Binding>(), OptimisticUiActions.Handler {

    /**
     * The deeplinkUrl defaults to null, and the global note built in onViewLazilyCreated never
     * sets it.
     */
    class StickyInfo(val text: String,
                     val backgroundColor: Int,
                     val deeplinkUrl: String? = null
    )

    /**
     * Names the object an action chain targets. In onActionClick, payloadClass picks a branch only
     * when it is ClientChannel, ClientTopic or ClientMessage; any other class sends nothing, but
     * the list is still cleared.
     */
    class ActionPayloadInfo(val payloadClass: Class<*>,
                            val payloadId: String)

    val adapter: Adapter?
        get() = _adapter
    private var _adapter: Adapter? = null

    @Volatile
    protected var loadingOnScroll = false

    // -1 means load on scroll is disabled
    protected var loadOnScrollThreshold: Int = 15
        /**
         * Only disableLoadOnScroll and enableLoadOnScroll change it, switching it between -1 and
         * 15.
         */
        private set

    /**
     * While this is true, shouldShowFooter returns false even when load on scroll is enabled.
     */
    protected var isInitialRecyclerScroll = true

    /**
     * Kept so onDestroyView can remove the change listener that was registered on this async
     * result.
     */
    private var globalStickyInfo: RealmResults<ChatSetting>? = null
    private var stickyInfoView: ChatStickyInfo? = null

    val toolbar: ChatToolbar?
        get() = _toolbar
    private var _toolbar: ChatToolbar? = null

    /**
     * Actions clicked so far in the current chain, in click order. It is emptied after a command
     * is sent or by clearActionList.
     */
    protected val clickedActionList = LinkedList<ClientChatAction>()

    override fun onDestroyView() {
        // Removing the listener first stops later Realm changes from calling showStickyInfo for a
        // view that no longer exists.
        globalStickyInfo?.removeAllChangeListeners()
        globalStickyInfo = null
        _adapter = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Restores the threshold to 15 and turns footer loading back on if load on scroll was
        // disabled while the screen was away.
        if (!isLoadOnScrollEnabled()) {
            enableLoadOnScroll()
        }
    }

    abstract fun initToolbar(): ChatToolbar?

    abstract fun initStickyInfo(): ChatStickyInfo?

    abstract fun initAdapter(): Adapter?

    override fun onViewLazilyCreated(view: View, savedInstanceState: Bundle?) {
        // The three views are created before the sticky-note listener is registered, so its
        // callbacks find stickyInfoView already set.
        _toolbar = initToolbar()
        stickyInfoView = initStickyInfo()
        _adapter = initAdapter()

        // Global sticky info note
        realm.runAfterTransactionOnUiThread {
            globalStickyInfo = getGlobalStickyInfoAsync(realm)
            globalStickyInfo?.addChangeListener { result, changeSet ->
                val globalStickyInfoValue = result.firstOrNull()?.takeIf { it.value.isNotEmpty() }?.value
                if (globalStickyInfoValue != null) {
                    showStickyInfo(StickyInfo(globalStickyInfoValue, getGlobalStickyInfoBackgroundColor(realm)))
                } else {
                    showLocalStickyInfo()
                }
            }
        }
    }

    /**
     * Called on every sticky-note change in which the global note is absent or empty.
     */
    abstract fun showLocalStickyInfo()

    override fun title() = ""

    fun clearActionList() {
        clickedActionList.clear()
    }

    protected fun disableLoadOnScroll() {
        // -1 is the disabled marker that isLoadOnScrollEnabled checks.
        loadOnScrollThreshold = -1
        enableFooterLoading(false)
        MbLog.debug("Load on scroll disabled")
    }

    protected fun enableLoadOnScroll() {
        loadOnScrollThreshold = 15
        enableFooterLoading(true)
        MbLog.debug("Load on scroll enabled")
    }

    protected fun enableFooterLoading(enable: Boolean) {
        _adapter?.enableFooterLoading(enable)
    }

    protected fun isLoadOnScrollEnabled() = loadOnScrollThreshold != -1
    protected fun shouldShowFooter() = isLoadOnScrollEnabled() && !isInitialRecyclerScroll
    fun setToolbarTitle(text: String) {
        _toolbar?.setTitle(text)
    }

    fun setNotificationToggle(enabled: Boolean) {
        _toolbar?.setNotificationsEnabled(enabled)
    }

    fun showStickyInfo(stickyInfo: StickyInfo?) {
        // The UI work is wrapped in runOnUiThreadIfAttached. A null argument hides the sticky
        // view, and a non-null one shows it.
        runOnUiThreadIfAttached {
            if (stickyInfo == null) {
                stickyInfoView?.gone()
            } else {
                stickyInfoView?.show(stickyInfo)
            }
        }
    }

    fun showNotificationsAreNotEnabledDialogIfNecessary() {
        context?.let {
            NotificationManager.showEnableNotificationsDialogIfNeeded(it, listOf(NotificationManager.Channel.MISC))
        }
    }

    override fun showNotificationsDialogIfNecessary() {
        showNotificationsAreNotEnabledDialogIfNecessary()
    }

    override fun triggerDeeplink(deeplink: String) {
        App.performInAppDeeplinkWith(this, deeplink)
    }

    override fun triggerEditMessage(currentText: String, messageId: String) {
        // Only ChatMessagesFragment handles edit requests; other subclasses ignore them.
        if (this is ChatMessagesFragment) {
            onEditMessage(currentText, messageId)
        }
    }

    override fun triggerEditWikiMessage(messageId: String) {
        // The edit screen opens only when a message with this id exists in the local Realm;
        // otherwise the id is logged, then an error.
        if (realm.where(ClientMessage::class.java).equalTo("id", messageId)
                .findFirst() != null
        ) {
            mbActivity?.let {
                it.startActivity(
                    FragmentHostActivity.Params.EditWikiMessage(messageId).let { params ->
                        Intent(it, FragmentHostActivity::class.java).putExtra(
                            MbActivity.PARAMS,
                            params
                        )
                    })
            }
        } else {
            MbLog.info(messageId)
            MbLog.error("Message not found!")
        }
    }

    override fun triggerFeedbackAndSupport() {
        App.triggerSupport(requireContext(), true)
    }

    override fun showShareDialog(text: String) {
        val sendIntent: Intent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_TEXT, text)
            type = "text/plain"
        }

        val shareIntent = Intent.createChooser(sendIntent, App.instance.getString(R.string.chat_share_dialog_title_share))
        // The chooser is started from the application context rather than an activity, and Android
        // requires FLAG_ACTIVITY_NEW_TASK for that.
        App.instance.startActivity(shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /**
     * The non-null assertion throws NullPointerException when no channel with this id is stored;
     * getTab below does the same for tabs.
     */
    fun getChannel(realm: Realm, channelId: String) = realm.where(ClientChannel::class.java).equalTo("id", channelId).findFirst()!!

    fun getTab(realm: Realm, tabId: String) = realm.where(ClientTab::class.java).equalTo("id", tabId).findFirst()!!

    fun getActions(realm: Realm, actionIds: List<String>): List<ClientChatAction> {
        // Ids with no stored action are dropped, and the remaining actions keep the order of
        // actionIds.
        return actionIds.mapNotNull { realm.where(ClientChatAction::class.java).equalTo("id", it).findFirst() }
    }

    /**
     * The query is async, so the results fill in later and must be observed through a listener.
     */
    fun getScrollStateResult(realm: Realm, payloadId: String) =
        realm.where(ClientChatScrollState::class.java).equalTo("payloadId", payloadId).findAllAsync()

    fun getIsLoadingAsync(realm: Realm) = realm.where(ChatSetting::class.java)
        .equalTo("id", "loading")
        .findAllAsync()

    private fun getGlobalStickyInfoAsync(realm: Realm) = realm.where(ChatSetting::class.java)
        .equalTo("id", "globalStickyNoteId")
        .findAllAsync()

    private fun getGlobalStickyInfoBackgroundColor(realm: Realm) = realm.where(ChatSetting::class.java)
        .equalTo("id", "globalStickyNoteBackgroundColorId")
        .findFirst()
        ?.value?.toInt() ?: 0

    /**
     * Example: clicking A with next ids [B, C] makes the list [A] and opens a dialog of B and C
     * under A's headline. Then clicking C, which has no next ids, sends the ids [A, C], runs the
     * optimistic actions of A and then C, and clears the list.
     */
    fun onActionClick(action: ClientChatAction, payloadInfo: ActionPayloadInfo, inputActionIdToInput: Map<String, Map<String, String>>) {
        clickedActionList.add(action)
        if (action.nextActionIds.isEmpty()) {
            when (payloadInfo.payloadClass) {
                ClientChannel::class.java -> {
                    // Unlike the topic and message branches, the channel branch does not disable
                    // actions before sending.
                    App.chatManager.sendCommand(ChannelUserAction(
                        payloadInfo.payloadId,
                        clickedActionList.map { it.id },
                        inputActionIdToInput,
                    ))
                    for (clickedAction in clickedActionList) {
                        clickedAction.optimisticUiActions.forEach { optimisticUiAction ->
                            optimisticUiAction.handleChannel(this, payloadInfo.payloadId, clickedAction, realm)
                        }
                    }
                }
                ClientTopic::class.java -> {
                    // The topic's actions are disabled in a transaction before the command is
                    // sent; if no topic has this id, nothing changes.
                    realm.executeTransaction {
                        realm.where(ClientTopic::class.java)
                            .equalTo("id", payloadInfo.payloadId)
                            .findFirst()?.actionsEnabled = false
                    }
                    App.chatManager.sendCommand(TopicUserAction(
                        payloadInfo.payloadId,
                        clickedActionList.map { it.id },
                        inputActionIdToInput,
                        realm,
                    ))
                    for (clickedAction in clickedActionList) {
                        clickedAction.optimisticUiActions.forEach { optimisticUiAction ->
                            optimisticUiAction.handleTopic(this, payloadInfo.payloadId, clickedAction, realm)
                        }
                    }
                }
                ClientMessage::class.java -> {
                    // Disables the message's actions in the same way before its command is sent.
                    realm.executeTransaction {
                        realm.where(ClientMessage::class.java)
                            .equalTo("id", payloadInfo.payloadId)
                            .findFirst()?.actionsEnabled = false
                    }
                    App.chatManager.sendCommand(MessageUserAction(
                        payloadInfo.payloadId,
                        clickedActionList.map { it.id },
                        inputActionIdToInput
                    ))
                    for (clickedAction in clickedActionList) {
                        clickedAction.optimisticUiActions.forEach { optimisticUiAction ->
                            optimisticUiAction.handleMessage(this, payloadInfo.payloadId, clickedAction, realm)
                        }
                    }
                }
            }
            // Clearing here starts the next chain empty whichever branch ran.
            clickedActionList.clear()
        } else {
            val nextActions = getActions(realm, action.nextActionIds)
            showActions(nextActions, payloadInfo, action.actionChainHeadline)
        }
    }

    fun showActions(chatActions: List<ClientChatAction>, payloadInfo: ActionPayloadInfo, actionDialogTitle: String?) {
        // The dialog receives this fragment, so a click on one of its actions comes back through
        // onActionClick and continues the chain.
        ChatPayloadDialog.showActions(chatActions, payloadInfo, actionDialogTitle, this)
    }
}
