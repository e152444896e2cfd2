package com.selnera.studo.chat.topics

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.typeface.library.googlematerial.GoogleMaterial
import com.mikepenz.iconics.utils.colorRes
import com.mikepenz.iconics.utils.paddingDp
import com.mikepenz.iconics.utils.sizeDp
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.chat.SubscribeTabOnResume
import com.selnera.studo.chat.SubscribeTabWithScrollDownwards
import com.selnera.studo.chat.SubscribeTopicOnResume
import com.selnera.studo.chat.SubscribeTopicWithClick
import com.selnera.studo.chat.VoteTopic
import com.selnera.studo.chat.chat_view.ChatFragment
import com.selnera.studo.chat.messages.ChatMessagesFragment
import com.selnera.studo.chat.new_topic.NewTopicFragment
import com.selnera.studo.chat.util.ChatStickyInfo
import com.selnera.studo.chat.util.ChatToolbar
import com.selnera.studo.chat.util.SimpleAnimationsLinearLayoutManager
import com.selnera.studo.databinding.ChatTopicOverviewBinding
import com.selnera.studo.db.AdPosition
import com.selnera.studo.db.ChatSetting
import com.selnera.studo.db.ClientChannel
import com.selnera.studo.db.ClientChatAction
import com.selnera.studo.db.ClientChatScrollState
import com.selnera.studo.db.ClientTab
import com.selnera.studo.db.ClientTopic
import com.selnera.studo.db.VoteType
import com.selnera.studo.db.VotingType
import com.selnera.studo.home.HomeFragment
import com.selnera.studo.util.DividerItemDecoration
import com.selnera.studo.util.FragmentHostActivity
import com.selnera.studo.util.NotificationManager
import com.selnera.studo.util.runOnUiThread
import com.selnera.studo.util.extensions.notifyDataSetChanged
import com.selnera.studo.util.mb.MbActivity
import com.selnera.studo.util.mb.MbFragment
import com.selnera.studo.util.mb.MbLog
import com.selnera.studo.util.mb.MbSysinfo
import com.selnera.studo.util.mb.ad.MbAd
import com.selnera.studo.util.mb.extensions.applyBottomNavigationBarMargin
import com.selnera.studo.util.mb.extensions.applyBottomNavigationBarPadding
import com.selnera.studo.util.mb.extensions.emptyToNull
import com.selnera.studo.util.mb.extensions.gone
import com.selnera.studo.util.mb.extensions.notificationManager
import com.selnera.studo.util.mb.extensions.observe
import com.selnera.studo.util.mb.extensions.visible
import io.realm.Realm
import io.realm.RealmResults
import io.realm.Sort
import io.realm.kotlin.where
import kotlinx.parcelize.Parcelize

class ChatTopicsFragment : ChatFragment<ChatTopicsAdapter, ChatTopicOverviewBinding>(), ChatTopicsAdapter.ClickListener {

    @Parcelize
    class Params(val tabId: String) : HomeFragment.HomeParams()


    companion object {
        fun getTopics(realm: Realm, tabId: String): RealmResults<ClientTopic> {
            return realm.where<ClientTopic>()
                .equalTo(ClientTopic::tabId.name, tabId)
                .findAll()
        }
    }

    override val binderInflater = { inflater: LayoutInflater, viewGroup: ViewGroup?, attachToParent: Boolean ->
        ChatTopicOverviewBinding.inflate(inflater, viewGroup, attachToParent)
    }
    private var isChangeSetEnabled = MbSysinfo.isDebug() || App.isRemoteConfigEnabled("enableTopicOverviewChangeSet")
    private lateinit var params: Params
    private var isOnPause = false
    private lateinit var layoutManager: LinearLayoutManager

    private var channel: ClientChannel? = null

    // The first tab matching params.tabId
    private lateinit var tab: ClientTab

    private var emptyChannelText: RealmResults<ChatSetting>? = null
    private var topics: RealmResults<ClientTopic>? = null
    private var isLoading: RealmResults<ChatSetting>? = null
    private var scrollState: RealmResults<ClientChatScrollState>? = null

    override val analyticsScreenName = ""

    override fun title(): String = ""

    // do not use toolbar
    override fun initToolbar(): ChatToolbar? = null

    override fun initStickyInfo() = ChatStickyInfo(mbActivity!!, requireView())

    /**
     * -1 is passed as the ad frequency when no tab with this id is stored.
     */
    override fun initAdapter() =
        ChatTopicsAdapter(
            this,
            realm.where(ClientTab::class.java)
                .equalTo(ClientTab::id.name, params.tabId)
                .findFirst()?.adFrequency ?: -1
        ) { topicId: String, chatAction: ClientChatAction ->
            onActionClick(
                chatAction,
                ActionPayloadInfo(ClientTopic::class.java, topicId),
                emptyMap()
            )
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        params = getMbParams<Params>()!!
        // An empty tabId is rejected early, because every query here filters by it.
        if (params.tabId.isEmpty()) {
            throw IllegalArgumentException("Params: tabId is missing")
        }
    }

    override fun onViewLazilyCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewLazilyCreated(view, savedInstanceState)

        adapter!!.setClickListener(this)
        binding.recyclerView.adapter = adapter
        binding.recyclerView.setHasFixedSize(false)
        binding.recyclerView.applyBottomNavigationBarPadding()
        layoutManager = SimpleAnimationsLinearLayoutManager(requireContext())
        binding.recyclerView.layoutManager = layoutManager
        binding.recyclerView.addItemDecoration(DividerItemDecoration(ContextCompat.getDrawable(requireContext(), R.drawable.shape_divider)!!))

        // With a banner ad, the whole content layout gets the navigation bar margin. Without one,
        // only the FAB does.
        if (MbAd.isHomeAdAvailable()) {
            binding.bannerAdView.visible()
            binding.contentLayout.applyBottomNavigationBarMargin(applyOnFullscreen = true)

            loadNewAd { ad ->
                runOnUiThreadIfAttached {
                    // Old views are removed first, so only one ad stays in the banner.
                    bindingOrNull?.bannerAdView?.removeAllViews()
                    bindingOrNull?.bannerAdView?.addView(ad)
                }
            }
        } else {
            binding.fab.applyBottomNavigationBarMargin()
            binding.bannerAdView.gone()
        }

        binding.fab.apply {
            setImageDrawable(IconicsDrawable(requireContext(), GoogleMaterial.Icon.gmd_add).apply {
                colorRes = R.color.white
                sizeDp = 64
                paddingDp = 16
            })
            setOnClickListener { onFabClick() }
            contentDescription = getString(R.string.fab_description_add_thread)
        }

        binding.emptyChannelTextView.gone()

        // first() throws if no tab with this id is stored, so the tab must exist before the view
        // is created.
        tab = getTabs(realm, params.tabId).first()
        // scrollState is still null here, so load on scroll starts disabled until the scroll-state
        // query reports a row.
        setLoadOnScroll()
        scrollState = getScrollStateResult(realm, params.tabId).apply {
            addChangeListener { _, _ ->
                setLoadOnScroll()
            }
        }

        channel = getChannel(realm, tab.channelId)

        setNewTopicEnabled(tab.enableNewTopics)

        // Cancel the visible topic notifications of this tab
        App.instance.notificationManager?.let {
            // Only topic-level notifications of this channel and tab are cancelled. Those carrying
            // a message extra are left alone.
            it.activeNotifications.filter {
                it.notification?.extras?.getString("channel") == channel?.id &&
                        it.notification?.extras?.getString("tab") == tab.id &&
                        it.notification?.extras?.getString("topic") != null &&
                        it.notification?.extras?.getString("message") == null
            }.forEach { NotificationManager.cancel(it) }
        }

        emptyChannelText = getEmptyChannelTextAsync(realm).apply {
            // The text is updated only when the setting row exists and its value is not null.
            addChangeListener { results ->
                results.firstOrNull()?.let {
                    it.value?.let { setEmptyChannelText(it) }
                }
            }
        }

        getTopics(params.tabId)
    }


    /**
     * Listeners are removed before the results are dropped and before super, so no callback
     * reaches a destroyed view.
     */
    override fun onDestroyView() {
        emptyChannelText?.removeAllChangeListeners()
        topics?.removeAllChangeListeners()
        isLoading?.removeAllChangeListeners()
        scrollState?.removeAllChangeListeners()

        emptyChannelText = null
        topics = null
        isLoading = null
        scrollState = null

        super.onDestroyView()
    }

    override fun onPause() {
        App.currentlyVisibleChannelId = null
        // This flag ensures the resubscribe in onResume happens only after a real pause, not on
        // the first resume.
        isOnPause = true
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Without a channel, no visible channel id is set and no resubscription is sent.
        if (channel == null) {
            return
        }

        App.currentlyVisibleChannelId = channel!!.id
        if (isOnPause) {
            isOnPause = false
            App.chatManager.sendCommand(SubscribeTabOnResume(tab.id, realm))

            // Single-topic tabs also resubscribe their default topic.
            if (tab.isSingleTopicTab) {
                App.chatManager.sendCommand(SubscribeTopicOnResume(tab.defaultTopicId, realm))
            }
        }
    }

    private fun onFabClick() {
        MbLog.debug("Clicked: Add new topic")
        showNewTopicView(tab)
    }

    override fun onTopicLongClick(topic: ClientTopic): Boolean {
        // Topics may be deleted from Realm while their row is still on screen. Invalid objects are
        // ignored.
        if (!topic.isValid) {
            return false
        }

        if (!topic.actionsEnabled) {
            MbLog.debug("Ignoring showMessageActions, because topic ${topic.id} has actions disabled.")
            return false
        }

        // Earlier selections are cleared before a new action sheet is shown.
        clickedActionList.clear()
        val actions = getActions(realm, topic.allowedActionIds)
        if (actions.isNotEmpty()) {
            MbLog.debug("Show topic actions for topic: ${topic.id}")
            showActions(
                actions,
                ActionPayloadInfo(ClientTopic::class.java, topic.id),
                null
            )
        }

        // The long click is consumed even when the topic has no actions to show.
        return true
    }

    override fun onTopicSelected(topic: ClientTopic) {
        if (!topic.isValid) {
            return
        }

        MbLog.debug("Topic selected: ${topic.id}")
        App.chatManager.sendCommand(SubscribeTopicWithClick(topic.id, realm))
        showMessagesView(topic)
    }

    /**
     * The count is adjusted locally first so the list shows the new score at once. Deltas: NONE→UP
     * +1, NONE→other −1, UP→DOWN −2, UP→other −1, DOWN→UP +2, DOWN→other +1. For example, 5 votes
     * with UP→DOWN gives 3.
     */
    override fun onVote(oldVoteState: VoteType, newVoteState: VoteType, topic: ClientTopic) {
        // Calculate the number of votes that should be visible on this device.
        MbLog.debug("Voted state changed: ${oldVoteState.name} -> ${newVoteState.name}: ${topic.id}")
        val votes = topic.votes + when (oldVoteState) {
            VoteType.NONE -> {
                if (newVoteState == VoteType.UP) 1
                else -1
            }
            VoteType.UP -> {
                if (newVoteState == VoteType.DOWN) -2
                else -1
            }
            VoteType.DOWN -> {
                if (newVoteState == VoteType.UP) 2
                else 1
            }
        }
        updateTopic(realm, topic, votes, newVoteState)
        // The vote command is sent only after the local Realm write has been committed.
        App.chatManager.sendCommand(VoteTopic(topic.id, newVoteState, realm))
    }

    override fun onLinkClick(url: String) {
        mbActivity?.let { mbActivity ->
            val browserParams = FragmentHostActivity.Params.Browser(url, false)
            val intent = Intent(mbActivity, FragmentHostActivity::class.java).apply {
                putExtra(MbActivity.PARAMS, browserParams)
            }
            mbActivity.startActivity(intent, null)
        }
    }

    override fun showLocalStickyInfo() {
        if (!tab.isValid) {
            return
        }

        if (tab.stickyInfo.isNotEmpty()) {
            val backgroundColor = if (MbSysinfo.isAppDarkModeEnabled()) {
                tab.stickyInfoBackgroundColorDarkMode
            } else {
                tab.stickyInfoBackgroundColor
            }
            // An empty deeplink URL is passed as null.
            showStickyInfo(StickyInfo(tab.stickyInfo, backgroundColor, tab.stickyInfoDeeplinkUrl.emptyToNull()))
        } else {
            showStickyInfo(null)
        }
    }

    private fun showTopics(topics: RealmResults<ClientTopic>, votingType: VotingType) {
        adapter!!.setTopics(topics, votingType)
        enableFooterLoading(shouldShowFooter())

        topics.observe(this, adapter!!, binding.recyclerView,
            cancel = {
                bindingOrNull?.recyclerView?.clearOnScrollListeners()
            },
            onChange = { _, changeSet ->
                scrollToTopAfterUpdateIfNecessary {
                    // Fine-grained change sets are passed only in debug builds or when the remote
                    // flag is on. Otherwise null is passed.
                    adapter?.notifyDataSetChanged(if (isChangeSetEnabled) changeSet else null)
                }
            },
            onInitialized = {
                bindingOrNull?.recyclerView?.visible()
                bindingOrNull?.recyclerView?.addOnScrollListener(onScrollListener)
                enableFooterLoading(shouldShowFooter())

                bindingOrNull?.recyclerView?.let {
                    if (it.isLaidOut && !it.isLayoutRequested) {
                        // Check whether the RecyclerView has enough items to fill the screen.
                        // If not, the user cannot scroll downwards to load more topics and therefore additional topics must be loaded manually.
                        bindingOrNull?.recyclerView?.let {
                            requestMoreTopicsIfNecessary(params.tabId, it.canScrollVertically(0))
                        }

                    } else {
                        // If the RecyclerView is not laid out yet, we need to wait until it is laid out to check if more topics need to be loaded
                        it.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                            override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                                // The listener removes itself, so the check runs only on the first
                                // layout after initialization.
                                view.removeOnLayoutChangeListener(this)
                                bindingOrNull?.recyclerView?.let {
                                    requestMoreTopicsIfNecessary(params.tabId, it.canScrollVertically(0))
                                }
                            }
                        })
                    }
                }
            }
        )
    }

    private fun scrollToTopAfterUpdateIfNecessary(adapterUpdate: () -> Unit) {
        val layoutManager = bindingOrNull?.recyclerView?.layoutManager as? LinearLayoutManager ?: return

        // The position is read before the update, because inserted or removed rows shift it
        // afterwards.
        val firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition()
        adapterUpdate()

        // Keep the list at the top if it was at the top before the update
        if (firstVisibleItem == 0) {
            // Posted so the scroll runs after the adapter update has been laid out.
            binding.recyclerView.post {
                // Maybe the binding is no longer initialized because the user has already quit the chat fragment
                bindingOrNull?.recyclerView?.smoothScrollToPosition(0)
            }
        }
    }

    /**
     * Request more topics if necessary. This is important if there are not enough topics on the screen to enable scrolling down.
     */
    private fun requestMoreTopicsIfNecessary(tabId: String, canScroll: Boolean) {
        // This count includes hidden topics, unlike the list shown. Nothing is requested while the
        // tab has no topics stored at all. Only negative values make canScrollVertically check
        // upward, so 0 checks downward.
        if (getTopics(realm, tabId).size > 0 && isLoadOnScrollEnabled() && !canScroll) {
            MbLog.info("Requesting another batch of topics, because not enough topics were visible for load on scroll to work.")
            App.chatManager.sendCommand(SubscribeTabWithScrollDownwards(tabId, realm))
        }
    }

    private val onScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // The last index (itemCount - 1) is passed as totalItemCount.
            onScrolled(params.tabId, adapter!!.itemCount - 1, layoutManager.findLastVisibleItemPosition())
        }
    }

    private fun updateTopic(realm: Realm, topic: ClientTopic, votes: Int, voteState: VoteType) {
        realm.executeTransaction {
            topic.votes = votes
            topic.voteState = voteState
        }
    }

    /**
     * Sends at most one downward subscription at a time. loadingOnScroll stays true until the
     * command's callback clears it.
     */
    fun onScrolled(tabId: String, totalItemCount: Int, lastVisibleItem: Int) {
        if (loadingOnScroll) {
            return
        }
        // The first scroll event after the listener is attached is skipped and only clears the
        // flag.
        if (isInitialRecyclerScroll) {
            isInitialRecyclerScroll = false
            return
        }

        // totalItemCount is the last index, not the count. With 20 items (index 19) and a
        // threshold of 5, loading starts once item 14 or later is visible.
        if (lastVisibleItem >= totalItemCount - loadOnScrollThreshold) {
            loadingOnScroll = true
            App.chatManager.sendCommand(SubscribeTabWithScrollDownwards(tabId, realm)) {
                loadingOnScroll = false
            }
        }
    }

    private fun setLoadOnScroll() {
        // Load on scroll is enabled only while the tab is still valid and the scroll state
        // explicitly says true.
        if (tab.isValid && scrollState?.firstOrNull()?.loadOnScrollDownwards == true) {
            enableLoadOnScroll()
        } else {
            disableLoadOnScroll()
        }
    }

    private fun setNewTopicEnabled(enableNewTopics: Boolean) {
        if (enableNewTopics) {
            bindingOrNull?.fab?.visible()
        } else {
            bindingOrNull?.fab?.gone()
        }
    }

    private fun setEmptyChannelText(text: String) {
        bindingOrNull?.emptyChannelTextView?.text = text
    }

    private fun showLoadingIndicator() {
        runOnUiThread {
            // Existing topics stay on screen while a refresh loads. The full-screen progress
            // layout replaces the content only when the list is empty.
            if (adapter!!.itemCount == 0) {
                bindingOrNull?.contentLayout?.gone()
                bindingOrNull?.progressLayout?.visible()
            }
            bindingOrNull?.emptyChannelTextView?.gone()
        }
    }

    private fun hideLoadingIndicator() {
        runOnUiThread {
            bindingOrNull?.contentLayout?.visible()
            bindingOrNull?.progressLayout?.gone()
            // The empty-channel text appears only when loading has finished and no topic is shown.
            bindingOrNull?.emptyChannelTextView?.visibility = if (adapter!!.itemCount == 0) View.VISIBLE else View.GONE
        }
    }

    private fun applyLoadingIndicatorVisibility(chatSettings: RealmResults<ChatSetting>) {
        val value = chatSettings.firstOrNull()?.value

        // Only the exact string "false" hides the indicator. A missing setting, a null value or
        // any other value shows it.
        if (value == "false") {
            hideLoadingIndicator()

        } else {  // anything else, including null
            showLoadingIndicator()
        }
    }

    private fun showMessagesView(topic: ClientTopic) {
        val params = ChatMessagesFragment.Params(topic.id, null)
        val fragment: MbFragment = ChatMessagesFragment::class.java.getDeclaredConstructor().newInstance()
        fragment.arguments = Bundle().apply {
            putParcelable("params", params)
        }
        (activity as MbActivity).addFragment(
            fragment,
            addToBackStack = true,
            transactionMethod = MbActivity.FragmentTransactionMethod.Replace,
            sharedElements = emptyList()
        )
    }

    private fun showNewTopicView(tab: ClientTab) {
        val params = NewTopicFragment.Params(tab.channelId, tab.id)
        val fragment: MbFragment = NewTopicFragment::class.java.getDeclaredConstructor().newInstance()
        fragment.arguments = Bundle().apply {
            putParcelable("params", params)
        }
        (activity as MbActivity).addFragment(
            fragment,
            addToBackStack = true,
            transactionMethod = MbActivity.FragmentTransactionMethod.Replace,
            sharedElements = emptyList()
        )
    }

    private fun loadNewAd(onAdLoaded: ((RelativeLayout) -> Unit)?) {
        runOnUiThreadIfAttached {
            MbAd.showAd(requireActivity(), AdPosition.PositionId.HOME, null) { view ->
                onAdLoaded?.invoke(view)
            }
        }
    }

    private fun getTopics(tabId: String) {
        val votingType = tab.votingType

        topics = getTopicsAsync(realm, tabId)
        showTopics(topics!!, votingType)

        // The listener is registered before the first manual call. The async query is not loaded
        // yet, so that first call sees no value and shows the loading indicator.
        isLoading = getIsLoadingAsync(realm).apply {
            addChangeListener { result, _ ->
                applyLoadingIndicatorVisibility(result)
            }
        }
        applyLoadingIndicatorVisibility(isLoading!!)
    }

    private fun getTopicsAsync(realm: Realm, tabId: String): RealmResults<ClientTopic> {
        // Hidden topics are excluded and the highest sortScore comes first, so the list differs
        // from the companion getTopics.
        return realm.where<ClientTopic>()
            .equalTo(ClientTopic::tabId.name, tabId)
            .equalTo(ClientTopic::hidden.name, false)
            .sort(ClientTopic::sortScore.name, Sort.DESCENDING)
            .findAllAsync()
    }

    private fun getEmptyChannelTextAsync(realm: Realm): RealmResults<ChatSetting> {
        return realm.where<ChatSetting>()
            .equalTo(ChatSetting::id.name, "emptyChannelText")
            .findAllAsync()
    }

    private fun getTabs(realm: Realm, tabId: String): RealmResults<ClientTab> {
        return realm.where<ClientTab>()
            .equalTo(ClientTab::id.name, tabId)
            .findAll()
    }
}
