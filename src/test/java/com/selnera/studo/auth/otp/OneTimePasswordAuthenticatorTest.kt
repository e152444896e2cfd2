/*
 * Tests the one-time password authenticator. Accounts reach Realm through OneTimePasswordModel
 * from otpauth URIs, from a migration URI built here as protobuf, from a scanned code and from an
 * image file, and screens read them back. host opens FragmentHostActivity with the given params
 * and idles the looper. shownCodes reads each list row's account name and code, which are compared
 * with codes a TOTP generator makes from the same secret.
 */
package com.selnera.studo.auth.otp

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.net.Uri
import android.util.Base64
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.common.io.BaseEncoding
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.protobuf.ByteString
import com.google.protobuf.CodedOutputStream
import com.selnera.studo.R
import com.selnera.studo.db.OtpAuthenticatorAccount
import com.selnera.studo.home.qrScanning.QrScanningFragment
import com.selnera.studo.util.FragmentHostActivity
import com.selnera.studo.util.mb.MbActivity
import com.selnera.studo.util.mb.extensions.runRealm
import dev.turingcomplete.kotlinonetimepassword.HmacAlgorithm
import dev.turingcomplete.kotlinonetimepassword.TimeBasedOneTimePasswordConfig
import dev.turingcomplete.kotlinonetimepassword.TimeBasedOneTimePasswordGenerator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Duration
import java.util.concurrent.TimeUnit

/** The authenticator: accounts added from otpauth and migration URIs, the codes shown, a scan result and the export. */
@RunWith(RobolectricTestRunner::class)
class OneTimePasswordAuthenticatorTest {

    /**
     * Every account here uses this base32 secret, so the expected code depends only on it, the
     * digit count and the current time.
     */
    private val secret = "JBFHX9CSUMMI2IFV"

    /** The accounts' store outlives the test's app here, so each test starts from none. */
    @Before
    fun noAccounts() = runRealm { executeTransaction { where(OtpAuthenticatorAccount::class.java).findAll().deleteAllFromRealm() } }

    private fun host(params: FragmentHostActivity.Params): FragmentHostActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), FragmentHostActivity::class.java)
            .putExtra(MbActivity.PARAMS, params)
        // Params go in as the parcelable extra under MbActivity.PARAMS, and idling the looper
        // afterwards lets the fragment settle before the test reads its views.
        return Robolectric.buildActivity(FragmentHostActivity::class.java, intent).setup().get()
            .also { ShadowLooper.idleMainLooper() }
    }

    private fun accounts() = runRealm { where(OtpAuthenticatorAccount::class.java).findAll().map { it.accountName } }

    /**
     * Generates the current code with 30-second steps, SHA1 and the given digit count.
     */
    private fun expectedCode(digits: Int = 6) = TimeBasedOneTimePasswordGenerator(
        BaseEncoding.base32().decode(secret),
        TimeBasedOneTimePasswordConfig(30, TimeUnit.SECONDS, digits, HmacAlgorithm.SHA1)
    ).generate()

    /** The codes the authenticator's list shows, by account name. */
    private fun shownCodes(activity: FragmentHostActivity): Map<String, String> {
        val recycler = activity.findViewById<RecyclerView>(R.id.authenticatorRecycler)
        // Measuring and laying out the list binds its rows as child views, so they can be read.
        recycler.measure(0, 0)
        recycler.layout(0, 0, 1000, 3000)
        return (0 until recycler.childCount).map { recycler.getChildAt(it) }
            .filter { it.findViewById<TextView>(R.id.tv_code_holder) != null }
            .associate {
                // Only rows with a code holder are read. Keys are the name text as shown, issuer
                // and account on two lines, as in "Acme\nalice". Spaces are removed from codes, so
                // "123 456" compares as "123456".
                it.findViewById<TextView>(R.id.tv_code_account_name).text.toString() to
                    it.findViewById<TextView>(R.id.tv_code_holder).text.toString().replace(" ", "")
            }
    }

    @Test
    fun accountsFromOtpauthAndMigrationUrisShowTheirCodes() {
        val app = RuntimeEnvironment.getApplication()
        runRealm { OneTimePasswordModel(this).parseUrlToOtpAuthenticatorAccount(Uri.parse("otpauth://totp/alice?secret=$secret&issuer=Acme")) }
        // A migration payload as an authenticator app exports it: one TOTP entry with 8 digits
        val entry = protobuf {
            writeBytes(1, ByteString.copyFrom(BaseEncoding.base32().decode(secret)))
            writeString(2, "bob")
            writeString(3, "Beta")
            writeEnum(4, 1)
            writeEnum(5, 2)
            writeEnum(6, 2)
        }
        // The payload wraps the encoded entry as bytes in its field 1.
        val payload = protobuf { writeBytes(1, ByteString.copyFrom(entry)) }
        // Base64 without line breaks, then URI-encoded so that '+', '/' and '=' survive in the
        // query.
        val data = Uri.encode(Base64.encodeToString(payload, Base64.NO_WRAP))
        runRealm { OneTimePasswordModel(this).migrateGoogleAuthenticatorUri(app, Uri.parse("otpauth-migration://offline?data=$data")) }

        val codes = shownCodes(host(FragmentHostActivity.Params.OneTimePasswordAuthenticator))
        assertEquals(setOf("Acme\nalice", "Beta\nbob"), codes.keys)
        assertEquals(expectedCode(), codes["Acme\nalice"])
        // The migrated entry shows an 8-digit code.
        assertEquals(expectedCode(8), codes["Beta\nbob"])
    }

    @Test
    fun unsupportedUrisAddNoAccount() {
        runRealm {
            val model = OneTimePasswordModel(this)
            // Each call returns false: for an hotp type, for a secret that is not base32, and for
            // digits=5.
            assertTrue(!model.parseUrlToOtpAuthenticatorAccount(Uri.parse("otpauth://hotp/alice?secret=$secret")))
            assertTrue(!model.parseUrlToOtpAuthenticatorAccount(Uri.parse("otpauth://totp/alice?secret=not-base32!")))
            assertTrue(!model.parseUrlToOtpAuthenticatorAccount(Uri.parse("otpauth://totp/alice?secret=$secret&digits=5")))
        }
        assertTrue(accounts().isEmpty())
    }

    @Test
    fun scannedOtpauthCodeAddsTheAccountAndReturnsToTheAuthenticator() {
        val activity = host(FragmentHostActivity.Params.QrCodeScanner(QrScanningFragment.NavigationSource.AUTHENTICATOR))
        // single() fails unless exactly one scanner fragment is hosted.
        val scanner = activity.supportFragmentManager.fragments.filterIsInstance<QrScanningFragment>().single()
        // The camera's analyser hands the detected codes to the fragment
        QrScanningFragment::class.java.getDeclaredMethod("onDetectionsReceived", List::class.java)
            .apply { isAccessible = true }
            .invoke(scanner, listOf(Barcode(Barcode.FORMAT_QR_CODE, "otpauth://totp/carol?secret=$secret&issuer=Gamma")))
        // Idling lets the fragment store the account and finish the activity.
        ShadowLooper.idleMainLooper()

        assertEquals(listOf("Gamma\ncarol"), accounts())
        assertTrue(activity.isFinishing)
    }

    /**
     * Native graphics mode runs the bitmap drawing, PNG encoding and later image decoding with
     * real graphics code.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun anImageOfAnOtpauthCodeAddsTheAccount() {
        val activity = host(FragmentHostActivity.Params.OneTimePasswordAuthenticator)
        val code = QRCodeWriter().encode("otpauth://totp/erin?secret=$secret&issuer=Epsilon", BarcodeFormat.QR_CODE, 300, 300)
        val image = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)
        // Each set module of the 300×300 QR matrix becomes a black pixel and every other pixel
        // white.
        for (x in 0 until 300) for (y in 0 until 300) image.setPixel(x, y, if (code[x, y]) Color.BLACK else Color.WHITE)
        // The image is written as a PNG to the cache directory so that a file URI can be handed
        // back.
        val file = File(activity.cacheDir, "code.png").apply { outputStream().use { image.compress(Bitmap.CompressFormat.PNG, 100, it) } }

        // Import from an image: the photo picker hands back the picked file
        activity.findViewById<View>(R.id.importMenu).performClick()
        // The intent the import menu started is answered with RESULT_OK and the file's URI, as a
        // picker would answer it.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        // One second of main-looper time lets the image be decoded and the account stored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        assertEquals(listOf("Epsilon\nerin"), accounts())
    }

    @Test
    fun exportShowsTheAccountsQrCode() {
        runRealm { OneTimePasswordModel(this).parseUrlToOtpAuthenticatorAccount(Uri.parse("otpauth://totp/dave?secret=$secret&issuer=Delta")) }
        // The only stored account, since the Before method emptied the table.
        val id = runRealm { where(OtpAuthenticatorAccount::class.java).findFirst()!!.id }

        val activity = host(FragmentHostActivity.Params.OneTimePasswordAuthenticatorExportAccount(id))

        assertEquals("Delta\ndave", activity.findViewById<TextView>(R.id.issuerLabel).text.toString())
        assertNotNull(activity.findViewById<ImageView>(R.id.qrCodeHolder).drawable)
        // The generated URI also states the algorithm, period and digit count the input left out:
        // sha1, 30 and 6.
        assertEquals(
            "otpauth://totp/dave?secret=$secret&algorithm=sha1&period=30&digits=6&issuer=Delta",
            runRealm { OneTimePasswordModel(this).generateUrlFromAccount(id) }
        )
    }

    private fun protobuf(write: CodedOutputStream.() -> Unit): ByteArray {
        val bytes = ByteArrayOutputStream()
        // flush writes out what CodedOutputStream has buffered before the bytes are read.
        CodedOutputStream.newInstance(bytes).apply(write).flush()
        return bytes.toByteArray()
    }
}
