/*
 * Describes which mails a mail overview screen lists, as parcelable parameters passed as
 * HomeFragment.HomeParams. Each subclass answers the same four questions for that screen: its
 * title, the text shown when nothing matches, a Realm query for the mails, and whether local
 * drafts are shown alongside. All delegates the query to MailClient. SingleMailboxByType turns a
 * mailbox category into mailbox ids flagged inbox, outbox or trashbox, or into a mail flag.
 * SingleMailboxById filters on one stored mailbox id. The queries built here sort by receiveDate,
 * newest first.
 */
package com.selnera.studo.home.mail

import android.content.Context
import com.selnera.studo.R
import com.selnera.studo.app.MailboxType
import com.selnera.studo.db.Mail
import com.selnera.studo.db.Mailbox
import com.selnera.studo.home.HomeFragment
import com.selnera.studo.util.mail.MailClient
import io.realm.Realm
import io.realm.RealmQuery
import io.realm.Sort
import kotlinx.parcelize.Parcelize

/**
 * position and shouldAutoInflate are passed through to HomeParams, and every subclass redeclares
 * them as constructor properties defaulting to null and true.
 */
sealed class MailOverviewOption(override val position: Int?, override val shouldAutoInflate: Boolean) :
        HomeFragment.HomeParams() {

    abstract fun getFragmentTitle(context: Context, realm: Realm): String

    abstract fun getEmptyViewText(context: Context): String

    abstract fun getMailQuery(realm: Realm): RealmQuery<Mail>

    /**
     * Only All and the Drafts category of SingleMailboxByType return true; SingleMailboxById
     * always returns false.
     */
    abstract fun showLocalDrafts(realm: Realm): Boolean

    @Parcelize
    class All(
            override val position: Int? = null,
            override val shouldAutoInflate: Boolean = true,
            val mailDiagnoseRunning: Boolean = false,
    ) : MailOverviewOption(position, shouldAutoInflate) {
        override fun getFragmentTitle(context: Context, realm: Realm): String {
            return context.getString(R.string.mail_title_all_mails)
        }

        override fun getEmptyViewText(context: Context): String {
            return context.getString(R.string.mail_all_mails_empty_text)
        }

        override fun getMailQuery(realm: Realm): RealmQuery<Mail> {
            return MailClient.getAllMailsQuery(realm, true)
        }

        override fun showLocalDrafts(realm: Realm): Boolean {
            return true
        }
    }

    @Parcelize
    class SingleMailboxByType(
            private val mailboxType: MailboxType,
            override val position: Int? = null,
            override val shouldAutoInflate: Boolean = true
    ) : MailOverviewOption(position, shouldAutoInflate) {

        override fun getFragmentTitle(context: Context, realm: Realm): String {
            return context.getString(mailboxType.stringRes)
        }

        override fun getEmptyViewText(context: Context): String {
            // The when is used as a value and covers every MailboxType branch, so a new constant
            // stops compilation here until it gets an empty text.
            return when (mailboxType) {
                MailboxType.Received -> context.getString(R.string.mail_inbox_empty_text)
                MailboxType.Sent -> context.getString(R.string.mail_sent_empty_text)
                MailboxType.Drafts -> context.getString(R.string.mail_drafts_empty_text)
                MailboxType.Trash -> context.getString(R.string.mail_trash_empty_text)
                MailboxType.Spam -> context.getString(R.string.mail_spam_empty_text)
            }
        }

        override fun getMailQuery(realm: Realm): RealmQuery<Mail> {
            // Only the Spam branch reassigns query; the other branches chain onto it directly.
            var query = realm.where(Mail::class.java)

            return when (mailboxType) {
                MailboxType.Received -> {
                    // The ids are copied into a list by map, so the filter reflects the mailboxes
                    // present when the query is built. For example, inbox mailboxes "a" and "b"
                    // produce mailboxId in [a, b].
                    val inboxMailboxIds = realm.where(Mailbox::class.java)
                            .equalTo("inbox", true)
                            .findAll()
                            .map { it.id }
                    query.applyMailboxFilter(inboxMailboxIds)
                            .sort("receiveDate", Sort.DESCENDING)
                }
                MailboxType.Sent -> {
                    val outboxMailboxIds = realm.where(Mailbox::class.java)
                            .equalTo("outbox", true)
                            .findAll()
                            .map { it.id }
                    return query.applyMailboxFilter(outboxMailboxIds)
                            .sort("receiveDate", Sort.DESCENDING)
                }
                MailboxType.Drafts -> query.equalTo("id", "")
                        .sort("receiveDate", Sort.DESCENDING) // Matches no mail; drafts are shown as local drafts instead
                MailboxType.Trash -> {
                    val trashMailboxIds = realm.where(Mailbox::class.java)
                            .equalTo("trashbox", true)
                            .findAll()
                            .map { it.id }
                    // Matches mails flagged deleted in any mailbox, or mails in a trashbox
                    // mailbox. The group keeps the mailbox condition together after or(). With no
                    // trashbox mailboxes, the group matches nothing, so only deleted mails remain.
                    return query.equalTo("deleted", true)
                            .or()
                            .beginGroup()
                            .applyMailboxFilter(trashMailboxIds)
                            .endGroup()
                            .sort("receiveDate", Sort.DESCENDING)
                }
                MailboxType.Spam -> {
                    // Spam ignores mailboxes and relies only on each mail's isSpam flag.
                    query = query.equalTo("isSpam", true)
                    query.sort("receiveDate", Sort.DESCENDING)
                }
            }
        }

        /**
         * With an empty id list, the `in` condition is replaced by one that matches no mail.
         */
        private fun RealmQuery<Mail>.applyMailboxFilter(
                mailboxIds: List<String>,
        ): RealmQuery<Mail> {
            if (mailboxIds.isNotEmpty()) {
                // A mail matches when its mailboxId equals any of the listed ids.
                return this.`in`("mailboxId", mailboxIds.toTypedArray())
            }
            return this.equalTo("id", "")
        }

        override fun showLocalDrafts(realm: Realm): Boolean {
            return mailboxType == MailboxType.Drafts
        }
    }

    @Parcelize
    class SingleMailboxById(
            private val mailboxId: String,
            override val position: Int? = null,
            override val shouldAutoInflate: Boolean = true
    ) :
            MailOverviewOption(position, shouldAutoInflate) {
        override fun getFragmentTitle(context: Context, realm: Realm): String {
            // Falls back to the all-mails title when no mailbox with this id is stored. The query
            // below still filters on that id and then lists nothing.
            return realm.where(Mailbox::class.java)
                    .equalTo("id", mailboxId).findFirst()?.displayName
                    ?: context.getString(R.string.mail_title_all_mails)
        }

        override fun getEmptyViewText(context: Context): String {
            return context.getString(R.string.mail_all_mails_empty_text)
        }

        override fun getMailQuery(realm: Realm): RealmQuery<Mail> {
            // Unlike the type-based options, no mailbox lookup is needed, because the mail's
            // mailboxId is compared with the stored id directly.
            return realm.where(Mail::class.java).equalTo("mailboxId", mailboxId)
                    .sort("receiveDate", Sort.DESCENDING)
        }

        override fun showLocalDrafts(realm: Realm): Boolean {
            return false
        }
    }
}
