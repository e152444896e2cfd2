/*
 * Shows the chat channels stored in Realm that are not hidden, and routes taps, long presses, the
 * "more" menu and deeplinks to tab or message screens. When `params.isEmbedded` is true,
 * navigation starts `ChatActivity` with typed params; otherwise fragments are added to the hosting
 * `MbActivity`. Deeplinks go to a `ChatDataDeeplinkHandler`, whose callbacks are moved onto the UI
 * thread and end in `handleDeeplinkNavigation`. A Realm change listener switches between the
 * loading and content layouts, and it is removed in `onDestroyView`. `onResume` connects the chat
 * manager, and `onPause` disconnects it after a 5 s delay if no chat screen has become visible
 * since.
 */
package com.selnera.studo.chat.channels

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat
import com.afollestad.materialdialogs.MaterialDialog
import com.mikepenz.iconics.typeface.library.googlematerial.GoogleMaterial
import com.mikepenz.iconics.view.IconicsImageView
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.chat.ChatActivity
import com.selnera.studo.chat.SubscribeChannel
import com.selnera.studo.chat.chat_view.ChatFragment
import com.selnera.studo.chat.messages.ChatMessagesFragment
import com.selnera.studo.chat.tabs.ChatTabsFragment
import com.selnera.studo.chat.util.ChatStickyInfo
import com.selnera.studo.chat.util.ChatToolbar
import com.selnera.studo.chat.util.SimpleAnimationsLinearLayoutManager
import com.selnera.studo.databinding.ChatChannelOverviewBinding
import com.selnera.studo.db.ChatSetting
import com.selnera.studo.db.ClientChannel
import com.selnera.studo.db.ClientChatAction
import com.selnera.studo.db.ClientMessage
import com.selnera.studo.db.ClientTab
import com.selnera.studo.db.ClientTopic
import com.selnera.studo.home.HomeActivity
import com.selnera.studo.home.HomeFragment
import com.selnera.studo.util.DividerItemDecoration
import com.selnera.studo.util.applyMaterialDialogThemeColors
import com.selnera.studo.util.mb.MbActivity
import com.selnera.studo.util.mb.MbLog
import com.selnera.studo.util.mb.MbSysinfo
import com.selnera.studo.util.mb.extensions.applyBottomNavigationBarPadding
import com.selnera.studo.util.mb.extensions.getColor
import com.selnera.studo.util.mb.extensions.gone
import com.selnera.studo.util.mb.extensions.observe
import com.selnera.studo.util.mb.extensions.removeAllFragments
import com.selnera.studo.util.mb.extensions.visible
import com.selnera.studo.util.runAsync
import com.selnera.studo.util.runDelayed
import io.realm.Realm
import io.realm.RealmResults
import io.realm.Sort
import kotlinx.parcelize.Parcelize

class ChatChannelsFragment : ChatFragment<ChatChannelsAdapter, ChatChannelOverviewBinding>(), ChatChannelsAdapter.ClickListener {

    /**
     * `userInfos` holds the deeplink key/value pairs, which are handled only on the first view
     * creation. `isEmbedded` chooses between starting `ChatActivity` and adding fragments, and it
     * also hides this fragment's own toolbar.
     */
    @Parcelize
    data class Params(
        override val position: Int? = null,
        val userInfos: Map<String, String>,
        val isEmbedded: Boolean,
        override val shouldAutoInflate: Boolean = true,
    ) : HomeFragment.HomeParams()

    /**
     * Assigned in `onCreate` from the fragment's params; the `!!` there throws if no `Params` were
     * supplied.
     */
    private lateinit var params: Params
    override val binderInflater: (LayoutInflater, ViewGroup?, Boolean) -> ChatChannelOverviewBinding =
        ChatChannelOverviewBinding::inflate

    /**
     * At most one handler is kept. A new deeplink clears the previous one's subscriptions, and
     * `clearSubscriptions` drops it.
     */
    private var chatDataDeeplinkHandler: ChatDataDeeplinkHandler? = null
    /**
     * Holds the second query result, which is used only for the loading-indicator listener. It is
     * kept so that listener can be removed later.
     */
    private var channels: RealmResults<ClientChannel>? = null
    /**
     * This is a field rather than saved state, so a view recreated on the same fragment instance
     * does not handle `params.userInfos` a second time.
     */
    private var deepLinkWasHandled = false

    /**
     * Evaluated once per fragment instance and passed to `observe` in `showChannels`.
     */
    private var isChangeSetEnabled = MbSysinfo.isDebug() || App.isRemoteConfigEnabled("enableChannelOverviewChangeSet")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        params = getMbParams(Params::class.java)!!
    }

    override fun onViewLazilyCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewLazilyCreated(view, savedInstanceState)

        if (params.isEmbedded) {
            toolbar!!.gone()
        }

        // The adapter reports taps and long presses back through `onChannelSelected` and
        // `onChannelLongClick`.
        adapter!!.clickListener = this

        binding.recyclerView.adapter = adapter
        binding.recyclerView.setHasFixedSize(false)
        binding.recyclerView.applyBottomNavigationBarPadding()

        val layoutManager = SimpleAnimationsLinearLayoutManager(requireContext())
        binding.recyclerView.layoutManager = layoutManager

        binding.recyclerView.addItemDecoration(DividerItemDecoration(ContextCompat.getDrawable(requireContext(), R.drawable.divider_light_elevated)!!))
        // Must run after the adapter and layout manager are attached, because `showChannels` binds
        // the results to both.
        getChannels()

        if (!deepLinkWasHandled) {
            deepLinkWasHandled = true
            handleDeeplink(params.userInfos)
        }
        // After a restore, an embedded fragment that is the HomeActivity pager's current page
        // marks chat visible again.
        if (savedInstanceState != null && params.isEmbedded && (mbActivity as? HomeActivity)?.currentViewPagerPosition == position) {
            App.chatManager.setChatVisible(true)
        }
    }

    override fun onDestroyView() {
        // Runs before `super` so the Realm listener and deeplink callbacks stop before the view
        // goes away.
        clearSubscriptions()
        super.onDestroyView()
    }

    private fun getChannels() {
        // Two separate queries with the same filter are made. The first feeds the adapter through
        // `observe`; the second only carries the change listener that toggles the loading
        // indicator.
        showChannels(channels = getChannels(realm))

        channels = getChannels(realm).apply {
            addChangeListener { _, _ ->
                applyLoadingIndicatorVisibility()
            }
        }
        // Covers results that are already loaded, since the listener fires only on later changes.
        applyLoadingIndicatorVisibility()
    }

    /**
     * Sorts by `sortScore` descending, then by name ascending. For example, (9,"Z"), (5,"A") and
     * (5,"B") come out in the order Z, A, B.
     */
    private fun getChannels(realm: Realm): RealmResults<ClientChannel> {
        return realm.where(ClientChannel::class.java)
            .equalTo("hidden", false)
            .sort(arrayOf("sortScore", "name"), arrayOf(Sort.DESCENDING, Sort.ASCENDING))
            .findAll()
    }

    /**
     * An empty map does nothing. `setUsername`="true" opens `ChatActivity` in username mode. Any
     * other map starts a new `ChatDataDeeplinkHandler`, whose results navigate within the optional
     * `mbActivity` parameter.
     */
    fun handleDeeplink(userInfos: Map<String, String>, mbActivity: ChatActivity? = null, keepFragments: Boolean = false) {
        if (userInfos.isEmpty()) return

        if (userInfos["setUsername"] == "true") {
            // A missing `firstTimeSet` yields false, and any value other than "true" (ignoring
            // case) also yields false.
            val firstTimeSet = userInfos["firstTimeSet"]?.toBoolean() ?: false
            // `this.` selects the fragment's activity, not the nullable `ChatActivity` parameter
            // of the same name.
            val context = this.mbActivity!!
            val intent = Intent(context, ChatActivity::class.java)
            intent.putExtra(MbActivity.PARAMS, ChatActivity.Params.SetUsername(firstTimeSet))
            context.startActivity(intent, null)
        } else {
            // Clearing the old handler first means only the latest deeplink can trigger navigation
            // or errors.
            chatDataDeeplinkHandler?.clearSubscriptions()
            chatDataDeeplinkHandler = ChatDataDeeplinkHandler(realm, userInfos).apply {
                setOnShowDeeplinkLoadingIndicatorListener {
                    showDeeplinkLoadingIndicator()
                }
                setOnChattingWithYourselfListener { text ->
                    runOnUiThreadIfAttached {
                        hideDeeplinkLoadingIndicator()
                        showErrorMessage(text)
                    }
                }
                setOnLoadingFinishedListener { channel, tab, topic, message ->
                    runOnUiThreadIfAttached {
                        // `addOnlyMessagesView`="true" becomes `skipTabsOverview`, so only the
                        // messages view is opened.
                        handleDeeplinkNavigation(mbActivity, channel, topic, tab, message, keepFragments, userInfos["addOnlyMessagesView"] == "true")
                    }
                }
                setOnErrorListener { text ->
                    runOnUiThreadIfAttached {
                        showErrorMessage(text)
                        hideDeeplinkLoadingIndicator()
                    }
                }
            }.also { chatDataDeeplinkHandler ->
                chatDataDeeplinkHandler.handleDeeplink()
            }
        }
    }

    /**
     * A messages view is opened only for a topic other than the tab's default topic. If the
     * default topic is "t1" and the topic is "t1", the tabs view alone is shown. A null tab always
     * counts as a different topic. The deeplink spinner is hidden in every branch.
     */
    private fun handleDeeplinkNavigation(
        mbActivity: ChatActivity?,
        channel: ClientChannel,
        topic: ClientTopic?,
        tab: ClientTab?,
        message: ClientMessage?,
        keepFragments: Boolean,
        skipTabsOverview: Boolean,
    ) {
        // If the tabs of this channel are already open, only the messages view is added on top
        val currentTabsFragment = mbActivity?.supportFragmentManager?.fragments?.firstOrNull {
            if (it is ChatTabsFragment) {
                it.getMbParams(ChatTabsFragment.Params::class.java)?.channelId == channel.id
            } else {
                false
            }
        }

        if (currentTabsFragment != null) {
            // `mbActivity` is non-null here, because `currentTabsFragment` was found through it.
            if (topic != null && tab?.defaultTopicId != topic.id) {
                val args = ChatMessagesFragment.Params(topic.id, message?.id)
                val fragment = ChatMessagesFragment::class.java.getDeclaredConstructor().newInstance()
                fragment.arguments = Bundle().apply { putParcelable("params", args) }
                mbActivity!!.addFragment(fragment, transactionMethod = MbActivity.FragmentTransactionMethod.Add)
            }
        } else {
            // With a null `mbActivity` nothing is removed, but the tabs and messages screens are
            // still shown through this fragment.
            if (!keepFragments) mbActivity?.removeAllFragments()
            if (!skipTabsOverview) {
                showTabsOverview(channel.id, tab?.id, true)
            }

            if (topic != null && tab?.defaultTopicId != topic.id) {
                showMessagesView(topic, message)
            }
        }
        hideDeeplinkLoadingIndicator()
    }

    /**
     * Public entry point that binds the given results to the adapter. `observe` keeps the list in
     * sync for this fragment's lifecycle.
     */
    fun showChannels(channels: RealmResults<ClientChannel>) {
        adapter!!.setChannels(channels)
        binding.recyclerView.visible()
        channels.observe(this, adapter!!, binding.recyclerView, isChangeSetEnabled)
    }

    private fun applyLoadingIndicatorVisibility() {
        // Null or empty results count as still loading. Before `getChannels` runs, `channels` is
        // null.
        if ((channels?.size ?: 0) == 0) {
            showLoadingIndicator()
        } else {
            hideLoadingIndicator()
        }
    }

    /**
     * Nulling both fields makes repeated calls do nothing.
     */
    private fun clearSubscriptions() {
        chatDataDeeplinkHandler?.clearSubscriptions()
        chatDataDeeplinkHandler = null

        channels?.removeAllChangeListeners()
        channels = null
    }

    /**
     * Shows a sticky note only when a `channelOverviewStickyNote` setting exists. Its colour and
     * link are read separately and may be missing.
     */
    override fun showLocalStickyInfo() {
        val localStickyInfo = getLocalStickyInfo(realm)
        localStickyInfo?.let {
            showStickyInfo(
                StickyInfo(
                    text = it,
                    backgroundColor = getLocalStickyInfoBackgroundColor(realm),
                    deeplinkUrl = getLocalStickyInfoDeeplinkUrl(realm),
                )
            )
        }
    }

    private fun getLocalStickyInfo(realm: Realm): String? {
        return realm.where(ChatSetting::class.java).equalTo("id", "channelOverviewStickyNote").findFirst()?.value
    }

    /**
     * Dark mode reads a separate colour key. A missing value gives 0, and a non-numeric value
     * throws `NumberFormatException` from `toInt`.
     */
    private fun getLocalStickyInfoBackgroundColor(realm: Realm): Int {
        return if (MbSysinfo.isAppDarkModeEnabled()) {
            realm.where(ChatSetting::class.java).equalTo("id", "channelOverviewStickyNoteBackgroundColorDarkMode").findFirst()?.value?.toInt() ?: 0
        } else {
            realm.where(ChatSetting::class.java).equalTo("id", "channelOverviewStickyNoteBackgroundColor").findFirst()?.value?.toInt() ?: 0
        }
    }

    private fun getLocalStickyInfoDeeplinkUrl(realm: Realm): String? {
        return realm.where(ChatSetting::class.java).equalTo("id", "channelOverviewStickyNoteDeeplinkUrl").findFirst()?.value
    }

    override fun initStickyInfo(): ChatStickyInfo {
        return ChatStickyInfo(mbActivity!!, requireView())
    }

    /**
     * Used when this fragment has its own toolbar. `iconRight` offers the same more-menu action to
     * a HomeFragment host, and both call `onIconRightClick`.
     */
    override fun initToolbar(): ChatToolbar {
        return ChatToolbar(mbActivity!!, view)
            .withBackNavigation()
            .setTitle(getString(R.string.home_tab_chat))
            .withIconRight2(GoogleMaterial.Icon.gmd_more_vert, R.string.action_more, getColor(R.color.brand_text), 6) {
                onIconRightClick()
            }
    }

    override fun iconRight(): HomeFragment.IconAction {
        return HomeFragment.IconAction(GoogleMaterial.Icon.gmd_more_vert, R.string.action_more, getColor(R.color.brand_text), padding = 20) {
            onIconRightClick()
        }
    }

    /**
     * The menu actions come from the fixed channel "uiframe_channel", not from a selected channel.
     * If that channel is missing, nothing is shown, and action ids with no matching
     * `ClientChatAction` are dropped.
     */
    private fun onIconRightClick() {
        runOnUiThreadIfAttached {
            val channel = realm.where(ClientChannel::class.java)
                .equalTo("id", "uiframe_channel")
                .findFirst() ?: return@runOnUiThreadIfAttached

            val allowedActions = channel.allowedActionIds.mapNotNull {
                realm.where(ClientChatAction::class.java).equalTo("id", it).findFirst()
            }
            showActionsAsPopupMenu(allowedActions, ActionPayloadInfo(ClientChannel::class.java, channel.id))
        }
    }

    private fun showActionsAsPopupMenu(actions: List<ClientChatAction>, payloadInfo: ActionPayloadInfo) {
        // The anchor is looked up by the id `actionMoreVert` in the whole activity window, not in
        // this fragment's view.
        val menuButton = mbActivity!!.window.decorView.findViewById<IconicsImageView>(com.selnera.studo.R.id.actionMoreVert)
        PopupMenu(requireContext(), menuButton, 0, 0, com.selnera.studo.R.style.PopupMenu).apply {
            actions.forEach {
                // Each item passes its own action with an empty extra map, and returning true
                // marks the click as consumed.
                menu.add(it.text).setOnMenuItemClickListener { _ ->
                    onActionClick(it, payloadInfo, emptyMap())
                    true
                }
            }
            show()
        }
    }

    override fun title(): String {
        return getString(R.string.home_tab_chat)
    }

    /**
     * No analytics screen name is set.
     */
    override val analyticsScreenName = ""

    override fun initAdapter(): ChatChannelsAdapter {
        return ChatChannelsAdapter()
    }

    override fun onResume() {
        super.onResume()
        // Connecting runs off the main thread, while visibility is set at once so `onPause` checks
        // from other screens see it.
        runAsync { App.chatManager.connect() }
        App.chatManager.setChatVisible(true)
    }

    override fun onPause() {
        App.chatManager.setChatVisible(false)
        // Five-second grace period: if another chat screen sets chat visible within it, as happens
        // when navigating from here to tabs, the connection stays open.
        runDelayed(5000L) {
            if (!App.chatManager.chatIsVisible) {
                App.chatManager.disconnect()
            }
        }
        super.onPause()
    }

    override fun onChannelSelected(channel: ClientChannel) {
        MbLog.debug("Channel selected: ${channel.name}")
        // The subscribe command is sent before navigating. No tab is preselected, and messages are
        // not opened as a second page.
        App.chatManager.sendCommand(SubscribeChannel(channel.id))

        showTabsOverview(
            channelId = channel.id,
            tabId = null,
            showMessagesViewAsSecondPage = false,
        )
    }

    override fun onChannelLongClick(channel: ClientChannel): Boolean {
        MbLog.debug("Show channel actions for channel: ${channel.id}")
        // Clears the previous action list before showing the new one. The method returns true to
        // consume the long press even when the channel has no actions.
        clickedActionList.clear()
        val actions = getActions(realm, channel.allowedActionIds)
        if (actions.isNotEmpty()) {
            showActions(actions, ActionPayloadInfo(ClientChannel::class.java, channel.id), null)
        }
        return true
    }

    private fun showErrorMessage(message: String?) {
        // Prefer the currently active activity, fall back to this fragment's context
        val context = App.currentlyActiveActivity ?: requireContext()
        val errorMessageDialog = MaterialDialog(context).apply {
            title(R.string.dialog_title_general_error)
            message(null, message)
            positiveButton(R.string.action_ok)
            applyMaterialDialogThemeColors()
        }
        errorMessageDialog.show()
        // The shown dialog is kept in the inherited `dialog` field.
        dialog = errorMessageDialog
    }

    private fun showDeeplinkLoadingIndicator() {
        // `bindingOrNull` makes these helpers do nothing once the view is gone, because deeplink
        // callbacks may arrive late.
        bindingOrNull?.deeplinkProgressLayout?.visible()
    }

    private fun hideDeeplinkLoadingIndicator() {
        bindingOrNull?.deeplinkProgressLayout?.gone()
    }

    private fun showLoadingIndicator() {
        // The content and progress layouts are exclusive: one is shown only while the other is
        // hidden.
        bindingOrNull?.contentLayout?.gone()
        bindingOrNull?.progressLayout?.visible()
    }

    private fun hideLoadingIndicator() {
        bindingOrNull?.contentLayout?.visible()
        bindingOrNull?.progressLayout?.gone()
    }

    private fun showTabsOverview(channelId: String, tabId: String?, showMessagesViewAsSecondPage: Boolean) {
        // Embedded mode starts a new `ChatActivity`. Otherwise the tabs fragment replaces the
        // current one and goes on the back stack, so Back returns here.
        if (params.isEmbedded) {
            val chatActivityParams = ChatActivity.Params.Tabs(channelId, tabId, showMessagesViewAsSecondPage)
            mbActivity?.let { context ->
                val intent = Intent(context, ChatActivity::class.java)
                intent.putExtra(MbActivity.PARAMS, chatActivityParams)
                context.startActivity(intent, null)
            }
        } else {
            val args = ChatTabsFragment.Params(channelId, tabId, showMessagesViewAsSecondPage)
            val fragment = ChatTabsFragment::class.java.getDeclaredConstructor().newInstance()
            fragment.arguments = Bundle().apply { putParcelable("params", args) }
            (activity as MbActivity).addFragment(
                fragment,
                addToBackStack = true,
                transactionMethod = MbActivity.FragmentTransactionMethod.Replace,
            )
        }
    }

    private fun showMessagesView(topic: ClientTopic, clientMessage: ClientMessage?) {
        // Same split as `showTabsOverview`, but the destination is the messages of one topic,
        // optionally positioned at one message.
        if (params.isEmbedded) {
            val chatActivityParams = ChatActivity.Params.Messages(topic.id, clientMessage?.id)
            mbActivity?.let { context ->
                val intent = Intent(context, ChatActivity::class.java)
                intent.putExtra(MbActivity.PARAMS, chatActivityParams)
                context.startActivity(intent, null)
            }
        } else {
            val args = ChatMessagesFragment.Params(topic.id, clientMessage?.id)
            val fragment = ChatMessagesFragment::class.java.getDeclaredConstructor().newInstance()
            fragment.arguments = Bundle().apply { putParcelable("params", args) }
            (activity as MbActivity).addFragment(
                fragment,
                addToBackStack = true,
                transactionMethod = MbActivity.FragmentTransactionMethod.Replace,
            )
        }
    }

    fun close() {
        // Embedded, this returns the HomeActivity pager to its first page; standalone, it finishes
        // the activity.
        if (params.isEmbedded) {
            (mbActivity as? HomeActivity)?.scrollToFirstPage()
        } else {
            mbActivity?.finish()
        }
    }
}
