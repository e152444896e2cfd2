package com.selnera.studo.home.mail

import com.selnera.studo.db.MailDraft
import com.selnera.studo.db.MailDraftAttachment
import com.selnera.studo.util.Cache
import com.selnera.studo.util.CachePrefix
import com.selnera.studo.util.mb.MbRealm
import io.realm.Case
import io.realm.Realm
import io.realm.RealmResults
import io.realm.Sort
import java.io.File

/**
 * Whether the copy of the attached file kept for the draft is still there.
 */
fun MailDraftAttachment.cacheExists() = contentLocation.isNotEmpty() && File(contentLocation).exists()

/**
 * The mails being written and not sent yet, and the copies of their attached files.
 */
class MailDraftModel(val realm: Realm) {

    private fun draftDirectory(mailDraftId: String) = Cache.getDirectory(CachePrefix.Mail, "/drafts/$mailDraftId")

    /**
     * All drafts, newest first; with a [searchQuery] only those whose subject, recipients or text
     * contain it.
     */
    fun getMailDrafts(searchQuery: String?): RealmResults<MailDraft> {
        val query = realm.where(MailDraft::class.java)
        if (!searchQuery.isNullOrEmpty()) {
            query.beginGroup()
                .contains("subject", searchQuery, Case.INSENSITIVE).or()
                .contains("destinationAddress", searchQuery, Case.INSENSITIVE).or()
                .contains("body", searchQuery, Case.INSENSITIVE)
                .endGroup()
        }
        return query.sort("createdDate", Sort.DESCENDING).findAll()
    }

    fun getDraftById(mailDraftId: String): MailDraft? {
        return realm.where(MailDraft::class.java).equalTo("id", mailDraftId).findFirst()
    }

    /**
     * Stores [mailDraft], giving it an id and its creation time.
     */
    fun createDraft(mailDraft: MailDraft) {
        if (mailDraft.id.isEmpty()) mailDraft.id = MbRealm.generateObjectId()
        mailDraft.createdDate = System.currentTimeMillis()
        realm.executeTransaction { it.copyToRealmOrUpdate(mailDraft) }
    }

    /**
     * Runs [update], which changes stored drafts, in a transaction.
     */
    fun updateDraft(update: () -> Unit) {
        realm.executeTransaction { update() }
    }

    /**
     * Deletes the draft, its attachments and their files.
     */
    fun deleteDraft(mailDraftId: String) {
        realm.executeTransaction {
            it.where(MailDraftAttachment::class.java).equalTo("mailDraftId", mailDraftId).findAll().deleteAllFromRealm()
            it.where(MailDraft::class.java).equalTo("id", mailDraftId).findAll().deleteAllFromRealm()
        }
        draftDirectory(mailDraftId).deleteRecursively()
    }

    fun getAttachmentsOfDraft(mailDraftId: String): List<MailDraftAttachment> {
        return realm.where(MailDraftAttachment::class.java).equalTo("mailDraftId", mailDraftId).findAll()
    }

    /**
     * Keeps a copy of [file] for the draft, so the attachment outlives the file picked, and stores
     * [mailDraftAttachment] pointing at that copy.
     */
    fun createDraftAttachment(mailDraftAttachment: MailDraftAttachment, file: File) {
        val copy = Cache.getFile(draftDirectory(mailDraftAttachment.mailDraftId), mailDraftAttachment.systemFileName, true)
        file.copyTo(copy, overwrite = true)
        mailDraftAttachment.contentLocation = copy.absolutePath
        realm.executeTransaction { it.copyToRealmOrUpdate(mailDraftAttachment) }
    }

    fun deleteDraftAttachment(mailDraftAttachment: MailDraftAttachment) {
        val contentLocation = mailDraftAttachment.contentLocation
        realm.executeTransaction { mailDraftAttachment.deleteFromRealm() }
        if (contentLocation.isNotEmpty()) File(contentLocation).delete()
    }
}
