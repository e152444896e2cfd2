/*
 * Signs in the demo user, opens the home screen and checks that its banner slot shows the
 * backend's HTML ad in a WebView, while the chat slot's callback never reports a load.
 */
package com.selnera.studo.util.mb.ad

import android.view.ViewGroup
import android.webkit.WebView
import com.selnera.studo.R
import com.selnera.studo.app.signInDemo
import com.selnera.studo.app.start
import com.selnera.studo.app.waitFor
import com.selnera.studo.db.AdPosition
import com.selnera.studo.home.HomeActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The ad slots of the backend's settings for a user without pro. */
@RunWith(RobolectricTestRunner::class)
class AdsTest {

    @Test
    fun homeShowsTheBackendsWebViewAdAndTheAdmobSlotLoadsNone() {
        signInDemo()
        val home = start(HomeActivity::class.java)
        val banner = home.findViewById<MbBannerAdView>(R.id.bannerAdView)
        // The WebView sits two levels down, as the first child of the banner's first child; this
        // gives null until the ad has been added.
        fun ad() = (banner.getChildAt(0) as? ViewGroup)?.getChildAt(0) as? WebView
        assertTrue(waitFor { ad() != null })
        assertTrue("Student discount on notebooks" in shadowOf(ad()).lastLoadDataWithBaseURL.data)

        // The chat's slot is served by AdMob, which has no ad here
        var loaded = false
        MbAd.showAd(home, AdPosition.PositionId.CHAT, null) { loaded = true }
        // The result of waitFor is ignored here; the wait only gives the callback time to fire,
        // and the assert then checks that it never did.
        waitFor(2) { loaded }
        assertFalse(loaded)
    }
}
