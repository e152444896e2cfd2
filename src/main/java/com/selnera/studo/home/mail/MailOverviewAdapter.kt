package com.selnera.studo.home.mail

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.utils.colorRes
import com.mikepenz.iconics.utils.sizeDp
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.chat.util.SimpleAnimationsLinearLayoutManager
import com.selnera.studo.db.Mail
import com.selnera.studo.db.MailDraft
import com.selnera.studo.db.Mailbox
import com.selnera.studo.util.extensions.DiffableAdapterItem
import com.selnera.studo.util.extensions.isMarkedAsRead
import com.selnera.studo.util.extensions.update
import com.selnera.studo.util.font.Studo
import com.selnera.studo.util.mb.MbAdapter
import com.selnera.studo.util.mb.MbFragment
import com.selnera.studo.util.mb.MbLog
import com.selnera.studo.util.mb.extensions.getColor
import com.selnera.studo.util.mb.extensions.isCurrentWeek
import com.selnera.studo.util.mb.extensions.isToday
import com.selnera.studo.util.mb.extensions.observe
import com.selnera.studo.util.mb.extensions.setAccessibilityText
import com.selnera.studo.util.mb.extensions.gone
import com.selnera.studo.util.mb.extensions.visible
import com.selnera.studo.util.mb.extensions.toString
import com.selnera.studo.util.runOnUiThread
import com.selnera.studo.util.mb.themeable.MbColorTheme
import io.realm.Case
import io.realm.RealmQuery
import io.realm.RealmResults

class MailOverviewAdapter(
        val fragment: MbFragment,
        val recyclerView: RecyclerView,
        var searchQuery: String?,
        val mailOverviewOption: MailOverviewOption = MailOverviewOption.All()
) : MbAdapter<MailOverviewAdapter.MailDataAdapterItem>() {
    /**
     * Must be initialized before mails and mailDrafts below, because getMailDrafts() reads it
     * while those property initializers run.
     */
    private val mailDraftModel = MailDraftModel(fragment.realm)
    private var mails = getMails()
    private var mailDrafts = getMailDrafts()
    private val items = ArrayList<MailDataAdapterItem>()
    override fun getItems(): List<MailDataAdapterItem> = items
    private val showLocalDrafts: Boolean

    private val robotoBold = ResourcesCompat.getFont(App.instance, R.font.roboto_bold)!!
    private val robotoLight = ResourcesCompat.getFont(App.instance, R.font.roboto_light)!!
    private val colorTextPrimaryColor = MbColorTheme.primaryColor
    private val colorTextLight = R.color.colorTextLight.getColor()
    private val unreadDescription = fragment.getString(R.string.accessibility_unread_mail)
    private val attachmentIcon = IconicsDrawable(fragment.requireContext(), Studo.Icon.stu_attachment).apply {
        colorRes = R.color.colorTextLight
        sizeDp = 20
    }

    init {
        // Computed once per adapter, so a changed option setting needs a new adapter to show or
        // hide local drafts.
        showLocalDrafts = mailOverviewOption.showLocalDrafts(fragment.realm)
        // Fills items for the first time; the query listeners call refresh() again on every later
        // change.
        refresh()
    }

    override fun getItemId(item: MailDataAdapterItem) = item.id

    // Restricts the query to mails whose subject, addresses, sender name or body contain the search query
    private fun applySearchQuery(query: RealmQuery<Mail>): RealmQuery<Mail> {
        // A null or empty query leaves the option's query as is, so every mail it selects is
        // listed.
        if (searchQuery.isNullOrEmpty()) return query
        // The group keeps the ORs together as one condition, so a match in any field still has to
        // satisfy the option's own filters.
        return query.beginGroup()
            .contains("subject", searchQuery!!, Case.INSENSITIVE).or()
            .contains("sourceAddress", searchQuery!!, Case.INSENSITIVE).or()
            .contains("destinationAddresses", searchQuery!!, Case.INSENSITIVE).or()
            .contains("sourceDisplayName", searchQuery!!, Case.INSENSITIVE).or()
            .contains("htmlBody", searchQuery!!, Case.INSENSITIVE).endGroup()
    }

    private fun getMails(): RealmResults<Mail> {
        val realmQuery = applySearchQuery(mailOverviewOption.getMailQuery(fragment.realm))
        return realmQuery.findAll().observe(fragment, this, recyclerView, true, null, { _, oc ->
            val manager = recyclerView.layoutManager
            // With any other layout manager the auto-scroll below is skipped and only the list is
            // refreshed.
            val linearLayoutManager = if (manager is SimpleAnimationsLinearLayoutManager) manager else null
            if (linearLayoutManager != null) {
                // Scrolls back to the top only if the list was already there and nothing was
                // deleted, so a user reading further down is not moved.
                if (linearLayoutManager.findFirstCompletelyVisibleItemPosition() == 0 && oc.deletions.size == 0) {
                    MbLog.info("Mail changed, mailOverview was on top, so scroll again to top")
                    runOnUiThread {
                        recyclerView.smoothScrollToPosition(0)
                    }
                }
            }
            refresh()
        })
    }

    private fun getMailDrafts(): RealmResults<MailDraft> {
        return mailDraftModel.getMailDrafts(searchQuery).observe(fragment, this, recyclerView, true, null, { _, _ ->
            refresh()
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder = ViewHolder(LayoutInflater.from(fragment.context).inflate(R.layout.open_mail_cardview, parent, false))
        // One drawable instance is shared by all holders, since every row shows the same icon.
        holder.attachmentIcon.setImageDrawable(attachmentIcon)
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as ViewHolder
        val item = items[position]
        val isDraft = item is MailDraft

        if (isDraft) {
            (item as MailDraft).apply {
                holder.sender.text = destinationAddress.ifEmpty { fragment.getString(R.string.mail_draft_no_recipient) }
            }
            holder.badge.visible()
            holder.badge.text = App.instance.getString(R.string.mail_draft)
        } else if (item is Mail) {
            val mailBox = fragment.realm.where(Mailbox::class.java).equalTo("id", item.mailboxId).findFirst()
            // Outbox is checked first, so an outbox mail never gets the spam badge. A missing
            // mailbox falls through to the spam or normal branch.
            if (mailBox != null && mailBox.outbox) {
                holder.sender.text = item.destinationAddresses
                holder.badge.visible()
                holder.badge.text = App.instance.getString(R.string.mail_outbox)
            } else {
                // && binds tighter than ||, so either the mail's own spam flag or a spam mailbox
                // is enough.
                if (item.isSpam || mailBox != null && mailBox.isSpam) {
                    // Like outbox mails, spam rows show the recipients instead of the sender.
                    holder.sender.text = item.destinationAddresses
                    holder.badge.visible()
                    holder.badge.text = App.instance.getString(R.string.mail_spam)
                } else {
                    holder.sender.text = item.sourceDisplayName
                    holder.badge.gone()
                }
            }
        }

        val subject = when {
            isDraft -> (item as MailDraft).run {
                if (subject.isEmpty())
                    fragment.getString(R.string.mail_draft_no_subject)
                else
                    subject
            }
            item is Mail -> item.subject
            else -> throw Exception("Unknown MailAdapterItem Type")
        }

        holder.subject.text = subject.trim()

        // Set date
        holder.date.apply {
            if (isDraft) {
                // Cleared because a recycled holder may still show a mail's date.
                text = ""
                setAccessibilityText("")
            } else if (item is Mail) {
                // Today shows the time, the current week the weekday name, and anything older a
                // numeric date. The accessibility text for older mails uses the full month name
                // and a four-digit year.
                when {
                    item.receiveDate.isToday() -> {
                        text = item.receiveDate.toString("HH:mm")
                        setAccessibilityText(text.toString())
                    }
                    item.receiveDate.isCurrentWeek() -> {
                        text = item.receiveDate.toString("EEEE")
                        setAccessibilityText(text.toString())
                    }
                    else -> {
                        text = item.receiveDate.toString("dd.MM.yy")
                        setAccessibilityText(item.receiveDate.toString("d MMMM yyyy"))
                    }
                }
            }
        }

        // Drafts have no counter, so their attachments are looked up on every bind.
        val hasAttachments = if (item is Mail) item.attachmentCount > 0 else mailDraftModel.getAttachmentsOfDraft(item.id).isNotEmpty()
        if (hasAttachments) {
            holder.attachmentIcon.visible()
        } else {
            holder.attachmentIcon.gone()
        }

        val customTypeface: Typeface
        // Drafts always look read. Only unread mails get bold text, the primary date color and the
        // unread prefix for screen readers.
        if (isDraft || (item is Mail && item.isMarkedAsRead())) {
            customTypeface = this.robotoLight
            holder.sender.contentDescription = holder.sender.text
            holder.date.setTextColor(colorTextLight)
        } else {
            customTypeface = this.robotoBold
            holder.sender.contentDescription = "$unreadDescription ${holder.sender.text}"
            holder.date.setTextColor(colorTextPrimaryColor)
        }
        holder.sender.typeface = customTypeface
        holder.subject.typeface = customTypeface
        holder.date.typeface = customTypeface
    }

    fun refresh() {
        // Copied before clearing, so update() can diff the old rows against the new ones.
        val oldItems = items.toList()
        items.clear()
        if (showLocalDrafts) {
            // Frozen snapshots keep items from changing under the diff. Drafts are listed before
            // mails.
            items.addAll(mailDrafts.freeze())
        }
        items.addAll(mails.freeze())
        update(oldItems, items)
    }

    fun search(searchQuery: String?) {
        this.searchQuery = searchQuery
        reloadQueries()

        runOnUiThread {
            // A new result set starts at the top rather than at the previous scroll offset.
            recyclerView.scrollToPosition(0)
        }
    }

    /** Builds the queries again, so they take in the mailboxes made since they were built. */
    fun reloadQueries() {
        // Old listeners are removed first so the replaced queries no longer trigger refresh().
        mails.removeAllChangeListeners()
        mails = getMails()
        mailDrafts.removeAllChangeListeners()
        mailDrafts = getMailDrafts()
        refresh()
    }

    /**
     * getId() feeds both getItemId() and the click callbacks.
     */
    interface MailDataAdapterItem : DiffableAdapterItem<MailDataAdapterItem> {
        val id: String
    }

    private inner class ViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var badge: TextView = itemView.findViewById(R.id.badge)
        internal var sender: TextView = itemView.findViewById(R.id.sender)
        internal var subject: TextView = itemView.findViewById(R.id.mailBody)
        internal var attachmentIcon: ImageView = itemView.findViewById(R.id.attachmentIcon)
        internal var date: TextView = itemView.findViewById(R.id.receiveDate)

        init {
            itemView.setOnClickListener {
                // layoutPosition can be outside items while the list is changing, and such clicks
                // are ignored.
                items.getOrNull(layoutPosition)?.let {
                    onClickListener?.invoke(it.id, it is MailDraft)
                }
            }
            itemView.setOnLongClickListener {
                return@setOnLongClickListener items.getOrNull(layoutPosition)?.let {
                    // Returns false when no item matches, so the long click is not consumed.
                    onLongClickListener?.invoke(it.id, it is MailDraft)
                    true
                } ?: false
            }
        }
    }
    var onClickListener: ((id: String, isDraft: Boolean) -> Unit)? = null
    var onLongClickListener: ((id: String, isDraft: Boolean) -> Unit)? = null
}
