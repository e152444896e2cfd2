/*
 * Shows chat search results: it watches stored messages in the search topic, sorted by descending
 * sort score, and passes each change to the base adapter with voting off. Only detached copies
 * whose search term equals the fragment's current term become items, and resetItems empties the
 * list.
 */
package com.selnera.studo.chat.search

import androidx.recyclerview.widget.RecyclerView

import com.selnera.studo.chat.abstract_messages.AbstractChatMessagesAdapter
import com.selnera.studo.db.ClientMessage
import com.selnera.studo.db.MessageDelimiter
import com.selnera.studo.db.VotingType
import com.selnera.studo.util.mb.extensions.copyFromRealm
import com.selnera.studo.util.mb.extensions.observe
import com.selnera.studo.util.mb.extensions.runRealm

import io.realm.RealmResults
import io.realm.Sort

class ChatSearchAdapter(
    private val chatFragment: ChatSearchFragment,
    val recyclerView: RecyclerView
) : AbstractChatMessagesAdapter<List<AbstractChatMessagesAdapter.Item>>(
    fragment = chatFragment,
    topicAdFrequency = -1,
    isSearch = true,
    onInlineChatActionClicked = null
) {

    override var items: List<Item> = listOf()
    override val linkifyMessageContent = false

    init {
        currentMessageDelimiter = MessageDelimiter.NONE

        // The results stay live, so later writes to the search topic fire onChange below without
        // querying again.
        val realmResults = fragment.realm
            .where(ClientMessage::class.java)
            .equalTo(ClientMessage::topicId.name, "searchTopic")
            .sort(ClientMessage::sortScore.name, Sort.DESCENDING)
            .findAll()

        // The empty-list hint is hidden on every change, whatever the filtered list holds.
        realmResults.observe(fragment, this, recyclerView, onChange = { collection, _ ->
            setMessages(collection, votingType = VotingType.NONE, scrollToMessageHighlightMessageId = null, atMentionUsernameToPrivateChannelDeeplinks = emptyMap())
            chatFragment.showEmptyTableViewHint(false)
        })

        notifyDataSetChanged()
    }

    override fun setItemList(messages: RealmResults<ClientMessage>) {
        // Copying detaches the messages so the next line can edit them without a Realm write.
        val filteredList = runRealm { messages.copyFromRealm().filter { it.searchTerm == chatFragment.currentSearchTerm } }
        // Clear the inline action ids of the copied search results
        filteredList.forEach { it.allowedInlineActionIds = listOf() }
        items = filteredList
    }

    override fun enableHeaderLoading(headerLoading: Boolean) {
    }

    override fun enableFooterLoading(footerLoading: Boolean) {
    }

    fun resetItems() {
        items = listOf()
        notifyDataSetChanged()
    }
}
