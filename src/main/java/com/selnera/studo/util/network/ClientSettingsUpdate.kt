/*
 * Models a server payload of optional client settings and applies it to the app. The
 * verifyAndPersist extension first checks a marker field. It then walks the non-null fields in a
 * fixed order, writing plain values to App.settings and storing records through Realm
 * transactions. It also fires analytics, session, chat and student card side effects. Demo
 * university changes are diffed against the stored descriptors and handed to updateDemoUnis, on a
 * background task when new descriptors must first be fetched.
 */
package com.selnera.studo.util.network

import com.selnera.studo.app.NavigationBarStyle
import com.selnera.studo.app.payloads.BlockingFullscreenDialog
import com.selnera.studo.app.payloads.ChatAdSize
import com.selnera.studo.app.payloads.CountryPrefix
import com.selnera.studo.db.AdPosition
import com.selnera.studo.db.BlockedWebsite
import com.selnera.studo.db.CalendarType
import com.selnera.studo.db.NavigationItem
import com.selnera.studo.db.StudentCard
import com.selnera.studo.db.WebViewTrackedHost
import com.selnera.studo.home.pro.ProScreen
import java.util.Date
import com.selnera.studo.app.App
import com.selnera.studo.chat.ChatManager
import com.selnera.studo.db.CalendarEvent
import com.selnera.studo.db.ClientWorkloadUserEntry
import com.selnera.studo.db.Mail
import com.selnera.studo.db.MailAccountCredential
import com.selnera.studo.db.Mailbox
import com.selnera.studo.home.studentCard.StudentCardImageCacheHelper
import com.selnera.studo.sync.ClientSyncManager
import com.selnera.studo.util.runAsync
import com.selnera.studo.util.mb.MbLog
import com.selnera.studo.util.mb.extensions.copyAndDelete
import com.selnera.studo.util.mb.extensions.runRealm
import com.selnera.studo.util.mb.extensions.runRealmTransaction
import io.realm.Sort

/**
 * Client setting values received from the server. Every value is optional; null means "no update".
 */
data class ClientSettingsUpdate(
    val adPositions: List<AdPosition>? = null,
    val analyticsEvents: List<String>? = null,
    val analyticsUserProperty: Map<String, String?>? = null,
    val blockedWebsites: List<BlockedWebsite>? = null,
    val blockingFullscreenDialog: BlockingFullscreenDialog? = null,
    val calendarColors: Map<String, String>? = null,
    val calendarEventUpdates: List<CalendarEventUpdate>? = null,
    val calendarFulldayDetection: Boolean? = null,
    val calendarGroups: Map<String, Boolean>? = null,
    val calendarHidden: List<String>? = null,
    val calendarHolidaysColor: String? = null,
    val calendarStripedEvents: Boolean? = null,
    val chatDbVersion: Int? = null,
    val clientSettingsUpdate: String? = null,
    val countryPrefixes: List<CountryPrefix>? = null,
    val courseSectionOrderAscending: Boolean? = null,
    val demoUniIds: List<String>? = null,
    val disabledOAuthUniIds: List<String>? = null,
    val isPro: Boolean? = null,
    val lastIntercomInteraction: Date? = null,
    val logMailboxes: Boolean? = null,
    val lunchFavourites: List<String>? = null,
    val mailNotificationsEnabledDefaultValue: Boolean? = null,
    val navigationItems: List<NavigationItem>? = null,
    val oauthUniIds: List<String>? = null,
    val sentryTracesSampleRate: Double? = null,
    val sentryErrorSampleRate: Double? = null,
    val phoneNumber: String? = null,
    val phoneNumberForceMigration: Boolean? = null,
    val phoneNumberForceMigrationOnAppStart: Boolean? = null,
    val phoneNumberSoftMigrationOnAppStart: Boolean? = null,
    val proScreen: ProScreen? = null,
    val showReferralRewardScreen: Boolean? = null,
    val studoSessionToken: String? = null,
    val userId: String? = null,
    val voucherProMonths: String? = null,
    val webViewCredentialAutoFilling: Boolean? = null,
    val workloadCourseIds: List<String>? = null,
    val workloadEntries: List<Map<String, Any?>>? = null,
    val navigationBarStyle: NavigationBarStyle? = null,
    val intercomUserHash: String? = null,
    val inviteFriendsUrl: String? = null,
    val supportUrl: String? = null,
    val faqUrl: String? = null,
    val otpAuthenticatorInfoItemText: String? = null,
    val chatAdSize: ChatAdSize? = null,
    val webViewTrackedHosts: List<WebViewTrackedHost>? = null,
    val fcmNotificationEncryptionKeyBase64: String? = null,
    val allowedToRecordStudentcardView: Boolean? = null,
    val studentCard: StudentCard? = null
) {
    // Partial patch for one existing calendar event, matched by id; each null property keeps the
    // event's current value.
    class CalendarEventUpdate(
        val id: String,
        val type: CalendarType? = null,
        val color: String? = null,
        val remote: Boolean? = null
    )
}

/**
 * Returns false without applying anything when the marker check fails; otherwise applies every
 * non-null field in the order below and returns true, with null fields leaving the stored value
 * untouched.
 */
fun ClientSettingsUpdate.verifyAndPersist(): Boolean {
    val serverResponse = clientSettingsUpdate
    // A missing marker (null) fails this comparison just like any other string, so the whole
    // payload is rejected.
    if (serverResponse != "clientSettingsUpdate")
        return false

    fcmNotificationEncryptionKeyBase64?.let {
        App.settings.fcmNotificationEncryptionKeyBase64 = it
    }

    blockedWebsites?.let { blockedTrackers ->
        runRealmTransaction {
            // insertOrUpdate upserts each record by primary key; stored records missing from the
            // list are not removed here.
            insertOrUpdate(blockedTrackers)
        }
    }

    isPro?.let {
        App.settings.isPro = it
    }
    mailNotificationsEnabledDefaultValue?.let {
        App.settings.mailNotificationsEnabledDefaultValue = it
    }

    lastIntercomInteraction?.let {
        App.settings.lastIntercomInteraction = it
    }

    lunchFavourites?.let {
        // Duplicates collapse in the set, so ["a", "a", "b"] is stored as two favourites.
        App.settings.lunchFavourites = it.toMutableSet()
    }

    calendarColors?.let {
        App.settings.calendarColors = it.toMutableMap()
    }

    calendarGroups?.let {
        App.settings.calendarGroups = it
    }

    // Example: stored unis [u1, u2] and demo list [u2, u3] give uniIdsToBeRemoved = [u1] and
    // uniIdsToBeAdded = [u3]. When both lists are empty, nothing is changed and
    // settings.demoUniIds is not rewritten.
    demoUniIds?.let { demoUniIds ->
        val currentUniIds = runRealm { App.syncManager.getUniDescriptors(this).map { it.uniId } }
        val uniIdsToBeRemoved = currentUniIds.filterNot { demoUniIds.contains(it) }
        val uniIdsToBeAdded = demoUniIds.filterNot { currentUniIds.contains(it) }
        MbLog.info("Updating unis: demoUniIds=[${demoUniIds.joinToString()}], currentUniIds=[${currentUniIds.joinToString()}], uniIdsToBeRemoved=[${uniIdsToBeRemoved.joinToString()}],uniIdsToBeAdded=[${uniIdsToBeAdded.joinToString()}]")
        // Additions need freshly fetched descriptors, so the fetch runs in runAsync, and the
        // removals wait with the additions until the fetch reports success. If the fetch returns
        // false, neither step happens.
        if (uniIdsToBeAdded.isNotEmpty()) {
            runAsync {
                if (ClientSyncManager.fetchUniDescriptors("add-new-demo-unis", true, false)) {
                    updateDemoUnis(uniIdsToBeRemoved, uniIdsToBeAdded, demoUniIds)
                }
            }
        } else if (uniIdsToBeRemoved.isNotEmpty()) {
            // Removal-only changes need no fetch and run synchronously on the caller's thread.
            updateDemoUnis(uniIdsToBeRemoved, uniIdsToBeAdded, demoUniIds)
        }
    }

    showReferralRewardScreen?.let { showReferralRewardScreen ->
        App.settings.shouldShowReferralReward = showReferralRewardScreen
    }

    workloadCourseIds?.let { workloadCourseIds ->
        App.settings.workloadCourseIds = workloadCourseIds
    }

    // Update workload entries
    workloadEntries?.let { workloadEntries ->
        val workloadUserEntries = workloadEntries.map { hashMapWorkloadEntry ->
            ClientWorkloadUserEntry().apply {  // copy & convert Dictionary to ClientWorkloadUserEntry
                // The casts throw if an entry lacks a key or holds another type, so one malformed
                // entry aborts this step and every step after it.
                id = hashMapWorkloadEntry["id"] as String
                courseId = hashMapWorkloadEntry["courseId"] as String
                @Suppress("UNCHECKED_CAST")
                workloadDuration = (hashMapWorkloadEntry["workloadDuration"] as Map<String, Double>).mapValuesTo(LinkedHashMap()) { it.value.toInt() } // ClientSettingsUpdates JSON serializer converts numbers to doubles
                // The date is truncated to an Int the same way as the durations above.
                date = (hashMapWorkloadEntry["date"] as Double).toInt() // ClientSettingsUpdates JSON serializer converts numbers to doubles
            }
        }
        // All converted entries are written in a single transaction.
        runRealmTransaction {
            insertOrUpdate(workloadUserEntries)
        }
    }

    phoneNumber?.let { phoneNumber ->
        App.settings.phoneNumber = phoneNumber
    }

    userId?.let { userId ->
        App.settings.studoUserId = userId
        // The id is stored first, even when empty. Only an empty id is then reported to the
        // session as an auth state change.
        if (userId.isEmpty())
            App.session.authStateHasChanged()
    }

    studoSessionToken?.let { sessionToken ->
        App.settings.studoSessionToken = sessionToken
        // Same rule as the user id: an empty token is saved and then triggers the auth state
        // change.
        if (sessionToken.isEmpty())
            App.session.authStateHasChanged()
    }

    phoneNumberForceMigration?.let { phoneNumberForceMigration ->
        App.settings.phoneNumberForceMigration = phoneNumberForceMigration
    }

    adPositions?.let { adPositions ->
        runRealmTransaction {
            copyAndDelete(adPositions, AdPosition::class.java, null)
        }
    }

    chatAdSize?.let {
        App.settings.chatAdSize = it
    }

    phoneNumberForceMigrationOnAppStart?.let {
        App.settings.phoneNumberForceMigrationOnAppStart = it
    }

    phoneNumberSoftMigrationOnAppStart?.let {
        App.settings.phoneNumberSoftMigrationOnAppStart = it
    }

    courseSectionOrderAscending?.let {
        App.settings.courseSectionOrderAscending = it
    }

    calendarFulldayDetection?.let {
        App.settings.calendarFulldayDetection = it
    }

    calendarHidden?.let {
        App.settings.hiddenCourseSummaries = it
    }

    webViewCredentialAutoFilling?.let {
        App.settings.webViewCredentialAutoFilling = it
    }

    proScreen?.let {
        App.settings.proScreen = it
    }

    voucherProMonths?.let {
        App.settings.voucherProMonths = it
    }

    blockingFullscreenDialog?.let {
        App.settings.blockingFullscreenDialog = it
    }

    calendarHolidaysColor?.let {
        App.settings.calendarHolidaysColor = it
    }

    oauthUniIds?.let {
        App.settings.oauthUniIds = it
    }

    sentryTracesSampleRate?.let {
        // The Double is narrowed to a Float, so a rate such as 0.1 is stored as the nearest float
        // value.
        App.settings.sentryTracesSampleRate = it.toFloat()
    }

    sentryErrorSampleRate?.let {
        App.settings.sentryErrorSampleRate = it.toFloat()
    }

    // Events are tracked one by one in list order, and a name that appears twice is tracked twice.
    analyticsEvents?.let {
        it.forEach { analyticsEvent ->
            App.analytics.trackEvent(analyticsEvent)
        }
    }

    analyticsUserProperty?.let {
        App.analytics.setUserProperties(it)
    }

    // Only an explicit true triggers the dump; false and null both skip it.
    if (logMailboxes == true) {
        runRealm {
            where(MailAccountCredential::class.java).findAll().forEach { mailAccountCredential ->
                MbLog.info("MailAccount ${mailAccountCredential.uniId}: valid=${mailAccountCredential.valid}, quota=${mailAccountCredential.usageQuota}%")
            }
            where(Mailbox::class.java).findAll().forEach { mailbox ->
                val max20MailUids = where(Mail::class.java).equalTo("mailboxId", mailbox.id).sort("uid", Sort.DESCENDING).findAll().take(20).map { it.uid } // newest mails
                // Sorting by uid descending before take(20) yields the up to 20 newest uids per
                // mailbox.
                MbLog.info("${mailbox.id} (${mailbox.mailAccountId}): \"${mailbox.displayName}\", messageCount=${mailbox.messageCount}, uidNext=${mailbox.uidNext}, inbox=${mailbox.inbox}, outbox=${mailbox.outbox}, trashbox=${mailbox.trashbox}, flags=${mailbox.flags}, modSequenceValue=${mailbox.modSequenceValue}, uidValidity=${mailbox.uidValidity}, selectable=${mailbox.selectable}; max20Uids=${max20MailUids.joinToString()}")
            }
        }
        // The warning is written after all the info lines from the read above.
        MbLog.warning("Mailboxes")
    }

    navigationItems?.let {
        runRealmTransaction {
            // Reads the property navigationItems rather than the let argument; both refer to the
            // same non-null list.
            copyAndDelete(navigationItems, NavigationItem::class.java, "")
        }
    }

    countryPrefixes?.let {
        App.settings.countryPrefixes = it
    }

    chatDbVersion?.let {
        ChatManager.updateChatDbVersionIfNeeded(it)
    }

    calendarStripedEvents?.let {
        App.settings.calendarStripedEvents = it
    }

    calendarEventUpdates?.let { calendarEventUpdates ->
        runRealmTransaction {
            // All patches share one transaction. An id with no matching event is skipped without
            // notice, and each non-null property is written onto the stored event.
            calendarEventUpdates.forEach { calendarEventUpdate ->
                where(CalendarEvent::class.java).equalTo("id", calendarEventUpdate.id).findFirst()?.let { calendarEvent ->
                    calendarEventUpdate.type?.let { calendarEvent.type = it }
                    calendarEventUpdate.color?.let { calendarEvent.color = it }
                    calendarEventUpdate.remote?.let { calendarEvent.remote = it }
                }
            }
        }
    }

    navigationBarStyle?.let {
        App.settings.navigationBarStyle = it
    }

    intercomUserHash?.let {
        App.settings.intercomUserHash = it
    }

    inviteFriendsUrl?.let {
        App.settings.inviteFriendsUrl = it
    }

    faqUrl?.let {
        App.settings.faqUrl = it
    }

    supportUrl?.let {
        App.settings.supportUrl = it
    }

    otpAuthenticatorInfoItemText?.let {
        App.settings.otpAuthenticatorInfoItemText = it
    }

    webViewTrackedHosts?.let { trackedHosts ->
        runRealmTransaction {
            insertOrUpdate(trackedHosts)
        }
    }

    allowedToRecordStudentcardView?.let {
        App.settings.isAllowedToRecordStudentcardView = it
    }

    studentCard?.let { studentCard ->
        runRealmTransaction {
            insertOrUpdate(studentCard)
        }
        // Image caching runs only after the transaction call that stores the card has returned.
        StudentCardImageCacheHelper.cacheStudentCardImages(studentCard)
    }

    return true
}

/**
 * Removes the stale unis first, then adds each new one with fixed demo credentials. It stores the
 * demo id list, re-reads the descriptors to confirm the result, and logs the user out if the list
 * is empty.
 */
private fun updateDemoUnis(uniIdsToBeRemoved: List<String>, uniIdsToBeAdded: List<String>, demoUniIds: List<String>) {
    uniIdsToBeRemoved.forEach {
        App.syncManager.removeUni(it)
    }
    uniIdsToBeAdded.forEach {
        App.syncManager.addUni(
            uniId = it,
            username = "demoUsername",
            password = "demoPassword",
            temporary = false,
        )
    }
    App.settings.demoUniIds = demoUniIds
    val newUniIds = runRealm { App.syncManager.getUniDescriptors(this).map { it.uniId } }
    // Sorting makes the check ignore order but not duplicates: a demo list [a, a] against stored
    // [a] counts as a mismatch. A mismatch is only logged.
    if (newUniIds.sorted() != demoUniIds.sorted()) {
        MbLog.info("Error updating unis: newUniIds=[${newUniIds.joinToString()}]")
        MbLog.error("Error updating unis")
    }
    // An empty demo list always leaves nothing to add, so this branch is reached only through the
    // synchronous removal path, after the last demo uni has been removed.
    if (demoUniIds.isEmpty()) { // Log out after deleting demo-uni
        MbLog.warning("Logging out because no demoUnis set")
        App.session.logout()
    }
}
