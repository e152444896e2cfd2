/*
 * Searches the messages of one chat tab and opens a tapped result inside its topic. Toolbar search
 * text reaches onSearchQuery, which stores the term and calls renewInterval on a debouncer built
 * with 300L. When the debouncer fires, a blank term clears the list and shows a hint. Any other
 * term sends a SearchTabContent command to the chat manager inside a Realm block. onCreate must
 * run first because it loads the required tab id and deletes ClientMessage rows whose topicId is
 * "searchTopic". Tapping a result turns its action parameters into an id map and passes it to a
 * ChatDataDeeplinkHandler, whose listeners open a ChatMessagesFragment or show an error dialog.
 */
package com.selnera.studo.chat.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.chat.ChatActivity
import com.selnera.studo.chat.SearchTabContent
import com.selnera.studo.chat.UpdateMessages
import com.selnera.studo.chat.abstract_messages.AbstractChatMessagesAdapter
import com.selnera.studo.chat.abstract_messages.AbstractChatMessagesFragment
import com.selnera.studo.chat.channels.ChatDataDeeplinkHandler
import com.selnera.studo.chat.messages.ChatMessagesFragment
import com.selnera.studo.chat.util.ChatStickyInfo
import com.selnera.studo.chat.util.ChatToolbar
import com.selnera.studo.databinding.ChatSearchBinding
import com.selnera.studo.db.ChatSetting
import com.selnera.studo.db.ClientChannel
import com.selnera.studo.db.ClientMessage
import com.selnera.studo.db.ClientTab
import com.selnera.studo.db.VoteType
import com.selnera.studo.home.HomeFragment
import com.selnera.studo.util.DialogManager
import com.selnera.studo.util.KeyboardUtil
import com.selnera.studo.util.runOnUiThread
import com.selnera.studo.util.mb.MbActivity
import com.selnera.studo.util.mb.MbDebouncer
import com.selnera.studo.util.mb.MbSearchableFragment
import com.selnera.studo.util.mb.extensions.applyBottomNavigationBarMargin
import com.selnera.studo.util.mb.extensions.applyBottomNavigationBarPadding
import com.selnera.studo.util.mb.extensions.gone
import com.selnera.studo.util.mb.extensions.runRealm
import com.selnera.studo.util.mb.extensions.visible
import kotlinx.parcelize.Parcelize

class ChatSearchFragment : AbstractChatMessagesFragment<ChatSearchAdapter, List<AbstractChatMessagesAdapter.Item>, ChatSearchBinding>(), AbstractChatMessagesAdapter.ClickListener,
    MbSearchableFragment {
    /**
     * Set in onCreate; it is lateinit, so reading it before then throws.
     */
    private lateinit var params: Params

    /**
     * An empty string means no query. Only onSearchQuery changes it, and the debouncer and
     * showEmptyTableViewHint read it.
     */
    private var searchTerm = ""

    val currentSearchTerm: String
        get() = searchTerm

    /**
     * Holds the handler for the last tapped result. Its subscriptions are cleared before it is
     * replaced and again in onDestroyView.
     */
    private var chatDataDeeplinkHandler: ChatDataDeeplinkHandler? = null

    /**
     * The action moves to the UI thread because it touches the adapter and views.
     */
    private val searchTermDebouncer = MbDebouncer(300L) {
        runOnUiThread {
            // Blank also covers whitespace, so a term of "  " resets the list and shows the hint
            // without searching.
            if (searchTerm.isNullOrBlank()) {
                adapter?.resetItems()
                showEmptyTableViewHint()
            } else {
                showLoadingIndicator()

                // The Realm that runRealm supplies is passed into the command as this@runRealm.
                runRealm {
                    App.chatManager.sendCommand(
                        SearchTabContent(
                            params.tabId,
                            this@runRealm,
                            searchTerm
                        ),
                    ) {
                        // A reply that is not an UpdateMessages casts to null, so the size check
                        // fails and nothing is reset. A reply with one or more messages is also
                        // not handled here.
                        val command = it as? UpdateMessages
                        if (command?.messages?.size == 0) {
                            runOnUiThread {
                                adapter?.resetItems()
                                // Passing true lets showEmptyTableViewHint pick the no-results
                                // text when the term is not blank.
                                showEmptyTableViewHint(true)
                            }
                        }
                    }
                }
            }
        }
    }

    override fun initAdapter() = ChatSearchAdapter(this, recyclerView!!)

    override val analyticsScreenName: String
        get() = "ChatSearch"

    override fun initStickyInfo() = ChatStickyInfo(mbActivity!!, requireView())

    /**
     * The search view opens expanded and is registered with the host through searchable, so the
     * cast fails if the host is not a ChatActivity.
     */
    override fun initToolbar() = ChatToolbar(mbActivity!!, view).withBackNavigation().withoutRight2Icon().apply {
        showSearchView()
        searchView.setIconifiedByDefault(true)
        searchView.isIconified = false
        searchable(activity as ChatActivity)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing params throw a NullPointerException, and an empty tabId throws
        // IllegalArgumentException.
        params = getMbParams(Params::class.java)!! as Params
        if (params.tabId.isEmpty()) throw IllegalArgumentException("Params: tabId is missing")

        // Clears rows left by an earlier search before new results arrive.
        realm.executeTransaction {
            realm.where(ClientMessage::class.java)
                .equalTo("topicId", "searchTopic")
                .findAll()
                .deleteAllFromRealm()
        }
    }

    override fun onDestroyView() {
        chatDataDeeplinkHandler?.clearSubscriptions()
        super.onDestroyView()
    }

    /**
     * A null query becomes "". An unchanged term does not restart the debouncer. A non-blank term
     * shows loading at once, during the debounce wait. A blank term leaves the indicator until
     * showEmptyTableViewHint hides it.
     */
    override fun onSearchQuery(query: String?) {
        val newSearchTerm = query ?: ""
        if (searchTerm != newSearchTerm) {
            searchTerm = newSearchTerm
            searchTermDebouncer.renewInterval()

            if (!searchTerm.isNullOrBlank()) {
                showLoadingIndicator()
            }
        }
    }

    override fun onViewLazilyCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewLazilyCreated(view, savedInstanceState)
        recyclerView?.applyBottomNavigationBarPadding()
        binding.emptyViewHolder.applyBottomNavigationBarMargin()
        showEmptyTableViewHint()

        // Both lookups are non-null asserted, so a missing tab or channel row crashes here. The
        // channel's toolbarTitle is put into search_tab_content_on_view and used as both the title
        // and the query hint.
        val channelId = realm.where(ClientTab::class.java).equalTo("id", params.tabId).findFirst()!!.channelId
        val toolbarTitle = realm.where(ClientChannel::class.java).equalTo("id", channelId).findFirst()!!.toolbarTitle
        val searchTabContentTitle = getString(R.string.search_tab_content_on_view, toolbarTitle)
        setToolbarTitle(searchTabContentTitle)
        toolbar!!.searchView.queryHint = searchTabContentTitle
    }

    /**
     * A blank term with a hint row shows the hint. Otherwise the no-results row is shown only when
     * empty is true, and in every other case the view is hidden. For example, term "abc" with
     * empty=true and a no-results row shows that row's value. Every path ends by hiding the
     * loading indicator.
     */
    fun showEmptyTableViewHint(empty: Boolean = false) {
        runOnUiThreadIfAttached {
            val chatSettingHint = realm.where(ChatSetting::class.java).equalTo("id", "chatSearchHint").findFirst()
            val chatSettingNoResults = realm.where(ChatSetting::class.java).equalTo("id", "chatSearchNoResults").findFirst()
            if (chatSettingHint != null && searchTerm.isNullOrBlank()) {
                binding.emptyView.text = chatSettingHint.value
                binding.emptyView.visible()
            } else if (chatSettingNoResults != null && empty) {
                binding.emptyView.text = chatSettingNoResults.value
                binding.emptyView.visible()
            } else {
                binding.emptyView.gone()
            }
            hideLoadingIndicator()
        }
    }

    /**
     * All four keys must be present; if one is missing the result is null and the click is
     * ignored.
     */
    private fun getUserInfos(message: ClientMessage): Map<String, String>? {
        val realMessageId: String? = message.actionParameters["realMessageId"]
        val realTopicId: String? = message.actionParameters["realTopicId"]
        val realTabId: String? = message.actionParameters["realTabId"]
        val realChannelId: String? = message.actionParameters["realChannelId"]
        if (realMessageId != null && realTopicId != null && realTabId != null && realChannelId != null) {
            return mapOf(
                "message" to realMessageId,
                "topic" to realTopicId,
                "tab" to realTabId,
                "channel" to realChannelId
            )
        }
        return null
    }

    override fun onMessageClick(message: ClientMessage) {
        val userInfos = getUserInfos(message)
        if (userInfos != null)
            pushToTopic(userInfos)
    }

    /**
     * Clearing the old handler first stops an earlier tap from still reacting.
     */
    private fun pushToTopic(screenData: Map<String, String>) {
        chatDataDeeplinkHandler?.clearSubscriptions()
        chatDataDeeplinkHandler = ChatDataDeeplinkHandler(realm, screenData).apply {
            setOnLoadingFinishedListener { _, _, topic, message ->
                mbActivity?.apply {
                    hideDeeplinkLoadingIndicator()
                    KeyboardUtil.hideKeyboard(this)
                    // topic is non-null asserted, while the message id may be null.
                    val messagesParams = ChatMessagesFragment.Params(topic!!.id, message?.id)
                    val messagesFragment = ChatMessagesFragment::class.java.getDeclaredConstructor().newInstance().apply {
                        arguments = Bundle().apply { putParcelable("params", messagesParams) }
                    }
                    // Add keeps the search fragment underneath the opened topic.
                    addFragment(messagesFragment, transactionMethod = MbActivity.FragmentTransactionMethod.Add)
                }
            }
            // The error and chatting-with-yourself listeners both hide progress and dismiss any
            // earlier dialog before showing a new one. This keeps only one dialog referenced at a
            // time.
            setOnErrorListener {
                hideDeeplinkLoadingIndicator()
                dialog?.dismiss()
                dialog = DialogManager.showError(requireContext(), it)
            }
            setOnShowDeeplinkLoadingIndicatorListener { showDeeplinkLoadingIndicator() }
            setOnChattingWithYourselfListener {
                hideDeeplinkLoadingIndicator()
                dialog?.dismiss()
                dialog = DialogManager.showError(requireContext(), it)
            }
        }
        // Called only after every listener is set.
        chatDataDeeplinkHandler!!.handleDeeplink()
    }

    private fun showDeeplinkLoadingIndicator() {
        runOnUiThreadIfAttached {
            binding.deeplinkProgressLayout.visible()
        }
    }

    private fun hideDeeplinkLoadingIndicator() {
        runOnUiThreadIfAttached {
            binding.deeplinkProgressLayout.gone()
        }
    }

    /**
     * Reading bindingOrNull makes these getters return null when there is no binding.
     */
    override val contentLayout: RelativeLayout?
        get() = bindingOrNull?.contentLayout
    override val progressIndicator: FrameLayout?
        get() = bindingOrNull?.progressIndicator
    override val recyclerView: RecyclerView?
        get() = bindingOrNull?.recyclerView
    override val binderInflater: (LayoutInflater, ViewGroup?, Boolean) -> ChatSearchBinding = ChatSearchBinding::inflate

    /**
     * Both supertypes supply this member, so the MbSearchableFragment version is chosen
     * explicitly.
     */
    override fun clearSearchView() = super<MbSearchableFragment>.clearSearchView()

    override fun onSearchViewFocusChanged(focused: Boolean) = super<MbSearchableFragment>.onSearchViewFocusChanged(focused)

    override fun onVote(voteType: VoteType, message: ClientMessage) {
        // Votes are ignored in search results
    }

    /**
     * Returns true without doing anything else, so the long click is consumed with no action.
     */
    override fun onMessageLongClick(message: ClientMessage) = true

    /**
     * onCreate requires tabId to be non-empty.
     */
    @Parcelize
    class Params(val tabId: String) : HomeFragment.HomeParams()
}
