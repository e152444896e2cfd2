package com.selnera.studo.home

import android.content.Intent
import android.webkit.WebView
import com.selnera.studo.app.App
import com.selnera.studo.stubs.StandInServers
import com.selnera.studo.util.FragmentHostActivity
import com.selnera.studo.util.mb.MbActivity
import com.selnera.studo.util.toValueMap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import kotlin.concurrent.thread

/** The in-app browser as WebFragment.open starts it; Robolectric's WebView stands for the page. */
@RunWith(RobolectricTestRunner::class)
class WebFragmentTest {

    @Before
    fun signIn() {
        val url = App.STUDO_BACKEND + "/api/v1/auth/demoLogin"
        thread { App.networkDispatcher.verifyResponse(App.networkManager.getRaw(url, mapOf("code" to "DEMO-2026").toValueMap()), url) }.join()
        ShadowLooper.idleMainLooper()
    }

    /** Opens the url the way WebFragment.open does and returns the page's WebView. */
    private fun browse(url: String): WebView {
        val app = RuntimeEnvironment.getApplication()
        WebFragment.open(app, url, inTabs = false)
        val intent: Intent = shadowOf(app).nextStartedActivity
        val activity = Robolectric.buildActivity(FragmentHostActivity::class.java, intent).setup().get()
        ShadowLooper.idleMainLooper()
        return activity.supportFragmentManager.fragments.filterIsInstance<WebFragment>().single().requireView().findViewById(com.selnera.studo.R.id.webView)
    }

    /** What the page's script asks of the app through the bridge. */
    private fun ask(webView: WebView, action: String) {
        val bridge = shadowOf(webView).getJavascriptInterface("App")
        bridge.javaClass.getMethod("receive", String::class.java).apply { isAccessible = true }
            .invoke(bridge, """{"action":"$action","callback":"onToken"}""")
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun aFirstPartyPageGetsTheSessionToken() {
        val webView = browse("https://studo.co/account")
        assertEquals("https://studo.co/account", shadowOf(webView).lastLoadedUrl)

        ask(webView, "getSessionToken")
        assertEquals("onToken(\"${App.session.studoSessionToken}\")", shadowOf(webView).lastEvaluatedJavascript)
    }

    @Test
    fun anyOtherPageGetsNoReply() {
        val webView = browse(StandInServers.running.backend.baseUrl + "/page")
        ask(webView, "getSessionToken")
        assertNull(shadowOf(webView).lastEvaluatedJavascript)
    }
}
