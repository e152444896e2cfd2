/*
 * Stores one mail message as a Realm record and builds it from an IMAP message, its header and an
 * optional earlier copy. The secondary constructor copies header fields with fallbacks, lowercases
 * addresses and derives the deleted state from the flags bitmask. The adapter methods let a list
 * diff match records by id and compare a few state fields.
 */
package com.selnera.studo.db

import com.zalvafen.IMAPMessage
import com.zalvafen.MessageHeader
import com.selnera.studo.home.mail.MailOverviewAdapter
import com.selnera.studo.util.extensions.DiffableAdapterItem
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.Date
import java.util.Locale

open class Mail() : RealmObject(), MailOverviewAdapter.MailDataAdapterItem, MbRealmObject {

    @PrimaryKey
    override var id: String = ""

    var mailAccountId: String = ""

    var destinationAddresses: String = ""
    var cc: String = ""

    var sourceDisplayName: String = ""
    var sourceAddress: String = ""
    var subject: String = ""
    var htmlBody: String = ""

    var receiveDate: Date = Date()

    var isDraft: Boolean = false
    var isSpam: Boolean = false
    var mailboxId: String = ""

    var flags: Int = 0

    var uid: Long = 0

    var attachmentCount: Int = 0

    var deleted: Boolean = false

    override val primaryKey: String get() {
        return id
    }

    override val diffIdentifier get() = id

    /**
     * Only account, spam, draft, mailbox, flags and deleted are compared, so a change in subject,
     * body or date alone counts as the same content.
     */
    override fun areContentsTheSame(other: DiffableAdapterItem<MailOverviewAdapter.MailDataAdapterItem>): Boolean {
        if (other is Mail)
            return mailAccountId == other.mailAccountId
                    && isSpam == other.isSpam
                    && isDraft == other.isDraft
                    && mailboxId == other.mailboxId
                    && flags == other.flags
                    && deleted == other.deleted

        return false
    }

    constructor(
        message: IMAPMessage,
        spam: Boolean,
        draft: Boolean,
        mailboxId: String,
        mailAccountId: String,
        mail: Mail?
    ) : this() {
        uid = message.uid()
        // The key joins mailbox and UID, so mailbox "inbox" with UID 42 gives "inbox-42", and the
        // same UID in another mailbox gets a separate record.
        id = mailboxId + "-" + uid

        val mailHeader: MessageHeader? = message.header()

        this.sourceAddress = mailHeader?.from()?.mailbox()?.lowercase(Locale.ROOT).orEmpty()
        // Falls back to the lowercased sender address when the sender has no display name.
        this.sourceDisplayName =
            mailHeader?.from()?.displayName() ?: sourceAddress

        this.subject = mailHeader?.subject().orEmpty()
        // Uses the header date, else the earlier mail's date, else the current time.
        this.receiveDate = mailHeader?.date() ?: mail?.receiveDate ?: Date()
        this.isSpam = spam
        this.isDraft = draft
        this.mailboxId = mailboxId
        this.flags = message.flags()

        this.mailAccountId = mailAccountId
        this.attachmentCount = message.attachments()?.size ?: 0
        // Regular and inline HTML attachments are counted together, and a null list adds zero.
        this.attachmentCount += message.htmlInlineAttachments()?.size ?: 0
        // Must follow the flags assignment, since the getter reads flags.
        this.deleted = hasDeletedFlagSet
        // Recipient addresses are joined with the default ", " separator.
        this.destinationAddresses =
            mailHeader?.to()?.joinToString { it.mailbox().lowercase(Locale.ROOT) }
                .orEmpty()
        this.cc =
            mailHeader?.cc()?.joinToString { it.mailbox().lowercase(Locale.ROOT) }
                .orEmpty()
    }

    // Bit 8 is the IMAP "deleted" flag
    val hasDeletedFlagSet: Boolean
        get() = flags and 8 != 0

}
