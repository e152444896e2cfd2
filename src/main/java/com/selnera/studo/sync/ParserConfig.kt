package com.selnera.studo.sync

import com.selnera.studo.db.UniCredentials
import com.selnera.studo.db.UniDescriptor

/**
 * What a parser run needs: the uni, the user's login, the task ("all" or "onlyLogin") and the
 * notification settings the parser service uses for its own pushes. Descriptor and credential are
 * copies detached from Realm.
 */
class ParserConfig(
    val uniDescriptor: UniDescriptor,
    val uniCredential: UniCredentials,
    val studoSessionToken: String,
    val studyStates: List<String>,
    val task: String,
    val appIsInForeground: Boolean,
    val forceFullSync: Boolean,
    val uniId: String,
    val pushNotificationsStates: PushNotificationsStates,
    val onlySpecificUnis: Boolean?,
    val containsUmlautsOrSymbolsNotAllowedInEmails: Boolean,
) {

    class PushNotificationsStates(
        val mailNotificationsEnabled: Boolean,
        val gradeNotificationsEnabled: Boolean,
        val examRegistrationNotificationsEnabled: Boolean,
        val calendarEventChangeNotifications: Boolean,
    )
}
