package com.selnera.studo.home.pro

import android.content.Intent
import android.widget.TextView
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.input.getInputField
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import kotlin.concurrent.thread

/** The pro screen as FragmentHostActivity opens it, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class ProFragmentTest {

    private lateinit var fragment: ProFragment

    @Before
    fun signInAndOpen() {
        val url = App.STUDO_BACKEND + "/api/v1/auth/demoLogin"
        thread { App.networkDispatcher.verifyResponse(App.networkManager.getRaw(url, mapOf("code" to "DEMO-2026").toValueMap()), url) }.join()
        ShadowLooper.idleMainLooper()
        val intent = Intent(RuntimeEnvironment.getApplication(), FragmentHostActivity::class.java)
            .putExtra(MbActivity.PARAMS, FragmentHostActivity.Params.GoPro)
        val activity = Robolectric.buildActivity(FragmentHostActivity::class.java, intent).setup().get()
        ShadowLooper.idleMainLooper()
        fragment = activity.supportFragmentManager.fragments.filterIsInstance<ProFragment>().single()
    }

    private fun waitFor(condition: () -> Boolean) {
        for (i in 0 until 100) {
            ShadowLooper.idleMainLooper()
            if (condition()) return
            Thread.sleep(50)
        }
    }

    @Test
    fun aVoucherNeverMakesTheUserPro() {
        fragment.showEnterVoucherDialog()
        val input = fragment.dialog!!
        input.getInputField().setText("FREE-PRO")
        input.getActionButton(WhichButton.POSITIVE).performClick()

        val expected = fragment.getString(R.string.dialogManager_voucher_unknown)
        val shown = { ShadowDialog.getShownDialogs().any { it.findViewById<TextView>(com.afollestad.materialdialogs.R.id.md_text_message)?.text?.toString() == expected } }
        waitFor(shown)
        assertTrue(shown())
        assertTrue(StandInServers.running.backend.received.any { it.first == "/api/v1/voucher/redeem" && "FREE-PRO" in it.second })
        assertFalse(App.settings.isPro)
    }
}
