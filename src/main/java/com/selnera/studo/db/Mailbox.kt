package com.selnera.studo.db

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * One IMAP folder of a mail account, with the sync state of its last download.
 */
open class Mailbox : RealmObject(), MbRealmObject {
    override val primaryKey: String
        get() = id

    @PrimaryKey
    var id: String = ""
    var mailAccountId: String = ""
    var path: String = ""
    var displayName: String = ""
    var flags: Int = 0
    var inbox: Boolean = false
    var outbox: Boolean = false
    var trashbox: Boolean = false
    var isSpam: Boolean = false
    var isDraft: Boolean = false
    var selectable: Boolean = true
    var uidValidity: Int = 0
    var uidNext: Long = 0
    var messageCount: Int = 0
    var modSequenceValue: Long = 0
}
