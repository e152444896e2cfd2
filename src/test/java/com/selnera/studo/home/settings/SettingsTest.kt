package com.selnera.studo.home.settings

import android.Manifest
import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.list.getRecyclerView
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.app.DarkMode
import com.selnera.studo.app.NavigationBarStyle
import com.selnera.studo.app.signInDemo
import com.selnera.studo.app.start
import com.selnera.studo.app.waitFor
import com.selnera.studo.db.ColorTheme
import com.selnera.studo.fcm.FcmService
import com.selnera.studo.db.WebViewCredential
import com.selnera.studo.home.HomeActivity
import com.selnera.studo.stubs.StandInServers
import com.selnera.studo.util.FragmentHostActivity
import com.selnera.studo.util.mb.MbActivity
import com.selnera.studo.util.mb.extensions.runRealm
import com.selnera.studo.util.mb.extensions.runRealmTransaction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** The settings screens as SettingsActivity opens them, signed in with the demo code, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    private val backend get() = StandInServers.running.backend

    @Before
    fun signIn() {
        signInDemo()
    }

    private fun open(params: SettingsActivity.Params) = start(SettingsActivity::class.java, params)

    /**
     * Polls until some request to path has a body that contains part once spaces are stripped, so
     * "ascending":true also matches a body written with a space after the colon; the default empty
     * part checks the path alone.
     */
    private fun sent(path: String, part: String = "") = waitFor { backend.received.any { it.first == path && part in it.second.replace(" ", "") } }

    private fun dialog() = ShadowDialog.getLatestDialog() as MaterialDialog

    /**
     * Tests compare this text with string resources to tell which dialog opened.
     */
    private fun message() = dialog().findViewById<android.widget.TextView>(com.afollestad.materialdialogs.R.id.md_text_message).text.toString()

    /** Picks the list item at [index] of the dialog shown last. */
    private fun choose(index: Int) {
        // A RecyclerView has no child views until it is measured and laid out, so it is given a
        // 1000 by 2000 area; index counts visible children from the top of the unscrolled list.
        val list = dialog().getRecyclerView().apply { measure(0, 0); layout(0, 0, 1000, 2000) }
        list.getChildAt(index).performClick()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun overviewRowsChangeTheirSettings() {
        // The demo uni's colour themes come with its sync
        App.syncManager.sync(true, true)
        // choose(1) below needs a second theme, so the test waits until the sync has stored at
        // least two.
        assertTrue(waitFor(20) { runRealm { where(ColorTheme::class.java).count() } >= 2 })
        val activity = open(SettingsActivity.Params.Default)
        fun row(id: Int) = activity.findViewById<View>(id)

        // Read first because the click sends the opposite value, e.g. true now gives
        // "ascending":false.
        val ascending = App.settings.courseSectionOrderAscending
        row(R.id.course_order).performClick()
        assertTrue(sent("/api/v1/settings/courseSectionOrder", "\"ascending\":${!ascending}"))

        row(R.id.color_theme).performClick()
        choose(1)
        assertTrue(sent("/api/v1/settings/setColorTheme", "demo-uni-theme-campus"))
        // The chosen theme must also be the first theme marked active in Realm.
        assertEquals("demo-uni-theme-campus", runRealm { where(ColorTheme::class.java).equalTo("active", true).findFirst()!!.id })

        row(R.id.dark_mode).performClick()
        choose(2)
        assertEquals(DarkMode.On, App.settings.selectedDarkMode)

        // Background sync is for pro users
        row(R.id.background_sync).findViewById<View>(R.id.toggle_item_content).performClick()
        assertEquals(activity.getString(R.string.dialogManager_goPro_message), message())
        // Dismissed after the check so the next rows are clicked with no dialog open.
        dialog().dismiss()

        row(R.id.clear_cookies).performClick()
        assertEquals(activity.getString(R.string.webview_clear_cookies_cleared), ShadowToast.getTextOfLatestToast())
        row(R.id.about).performClick()
        // nextStartedActivity removes the intent from Robolectric's queue, so the later check sees
        // Home's intent rather than this one; the cast fails unless Browser params were passed.
        assertTrue((shadowOf(activity).nextStartedActivity.getParcelableExtra<FragmentHostActivity.Params>(MbActivity.PARAMS) as FragmentHostActivity.Params.Browser).url.contains("aboutApp"))
        row(R.id.logout).performClick()
        // Dismissing only the confirmation keeps the session signed in for the steps after it.
        assertEquals(activity.getString(R.string.SettingsLogoutConfirmationMessage), message())
        dialog().dismiss()

        // A new navigation bar style restarts Home
        row(R.id.navigation_bar_style).performClick()
        // Relies on the dialog listing the styles in enum order.
        choose(NavigationBarStyle.BOTTOM.ordinal)
        assertTrue(sent("/api/v1/settings/navigationBarStyle", "BOTTOM"))
        assertEquals(HomeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun longPressOnTheAboutRowKeepsTheSettingsOpen() {
        val activity = open(SettingsActivity.Params.Default)
        activity.findViewById<View>(R.id.about).performLongClick()
        // Runs what the long click posted before checking that the activity stays open and the row
        // stays visible.
        ShadowLooper.idleMainLooper()
        assertFalse(activity.isFinishing)
        assertTrue(activity.findViewById<View>(R.id.about).isShown)
    }

    @Test
    fun webCredentialsAutofillToggleAndClearAllReachTheServer() {
        // One stored credential gives the clear-all step something to remove, so the count can
        // drop to 0.
        runRealmTransaction { insertOrUpdate(WebViewCredential("portal.demo-uni.example/login", mapOf("user" to "demo"), mapOf("pass" to "demo"), "_LOCAL_")) }
        val activity = open(SettingsActivity.Params.Default)
        activity.findViewById<View>(R.id.web_credentials).performClick()
        ShadowLooper.idleMainLooper()
        val before = App.settings.webViewCredentialAutoFilling

        // Both the local setting and the sent value must be the negation of the value read before
        // the click.
        activity.findViewById<View>(R.id.enable).performClick()
        assertEquals(!before, App.settings.webViewCredentialAutoFilling)
        assertTrue(sent("/api/v1/settings/webViewCredentialAutoFilling", "\"enabled\":${!before}"))

        activity.findViewById<View>(R.id.reset).performClick()
        // The reset click only shows a confirmation; its positive button clears both Realm and the
        // server.
        dialog().getActionButton(WhichButton.POSITIVE).performClick()
        assertEquals(0L, runRealm { where(WebViewCredential::class.java).count() })
        assertTrue(sent("/api/v1/webViewCredential/clearAll"))
    }

    @Test
    fun notificationTogglesAndTestPush() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val activity = open(SettingsActivity.Params.NotificationTroubleshooting)
        val mail = App.settings.mailNotificationsEnabled
        activity.findViewById<View>(R.id.mail_notification).performClick()
        assertEquals(!mail, App.settings.mailNotificationsEnabled)

        // Calendar change notifications are for pro users
        activity.findViewById<View>(R.id.calendar_events_notifications).performClick()
        assertEquals(activity.getString(R.string.dialogManager_goPro_message), message())
        // The pro gate leaves the setting false instead of turning it on.
        assertFalse(App.settings.calendarEventChangeNotifications)
        dialog().dismiss()

        // FCM gave the device its token; the backend sends the test push to it
        Robolectric.buildService(FcmService::class.java).create().get().onNewToken("device-token-67")
        // The token must be stored on the backend user of the current session before the test push
        // can target it.
        assertTrue(waitFor { "device-token-67" in backend.userBySession(App.session.studoSessionToken)!!.fcmTokens })
        activity.findViewById<View>(R.id.test_notification).performClick()
        assertTrue(waitFor { backend.pushes.any { it.first == "device-token-67" } })
    }
}
