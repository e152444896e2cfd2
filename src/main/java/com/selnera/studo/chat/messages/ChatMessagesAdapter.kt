/*
 * Feeds chat messages to a list, wrapping Realm query results in RealmRecyclerItems together with
 * optional loading rows at the top and bottom. It starts with a footer loading row. The two enable
 * methods add or drop a loading row and notify the adapter only when presence actually changes, so
 * repeated calls cause no extra animations. Both do nothing while the list is empty.
 */
package com.selnera.studo.chat.messages

import com.selnera.studo.chat.abstract_messages.AbstractChatMessagesAdapter
import com.selnera.studo.chat.util.RealmRecyclerItems
import com.selnera.studo.db.ClientChatAction
import com.selnera.studo.db.ClientMessage
import com.selnera.studo.util.mb.MbFragment
import com.selnera.studo.util.mb.MbLog
import io.realm.RealmResults

class ChatMessagesAdapter(fragment: MbFragment, navFragmentId: Int, onClickQuickReplyButton: ((chatId: String, quickReplyButtonModel: ClientChatAction) -> Unit)? = null) : AbstractChatMessagesAdapter<RealmRecyclerItems<AbstractChatMessagesAdapter.Item>>(fragment, navFragmentId, false, onClickQuickReplyButton) {
    override val linkifyMessageContent = true
    /**
     * Starts with a footer, so a loading row shows below the first page of messages.
     */
    override var items: RealmRecyclerItems<Item> = RealmRecyclerItems(footerItem = FooterLoadingItem())

    override fun enableFooterLoading(value: Boolean) {
        // While there are no items, the footer is left unchanged and no notification is sent.
        if (items.isNotEmpty()) {
            // Footer
            val footerItemWasNull = items.footerItem == null
            // Even when a footer already exists, a fresh instance replaces it; only a change from
            // absent to present or back is notified.
            items.footerItem = if (value) FooterLoadingItem() else null
            if (value && footerItemWasNull) {
                MbLog.info("Footer: notifyItemInserted -> ${items.footerItemPosition}")
                notifyItemInserted(items.footerItemPosition)
            } else if (!value && !footerItemWasNull) {
                MbLog.info("Footer: notifyItemRemoved -> ${items.footerItemPosition}")
                notifyItemRemoved(items.footerItemPosition)
            }
        }
    }

    override fun enableHeaderLoading(value: Boolean) {
        if (items.isNotEmpty()) {
            // Header
            val headerItemWasNull = items.headerItem == null
            items.headerItem = if (value) HeaderLoadingItem() else null
            if (value && headerItemWasNull) {
                // The header sits at adapter position 0, so inserting or removing it shifts every
                // message row by one.
                notifyItemInserted(0)
            } else if (!value && !headerItemWasNull) {
                notifyItemRemoved(0)
            }
        }
    }

    override fun setItemList(messages: RealmResults<ClientMessage>) {
        // Replaces the backing results without calling any notify method here.
        items.items = messages
    }
}
