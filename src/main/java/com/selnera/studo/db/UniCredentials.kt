package com.selnera.studo.db

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * The user's login at one uni and the state of its syncs (times in epoch milliseconds).
 */
open class UniCredentials : RealmObject(), MbRealmObject {
    companion object {
        /**
         * Stand for the user's username and password in parsed web form data until they are put in.
         */
        const val usernamePlaceholder = "{{USERNAME}}"
        const val passwordPlaceholder = "{{PASSWORD}}"
    }

    override val primaryKey: String
        get() = uniId

    @PrimaryKey
    var uniId: String = ""
    var username: String = ""
    var password: String = ""
    var temporary: Boolean = false

    var firstName: String = ""
    var lastName: String = ""
    var profileUrl: String = ""

    var valid: Boolean = true
    var forcePasswordChange: Boolean = false
    var enforceAppLock: Boolean = false
    var parserErrorMessage: String = ""
    var parserErrorResolveShortText: String = ""
    var parserErrorResolveLongText: String = ""
    var parserErrorResolveUrl: String = ""

    var syncCount: Int = 0
    var lastParserConnection: Long = 0
    var lastSuccessfulFullSync: Long = 0
    var lastSuccessfulCalendarFullSync: Long = 0
    var lastSuccessfulCoursesFullSync: Long = 0
    var lastSuccessfulExamResultsFullSync: Long = 0
    var showLastCalendarFullSyncDate: Boolean = false
    var showLastCoursesFullSyncDate: Boolean = false
    var showLastExamResultsFullSyncDate: Boolean = false

    var mailAccountCredentials: RealmList<MailAccountCredential> = RealmList()
}
