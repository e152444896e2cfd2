/*
 * Builds a flat list of mailbox rows for a RecyclerView from every Mailbox in the fragment's
 * Realm. Mailboxes are sorted by the short name of their account's university, and a title row
 * goes before each university's group only when more than one university is present. Rows are held
 * as a sealed item type whose itemViewType (0 title, 1 mailbox) drives both onCreateViewHolder and
 * onBindViewHolder. Tapping a mailbox row passes its id to onItemClickListener.
 */
package com.selnera.studo.home.mail

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selnera.studo.R
import com.selnera.studo.db.MailAccountDescriptor
import com.selnera.studo.db.Mailbox
import com.selnera.studo.util.mb.MbAdapter
import com.selnera.studo.util.mb.MbFragment
import com.selnera.studo.util.mb.extensions.addRippleEffectOnClick

internal class MailboxAdapter(val fragment: MbFragment) : MbAdapter<MailboxAdapter.MailboxAdapterItem>() {
    var onItemClickListener: ((mailboxId: String) -> Unit)? = null

    private val items: MutableList<MailboxAdapterItem> = mutableListOf()

    companion object {}

    /**
     * The list is built once, here; later Realm changes do not update items.
     */
    init {
        val orderedMailboxes = fragment.realm.where(Mailbox::class.java).findAll()
            .sortedBy { mailbox -> getUniName(mailbox.mailAccountId) }
        val mailboxUniNames = orderedMailboxes.map { mailbox -> getUniName(mailbox.mailAccountId) }
        // With a single university (or no mailboxes) no title rows are added at all.
        val showUniTitles = mailboxUniNames.distinct().size > 1

        orderedMailboxes.forEach { mailbox ->
            val uniName = getUniName(mailbox.mailAccountId)

            if (showUniTitles) {
                // Add UNI name item if needed
                if (items.filter { it.itemViewType == 0 }.none { (it as UniTitleItem).uniName == uniName }) {
                    items.add(UniTitleItem(uniName))
                }
            }

            items.add(MailboxItem(mailbox.displayName, mailbox.id))
        }
    }

    /**
     * The class name is appended so a mailbox id that equals a uni name still yields a distinct
     * id.
     */
    override fun getItemId(item: MailboxAdapterItem): String = when (item) {
        is MailboxItem -> item.mailboxId
        is UniTitleItem -> item.uniName
    } + item::class.java.name


    /**
     * Requires a MailAccountDescriptor for every mailbox's account; if none matches, the !!
     * throws.
     */
    private fun getUniName(mailAccountId: String): String {
        return fragment.realm.where(MailAccountDescriptor::class.java).equalTo("mailAccountId", mailAccountId)
            .findFirst()!!.uniDescriptor.shortName
    }

    override fun getItemViewType(i: Int): Int {
        return items[i].itemViewType
    }

    override fun getItems(): List<MailboxAdapterItem> {
        return items
    }

    /**
     * Dispatches on the holder class, which relies on onCreateViewHolder building the holder that
     * matches the row's view type.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) = with(holder) {
        if (this is MailboxViewHolder) {
            val item = items[i] as MailboxItem
            bind(item.mailboxName, item.mailboxId)
        } else if (this is UniViewHolder) {
            val uniName = (items[i] as UniTitleItem).uniName
            bind(uniName)
        }
    }

    private inner class MailboxViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val root = itemView.findViewById<RelativeLayout>(R.id.root)!!
        private val mailboxNameTextView = itemView.findViewById<TextView>(R.id.mailboxNameTextView)!!

        init {
            root.addRippleEffectOnClick()
        }

        /**
         * The click listener is set again on each bind, so a recycled holder reports the mailbox
         * it currently shows.
         */
        fun bind(mailboxName: String, mailboxId: String) {
            mailboxNameTextView.text = mailboxName
            root.setOnClickListener {
                onItemClickListener?.invoke(mailboxId)
            }
        }
    }

    private inner class UniViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val uniNameTextView = itemView.findViewById<TextView>(R.id.uniNameTextView)!!

        fun bind(title: String) {
            uniNameTextView.text = title
        }
    }

    /**
     * View types other than 0 and 1 throw IllegalStateException through error().
     */
    override fun onCreateViewHolder(parent: ViewGroup, i: Int): RecyclerView.ViewHolder {
        val view = when (i) {
            0 -> LayoutInflater.from(fragment.context).inflate(R.layout.item_uni_title, parent, false)
            1 -> LayoutInflater.from(fragment.context).inflate(R.layout.item_mail_box, parent, false)
            else -> error("Unknown viewType: $i")
        }
        return when (i) {
            0 -> MailboxAdapter@UniViewHolder(view)
            1 -> MailboxAdapter@MailboxViewHolder(view)
            else -> error("Unknown viewType: $i")
        }
    }

    sealed class MailboxAdapterItem {
        abstract val itemViewType: Int
    }

    class UniTitleItem(val uniName: String) : MailboxAdapterItem() {
        override val itemViewType = 0
    }

    class MailboxItem(val mailboxName: String, val mailboxId: String) : MailboxAdapterItem() {
        override val itemViewType = 1
    }
}
