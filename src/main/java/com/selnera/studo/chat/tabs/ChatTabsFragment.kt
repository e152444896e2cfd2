/*
 * Shows one chat channel's tabs as pages in a ViewPager. Each page is a web page, a single-topic
 * message list or a topic list, chosen from the tab's data. Tabs come from an async Realm query.
 * Its change listener drives adapter refresh, tab-strip visibility, toolbar rebuild, the loading
 * indicator, the one-time first-tab subscription and the one-time deeplink selection, in that
 * order. Page selection sends subscribe commands through App.chatManager. For single-topic tabs,
 * the message fragment is inflated only once its topic appears in Realm. Every Realm listener
 * registered here is removed in onDestroyView.
 */
package com.selnera.studo.chat.tabs

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.chat.ChannelUserAction
import com.selnera.studo.chat.SubscribeTabWithClick
import com.selnera.studo.chat.SubscribeTabWithDeeplink
import com.selnera.studo.chat.SubscribeTopicWithClick
import com.selnera.studo.chat.SubscribeTopicWithDeeplink
import com.selnera.studo.chat.messages.ChatMessagesFragment
import com.selnera.studo.chat.search.ChatSearchFragment
import com.selnera.studo.chat.topics.ChatTopicsFragment
import com.selnera.studo.chat.util.ChatToolbar
import com.selnera.studo.databinding.ChatTabOverviewBinding
import com.selnera.studo.db.ClientChannel
import com.selnera.studo.db.ClientTab
import com.selnera.studo.db.ClientTopic
import com.selnera.studo.db.ToolbarAction
import com.selnera.studo.home.WebFragment
import com.selnera.studo.util.runDelayedOnUiThread
import com.selnera.studo.util.extensions.getCurrentFragment
import com.selnera.studo.util.mb.MbActivity
import com.selnera.studo.util.mb.MbFragment
import com.selnera.studo.util.mb.MbLog
import com.selnera.studo.util.mb.binding.MbBindingFragment
import com.selnera.studo.util.mb.extensions.emptyToNull
import com.selnera.studo.util.mb.extensions.gone
import com.selnera.studo.util.mb.extensions.visible
import io.realm.OrderedCollectionChangeSet
import io.realm.Realm
import io.realm.RealmResults
import io.realm.Sort
import io.realm.kotlin.where
import kotlinx.parcelize.Parcelize

class ChatTabsFragment : MbBindingFragment<ChatTabOverviewBinding>() {
    /**
     * Read in onCreate through getMbParams. channelId must be non-empty or onCreate throws.
     * deeplinkTabId names a tab to select once the tabs load, and isDeeplinked changes how the
     * first tab is subscribed.
     */
    @Parcelize
    data class Params(
        val channelId: String,
        val deeplinkTabId: String? = null,
        val isDeeplinked: Boolean
    ) : MbFragment.AbstractMbParams()

    override val binderInflater: (LayoutInflater, ViewGroup?, Boolean) -> ChatTabOverviewBinding =
        ChatTabOverviewBinding::inflate
    override val analyticsScreenName = "TabOverviewFragment"

    /**
     * Assigned in onCreate, so every later lifecycle method that reads it depends on onCreate
     * having run first.
     */
    private lateinit var params: Params

    private var adapter: TabAdapter? = null
    /**
     * Live async results. Until Realm finishes the query they read as empty, which is why
     * count-based checks here treat the unloaded state like zero tabs.
     */
    private var tabs: RealmResults<ClientTab>? = null
    /**
     * Pending topic queries for single-topic tabs. They are kept so each query's listener can be
     * removed when its topic appears or when the view is destroyed.
     */
    private val topicSubscriptions = mutableListOf<RealmResults<ClientTopic>>()
    private var toolbar: ChatToolbar? = null

    private var deeplinkTabId: String? = null
    private var isDeeplinked = false

    /**
     * Neither flag is reset in onDestroyView, so the deeplink selection and the first-tab
     * subscription each happen at most once per fragment instance, even across view recreation.
     */
    private var deeplinkHandled = false
    private var firstTabSubscribed = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        params = getMbParams(Params::class.java)!!
        if (params.channelId.isEmpty())
            throw IllegalArgumentException("Params: channelId is missing")
    }

    override fun onDestroyView() {
        // Listeners are removed before the adapter is nulled. A late change notification would
        // otherwise reach updateTabs, which dereferences adapter with !!.
        tabs?.removeAllChangeListeners()
        tabs = null

        topicSubscriptions.forEach { it.removeAllChangeListeners() }
        topicSubscriptions.clear()

        adapter = null
        toolbar = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        preventRootViewClickThrough(binding.root)

        // Uses the child fragment manager, so the page fragments belong to this fragment.
        // onTabSelected later searches childFragmentManager.fragments for them.
        adapter = TabAdapter(safeChildFragmentManager!!)
        binding.viewPager.adapter = adapter
        binding.tabLayout.setupWithViewPager(binding.viewPager)
        binding.viewPager.addOnPageChangeListener(pageChangeListener)

        // Trigger initial updateToolbar, afterwards updateToolbar will be called when the tabs change.
        updateToolbar()

        // The channel must already be stored in Realm; the !! throws otherwise.
        val channel = getChannel(params.channelId, realm)!!
        deeplinkTabId = params.deeplinkTabId
        isDeeplinked = params.isDeeplinked

        setToolbarTitle(channel.toolbarTitle)

        getTabs()

        // Select the deeplinked tab once
        selectDeeplinkTabIfNeeded()
    }

    /**
     * Called from onViewCreated and from every tab change notification. The early call usually
     * sees unloaded results and does nothing. If the deeplinked id is not in the current results,
     * indexOf gives -1, getTabAt returns null and nothing is selected. getTab itself throws if the
     * id is absent from Realm.
     */
    private fun selectDeeplinkTabIfNeeded() {
        val tabs = tabs ?: return
        // Select the deeplinked tab once, after the tabs have loaded
        if (deeplinkTabId != null && !deeplinkHandled && tabs.isLoaded) {
            deeplinkHandled = true
            selectTab(tabs.indexOf(getTab(deeplinkTabId!!, realm)), true)
        }
    }

    /**
     * Runs for each user swipe or tab tap. It subscribes the newly selected tab and rebuilds the
     * toolbar for it.
     */
    private val pageChangeListener = object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) {
            onTabSelected(position)
            updateToolbar()
        }
    }

    /**
     * Returned by getItemPosition for every page. updateTabs sets it just before
     * notifyDataSetChanged, so the ViewPager either keeps all current page fragments or re-queries
     * them all.
     */
    var adapterPosition = PagerAdapter.POSITION_NONE
    private fun getTabs() {
        val tabsAsync = getTabsAsync(params.channelId, realm)
        tabs = tabsAsync
        // The order matters: the adapter and toolbar are refreshed first, so the first-tab
        // subscription and the deeplink selection see the updated tab list.
        tabsAsync.addChangeListener { tabs, changeSet ->
            updateTabs(tabs, changeSet)
            applyLoadingIndicatorVisibility()
            subscribeFirstTabIfNeeded()
            selectDeeplinkTabIfNeeded()
        }
        // Initial pass with a null change set. It counts as a simple update and, while the results
        // are still loading, leaves the adapter at zero pages.
        updateTabs(tabsAsync, null)
    }

    private fun updateTabs(tabs: RealmResults<ClientTab>, changeSet: OrderedCollectionChangeSet?) {
        MbLog.info("updateTabs called! Tabs Count: ${tabs.count()} isSimpleUpdate: $changeSet")
        // For example, an UPDATE change set with one insertion is complex, giving POSITION_NONE so
        // every page is rebuilt. One where only tab fields changed gives POSITION_UNCHANGED, so
        // existing fragments stay while titles and count refresh.
        adapterPosition = if (changeSet != null && isComplexUpdate(changeSet)) {
            // Reload the whole adapter
            PagerAdapter.POSITION_NONE
        } else {
            // Load only changed elements (performant)
            PagerAdapter.POSITION_UNCHANGED
        }
        adapter!!.notifyDataSetChanged()

        updateTabLayout()
        updateToolbar()
    }

    /**
     * Returns null only when there is no activity, and Unit otherwise. A fresh ChatToolbar
     * replaces the stored one on every call, before any early return.
     */
    fun updateToolbar(): Unit? {
        val mbActivity = mbActivity ?: return null

        toolbar = ChatToolbar(mbActivity, view).withBackNavigation()
        // don't update toolbar when a sub-fragment is active
        if (fragmentManager?.getCurrentFragment() !is ChatTabsFragment)
            return Unit

        val tabs = tabs ?: return Unit
        // The current page index falls back to 0 when the binding is gone. A stale index past the
        // end returns without changing actions.
        val index = bindingOrNull?.viewPager?.currentItem ?: 0
        val selectedTab = tabs.getOrNull(index) ?: return Unit

        setNotificationsEnabled(selectedTab.notificationEnabled)
        setToolbarAction(selectedTab.toolbarAction, shareUrl = selectedTab.shareUrl)
        return Unit
    }

    /**
     * With three tabs the work waits 200 ms; with one tab it runs on the next UI loop pass. The
     * tab is looked up again after the delay, so if the list has shrunk by then, nothing is sent.
     */
    fun onTabSelected(index: Int) {
        // Delay the selection handling when there are multiple tabs
        val delay = if ((tabs?.count() ?: 0) > 1) 200L else 0L
        runDelayedOnUiThread(delay) {
            val selectedTab = tabs?.getOrNull(index) ?: return@runDelayedOnUiThread
            subscribeTab(selectedTab.id)

            if (selectedTab.isSingleTopicTab) {
                // Force subscribe topic with id, so it is lazy-loaded
                App.chatManager.sendCommand(SubscribeTopicWithClick(selectedTab.defaultTopicId, realm))
                // Finds this tab's already-created page by comparing the topicId stored in each
                // ChatMessagesFragment's params. If no such page exists yet, nothing is inflated
                // here.
                val fragment = childFragmentManager.fragments
                    .filterIsInstance<ChatMessagesFragment>()
                    .firstOrNull {
                        it.arguments?.getParcelable<ChatMessagesFragment.Params>("params")?.topicId ==
                                selectedTab.defaultTopicId
                    }
                // Only a fragment that exists and is not yet inflated gets the wait-and-inflate
                // treatment; a null fragment is skipped.
                if (fragment?.isInflated == false) {
                    inflateWhenTopicAvailable(fragment, selectedTab)
                }
            }
        }
    }

    /**
     * Queries through the message fragment's own realm. The result is registered in
     * topicSubscriptions inside the same posted block, so onDestroyView can still clean it up.
     */
    private fun inflateWhenTopicAvailable(fragment: ChatMessagesFragment, selectedTab: ClientTab) {
        runDelayedOnUiThread(0) {
            val topicSubscription = fragment.realm
                .where<ClientTopic>()
                .equalTo("id", selectedTab.defaultTopicId)
                .findAllAsync()
            // Empty results mean the topic is not stored yet, so the call waits. The first
            // non-empty result inflates the page and then drops its own listener, so inflation
            // happens once.
            topicSubscription.addChangeListener { tabs, _ ->
                if (tabs.isEmpty())
                    return@addChangeListener

                // Inflation is posted to the UI thread rather than run inside the Realm callback.
                runDelayedOnUiThread(0L) {
                    MbLog.info("Inflating ${selectedTab.defaultTopicId} (singleTopicTab) ChatMessagesFragment")
                    fragment.inflate()
                }

                topicSubscription.removeAllChangeListeners()
                topicSubscriptions.remove(topicSubscription)
            }
            topicSubscriptions.add(topicSubscription)
        }
    }

    /**
     * Sorted by sortScore descending, so position 0 is the highest-scored tab. The adapter, the
     * toolbar and the first-tab logic all index into this order.
     */
    private fun getTabsAsync(channelId: String, realm: Realm): RealmResults<ClientTab> {
        return realm
            .where<ClientTab>()
            .equalTo("channelId", channelId)
            .sort("sortScore", Sort.DESCENDING)
            .findAllAsync()
    }

    /**
     * Throws if no tab with this id is stored.
     */
    private fun getTab(tabId: String, realm: Realm): ClientTab {
        return realm
            .where<ClientTab>()
            .equalTo("id", tabId)
            .findFirst()!!
    }

    private fun getChannel(channelId: String, realm: Realm): ClientChannel? {
        return realm
            .where<ClientChannel>()
            .equalTo("id", channelId)
            .findFirst()
    }

    /**
     * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page fragment reaches RESUMED;
     * neighbouring pages stay at STARTED.
     */
    inner class TabAdapter(fragmentManager: FragmentManager) :
        FragmentPagerAdapter(fragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        /**
         * get the title to show in the tab
         */
        override fun getPageTitle(position: Int): CharSequence {
            // The adapter reports zero pages while tabs is null, so the ViewPager does not ask for
            // titles or items before the results exist.
            return tabs!![position].title
        }

        override fun getItem(tabPosition: Int): Fragment {
            val tab = tabs!![tabPosition]
            return when {
                // A non-empty webViewUrl takes precedence, so a tab that also has isSingleTopicTab
                // set is still shown as a web page.
                tab.webViewUrl.isNotEmpty() -> {
                    val params = WebFragment.Params.Hosted(
                        url = tab.webViewUrl,
                        title = tab.title,
                        analyticsScreenName = tab.title,
                        enableSyncIndicator = false
                    )
                    WebFragment().apply { arguments = Bundle().apply { putParcelable("params", params) } }
                }
                // Each new messages page also starts waiting for its topic, so the page gets
                // inflated even if it is created before onTabSelected runs for it.
                tab.isSingleTopicTab -> {
                    ChatMessagesFragment()
                        .apply {
                            arguments = Bundle().apply {
                                putParcelable(
                                    "params", ChatMessagesFragment.Params(
                                        topicId = tab.defaultTopicId,
                                        messageId = null,
                                        showToolbar = false,
                                        showProgressBar = false,
                                        shouldAutoInflate = true
                                    )
                                )
                            }
                        }.also { inflateWhenTopicAvailable(it, tab) }
                }
                else -> {
                    ChatTopicsFragment().apply {
                        arguments = Bundle().apply { putParcelable("params", ChatTopicsFragment.Params(tab.id)) }
                    }
                }
            }
        }

        /**
         * Get the number of tabs
         * @return number of tabs
         */
        override fun getCount(): Int {
            // Zero while tabs is null or the async query has not loaded yet.
            return tabs?.count() ?: 0
        }

        override fun getItemId(position: Int): Long {
            // The tab id's hash serves as the item id, which FragmentPagerAdapter uses to tag and
            // reuse page fragments. A tab that moves position therefore keeps its fragment.
            return tabs!![position].id.hashCode().toLong()
        }

        override fun getItemPosition(`object`: Any): Int {
            return adapterPosition
        }
    }

    /**
     * The progress layout replaces the pager whenever there are zero tabs, which includes the
     * moment before the first query result arrives.
     */
    private fun applyLoadingIndicatorVisibility() {
        if (tabs?.count() == 0)
            showLoadingIndicator()
        else
            hideLoadingIndicator()
    }

    private fun showLoadingIndicator() {
        bindingOrNull?.viewPager?.gone()
        bindingOrNull?.progressLayout?.visible()
    }

    private fun hideLoadingIndicator() {
        bindingOrNull?.viewPager?.visible()
        bindingOrNull?.progressLayout?.gone()
    }

    /**
     * set the toolbar title
     * @param title channel title
     */
    private fun setToolbarTitle(title: String) {
        toolbar!!.setTitle(title)
    }

    private fun setToolbarAction(toolbarAction: ToolbarAction, shareUrl: String) {
        val toolbar = toolbar!!
        // SHARE and NOTIFICATION_TOGGLE clear the first right icon before adding their own button.
        // NONE only clears the second right icon.
        when (toolbarAction) {
            ToolbarAction.SHARE -> {
                toolbar.withoutRight1Icon()
                toolbar.withShareButton(requireContext()) { showShareDialog(shareUrl) }
            }

            ToolbarAction.SEARCH_AND_NOTIFICATION_TOGGLE -> {
                // Search opens ChatSearchFragment for the tab on the current page. It replaces the
                // current content and adds to the back stack, so back returns to the tabs.
                toolbar.withSearchAndNotificationToggle(onNotificationToggle = { onNotificationToggle(it) },
                    onSearchClick = {
                        val tabs = tabs!!
                        val selectedTabId = tabs[bindingOrNull?.viewPager?.currentItem ?: 0].id
                        val searchFragment = ChatSearchFragment().apply {
                            arguments = Bundle().apply {
                                putParcelable("params", ChatSearchFragment.Params(selectedTabId))
                            }
                        }
                        (activity as MbActivity).addFragment(
                            searchFragment,
                            addToBackStack = true,
                            transactionMethod = MbActivity.FragmentTransactionMethod.Replace,
                            sharedElements = emptyList()
                        )
                    })
            }

            ToolbarAction.NOTIFICATION_TOGGLE -> {
                toolbar.withoutRight1Icon()
                toolbar.withNotificationToggle { onNotificationToggle(it) }
            }

            ToolbarAction.NONE -> toolbar.withoutRight2Icon()
        }
    }

    /**
     * update notification button icon
     * @param notificationsEnabled notifications are enabled or not
     */
    private fun setNotificationsEnabled(notificationsEnabled: Boolean) {
        toolbar!!.setNotificationsEnabled(notificationsEnabled)
    }

    /**
     * notification button is clicked
     * enable notifications if they are disabled or vice versa
     */
    private fun onNotificationToggle(notificationsEnabled: Boolean) {
        // The toggle's new state picks the push command sent for the whole channel.
        val command = if (notificationsEnabled) "ENABLEPUSH" else "DISABLEPUSH"
        App.chatManager.sendCommand(ChannelUserAction(params.channelId, listOf(command), emptyMap()))

        // update the state of the notification button (icon) immediately
        setNotificationsEnabled(notificationsEnabled)
    }

    /**
     * share button is clicked
     * open sharing intent
     * @param shareUrl URL that will be shared
     */
    private fun showShareDialog(shareUrl: String) {
        // The chooser is started from the application context. FLAG_ACTIVITY_NEW_TASK is required
        // when starting an activity from a non-Activity context.
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareUrl)
        val shareDialog = App.instance.getString(R.string.app_roomShareDialogTitle)
        App.instance.startActivity(
            Intent.createChooser(shareIntent, shareDialog).addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK
            )
        )
    }

    private fun updateTabLayout() {
        val tabs = tabs ?: return
        // The tab strip is hidden for zero or one tab and shown from two tabs upward.
        if (tabs.count() < 2) {
            bindingOrNull?.tabLayoutHolder?.gone()
        } else {
            bindingOrNull?.tabLayoutHolder?.visible()
        }
    }

    /**
     * With smoothScroll, the page listener is detached around the programmatic select. The
     * ViewPager's onPageSelected then does not run onTabSelected or updateToolbar for this
     * selection.
     */
    private fun selectTab(tabIndex: Int, smoothScroll: Boolean) {
        runDelayedOnUiThread(0L) {
            if (smoothScroll) {
                bindingOrNull?.viewPager?.removeOnPageChangeListener(pageChangeListener)
                bindingOrNull?.tabLayout?.getTabAt(tabIndex)?.select()
                bindingOrNull?.viewPager?.addOnPageChangeListener(pageChangeListener)
            } else {
                bindingOrNull?.tabLayout?.getTabAt(tabIndex)?.select()
            }
        }
    }

    private fun subscribeTab(tabId: String) {
        App.chatManager.sendCommand(SubscribeTabWithClick(tabId, realm))
        MbLog.debug("Subscribed tab with id: $tabId")
    }

    /**
     * determines if the given change set is a complex update
     * a complex update is an update operation, in which entries of the data set have been removed / inserted
     * @param changeSet a OrderedCollectionChangeSet
     */
    private fun isComplexUpdate(changeSet: OrderedCollectionChangeSet): Boolean {
        // INITIAL change sets are never complex. An UPDATE with, say, two modifications and no
        // insertions or deletions is simple as well.
        return changeSet.state == OrderedCollectionChangeSet.State.UPDATE &&
                (changeSet.deletions.isNotEmpty() || changeSet.insertions.isNotEmpty())
    }

    /**
     * check if first tab has loaded and subscribe it if needed
     */
    private fun subscribeFirstTabIfNeeded() {
        // The returns before the flag is set wait for the first non-empty load. Once
        // firstTabSubscribed is set, later notifications skip all of this.
        val tabs = tabs ?: return
        val firstTab = tabs.getOrNull(0) ?: return

        if (firstTabSubscribed)
            return

        if (tabs.isEmpty())
            return

        firstTabSubscribed = true

        if (isDeeplinked) {
            if (deeplinkTabId != null)
                // A deeplink to a specific tab is selected once the tabs load, so nothing is
                // subscribed here.
                return // if deeplink points to a specific tab we don't need to subscribe to a topic

            // deeplink points to the first topic in the first tab
            val tabId = firstTab.id
            // defaultTopicId is passed through emptyToNull before being sent with the tab id in
            // the deeplink subscribe command.
            val topicId = firstTab.defaultTopicId.emptyToNull()
            App.chatManager.sendCommand(SubscribeTabWithDeeplink(topicId, tabId, realm))

            // For a single-topic first tab, its topic is also subscribed through the deeplink
            // command, in addition to the tab.
            if (firstTab.isSingleTopicTab) { // case for when the first topic tab not only points to the tab but also a specific topic within the tab
                val selectedTopicId = firstTab.defaultTopicId
                App.chatManager.sendCommand(SubscribeTopicWithDeeplink(null, selectedTopicId, realm))
            }
        } else {
            // auto subscribe the first tab when there is no deeplink
            onTabSelected(0)
        }
    }
}
