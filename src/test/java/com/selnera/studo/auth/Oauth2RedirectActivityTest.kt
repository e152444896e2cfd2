/*
 * Drives a uni's OAuth link from a new phone sign-up to a finished sync. The sign-in fragment's
 * button starts an ACTION_VIEW intent for the provider page. The test reads that page over HTTP
 * and takes its link as the redirect. It checks that the package manager routes the redirect to
 * Oauth2RedirectActivity, then hands that activity's forwarded intent back to the same paused
 * sign-in activity. Success is read in three places: the sync state, the backend user's linked
 * unis and the Course rows stored in Realm.
 */
package com.selnera.studo.auth

import android.content.Intent
import android.net.Uri
import android.view.View
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.app.signUpByPhone
import com.selnera.studo.app.visible
import com.selnera.studo.app.waitFor
import com.selnera.studo.db.Course
import com.selnera.studo.stubs.StandInServers
import com.selnera.studo.sync.SyncState
import com.selnera.studo.uni_selection.SelectCountryFragment
import com.selnera.studo.util.mb.extensions.runRealm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.URL
import kotlin.concurrent.thread

/**
 * The OAuth request opens the identity provider's page; its redirect to the app's own https link goes
 * through Oauth2RedirectActivity back to the open sign-in screen, which hands it to the backend: the uni is linked and synced.
 */
@RunWith(RobolectricTestRunner::class)
class Oauth2RedirectActivityTest {

    @Test
    fun providerPageRedirectsToTheAppAndTheUniIsLinked() {
        val controller = signUpByPhone()
        val signIn = controller.get()
        (visible(signIn).first { it is SelectCountryFragment } as SelectCountryFragment).showSignInUniFragment("hs-weidenau")
        assertTrue(waitFor { visible(signIn).any { it is SignInUniFragment && it.view != null } })
        signIn.findViewById<View>(R.id.signin).performClick()
        // peekNextStartedActivity leaves the intent queued while waitFor polls, so the next line
        // can still take it with nextStartedActivity.
        assertTrue(waitFor(15) { shadowOf(signIn).peekNextStartedActivity()?.action == Intent.ACTION_VIEW })
        val providerPage = shadowOf(signIn).nextStartedActivity.data!!.toString()
        // Pausing and stopping the sign-in activity puts it in the background while the provider
        // page is open, so the forwarded intent later reaches an existing activity through
        // newIntent and restart.
        controller.pause().stop()

        // The user signs in on the provider's page, which redirects to the app's own link
        var page = ""
        // The page is read on its own thread, and join waits for it, so page is filled before the
        // next line parses it.
        thread { page = URL(providerPage).readText() }.join()
        // The first href on the page is the redirect; each HTML-escaped `&amp;` becomes `&` so a
        // query such as `a=1&amp;b=2` parses as `a=1&b=2`.
        val redirect = Uri.parse(Regex("href=\"([^\"]+)\"").find(page)!!.groupValues[1].replace("&amp;", "&"))
        val app = signIn.application
        // The manifest must route the redirect URI to Oauth2RedirectActivity, or the app would
        // never see it.
        assertEquals(Oauth2RedirectActivity::class.java.name, app.packageManager.resolveActivity(Intent(Intent.ACTION_VIEW, redirect), 0)!!.activityInfo.name)
        val redirectActivity = Robolectric.buildActivity(Oauth2RedirectActivity::class.java, Intent(Intent.ACTION_VIEW, redirect)).setup().get()
        val forwarded = shadowOf(redirectActivity).nextStartedActivity
        assertEquals(SignInActivity::class.java.name, forwarded.component!!.className)
        // The redirect activity only forwards the intent and finishes itself.
        assertTrue(redirectActivity.isFinishing)

        controller.newIntent(forwarded).restart().resume()
        assertTrue(waitFor(20) { App.syncManager.getSyncState("hs-weidenau") is SyncState.Success })
        assertTrue("hs-weidenau" in StandInServers.running.backend.userBySession(App.session.studoSessionToken)!!.linkedUniIds)
        assertTrue(runRealm { where(Course::class.java).equalTo("uniId", "hs-weidenau").count() } > 0)
    }
}
