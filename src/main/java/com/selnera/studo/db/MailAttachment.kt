package com.selnera.studo.db

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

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
}
