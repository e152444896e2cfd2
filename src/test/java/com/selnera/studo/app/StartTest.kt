/*
 * Robolectric tests that start the app the way the launcher does. startFromLauncher builds
 * SplashScreenActivity from the package's launch intent, optionally with a link as its data. It
 * then builds whatever activity the splash started, so each test checks the screen a real start
 * lands on. The tests drive screens and requests with the shared helpers in TestSignIn. They also
 * check the requests that the StandInServers backend records.
 */
package com.selnera.studo.app

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import com.selnera.studo.R
import com.selnera.studo.auth.AuthOverviewFragment
import com.selnera.studo.auth.SignInActivity
import com.selnera.studo.db.NavigationItem
import com.selnera.studo.home.HomeActivity
import com.selnera.studo.stubs.StandInServers
import com.selnera.studo.util.FragmentHostActivity
import com.selnera.studo.util.mb.extensions.runRealm
import com.selnera.studo.util.toValueMap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import kotlin.concurrent.thread

/** The start from the launcher, as the system does it, against the server stand-ins. */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    /** Starts the launcher activity and follows the activity it opens. */
    private fun startFromLauncher(link: String? = null): Activity {
        val app = RuntimeEnvironment.getApplication()
        // The intent's data carries the optional deep link; without one it stays null.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!.apply { data = link?.let { Uri.parse(it) } }
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java, launch).setup().get()
        // The intent the splash screen started decides which activity the test continues with.
        val next: Intent = shadowOf(splash).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(next.component!!.className) as Class<out Activity>
        // Idling the main looper runs the work the new screen posted while starting, so tests see
        // it settled.
        return Robolectric.buildActivity(type, next).setup().get().also { ShadowLooper.idleMainLooper() }
    }

    @Test
    fun freshStartShowsSignIn() {
        val activity = startFromLauncher()
        assertTrue(activity is SignInActivity)
        assertTrue((activity as FragmentActivity).supportFragmentManager.fragments.any { it is AuthOverviewFragment && it.isVisible })
    }

    @Test
    fun supportFromTheSignInMenuOpensTheSupportPage() {
        val signIn = startFromLauncher() as SignInActivity
        val support = StandInServers.running.backendUrl + "/support"
        // The app start's answer names the support page
        assertTrue(waitFor { App.settings.supportUrl == support })
        // The options button has no id to find it by; its content description, the options string,
        // picks it out of the overview fragment's views.
        views(visible(signIn).first { it is AuthOverviewFragment }.requireView()).first { it.contentDescription?.toString() == signIn.getString(R.string.options) }.performClick()
        pickPopupItem(signIn.getString(R.string.menu_support))
        // The support page opens in the activity that the sign-in screen started, built here from
        // that intent.
        val browser = Robolectric.buildActivity(FragmentHostActivity::class.java, shadowOf(signIn).nextStartedActivity).setup().get()
        // The WebView loads after posted work, so the loaded URL is polled rather than read once.
        assertTrue(waitFor { shadowOf(browser.findViewById<WebView>(R.id.webView)).lastLoadedUrl == support })
    }

    @Test
    fun startAfterDemoSignInShowsTheServersTabs() {
        // The demo sign-in's request and answer, as AuthManager sends and takes them
        val url = App.STUDO_BACKEND + "/api/v1/auth/demoLogin"
        var verified = false
        // The request runs off the main thread; join blocks until it is done, so verified is
        // written before the asserts read it.
        thread {
            val response = App.networkManager.getRaw(url, mapOf("code" to "DEMO-2026").toValueMap())
            verified = App.networkDispatcher.verifyResponse(response, url)
        }.join()
        // Lets the main-thread work posted by the sign-in run before the session is checked.
        ShadowLooper.idleMainLooper()
        assertTrue(verified)
        assertTrue(App.session.isLoggedIn)
        // The demo unis are added in the background once their descriptors are fetched
        for (i in 0 until 100) {
            if (runRealm { App.syncManager.hasUnis(this) }) break
            Thread.sleep(50)
            ShadowLooper.idleMainLooper()
        }

        val home = startFromLauncher() as HomeActivity
        // Tabs are the navigation items not shown in the side drawer; the pager must hold exactly
        // that many pages.
        val tabs = runRealm { where(NavigationItem::class.java).equalTo("showAsSideDrawerItem", false).count() }
        assertTrue(tabs > 0)
        assertEquals(tabs.toInt(), home.viewPagerItemCount)
    }

    @Test
    fun launchLinkOpensItsScreen() {
        signInDemo()
        val home = startFromLauncher("moshbitstudo://v1?startScreen=grade&id=nav-grade") as HomeActivity
        val grades = runRealm { copyFromRealm(where(NavigationItem::class.java).equalTo("id", "nav-grade").findFirst()!!) }
        assertTrue(waitFor { home.currentViewPagerPosition == home.tabPosition(grades) })
    }

    @Test
    fun theStartReachesTheBackendAndQueuedRequestsAreSent() {
        // The backend log is shared across tests; only the entries after before count for this
        // start.
        val received = StandInServers.running.backend.received
        val before = received.size
        startFromLauncher()
        // The process comes to the foreground: the app start is reported
        assertTrue(waitFor { received.drop(before).any { it.first == "/api/v1/analytics/appstart" } })

        // The network is up: a queued request reaches the backend
        App.settings.selectedCalendarMode = CalendarMode.Schedule
        // The queued settings request is recognised by its path and by a second field that
        // contains true.
        assertTrue(waitFor { received.drop(before).any { it.first == "/api/v1/settings/calendarMode" && it.second.contains("true") } })
    }
}
