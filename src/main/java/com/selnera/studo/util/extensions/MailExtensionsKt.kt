package com.selnera.studo.util.extensions

import com.selnera.studo.db.Mail
import com.selnera.studo.db.MailAttachment
import com.selnera.studo.db.Mailbox
import com.selnera.studo.util.Hashing
import com.selnera.studo.util.mail.MAIL_FLAG_SEEN
import com.selnera.studo.util.mail.MailClient
import io.realm.Realm
import java.io.File

fun Mail.isMarkedAsRead() = flags and MAIL_FLAG_SEEN != 0

/**
 * Whether the mail lies in a trash folder.
 */
fun Mail.isInTrashbox(realm: Realm) =
    realm.where(Mailbox::class.java).equalTo("id", mailboxId).findFirst()?.trashbox == true

private fun String.toAddressList() = split(',').map { it.trim() }.filter { it.isNotEmpty() }

fun Mail.getDestinationAddressesAsList() = destinationAddresses.toAddressList()

fun Mail.getCCAddressesAsList() = cc.toAddressList()

/**
 * The folder at [path] of the mail account. Its id follows from account and path alone, so a folder
 * keeps its id whatever it is used as.
 */
private fun Mailbox.at(path: String, mailAccountId: String, flags: Int) = apply {
    id = Hashing.sha256("$mailAccountId/$path")
    this.path = path
    this.mailAccountId = mailAccountId
    this.flags = flags
}

fun Mailbox.asInbox(path: String, mailAccountId: String, flags: Int) = at(path, mailAccountId, flags).apply { inbox = true }

fun Mailbox.asOutbox(path: String, mailAccountId: String, flags: Int) = at(path, mailAccountId, flags).apply { outbox = true }

fun Mailbox.asTrashbox(path: String, mailAccountId: String, flags: Int) = at(path, mailAccountId, flags).apply { trashbox = true }

/**
 * <mail cache>/<mailAccountId>/<mailboxId>/<mailId>, created when missing.
 */
fun MailAttachment.getMailCacheDirectoryOfCurrentMail(): File =
    File(MailClient.getMailAccountCacheDirectory(mailAccountId), "$mailboxId/$mailId").apply { mkdirs() }

fun MailAttachment.getFile() = File(getMailCacheDirectoryOfCurrentMail(), filename)

fun MailAttachment.isSavedToCache() = getFile().exists()

fun MailAttachment.deleteFromCache() {
    getFile().delete()
}
