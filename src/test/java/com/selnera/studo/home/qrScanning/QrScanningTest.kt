/*
 * Opens the QR scanner through a deep link that carries its pattern, URL prefix, suffix and hint,
 * then feeds it codes the way the camera analyser would. A code that matches the pattern opens a
 * browser page whose URL is the prefix, the code and the suffix joined; a code that does not match
 * starts nothing.
 */
package com.selnera.studo.home.qrScanning

import android.widget.TextView
import com.google.mlkit.vision.barcode.common.Barcode
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.app.signInDemo
import com.selnera.studo.app.start
import com.selnera.studo.app.visible
import com.selnera.studo.home.HomeActivity
import com.selnera.studo.stubs.StandInServers
import com.selnera.studo.util.FragmentHostActivity
import com.selnera.studo.util.mb.MbActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.net.URLEncoder

/** The scanner that a link adds to Home, with the link's pattern, page and hint. */
@RunWith(RobolectricTestRunner::class)
class QrScanningTest {

    @Test
    fun aCodeMatchingTheLinksPatternOpensItsPageAndOthersAreIgnored() {
        signInDemo()
        val home = start(HomeActivity::class.java)
        val rooms = StandInServers.running.backend.baseUrl + "/rooms/"
        // Each value is URL-encoded below, so the prefix's slashes and the regex's brackets
        // survive as query parameters.
        val options = mapOf("qrCodeRegex" to "ROOM-[0-9]+", "qrScanUrlPrefix" to rooms, "qrScanUrlSuffix" to "?from=scan", "localizedScanHint" to "Scan the code at the door")
        App.performInAppDeeplinkWith(home, "com.selnera.studo://open?startScreen=qrCodeScanner&" + options.entries.joinToString("&") { it.key + "=" + URLEncoder.encode(it.value, "UTF-8") })
        ShadowLooper.idleMainLooper()
        val scanner = visible(home).filterIsInstance<QrScanningFragment>().single()
        assertEquals("Scan the code at the door", scanner.requireView().findViewById<TextView>(R.id.infoTextView).text.toString())
        // Drains the activities already started, so the null check after the first detection sees
        // only what that detection caused.
        while (shadowOf(home).nextStartedActivity != null) Unit

        // The camera's analyser hands the detected codes to the fragment
        fun detect(code: String) {
            // Calls the private handler by reflection with one QR-format barcode, then idles the
            // looper so any posted navigation runs.
            QrScanningFragment::class.java.getDeclaredMethod("onDetectionsReceived", List::class.java)
                .apply { isAccessible = true }.invoke(scanner, listOf(Barcode(Barcode.FORMAT_QR_CODE, code)))
            ShadowLooper.idleMainLooper()
        }
        // The pattern occurs inside this string but is not the whole code, and nothing is opened.
        detect("https://elsewhere.example/ROOM-12")
        assertNull(shadowOf(home).nextStartedActivity)
        detect("ROOM-12")
        val page = shadowOf(home).nextStartedActivity.getParcelableExtra<FragmentHostActivity.Params>(MbActivity.PARAMS) as FragmentHostActivity.Params.Browser
        // For ROOM-12 the URL is the rooms prefix, then ROOM-12, then ?from=scan.
        assertEquals(rooms + "ROOM-12?from=scan", page.url)
    }
}
