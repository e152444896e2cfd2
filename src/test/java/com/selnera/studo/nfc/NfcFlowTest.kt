package com.selnera.studo.nfc

import android.Manifest
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.IsoDep
import android.os.Bundle
import android.util.Base64
import android.widget.TextView
import com.google.gson.JsonObject
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.app.signInDemo
import com.selnera.studo.app.start
import com.selnera.studo.app.waitFor
import com.selnera.studo.home.HomeActivity
import com.selnera.studo.nfc.util.NfcTransceiver
import com.selnera.studo.nfc.util.NfcUtils
import com.selnera.studo.stubs.StandInServers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowIsoDep
import org.robolectric.shadows.ShadowNfcAdapter
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter.from
import java.net.URLEncoder

/** The scanNFC link's flow, with a card held to the phone in reader mode. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [NfcFlowTest.CardIsoDep::class])
class NfcFlowTest {
    private val backend = StandInServers.running.backend

    /** The card in the field: IsoDep's commands go to it. */
    @Implements(IsoDep::class)
    class CardIsoDep : ShadowIsoDep() {
        @Implementation
        override fun transceive(data: ByteArray?): ByteArray? = card!!.transceive(data)

        companion object {
            // Static because Robolectric creates the shadow instances. It must be set before a tag
            // is dispatched, or transceive throws on the !!.
            var card: NfcTransceiver? = null
        }
    }

    @Before
    fun nfcOn() {
        ShadowNfcAdapter.setNfcHardwareExists(true)
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.NFC)
        signInDemo()
    }

    /** Opens the flow's link and holds [card] to the phone; returns the sheet's title and text. */
    private fun scan(card: NfcTransceiver): Pair<TextView, TextView> {
        val home = start(HomeActivity::class.java)
        // URL-encoded because it travels as a query parameter inside the deep link.
        val flow = URLEncoder.encode(backend.baseUrl + "/nfcFlow/", "UTF-8")
        App.performInAppDeeplinkWith(home, "com.selnera.studo://open?startScreen=scanNFC&flowBaseUrl=$flow")
        val adapter = shadowOf(NfcAdapter.getDefaultAdapter(home))
        // The test polls until the app has turned on reader mode, and only then checks the sheet.
        assertTrue(waitFor { adapter.isInReaderMode })
        val sheet = ShadowDialog.getLatestDialog()
        assertEquals(home.getString(R.string.nfc_scanning), sheet.findViewById<TextView>(R.id.dialogNfcState_messageTv).text.toString())

        CardIsoDep.card = card
        // Tag's static createMockTag is not public API, so it is called by reflection with an id,
        // a one-entry tech list, one empty extras bundle for that tech and a 0 handle.
        val tag = ReflectionHelpers.callStaticMethod<Tag>(
            Tag::class.java, "createMockTag", from(ByteArray::class.java, byteArrayOf(1, 2, 3, 4)),
            from(IntArray::class.java, intArrayOf(3 /* ISO-DEP */)), from(Array<Bundle>::class.java, arrayOf(Bundle())), from(Long::class.javaPrimitiveType, 0L),
        )
        adapter.dispatchTagDiscovered(tag)
        // The views are returned rather than their texts, since the flow fills them in after this
        // returns.
        return sheet.findViewById<TextView>(R.id.dialogNfcState_messageTv) to sheet.findViewById(R.id.dialogNfcState_errorDescTv)
    }

    @Test
    fun aDeployedCardSignsTheChallengeAndTheFlowsResultIsShown() {
        val card = NfcUtilsTest.Applet()
        val applicationId = NfcUtils.selectApplication(card).id
        // Prepares the card as deployed: its slot 1 key exists, and the backend knows that key
        // under the application id, Base64-encoded without line breaks.
        val key = NfcUtils.readPublicKeyOrCreateIfNotExists(card, 1).publicKey
        backend.nfcTags[applicationId] = JsonObject().apply { addProperty("publicKey1", Base64.encodeToString(key, Base64.NO_WRAP)) }

        val (title, text) = scan(card)
        assertTrue(waitFor { text.text.toString() == "Checked in at $applicationId" })
        assertEquals(title.context.getString(R.string.nfc_scan_successful), title.text.toString())
    }

    @Test
    fun aCardWithoutTheAppletSendsNothing() {
        val sent = backend.received.size
        val (title, _) = scan(NfcUtilsTest.Applet(aid = byteArrayOf(1, 2, 3)))
        // The condition is always false, so the call waits the whole wait and gives the flow time
        // to fail.
        waitFor(1) { false }
        assertEquals(title.context.getString(R.string.error_nfc_reading), title.text.toString())
        assertTrue(backend.received.drop(sent).none { it.first == "/nfcFlow/nfcTag/execute" })
    }
}
