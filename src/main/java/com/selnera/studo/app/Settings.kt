/*
 * Stores the app's preferences, tokens and UI state in the SharedPreferences inherited from
 * MbSettings and exposes each entry as a typed property. Each property reads a numeric-string key
 * with a default and writes through the editor block. Lists, sets and maps are flattened into
 * delimited strings or JSON and parsed again on every read, through splitFromSharedPreferences,
 * gson or JsonHandler. Some setters do more than store: selectedCalendarMode and fcmToken enqueue
 * backend requests, and fcmToken also updates the intercom manager. installationIdLock keeps
 * clearSettings and installationId generation from interleaving. Realm's UniCredentials records
 * supply both the university list and the username behind the pro-status check value.
 */
package com.selnera.studo.app

import android.content.SharedPreferences
import android.os.Build
import android.util.Base64
import android.webkit.CookieManager
import android.webkit.WebStorage
import android.webkit.WebView
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor
import com.google.android.gms.ads.AdSize
import com.selnera.backend.core.utils.JsonHandler
import com.selnera.studo.R
import com.selnera.studo.app.payloads.BlockingFullscreenDialog
import com.selnera.studo.app.payloads.ChatAdSize
import com.selnera.studo.app.payloads.CountryPrefix
import com.selnera.studo.db.UniCredentials
import com.selnera.studo.home.pro.ProScreen
import com.selnera.studo.util.Hashing
import com.selnera.studo.util.LegacyJsonHandler
import com.selnera.studo.util.MbPersistentCookieJar
import com.selnera.studo.util.runOnUiThread
import com.selnera.studo.util.mb.MbLog
import com.selnera.studo.util.mb.MbSettings
import com.selnera.studo.util.mb.MbSysinfo
import com.selnera.studo.util.mb.extensions.getColor
import com.selnera.studo.util.mb.extensions.emptyToNull
import com.selnera.studo.util.mb.extensions.runRealm
import io.ktor.util.reflect.typeInfo
import kotlinx.serialization.SerializationException
import org.json.JSONObject
import java.io.File
import java.util.Date
import java.util.Random
import kotlin.reflect.typeOf

class Settings(val app: App) : MbSettings(app) {
    companion object {
        const val DEFAULT_CALENDAR_HOLIDAYS_COLOR = "ff7cb342"
        /**
         * Sentinel colour meaning "holidays off"; calendarHolidaysEnabled compares
         * calendarHolidaysColor against this empty string.
         */
        const val CALENDAR_HOLIDAYS_DISABLED = ""
        const val HOME_TIMEZONE = "Europe/Vienna"

        /**
         * These constants hold the same keys that isPro, calendarGroups, calendarFulldayDetection,
         * calendarStripedEvents and navigationBarStyle use, so other code can match them, for
         * example in a change listener. Most of those properties repeat the literal, so a key
         * change has to be made in both places.
         */
        const val IS_PRO = "26"
        const val CALENDAR_GROUPS = "93"
        const val CALENDAR_FULLDAY_DETECTION = "118"
        const val CALENDAR_STRIPED_EVENTS = "131"
        const val NAVIGATION_BAR_STYLE = "141"

        /**
         * Upper bound for pinTries; nothing in this class enforces it.
         */
        const val MAX_PIN_TRIES = 8
    }

    /**
     * Cookies live in an in-memory SetCookieCache and are persisted through
     * SharedPrefsCookiePersistor, so they survive process restarts until clearAllCookies runs.
     */
    val cookieJar = MbPersistentCookieJar(SetCookieCache(), SharedPrefsCookiePersistor(app))

    /**
     * Clears cookies in three independent stores: the HTTP cookie jar, the WebView CookieManager,
     * and the WebView cache and web storage.
     */
    fun clearAllCookies() {
        App.settings.cookieJar.clear()
        CookieManager.getInstance().removeAllCookies(null)
        // A WebView can only be created on the UI thread, so the cache and storage wipe is posted
        // there. It may finish after this method returns.
        runOnUiThread {
            // A throwaway WebView is created only to call clearCache(true); the true argument also
            // removes the on-disk cache files.
            WebView(App.instance).clearCache(true)
            WebStorage.getInstance().deleteAllData()
        }
    }

    private val installationIdLock = Object()

    fun clearSettings(preserveInstallationId: Boolean) {
        // Takes the same lock as the installationId getter, so no other thread can generate and
        // store a new id between the clear and the restore.
        synchronized(installationIdLock) {
            // Read before clearing. If no id exists yet, this read generates and stores one; the
            // lock is reentrant, so the nested synchronized is allowed.
            val installationId = installationId
            val sharedPreferences = sharedPreferences
            sharedPreferences.edit().clear().apply()

            if (preserveInstallationId) {
                // Writes the id back under "110", the key the installationId getter reads, so the
                // device keeps its id after a reset.
                editor { putString("110", installationId) }
            }
        }
    }

    /**
     * Deletes depth-first: children go before their parent because File.delete fails on a
     * non-empty directory. Null input does nothing. A null list() result is treated as no
     * children. Failed deletions are ignored.
     */
    fun deleteFile(fileOrDirectory: File?) {
        if (fileOrDirectory != null && fileOrDirectory.isDirectory)
            for (child: String in fileOrDirectory.list() ?: emptyArray())
                deleteFile(File(fileOrDirectory, child))

        fileOrDirectory?.delete()
    }

    /**
     * The default is another stored flag ("153") rather than a constant, so the default can change
     * while an explicit user choice under "79" still wins.
     */
    var mailNotificationsEnabled: Boolean
        get() = sharedPreferences.getBoolean("79", App.settings.mailNotificationsEnabledDefaultValue)
        set(value) = editor { putBoolean("79", value) }
    var mailNotificationsEnabledDefaultValue: Boolean
        get() = sharedPreferences.getBoolean("153", true)
        set(value) = editor { putBoolean("153", value) }

    var showNativeMailInvalidCredentialsSnackbarOnHomeScreen: Boolean
        get() = sharedPreferences.getBoolean("124", true)
        set(value) = editor { putBoolean("124", value) }

    /**
     * Until the user sets it, this follows isPro, so pro users get the notification on by default.
     * The same applies to gradeNotificationsEnabled.
     */
    var examRegistrationNotificationsEnabled: Boolean
        get() = sharedPreferences.getBoolean("83", isPro)
        set(value) = editor { putBoolean("83", value) }

    var gradeNotificationsEnabled: Boolean
        get() = sharedPreferences.getBoolean("82", isPro)
        set(value) = editor { putBoolean("82", value) }

    var backgroundSyncEnabled: Boolean
        get() = sharedPreferences.getBoolean("80", true)
        set(value) = editor { putBoolean("80", value) }

    var backgroundSyncPromptShown: Boolean
        get() = sharedPreferences.getBoolean("112", false)
        set(value) = editor { putBoolean("112", value) }

    /**
     * The getter returns any stored int without checking it. Only the setter limits values to 6,
     * 12, 24 or 48 and throws IllegalArgumentException for anything else.
     */
    var fakeSyncInterval: Int
        get() = sharedPreferences.getInt("73", 24)
        set(value) {
            if (!listOf(6, 12, 24, 48).contains(value)) {
                throw IllegalArgumentException("Fake sync interval is incorrect: $value")
            }
            editor { putInt("73", value) }
        }

    var referrer: String?
        get() = sharedPreferences.getString("92", null)
        set(value) = editor { putString("92", value) }

    /**
     * A missing value reads as an empty string, never null.
     */
    var lastUsedEmailAccountId: String
        get() = sharedPreferences.getString("127", null) ?: ""
        set(value) = editor { putString("127", value) }

    /**
     * Elements are joined with ";;;", so an element must not contain that separator or it splits
     * into several on read. An empty list is stored as "" and reads back as an empty list.
     */
    var hiddenCourseSummaries: List<String>
        get() = splitFromSharedPreferences("109", ";;;")
        set(value) = editor { putString("109", value.joinToString(";;;")) }

    var courseSectionOrderAscending: Boolean
        get() = sharedPreferences.getBoolean("108", false)
        set(value) = editor { putBoolean("108", value) }

    // Stored as a value derived from the stored username instead of a plain flag
    var isPro: Boolean
        get() = sharedPreferences.getInt("26", 0) == proValue
        set(value) {
            // True stores the current proValue and false stores 0. The getter recomputes proValue
            // on every read, so a stored flag reads as false once the first stored username
            // changes.
            editor { putInt("26", if (value) proValue else 0) }
        }
    /**
     * Computed on every access by a Realm query. The first UniCredentials username, or "" if there
     * is none, is wrapped in fixed prefix and suffix text, Base64-encoded without padding, and
     * reduced to its String.hashCode.
     */
    private val proValue: Int
        get() = Base64.encodeToString(
            ("abc" + runRealm { this.where(UniCredentials::class.java).findFirst()?.username ?: "" } + "xyz").toByteArray(),
            Base64.NO_PADDING
        ).hashCode()

    var voucherProMonths: String
        get() = sharedPreferences.getString("116", "3")!!
        set(value) = editor { putString("116", value) }
    /**
     * Gson returns null for a null string, so an absent key yields a null ProScreen.
     */
    var proScreen: ProScreen?
        get() {
            val json = sharedPreferences.getString("115", null)
            return LegacyJsonHandler.gson.fromJson(json, ProScreen::class.java)
        }
        set(value) = editor { putString("115", LegacyJsonHandler.gson.toJson(value)) }

    /**
     * The effective value also needs remote config not to disable auto-filling and a non-null
     * studoUserId. The setter writes only the stored flag, so reading right after setting true can
     * still give false.
     */
    var webViewCredentialAutoFilling: Boolean
        get() = sharedPreferences.getBoolean("114", true) && !App.isRemoteConfigEnabled("disableWebViewAutoFilling") && studoUserId != null
        set(value) = editor { putBoolean("114", value) }

    var lastBackroundSyncPromptCheck: Date?
        get() {
            val time = sharedPreferences.getLong("113", 0)
            // 0 is the "never" marker: the getter maps it to null, and the setter stores 0 when
            // given null.
            if (time == 0L) {
                return null
            }
            return Date(time)
        }
        set(value) = editor { putLong("113", value?.time ?: 0L) }

    /**
     * String.split on "" would return [""], so null or empty input is turned into an empty list
     * here.
     */
    private fun splitFromSharedPreferences(key: String, separator: String): List<String> {
        val string = sharedPreferences.getString(key, "")
        return if (string.isNullOrEmpty())
            emptyList()
        else string.split(separator)
    }

    /**
     * Format is entries "uniName#:#color" joined by "#;#"; for example {a→ff0000, b→00ff00}
     * becomes "a#:#ff0000#;#b#:#00ff00". A duplicate name keeps the later colour.
     */
    var calendarColors: MutableMap<String, String>
        get() {
            val colors = splitFromSharedPreferences("87", "#;#")
            val map = mutableMapOf<String, String>()
            colors.forEach {
                // An entry without "#:#" makes index [1] throw IndexOutOfBoundsException.
                map.put(it.split("#:#")[0], it.split("#:#")[1])
            }
            return map
        }
        set(value) {
            editor { putString("87", value.map { (uniName, color) -> "$uniName#:#$color" }.joinToString("#;#")) }
        }

    var calendarGroups: Map<String, Boolean>
        get() {
            // Same "#:#" and "#;#" format as calendarColors. Values go through toBoolean, so only
            // "true" (any case) is true and any other text is false.
            val colors = splitFromSharedPreferences("93", "#;#")
            val map = mutableMapOf<String, Boolean>()
            colors.forEach {
                map.put(it.split("#:#")[0], it.split("#:#")[1].toBoolean())
            }
            return map
        }
        set(value) {
            editor { putString("93", value.map { (groupId, active) -> "$groupId#:#$active" }.joinToString("#;#")) }
        }

    var colorCalendarHeaderText: Int
        get() = sharedPreferences.getInt("34", 2131099776.getColor())
        set(value) = editor { putInt("34", value) }

    var calendarFulldayDetection: Boolean
        get() = sharedPreferences.getBoolean("118", false)
        set(value) = editor { putBoolean("118", value) }

    var calendarStripedEvents: Boolean
        get() = sharedPreferences.getBoolean("131", true)
        set(value) = editor { putBoolean("131", value) }

    var calendarHolidaysColor: String
        get() = sharedPreferences.getString("119", DEFAULT_CALENDAR_HOLIDAYS_COLOR)!!
        set(value) = editor { putString("119", value) }
    /**
     * Holidays count as enabled for any stored colour except the empty sentinel.
     */
    val calendarHolidaysEnabled: Boolean
        get() = calendarHolidaysColor != CALENDAR_HOLIDAYS_DISABLED

    var oauthUniIds: List<String>
        get() = splitFromSharedPreferences("120", ";;;")
        set(value) = editor { putString("120", value.joinToString(";;;")) }

    var showSentMail: Boolean
        get() = sharedPreferences.getBoolean("121", true)
        set(value) = editor { putBoolean("121", value) }

    var showSpamMail: Boolean
        get() = sharedPreferences.getBoolean("122", false)
        set(value) = editor { putBoolean("122", value) }

    /**
     * valueOf throws IllegalArgumentException if the stored name no longer matches a CalendarMode
     * constant.
     */
    var selectedCalendarMode: CalendarMode
        get() = CalendarMode.valueOf(sharedPreferences.getString("123", CalendarMode.defaultCalendarMode.name)!!)
        set(value) {
            editor { putString("123", value.name) }

            // Every set is also sent to the backend with scheduleView true only for Schedule, even
            // when the mode has not changed.
            App.networkDispatcher.enqueueRaw("${App.STUDO_BACKEND}/api/v1/settings/calendarMode",
                JSONObject().put("scheduleView", value == CalendarMode.Schedule))
        }

    /**
     * Debug builds always allow it, whatever is stored.
     */
    var isAllowedToRecordStudentcardView: Boolean
        get() = sharedPreferences.getBoolean("154", false) || MbSysinfo.isDebug
        set(value) = editor { putBoolean("154", value) }

    /**
     * Converting to a Set removes duplicate mailbox ids on read.
     */
    var uidValidityChangedMailboxIds: Set<String>
        get() = splitFromSharedPreferences("129", ";;;").toSet()
        set(value) = editor { putString("129", value.joinToString(";;;")) }

    var simOperatorConfigurationToKeepTimestamps: MutableMap<String, MutableList<Long>>
        get() {
            val json = sharedPreferences.getString("138", null)
            if (json != null) {
                var result: MutableMap<String, MutableList<Long>>? = null
                try {
                    // The literal "null" and blank text count as absent.
                    if (json != "null" && json.isNotBlank()) {
                        result = JsonHandler.fromJson(json, typeOf<MutableMap<String, MutableList<Long>>>())
                    }
                } catch (e: SerializationException) {
                    MbLog.info("Serialization for ${Map::class.simpleName} failed. Json:\n$json")
                    MbLog.error(e)
                }
                if (result != null) return result
            }
            return mutableMapOf()
        }
        set(value) = editor {
            putString("138", JsonHandler.toJsonString(value, typeInfo<MutableMap<String, MutableList<Long>>>()))
        }

    /**
     * Sorting makes the id order, and so getUnisString's output, independent of Realm's storage
     * order.
     */
    val unis: List<String>
        get() = runRealm {
            this.where(UniCredentials::class.java).findAll().map { it.uniId }.sorted()
        }

    fun getUnisString(separator: String = " "): String {
        return unis.joinToString(separator)
    }

    var blockingFullscreenDialog: BlockingFullscreenDialog?
        get() {
            val json = sharedPreferences.getString("117", null) ?: return null
            // Unlike chatAdSize, this getter has no catch, so a SerializationException from stored
            // JSON reaches the caller.
            return JsonHandler.fromJson(json, typeOf<BlockingFullscreenDialog>())
        }
        set(value) = editor {
            // Null removes the key instead of storing JSON "null", so the getter's early return
            // gives null.
            if (value == null) remove("117")
            else putString("117", JsonHandler.toJsonString(value, typeInfo<BlockingFullscreenDialog>()))
        }

    /**
     * Read from the session, not from these preferences.
     */
    @Deprecated("Replace by studoUserId", ReplaceWith("studoUserId"))
    override val userId: String
        get() = App.session.userId

    var demoCode: String?
        get() = sharedPreferences.getString("88", null)
        set(value) = editor { putString("88", value) }
    var demoUniIds: List<String>
        get() = splitFromSharedPreferences("91", ";;;")
        set(value) = editor { putString("91", value.joinToString(";;;")) }

    var shouldShowReferralReward: Boolean
        get() = sharedPreferences.getBoolean("96", false)
        set(value) = editor { putBoolean("96", value) }

    /**
     * Reading this has a side effect: each read returns the stored id and stores the next one. For
     * example, stored 5 returns 5 and leaves 6. After Int.MAX_VALUE the counter wraps to 1 instead
     * of overflowing.
     */
    val nextNotificationId: Int
        get() {
            val notificationId = sharedPreferences.getInt("77", 1)
            editor { putInt("77", if (notificationId != Int.MAX_VALUE) notificationId + 1 else 1) }
            return notificationId
        }

    var isShowCalendarSwipeHint: Boolean
        get() = sharedPreferences.getBoolean("21", true)
        set(value) = editor { putBoolean("21", value) }

    /**
     * valueOf throws if the stored name is not a NavigationBarStyle constant. The default is
     * BOTTOM.
     */
    var navigationBarStyle: NavigationBarStyle
        get() = NavigationBarStyle.valueOf(sharedPreferences.getString(NAVIGATION_BAR_STYLE, NavigationBarStyle.BOTTOM.name)!!)
        set(value) = editor { putString(NAVIGATION_BAR_STYLE, value.name) }

    var biometricAuthenticationEnabled: Boolean
        get() = sharedPreferences.getBoolean("140", false)
        set(value) = editor { putBoolean("140", value) }
    var pin: String?
        get() = sharedPreferences.getString("81", null)
        set(value) {
            // Null clears the pin. A non-null pin must be exactly 6 characters; only the length is
            // checked.
            if (value != null && value.length != 6) {
                throw IllegalArgumentException("Pin must be 6 chars long")
            }
            editor { putString("81", value) }
        }
    var pinTries: Int
        get() = sharedPreferences.getInt("135", 0)
        set(value) = editor { putInt("135", value) }
    /**
     * The lock is on if either biometrics or a pin is configured.
     */
    val isAppLockEnabled: Boolean
        get() = biometricAuthenticationEnabled || pin != null

    var unfinishedAppMigration: Boolean
        get() = sharedPreferences.getBoolean("142", false)
        set(value) = editor { putBoolean("142", value) }

    var hiddenGradeIds: List<String>
        get() = splitFromSharedPreferences("143", ";;;")
        set(value) = editor { putString("143", value.joinToString(";;;")) }

    var intercomUserHash: String
        get() = sharedPreferences.getString("144", null) ?: ""
        set(value) = editor { putString("144", value) }

    var inviteFriendsUrl: String
        get() = sharedPreferences.getString("145", null) ?: ""
        set(value) = editor { putString("145", value) }

    var supportUrl: String
        get() = sharedPreferences.getString("146", null) ?: ""
        set(value) = editor { putString("146", value) }

    var faqUrl: String
        get() = sharedPreferences.getString("147", null) ?: ""
        set(value) = editor { putString("147", value) }

    var otpAuthenticatorInfoItemText: String
        get() = sharedPreferences.getString("148", null) ?: ""
        set(value) = editor { putString("148", value) }

    var chatAdSize: ChatAdSize
        get() {
            val json = sharedPreferences.getString("149", null)
            if (json != null) {
                var result: ChatAdSize? = null
                try {
                    if (json != "null" && json.isNotBlank()) {
                        result = JsonHandler.fromJson(json, typeOf<ChatAdSize>())
                    }
                } catch (e: SerializationException) {
                    MbLog.info("Serialization for ${ChatAdSize::class.simpleName} failed. Json:\n$json")
                    MbLog.error(e)
                }
                if (result != null) return result
            }
            return AdSize.MEDIUM_RECTANGLE.let { ChatAdSize(width = it.width, height = it.height) }
        }
        set(value) = editor { putString("149", JsonHandler.toJsonString(value, typeInfo<ChatAdSize>())) }

    val installationId: String
        get() {
            // Shares its lock with clearSettings so generation and the reset-and-restore sequence
            // cannot interleave.
            synchronized(installationIdLock) {
                (sharedPreferences.getString("110", "")).emptyToNull()?.let { return it }

                // A new id is made by hashing a random long concatenated with the current millis,
                // keeping the first 20 characters and lowercasing them. It is stored immediately
                // so later reads return the same value.
                val installationId = Hashing.sha256((Random().nextLong().toString() + System.currentTimeMillis()))
                    .take(20)
                    .lowercase()
                editor { putString("110", installationId) }

                return installationId
            }
        }

    /**
     * Format is one ";;;"-separated entry per resource, each made of "resource=section" parts
     * joined by "#;#"; for example {r→{a,b}} becomes "r=a#;#r=b". Resources and sections must not
     * contain "=", "#;#" or ";;;".
     */
    var selectedSectionNamesToSectionValues: Map<String, Set<String>>
        get() = LinkedHashMap<String, MutableSet<String>>().apply {
            val string = sharedPreferences.getString("150", "")!!
            if (string.isEmpty())
                // This return leaves the whole getter, not just apply, and yields an immutable
                // empty map.
                return emptyMap()
            string.split(";;;").forEach {
                // Empty segments are skipped; the setter produces them for resources whose section
                // set is empty.
                if (it.isEmpty()) return@forEach
                // The key comes from the text before the first "=" in the entry, and each "#;#"
                // part adds the text after its first "=".
                val key = it.split("=")[0]
                put(key, mutableSetOf())
                it.split("#;#").forEach { value ->
                    this[key] = this[key]!!.apply { add(value.split("=")[1]) }
                }
            }
        }
        set(value) = editor {
            var string = ""
            value.forEach { (resource, sections) ->
                sections.forEach { section ->
                    string += resource + "=" + section
                    // Separators are placed by comparing with the last element. Set elements and
                    // map keys are distinct, so each separator goes between items only.
                    if (sections.last() != section)
                        string += "#;#"
                }
                if (value.keys.last() != resource)
                    string += ";;;"
            }
            putString("150", string)
        }

    /**
     * The stored literal "NO_FCM_TOKEN" reads back as null.
     */
    var fcmToken: String?
        get() = sharedPreferences.getString("74", null)
            .takeIf { token -> token != "NO_FCM_TOKEN" }
        set(fcmToken) {
            // The token is stored before any network call, so it is persisted even when
            // registration is skipped.
            editor { putString("74", fcmToken) }

            if (fcmToken != null) {
                with(App) {
                    // The backend registration only happens while logged in. It also sends the
                    // device name, the OneSignal token under key "97" (or "" if absent) and the
                    // OneSignal app id.
                    if (session.isLoggedIn) {
                        networkDispatcher.enqueueRaw("$STUDO_BACKEND/api/v1/user/registerFcmToken", mapOf(
                            "fcmToken" to fcmToken,
                            "deviceName" to MbSysinfo.deviceName,
                            "oneSignalToken" to (sharedPreferences.getString("97", null) ?: ""),
                            "oneSignalAppId" to instance.getString(R.string.onesignal_app_id)
                        ))
                    }
                    // Intercom receives the token whether or not the user is logged in.
                    intercomManager.updateFcmToken(fcmToken)
                }
            }
        }

    /**
     * Unlike lastBackroundSyncPromptCheck, a missing value reads as a Date at epoch 0, not null.
     * The same holds for the next two dates.
     */
    var lastAppStart: Date
        get() = Date(sharedPreferences.getLong("47", 0))
        set(value) = editor { putLong("47", value.time) }
    var lastDidEnterBackground: Date
        get() = Date(sharedPreferences.getLong("84", 0))
        set(value) = editor { putLong("84", value.time) }
    var lastIntercomInteraction: Date
        get() = Date(sharedPreferences.getLong("86", 0))
        set(value) = editor { putLong("86", value.time) }
    var lastRealmOpenCrash: Long
        get() = sharedPreferences.getLong("125", 0)
        set(value) = editor { putLong("125", value) }

    var studoSessionToken: String?
        get() = sharedPreferences.getString("102", null).emptyToNull()
        set(value) = editor { putString("102", value) }
    var studoUserId: String?
        get() = sharedPreferences.getString("101", null).emptyToNull()
        set(value) = editor { putString("101", value) }
    var phoneNumber: String?
        get() = sharedPreferences.getString("100", null).emptyToNull()
        set(value) = editor { putString("100", value) }
    var phoneNumberForceMigration: Boolean
        get() = sharedPreferences.getBoolean("103", true)
        set(value) = editor { putBoolean("103", value) }
    var phoneNumberForceMigrationOnAppStart: Boolean
        get() = sharedPreferences.getBoolean("106", false)
        set(value) = editor { putBoolean("106", value) }
    var phoneNumberSoftMigrationOnAppStart: Boolean
        get() = sharedPreferences.getBoolean("107", false)
        set(value) = editor { putBoolean("107", value) }
    var registeredNetworkOperatorCodeAndName: String?
        get() = sharedPreferences.getString("111", null).emptyToNull()
        set(value) = editor { putString("111", value) }

    /**
     * Index 0 and 1 map to fixed values and any other index to 496. realmKey below is the only
     * caller.
     */
    private fun getRealmKeyNumber(index: Int): Int {
        return when (index) {
            0 -> 24389
            1 -> 45
            else -> 496
        }
    }

    /**
     * The input string is fixed, so every call on every install yields the same key. SHA-512 gives
     * 64 bytes.
     */
    override val realmKey: ByteArray
        get() = Hashing.sha512Bytes(
            "__funita__${getRealmKeyNumber(0) % getRealmKeyNumber(1) * getRealmKeyNumber(2)}__tü_tü__".toByteArray()
        )

    /**
     * This list uses a single ";" separator, unlike the ";;;" lists above.
     */
    var workloadCourseIds: List<String>
        get() = splitFromSharedPreferences("99", ";")
        set(value) = editor { putString("99", value.joinToString(";")) }

    /**
     * Parsed by Gson as an array and then turned into a list. A missing key gives an empty list.
     */
    var countryPrefixes: List<CountryPrefix>
        get() = sharedPreferences.getString("126", null)?.let {
            LegacyJsonHandler.gson.fromJson(it, Array<CountryPrefix>::class.java).toList()
        } ?: emptyList()
        set(value) = editor { putString("126", LegacyJsonHandler.gson.toJson(value)) }

    var chatDbVersion: Int
        get() = sharedPreferences.getInt("128", 0)
        set(value) = editor { putInt("128", value) }
    var deleteAllDataAndShowAppMigrationScreen: Boolean
        get() = sharedPreferences.getBoolean("139", false)
        set(value) = editor { putBoolean("139", value) }

    /**
     * Joined with ";", so restaurant names must not contain ";". Reading builds a fresh set each
     * time, so mutating the result changes nothing until it is assigned back.
     */
    var lunchFavourites: MutableSet<String>
        get() = splitFromSharedPreferences("85", ";").toMutableSet()
        set(value) = editor { putString("85", value.joinToString(";")) }
    var favouriteLunchRestaurantName: String?
        get() = sharedPreferences.getString("157", null)
        set(value) = editor { putString("157", value) }

    var calendarWeekViewLongPressHintShowCounter: Int
        get() = sharedPreferences.getInt("137", 0)
        set(value) = editor { putInt("137", value) }
    var calendarEventChangeNotifications: Boolean
        get() = sharedPreferences.getBoolean("130", false)
        set(value) = editor { putBoolean("130", value) }

    var selectedDarkMode: DarkMode
        get() {
            val sdkInt = Build.VERSION.SDK_INT
            // Below Android Q the stored choice is ignored and dark mode is always Off.
            if (sdkInt < Build.VERSION_CODES.Q) {
                return DarkMode.Off
            }
            // On Q exactly the stored choice is also ignored and the mode is always SystemDefault;
            // only later versions read key "134".
            if (sdkInt == Build.VERSION_CODES.Q) {
                return DarkMode.SystemDefault
            }
            return DarkMode.valueOf(sharedPreferences.getString("134", DarkMode.SystemDefault.name)!!)
        }
        set(value) = editor { putString("134", value.name) }

    /**
     * Stored 0 or negative reads as null, and null is written as 0. The same rule applies to
     * lastBackgroundMailSyncStart.
     */
    var lastBackgroundParserSyncStart: Long?
        get() = sharedPreferences.getLong("132", 0).takeIf { it > 0L }
        set(value) = editor { putLong("132", value ?: 0) }
    var lastBackgroundMailSyncStart: Long?
        get() = sharedPreferences.getLong("133", 0).takeIf { it > 0L }
        set(value) = editor { putLong("133", value ?: 0) }
    var fcmNotificationEncryptionKeyBase64: String?
        get() = sharedPreferences.getString("152", null)
        set(value) = editor { putString("152", value) }
    var hasReactedMultipleTimesToAPost: Boolean
        get() = sharedPreferences.getBoolean("151", false)
        set(value) = editor { putBoolean("151", value) }

    /**
     * Debug builds always sample every trace (1.0). Otherwise the stored rate is used, defaulting
     * to 0.1.
     */
    var sentryTracesSampleRate: Float
        get() = if (MbSysinfo.isDebug) 1f else sharedPreferences.getFloat("155", 0.1f)
        set(value) = editor { putFloat("155", value) }
    var sentryErrorSampleRate: Float
        get() = sharedPreferences.getFloat("156", 1f)
        set(value) = editor { putFloat("156", value) }

    /**
     * SharedPreferences keeps listeners only weakly, so callers must hold their own reference for
     * the listener to keep firing.
     */
    fun registerOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        sharedPreferences.registerOnSharedPreferenceChangeListener(listener)
    }

    fun unregisterOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(listener)
    }
}
