package com.selnera.studo.home.settings

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.stubs.StandInServers
import com.selnera.studo.util.FragmentHostActivity
import com.selnera.studo.util.mb.MbActivity
import com.selnera.studo.util.toValueMap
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
import kotlin.concurrent.thread

/** The settings screens as SettingsActivity opens them, signed in with the demo code, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    private val backend get() = StandInServers.running.backend

    @Before
    fun signIn() {
        val url = App.STUDO_BACKEND + "/api/v1/auth/demoLogin"
        thread { App.networkDispatcher.verifyResponse(App.networkManager.getRaw(url, mapOf("code" to "DEMO-2026").toValueMap()), url) }.join()
        ShadowLooper.idleMainLooper()
    }

    private fun open(params: SettingsActivity.Params): SettingsActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), SettingsActivity::class.java).putExtra(MbActivity.PARAMS, params)
        return Robolectric.buildActivity(SettingsActivity::class.java, intent).setup().get().also { ShadowLooper.idleMainLooper() }
    }

    private fun waitFor(condition: () -> Boolean): Boolean {
        for (i in 0 until 100) {
            ShadowLooper.idleMainLooper()
            if (condition()) return true
            Thread.sleep(50)
        }
        return condition()
    }

    private fun sent(path: String, part: String) = backend.received.any { it.first == path && part in it.second.replace(" ", "") }

    @Test
    fun courseOrderRowSendsTheNewOrder() {
        val activity = open(SettingsActivity.Params.Default)
        val before = App.settings.courseSectionOrderAscending
        activity.findViewById<View>(R.id.courseOrder).performClick()

        assertEquals(!before, App.settings.courseSectionOrderAscending)
        assertTrue(waitFor { sent("/api/v1/settings/courseSectionOrder", "\"ascending\":${!before}") })
    }

    @Test
    fun webCredentialsScreenTogglesAutofillOnTheServer() {
        val activity = open(SettingsActivity.Params.Default)
        activity.findViewById<View>(R.id.webCredentials).performClick()
        ShadowLooper.idleMainLooper()
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<SettingsWebCredentialFragment>().single()
        val before = App.settings.webViewCredentialAutoFilling

        fragment.requireView().findViewById<View>(R.id.enable).performClick()

        assertEquals(!before, App.settings.webViewCredentialAutoFilling)
        assertTrue(waitFor { sent("/api/v1/settings/webViewCredentialAutoFilling", "\"enabled\":${!before}") })
    }

    @Test
    fun testNotificationIsRequestedFromTheServer() {
        val activity = open(SettingsActivity.Params.NotificationSettings)
        activity.findViewById<View>(R.id.testNotification).performClick()

        assertTrue(waitFor { backend.received.any { it.first == "/api/v1/user/sendTestPushNotification" } })
    }

    @Test
    fun calendarNotificationsAskANonProUserToGoPro() {
        val activity = open(SettingsActivity.Params.NotificationSettings)
        activity.findViewById<View>(R.id.calendarEventsNotifications).performClick()

        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        assertEquals(activity.getString(R.string.dialogManager_goPro_message), dialog.findViewById<TextView>(com.afollestad.materialdialogs.R.id.md_text_message).text.toString())
        assertFalse(App.settings.calendarEventChangeNotifications)
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(FragmentHostActivity.Params.GoPro, next.getParcelableExtra<FragmentHostActivity.Params>(MbActivity.PARAMS))
    }
}
