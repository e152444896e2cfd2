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
    // One change for the calendar entry named by id, the only required field; type, color and
    // remote default to null, so an entry may carry any subset. This is a plain class, not a data
    // class, so equals is by identity: two ClientSettingsUpdate values whose calendarEventUpdates
    // hold matching but separate entries never compare equal.
    class CalendarEventUpdate(
        val id: String,
        val type: CalendarType? = null,
        val color: String? = null,
        val remote: Boolean? = null
    )
}
