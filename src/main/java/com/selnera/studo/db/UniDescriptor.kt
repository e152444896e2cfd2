/*
 * Holds one uni's settings, keyed by uniId, and serves as an item of the uni selection list. Its
 * mail accounts are a RealmList of MailAccountDescriptor, the rows MailAccountCredential finds
 * again by mailAccountId. Lists such as federalStateList and searchKeywords are kept as single
 * strings.
 */
package com.selnera.studo.db

import io.realm.RealmList
import com.selnera.studo.uni_selection.SelectUniAdapter
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * A uni the app supports: how to log in, where its systems are and which mail accounts it has.
 */
open class UniDescriptor : RealmObject(), MbRealmObject, SelectUniAdapter.SelectUniItem {
    override val primaryKey: String
        get() = uniId

    @PrimaryKey
    var uniId: String = ""
    var source: String = ""
    var hidden: Boolean = false
    var name: String = ""
    var shortName: String = ""
    var beta: Boolean = false
    var uniSystemName: String = ""
    var uniSystemLoginHint: String = ""
    var uniSystemUsernameHint: String = ""
    var parserName: String = ""
    var country: String = ""
    var city: String = ""
    /**
     * Float here, while Room keeps its coordinates as Double.
     */
    var longitude: Float = 0f
    var latitude: Float = 0f
    var backgroundSyncHours: Int = 0
    var federalState: String = ""
    var federalStateList: String = ""
    var whiteLabelToolbarImageUrl: String = ""
    var whiteLabelToolbarImageDarkModeUrl: String = ""
    var uniSystemAllowEmailAsUsername: Boolean = false
    var uniSystemAllowUsernameWithUppercaseCharacters: Boolean = false
    var examRegistrationAvailable: Boolean = false
    var uniSystemLoginFormImageUrl: String = ""
    var uniSystemLoginFormHint: String = ""
    var uniSystemLoginLoadingHint: String = ""
    var emailServerCredentialUpdateTakesSomeDays: Boolean = false
    /**
     * The only Boolean of this class that defaults to true, so a row built without it shows both
     * fields.
     */
    var uniSystemLoginShowUsernameAndPasswordFields: Boolean = true
    var selectUniImageUrl: String = ""
    var selectUniImageDarkModeUrl: String = ""
    var baseUrl: String = ""
    var webmailUrl: String = ""
    var newsTabName: String = ""
    var searchKeywords: String = ""
    var mailAccountDescriptors: RealmList<MailAccountDescriptor> = RealmList()
    var authViaMail: Boolean = false
    var authViaMailAlwaysReturnLoginSuccess: Boolean = false
    var calendarEventChangeNotifications: Boolean = false
    var oauth: Boolean = false
}
