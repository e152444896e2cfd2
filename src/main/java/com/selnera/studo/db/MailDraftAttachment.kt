/*
 * A stored attachment of a draft, linked to it through mailDraftId and flagged as inline or
 * forwarded.
 */
package com.selnera.studo.db

import com.selnera.studo.util.mb.MbRealm
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class MailDraftAttachment : RealmObject(), MbRealmObject {
    override val primaryKey: String
        get() = id

    @PrimaryKey
    var id: String = MbRealm.generateObjectId()
    var mailDraftId: String = ""
    var systemFileName: String = ""
    var mimeType: String = ""
    var contentLocation: String = ""
    var contentId: String = ""
    var charset: String = ""
    var isInlineAttachment: Boolean = false
    var isForwardAttachment: Boolean = false
}
