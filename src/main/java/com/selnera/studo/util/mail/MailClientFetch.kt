/*
 * Synchronizes the stored mails of an account's mailboxes with an IMAP server. fetchMails picks
 * the mailboxes for the download mode. For each one, fetchMailsForMailbox compares server uids and
 * flags with stored mails, downloads headers of unknown uids in descending uid ranges built by
 * getFetchRanges, and, when the mode permits, writes new mails, flag changes and deletions in one
 * transaction. Per-mailbox id lists in FetchedMails are logged and merged into the download
 * result. Folder status and non-selectable mailbox updates run after all mailboxes are fetched,
 * and only if the mode allows them.
 */
package com.selnera.studo.util.mail

import com.selnera.studo.db.Mail
import com.selnera.studo.db.Mailbox
import com.selnera.studo.util.mail.MailClient.DownloadMode.*
import com.selnera.studo.util.mb.MbLog
import com.selnera.studo.util.mb.extensions.runRealm
import io.realm.Realm
import io.realm.RealmResults
import kotlin.math.min

object MailClientFetch {

    /**
     * Ids of mails per mailbox: new holds mails built from fetched headers, and flagsUpdated holds
     * stored mails whose server flags differ from the stored ones.
     */
    data class FetchedMails(
            var new: MutableList<String> = mutableListOf(),
            var flagsUpdated: MutableList<String> = mutableListOf(),
            var contentsFetched: MutableList<String> = mutableListOf(),
    )

    /**
     * Fetch all mails from all mailboxes in to-do list
     *
     * @param mailboxes All mailboxes to fetch mails from
     * @return The fetched mails of every valid mailbox
     */
    private fun fetchAllMails(mailboxes: RealmResults<Mailbox>, imapClient: IMAPClient, downloadMode: MailClient.DownloadMode): List<FetchedMails> {
        /**
         * Mailboxes no longer valid in Realm map to null. A mailbox also yields null when it
         * cannot be re-read or its flags cannot be fetched. Dropping these nulls leaves one entry
         * per processed mailbox.
         */
        val fetchedMails: MutableList<FetchedMails?> = mailboxes.map { mailbox ->
            if (!mailbox.isValid) null
            else fetchMailsForMailbox(mailboxId = mailbox.id, imapClient, downloadMode = downloadMode)
        }.toMutableList()
        return fetchedMails.filterNotNull()
    }

    /**
     * Fetches and updates mail flags and metas for all mails of a specific mailbox
     * 1. Fetch all mail metas from the mailbox
     * 2. Insert / Update database
     */
    private fun fetchMailsForMailbox(mailboxId: String, imapClient: IMAPClient, downloadMode: MailClient.DownloadMode): FetchedMails? = runRealm { realm ->
        val mailbox = realm.where(Mailbox::class.java).equalTo("id", mailboxId).findFirst()
                ?: return@runRealm null

        // Get all stored mails of the mailbox by uid
        val oldUidMailMap: Map<Long, Mail> = realm.where(Mail::class.java)
                .equalTo("mailboxId", mailbox.id)
                .findAll().associateBy { it.uid }

        // Flags will be updated if mail is not new
        MbLog.info("Fetch mail uids for mailbox: $mailboxId")
        // A failed flag fetch ends this mailbox with null before anything is written, so no stored
        // mail is treated as deleted.
        val uidFlagsMap = imapClient.fetchMailFlags(mailbox.id)?.associate { it.uid() to it.flags() } ?: return@runRealm null

        // Filter out new uids
        val newUids = uidFlagsMap.keys.filter { oldUidMailMap[it] == null }

        // Fetch all new mails
        val newMailObjects = mutableListOf<Mail>()
        // New mails included
        if (newUids.isNotEmpty()) {
            // These are non-null because newUids is not empty. The span from minUid to maxUid can
            // include uids that are already stored.
            val minUid = newUids.minOrNull()!!
            val maxUid = newUids.maxOrNull()!!

            val fetchRanges: List<MailRange>

            // DEFAULT fetches every range of 100 uids. BACKGROUND, AUTO_DETECTION and OUTBOX_ONLY
            // keep only the newest range of up to 10 uids. REBUILD and FIRST_TIME keep the newest
            // five ranges, at most 500 uids. getFetchRanges returns at least one range when minUid
            // <= maxUid, so first() has an element.
            when (downloadMode) {
                DEFAULT -> {
                    fetchRanges = getFetchRanges(minUid, maxUid)
                    MbLog.info("Fetch mail headers for uids from $minUid to $maxUid in mailbox: $mailboxId")
                }
                BACKGROUND -> {
                    fetchRanges = getFetchRanges(minUid, maxUid, maxDownloadedMails = 10).take(1)
                    MbLog.info("Fetch mail headers for uids from ${fetchRanges.first().location} to ${fetchRanges.first().location + fetchRanges.first().length} in mailbox: $mailboxId (background)")
                }
                AUTO_DETECTION -> {
                    fetchRanges = getFetchRanges(minUid, maxUid, maxDownloadedMails = 10).take(1)
                    MbLog.info("Fetch mail headers for uids from ${fetchRanges.first().location} to ${fetchRanges.first().location + fetchRanges.first().length} in mailbox: $mailboxId (auto detection)")
                }
                OUTBOX_ONLY -> {
                    fetchRanges = getFetchRanges(minUid, maxUid, maxDownloadedMails = 10).take(1)
                    MbLog.info("Fetch mail headers for uids from ${fetchRanges.first().location} to ${fetchRanges.first().location + fetchRanges.first().length} in mailbox: $mailboxId (outbox only)")
                }
                REBUILD -> {
                    // Only download 500 mails in one request for now
                    fetchRanges = getFetchRanges(minUid, maxUid).take(5)
                    MbLog.info("Fetch mail headers for uids from ${fetchRanges.first().location} to ${fetchRanges.first().location + fetchRanges.first().length} in mailbox: $mailboxId (rebuild)")
                }
                FIRST_TIME -> {
                    fetchRanges = getFetchRanges(minUid, maxUid).take(5)
                    MbLog.info("Fetch mail headers for uids from ${fetchRanges.first().location} to ${fetchRanges.first().location + fetchRanges.first().length} in mailbox: $mailboxId (first time)")
                }
            }

            // Fetch the mails per range from the newest to the oldest one
            // (most relevant mails at the beginning of the list)
            fetchRanges.forEach {
                MbLog.info("Fetch mail headers for $it in mailbox: $mailboxId")
                val fetchedMails = imapClient.fetchMailHeaders(mailbox.id, mailRange = it)
                // Ranges cover the whole min-to-max span, not only new uids, so headers of already
                // stored uids are filtered out. A failed header fetch adds nothing.
                newMailObjects.addAll(fetchedMails?.map {
                    Mail(it, mailbox.isSpam, mailbox.isDraft, mailbox.id, imapClient.mailAccountId, null)
                }?.filter { oldUidMailMap[it.uid] == null } ?: listOf())
            }
        }

        // Filter out changed flags
        val updatedMails = mutableListOf<Mail>()
        // Only uids present both on the server and locally are compared, so new mails never count
        // as flag updates.
        for ((uid, flags) in uidFlagsMap) {
            val oldMail = oldUidMailMap[uid]
            if (oldMail != null && oldMail.flags != flags) {
                updatedMails.add(oldMail)
            }
        }

        // Filter out deleted ids
        val deletedUids = mutableListOf<String>()
        // A stored mail whose uid is missing from the server list is deleted. This relies on
        // uidFlagsMap holding the complete server list.
        for ((uid, mail) in oldUidMailMap) {
            if (uidFlagsMap[uid] == null)
                deletedUids.add(mail.id)
        }

        // In modes that forbid storing, nothing is written, but the returned ids still list the
        // new and changed mails that were found.
        if (downloadMode.allowsStoringMailsToRealm()) {
            // Flag updates, inserts and deletions commit together, so an exception inside the
            // block leaves the stored mails unchanged.
            realm.executeTransaction {
                updatedMails.forEach {
                    // This is non-null because updatedMails only holds mails whose uid is a key of
                    // uidFlagsMap.
                    val flag = uidFlagsMap[it.uid]!!
                    it.flags = flag // update changed flags directly in realm
                    it.deleted = (flag and 8 != 0) // deleted flag
                }

                realm.insertOrUpdate(newMailObjects)

                if (deletedUids.size > 0) {
                    val toBeDeleted = realm.where(Mail::class.java).`in`("id", deletedUids.toTypedArray()).findAll()
                    toBeDeleted.deleteAllFromRealm()
                }
            }
        }
        val r = FetchedMails(
                new = newMailObjects.map { it.id }.toMutableList(),
                flagsUpdated = updatedMails.map { it.id }.toMutableList())

        return@runRealm r
    }

    /**
     * Split the uid range into ranges of at most maxDownloadedMails uids
     *
     * @return a list of ranges within the uid range, sorted descending
     */
    private fun getFetchRanges(minUid: Long, maxUid: Long, maxDownloadedMails: Long = 100): List<MailRange> {
        // Example with minUid 1, maxUid 250 and the default 100: rangeLimit is 99 and the first
        // rangeEnd is 0. The loop adds (1,99), (101,99) and (201,49), which are returned as
        // (201,49), (101,99), (1,99). MailRange length is end minus start, one less than the uid
        // count.
        val rangeLimit = maxDownloadedMails - 1
        val ranges = mutableListOf<MailRange>()

        var rangeSize = min(rangeLimit, maxUid - minUid)

        // Range start value is 1 too early to be included as range end value
        var rangeStart = minUid - rangeSize - 1
        // For any input, rangeEnd starts at minUid - 1, so the first loop pass begins at minUid.
        // When minUid equals maxUid, the result is the single range (minUid, 0).
        var rangeEnd = rangeStart + rangeSize

        while (rangeEnd < maxUid) {
            rangeStart = min(rangeEnd + 1, maxUid)

            // Remaining range end value can go until max uid
            rangeSize = min(rangeLimit, maxUid - rangeStart)

            // Length can be 1 for one mail
            ranges.add(MailRange(rangeStart, rangeSize))

            rangeEnd = rangeStart + rangeSize
        }

        // Descending order puts the newest uids first, and the take() calls in
        // fetchMailsForMailbox rely on this.
        return ranges.sortedByDescending { it.location }
    }

    private fun logFetchedMails(mails: List<FetchedMails>, msg: String? = null, mailAccountId: String) {
        val newMails = mails.sumOf { it.new.size }
        val updatedMails = mails.sumOf { it.flagsUpdated.size }
        // msg is wrapped in parentheses. fetchMails passes none, so this stays empty there.
        val mailAddr = if (msg != null) "($msg)" else ""

        MbLog.apply {
            info("# ----------------------")
            info("# Mail Fetch Stats for: $mailAccountId $mailAddr")
            info("# New: $newMails")
            info("# Flags Updated: $updatedMails")
            info("# ----------------------")
        }
    }

    /**
     * Updates the mailbox status
     */
    private fun updateFolderStatus(mailboxes: RealmResults<Mailbox>, imapClient: IMAPClient, realm: Realm) {
        // Mailboxes invalidated in Realm are skipped. A null status from the server leaves that
        // mailbox unhandled.
        mailboxes.forEach {
            if (!it.isValid) return@forEach
            val mailboxId = it.id
            imapClient.fetchMailbox(mailboxId)?.let { status ->
                imapClient.handleFetchMailboxResult(mailboxId, status, realm)
            }
        }
    }

    fun fetchMails(mailAccountId: String, downloadMode: MailClient.DownloadMode, imapClient: IMAPClient): MailClient.MailDownloadResultValues {
        return runRealm { realm ->
            MbLog.info("Fetching $mailAccountId-mails ...")
            val mailboxes = MailClient.getMailboxesToDownload(
                    mailAccountId = mailAccountId,
                    realm = realm,
                    mode = downloadMode,
            ).findAll()

            // Mails are fetched before folder status and non-selectable mailboxes are updated,
            // using the same mailbox results.
            val result = fetchAllMails(mailboxes, imapClient, downloadMode)

            if (downloadMode.allowsUpdatingFolderStatus()) {
                updateFolderStatus(mailboxes, imapClient, realm)
            }
            if (downloadMode.allowsNotSelectableMailboxesToBeUpdated()) {
                MailClient.updateNotSelectableMailboxes(imapClient, realm, mailAccountId)
            }
            logFetchedMails(result, mailAccountId = mailAccountId)
            // This is true when at least one mailbox produced a result, even if that result had no
            // new mails. newMailIds merges all new ids in mailbox order.
            val newMailExists = result.size > 0
            val newMailIds: MutableList<String> = mutableListOf()
            result.forEach { fetchedMails ->
                newMailIds.addAll(fetchedMails.new)
            }

            return@runRealm MailClient.MailDownloadResultValues(
                    successfullyDownloadedMails = newMailExists,
                    newMailIds = newMailIds
            )
        }
    }

}
