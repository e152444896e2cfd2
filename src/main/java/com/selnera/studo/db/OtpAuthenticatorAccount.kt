/*
 * A stored TOTP account that is also an item of the authenticator list, keyed by id both for Realm
 * and for list diffing.
 */
package com.selnera.studo.db

import com.selnera.studo.auth.otp.OneTimePasswordAuthenticatorAdapter
import com.selnera.studo.util.extensions.DiffableAdapterItem
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * A TOTP account; period in milliseconds, algorithm an Algorithm name.
 */
open class OtpAuthenticatorAccount : RealmObject(), MbRealmObject, OneTimePasswordAuthenticatorAdapter.OtpAuthItem {
    override val primaryKey: String
        get() = id

    @PrimaryKey
    var id: String = ""
    var accountName: String = ""
    var secret: String = ""
    var autoLoginEnabled: Boolean = false
    /**
     * A new account defaults to 30000 ms, a 30-second code, with 6 digits and SHA1.
     */
    var period: Long = 30000
    var digits: Int = 6
    /**
     * Stored as a name string, so renaming an Algorithm case would leave existing rows holding a
     * name that no case has.
     */
    var algorithm: String = Algorithm.SHA1.name

    override val diffIdentifier: String
        get() = id

    /**
     * Every stored field except id is compared, so any edit to the account counts as a content
     * change.
     */
    override fun areContentsTheSame(other: DiffableAdapterItem<OneTimePasswordAuthenticatorAdapter.OtpAuthItem>): Boolean {
        return other is OtpAuthenticatorAccount
                && other.accountName == accountName
                && other.secret == secret
                && other.autoLoginEnabled == autoLoginEnabled
                && other.period == period
                && other.digits == digits
                && other.algorithm == algorithm
    }

    enum class Algorithm {
        SHA1, SHA256, SHA512
    }
}
