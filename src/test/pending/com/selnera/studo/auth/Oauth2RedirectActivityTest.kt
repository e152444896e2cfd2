package com.selnera.studo.auth

import android.content.Intent
import android.net.Uri
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.app.signInDemo
import com.selnera.studo.app.waitFor
import com.selnera.studo.util.FragmentHostActivity
import com.selnera.studo.util.mb.MbActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.URL
import kotlin.concurrent.thread

/**
 * Job 16, as far as it runs here: the OAuth request opens the identity provider's page, and its
 * redirect goes through Oauth2RedirectActivity back to the open sign-in screen. The app takes the
 * redirect's answer only on its own https hosts, which no test calls, so the last step is not run.
 */
@RunWith(RobolectricTestRunner::class)
class Oauth2RedirectActivityTest {

    @Test
    fun oauthRequestOpensTheProviderAndTheRedirectReturnsToTheSignIn() {
        signInDemo()
        val app = RuntimeEnvironment.getApplication()
        val signIn = Robolectric.buildActivity(FragmentHostActivity::class.java, Intent(app, FragmentHostActivity::class.java)
            .putExtra(MbActivity.PARAMS, FragmentHostActivity.Params.UniOAuth("hs-weidenau"))).setup().get()

        signIn.findViewById<android.view.View>(R.id.signin).performClick()
        assertTrue(waitFor { shadowOf(signIn).peekNextStartedActivity()?.action == Intent.ACTION_VIEW })
        val providerPage = shadowOf(signIn).nextStartedActivity.data!!.toString()
        assertEquals("hs-weidenau", App.oauthManager.currentOauthUniId)
        assertTrue(App.oauthManager.isOAuthProcessActive())

        // The user continues on the provider's page, which redirects to the app
        var page = ""
        thread { page = URL(providerPage).readText() }.join()
        val redirect = Uri.parse(Regex("href=\"([^\"]+)\"").find(page)!!.groupValues[1].replace("&amp;", "&"))
        val redirectActivity = Robolectric.buildActivity(Oauth2RedirectActivity::class.java, Intent(Intent.ACTION_VIEW, redirect)).setup().get()

        val forwarded = shadowOf(redirectActivity).nextStartedActivity
        assertEquals(FragmentHostActivity::class.java.name, forwarded.component!!.className)
        assertEquals(redirect, forwarded.data)
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP, forwarded.flags)
        assertTrue(redirectActivity.isFinishing)
    }
}
