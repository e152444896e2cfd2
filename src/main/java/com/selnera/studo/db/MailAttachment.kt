package com.selnera.studo.db

import com.selnera.studo.util.mail.MailClient
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.io.File

/**
 * An attachment of a stored mail; its content is a file in the mail's cache directory.
 */
open class MailAttachment : RealmObject(), MbRealmObject {
    companion object {
        /**
         * Added to the file name of an attachment that came without one.
         */
        const val fallbackFileNameSuffix = "-attachment"
    }

    override val primaryKey: String
        get() = id

    @PrimaryKey
    var id: String = ""
    var mailId: String = ""
    var mailAccountId: String = ""
    var mailboxId: String = ""
    var filename: String = ""
    var mimeType: String = ""
    var contentId: String = ""
    var charset: String = ""
    var inlineAttachment: Boolean = false
    var lastViewedTimestamp: Long = 0

    /**
     * <mail cache>/<mailAccountId>/<mailboxId>/<mailId>, created when missing.
     */
    fun getMailCacheDirectoryOfCurrentMail(): File {
        val directory = File(MailClient.getMailAccountCacheDirectory(mailAccountId), "$mailboxId/$mailId")
        directory.mkdirs()
        return directory
    }

    fun getFile() = File(getMailCacheDirectoryOfCurrentMail(), filename)

    fun isSavedToCache() = getFile().exists()

    fun deleteFromCache() {
        getFile().delete()
    }
}
