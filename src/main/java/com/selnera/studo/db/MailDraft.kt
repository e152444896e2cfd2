/*
 * A draft kept on the device that is also an item of the mail overview list; id serves both as
 * Realm primary key and as diff identifier.
 */
package com.selnera.studo.db

import com.selnera.studo.home.mail.MailOverviewAdapter
import com.selnera.studo.util.extensions.DiffableAdapterItem
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * A mail being written, kept on the device until it is sent.
 */
open class MailDraft : RealmObject(), MbRealmObject, MailOverviewAdapter.MailDataAdapterItem {
    override val primaryKey: String
        get() = id

    @PrimaryKey
    override var id: String = ""
    var mailAccountId: String = ""
    var destinationAddress: String = ""
    var referredMailId: String = ""
    var subject: String = ""
    var body: String = ""
    var createdDate: Long = 0
    var writingMode: Int = 0

    override val diffIdentifier: String
        get() = id

    /**
     * Only account, address, subject and body are compared, so a change to referredMailId,
     * createdDate or writingMode alone does not count as a content change for the list.
     */
    override fun areContentsTheSame(other: DiffableAdapterItem<MailOverviewAdapter.MailDataAdapterItem>): Boolean {
        return other is MailDraft
                && other.mailAccountId == mailAccountId
                && other.destinationAddress == destinationAddress
                && other.subject == subject
                && other.body == body
    }
}
