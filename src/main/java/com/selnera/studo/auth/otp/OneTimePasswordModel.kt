/*
 * Manages time-based one-time-password accounts stored in Realm. It decodes a QR code from an
 * image and, depending on the scanned text, parses an otpauth URI or unpacks a Google
 * Authenticator migration payload. Both paths end in parseUrlToOtpAuthenticatorAccount, which
 * validates the parameters and upserts an account whose id is the SHA-512 hash of the URI string.
 * Other methods rebuild an otpauth URI from a stored account and compute the current code and how
 * long it stays valid. Lookups and writes use the constructor's Realm, while the scan and
 * URL-export paths work inside runRealm blocks instead.
 */
package com.selnera.studo.auth.otp

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.CountDownTimer
import android.util.Base64
import com.google.common.io.BaseEncoding
import com.google.firebase.encoders.EncodingException
import com.google.protobuf.InvalidProtocolBufferException
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.db.OtpAuthenticatorAccount
import com.selnera.studo.home.WebFragment
import com.selnera.studo.util.DialogManager
import com.selnera.studo.util.Hashing
import com.selnera.studo.util.mb.MbLog
import com.selnera.studo.util.mb.extensions.copyFromRealm
import com.selnera.studo.util.mb.extensions.emptyToNull
import com.selnera.studo.util.mb.extensions.encodeAsURIComponent
import com.selnera.studo.util.mb.extensions.runRealm
import com.selnera.studo.util.toast
import dev.turingcomplete.kotlinonetimepassword.HmacAlgorithm
import dev.turingcomplete.kotlinonetimepassword.TimeBasedOneTimePasswordConfig
import dev.turingcomplete.kotlinonetimepassword.TimeBasedOneTimePasswordGenerator
import io.realm.Realm
import java.io.FileNotFoundException
import java.util.Date
import java.util.Locale

/**
 * Reads and writes go through the realm passed in, inside executeTransaction where they write, so
 * that realm must belong to the calling thread.
 */
class OneTimePasswordModel(private val realm: Realm) {

    companion object {
        const val SCHEME = "otpauth://"
        /**
         * The two prefixes differ at the character after "otpauth", so the startsWith checks on
         * scanned text never both match.
         */
        const val GOOGLE_MIGRATION_SCHEME = "otpauth-migration://"
    }

    /**
     * nextTimeSlotStartInMillis is the last millisecond of the current slot, and
     * remainingTimeInMillis is measured against the system clock.
     */
    data class OneTimePassword(
        val oneTimePassword: String,
        val remainingTimeInMillis: Long,
        val nextTimeSlotStartInMillis: Long
    )

    /**
     * Checks whether all URL parameters are correct.
     */
    private fun areUrlParameterValid(period: Long, algorithm: String, digits: Int): Boolean {
        // Period must be greater than 0
        if (period <= 0) {
            // Period arrives already in milliseconds, so a URI value of period=30 is checked here
            // as 30000. Zero or negative values are rejected.
            return false
        }
        // Algorithm must be one of: SHA1, SHA256, SHA512
        if (algorithm.uppercase(Locale.ROOT) != "SHA1" && algorithm.uppercase(Locale.ROOT) != "SHA256" && algorithm.uppercase(Locale.ROOT) != "SHA512") {
            return false
        }
        // Digits must be between 6 and 8 (inclusive)
        if (digits < 6 || digits > 8) {
            return false
        }
        /**
         * Example: period 30000, algorithm "sha256" and 6 digits pass because the comparison
         * upper-cases the algorithm. Nine digits, or an algorithm such as MD5, fail.
         */
        return true
    }

    /**
     * Concatenates issuer and account name, separated by a line break.
     */
    private fun getAccountName(label: String, issuer: String?): String {
        // The label wins over the issuer parameter. "ACME:alice" gives "ACME\nalice", and "a:b:c"
        // gives "a\nb:c" because both substrings split at the first colon. A plain "alice" with
        // issuer "ACME" gives "ACME\nalice".
        return if (label.contains(":")) {
            label.substringBefore(":") + "\n" + label.substringAfter(":")
        } else if (issuer.isNullOrEmpty()) {
            label
        } else {
            "$issuer\n$label"
        }
    }

    /**
     * Returns the managed object, or null when no row has this id.
     */
    private fun getOtpAuthenticatorAccount(id: String): OtpAuthenticatorAccount? {
        return realm.where(OtpAuthenticatorAccount::class.java)
            .equalTo("id", id).findFirst()
    }

    private fun saveOtpAuthenticatorAccount(account: OtpAuthenticatorAccount) {
        // Uses insertOrUpdate so that saving an id that already exists updates it rather than
        // adding a row.
        realm.executeTransaction {
            realm.insertOrUpdate(account)
        }
    }

    /**
     * Decodes the image with ZXing and dispatches on the scheme prefix of the decoded text. Every
     * outcome is reported to the user through a toast or dialog, except file and image errors,
     * which are only logged.
     */
    fun decodeQrCodeFromImageUri(context: Context, uri: Uri) {
        try {
            // An input that is not a decodable image yields a null bitmap. A missing file throws
            // FileNotFoundException, which the outer try catches.
            val bitmap = context.contentResolver.openInputStream(uri).use { BitmapFactory.decodeStream(it) }
            if (bitmap == null) {
                MbLog.info("Uri is not a bitmap: $uri")
                return
            }
            val width = bitmap.width
            val height = bitmap.height
            // One ARGB int per pixel. A 1000×800 image needs 800,000 ints, and the bitmap can be
            // recycled once they are copied.
            val intArray = IntArray(width * height)
            bitmap.getPixels(intArray, 0, width, 0, 0, width, height)
            bitmap.recycle()
            val source = RGBLuminanceSource(width, height, intArray)
            // HybridBinarizer turns luminance into black and white, and MultiFormatReader then
            // tries every supported barcode format, not only QR.
            val binaryBitmap = BinaryBitmap(HybridBinarizer(source))
            val reader = MultiFormatReader()
            try {
                // Throws NotFoundException when no barcode is found, handled by the outer catch.
                val result = reader.decode(binaryBitmap)
                val resultText = result.text
                // The model built on this block's realm is used only by the migration branch.
                runRealm {
                    val oneTimePasswordModel = OneTimePasswordModel(this)
                    if (resultText.startsWith(SCHEME)) {
                        val loadingDialog = DialogManager.showLoadingDialog(
                            context,
                            context.getString(R.string.dialog_processing_subtitle)
                        )
                        // Show a loading dialog for 500 ms before parsing the scanned URL.
                        val countDownTimer = object : CountDownTimer(500, 1000) {
                            // The 1000 ms interval exceeds the 500 ms total, and no work is done
                            // per tick; only onFinish matters.
                            override fun onTick(millisUntilFinished: Long) {}

                            override fun onFinish() {
                                loadingDialog.dismiss()
                                // Runs after the timer delay, so it opens its own runRealm block
                                // and model rather than reusing the one created above.
                                if (runRealm { OneTimePasswordModel(this).parseUrlToOtpAuthenticatorAccount(Uri.parse(resultText)) }) {
                                    context.toast(context.getString(R.string.qr_code_was_scanned_successfully))
                                } else {
                                    DialogManager.showError(
                                        context.getString(R.string.qr_code_invalid_qr_code_title),
                                        context.getString(R.string.qr_code_invalid_qr_code_message),
                                        context,
                                    )
                                }
                            }
                        }
                        countDownTimer.start()
                    } else if (resultText.startsWith(GOOGLE_MIGRATION_SCHEME)) {
                        // Migration reports its own failures by toast and shows no success
                        // message.
                        oneTimePasswordModel.migrateGoogleAuthenticatorUri(context, Uri.parse(resultText))
                    } else {
                        // Any other text, for example a plain web link, gets the invalid-code
                        // dialog with support and FAQ buttons.
                        DialogManager.showError(
                            context.getString(R.string.qr_code_invalid_qr_code_title),
                            context.getString(R.string.qr_code_invalid_qr_code_message),
                            context,
                            onNeutralButtonClicked = { App.triggerSupport(context, true) },
                            neutralButtonStrResId = R.string.menu_support,
                            onNegativeButtonClicked = { WebFragment.open(context, "https://app.example/faq/scan-2fa-qr-code", false) },
                            negativeButtonStrResId = R.string.menu_faq,
                        )
                    }
                }
            } catch (e: NotFoundException) {
                // No barcode was found anywhere in the image.
                DialogManager.showError(
                    context.getString(R.string.qr_code_no_qr_code_found_title),
                    context.getString(R.string.qr_code_invalid_qr_code_message),
                    context,
                    onNeutralButtonClicked = { App.triggerSupport(context, true) },
                    neutralButtonStrResId = R.string.menu_support,
                    onNegativeButtonClicked = { WebFragment.open(context, "https://app.example/faq/scan-2fa-qr-code", false) },
                    negativeButtonStrResId = R.string.menu_faq,
                )
            }
        } catch (e: FileNotFoundException) {
            // Only logged; the user sees no dialog for an unreadable file.
            MbLog.info(e.stackTraceToString())
            MbLog.error("Can't open file: FileNotFoundException")
        }
    }

    fun deleteOtpAuthenticatorAccount(id: String) {
        // An unknown id is silently ignored.
        val account = getOtpAuthenticatorAccount(id) ?: return
        realm.executeTransaction {
            // The account is managed by realm, so it can be deleted inside the transaction.
            account.deleteFromRealm()
        }
    }

    fun generateOneTimePassword(
        secret: String,
        config: TimeBasedOneTimePasswordConfig,
        now: Date = Date()
    ): OneTimePassword? {
        val decodedSecret = try {
            // Invalid base32 throws IllegalArgumentException. The method then returns null instead
            // of a code.
            BaseEncoding.base32().decode(secret)
        } catch (e: IllegalArgumentException) {
            MbLog.info(e.stackTraceToString())
            MbLog.error("Decoding secret failed.")
            return null
        }
        val generator = TimeBasedOneTimePasswordGenerator(decodedSecret, config)
        val oneTimePassword = generator.generate(now)

        // Calculate remaining time
        val counter = generator.counter(now)
        // Example with period 30000 and now at 95,000 ms: counter is 3, the next slot starts at
        // 120,000, and nextTimeSlotStart is 119,999.
        val nextTimeSlotStart = generator.timeslotStart(counter + 1) - 1
        // Uses the wall clock, not now. With the clock also at 95,000 the result is 24,999, but a
        // different now skews it.
        val remainingTimeInMillis = nextTimeSlotStart - System.currentTimeMillis()
        return OneTimePassword(
            oneTimePassword,
            remainingTimeInMillis,
            nextTimeSlotStart
        )
    }

    fun generateUrlFromAccount(id: String): String? {
        // Works on the detached copy returned by copyFromRealm, not on the constructor's realm.
        val account = runRealm {
            where(OtpAuthenticatorAccount::class.java)
                .equalTo("id", id)
                .findFirst()
                ?.copyFromRealm()
        } ?: return null

        // Account name
        var accountName = ""
        var issuer = ""
        // Reverses getAccountName: "ACME\nalice" gives issuer ACME and account alice. Text after a
        // second line break is dropped.
        if (account.accountName.contains("\n")) {
            val listOfParts = account.accountName.split("\n")
            accountName = listOfParts[1]
            issuer = listOfParts[0]
        } else {
            accountName = account.accountName
        }

        // Other fields
        val accountSecret = account.secret
        // Lower-cased for the URI. parseUrlToOtpAuthenticatorAccount upper-cases it again on
        // import.
        val algorithm = account.algorithm.lowercase()
        // For example, a stored 30000 becomes period=30.
        val period = account.period / 1000 // Stored in millis
        val digits = account.digits.toString()

        // URL
        var url = "otpauth://totp/${accountName.encodeAsURIComponent()}"
        // The secret is inserted without encoding.
        url += "?secret=$accountSecret"
        url += "&algorithm=$algorithm"
        url += "&period=$period"
        url += "&digits=$digits"

        // Issuer
        if (issuer.isNotEmpty()) {
            url += "&issuer=${issuer.encodeAsURIComponent()}"
        }

        return url
    }

    /**
     * Converts an OtpAuthenticatorAccount algorithm to an HmacAlgorithm.
     */
    fun getAlgorithmOfAccount(account: OtpAuthenticatorAccount): HmacAlgorithm {
        // It may throw an exception if an invalid algorithm is used.
        // This exception should be caught. If you receive this exception, please make sure to add the algorithm first
        // to OtpAuthenticatorAccount.Algorithm
        return when (OtpAuthenticatorAccount.Algorithm.valueOf(account.algorithm)) {
            // The when has no else, so the enum has exactly these three entries, the same set
            // areUrlParameterValid accepts.
            OtpAuthenticatorAccount.Algorithm.SHA1 -> HmacAlgorithm.SHA1
            OtpAuthenticatorAccount.Algorithm.SHA256 -> HmacAlgorithm.SHA256
            OtpAuthenticatorAccount.Algorithm.SHA512 -> HmacAlgorithm.SHA512
        }
    }

    fun migrateGoogleAuthenticatorUri(context: Context, uri: Uri) {
        // The comparison is case-sensitive and is repeated here because the method is public.
        if (uri.scheme == null || !uri.scheme.equals("otpauth-migration")) {
            MbLog.warning("Invalid scheme, while trying to decode a Google Authenticator migration uri: ${uri.scheme}")
            context.toast(context.getString(R.string.qr_code_invalid_qr_code_title))
            return
        }

        // Only the "offline" host is accepted.
        if (uri.host == null || uri.host != "offline") {
            MbLog.warning("Invalid host, while trying to decode a Google Authenticator migration uri: ${uri.host}")
            context.toast(context.getString(R.string.qr_code_invalid_qr_code_title))
            return
        }

        val data = uri.getQueryParameter("data") ?: run {
            MbLog.warning("Data param was null, while trying to decode a Google Authenticator migration uri: $uri")
            context.toast(context.getString(R.string.qr_code_invalid_qr_code_title))
            return
        }

        val payload = try {
            // Malformed base64 throws IllegalArgumentException, and a bad protobuf throws
            // InvalidProtocolBufferException. Unlike the checks above, these failures are only
            // logged, with no toast.
            GoogleAuthProtos.Payload.parseFrom(Base64.decode(data, Base64.DEFAULT))
        } catch (e: InvalidProtocolBufferException) {
            MbLog.info(e.stackTraceToString())
            MbLog.error("A InvalidProtocolBufferException occurred, trying to decode the Google Authenticator migration url")
            return
        } catch (e: EncodingException) {
            MbLog.info(e.stackTraceToString())
            MbLog.error("A EncodingException occurred, trying to decode the Google Authenticator migration url")
            return
        } catch (e: IllegalArgumentException) {
            MbLog.info(e.stackTraceToString())
            MbLog.error("A IllegalArgumentException occurred, trying to decode the Google Authenticator migration url")
            return
        }

        // Entries are handled independently. A non-TOTP entry shows a toast and is skipped, while
        // the rest are still imported.
        payload.otpParametersList.forEach {
            if (it.type != GoogleAuthProtos.Payload.OtpParameters.OtpType.OTP_TYPE_TOTP) {
                MbLog.warning("Invalid OTP type, while trying to decode a Google Authenticator migration uri: $uri")
                context.toast(context.getString(R.string.qr_code_invalid_qr_code_title))
                return@forEach
            }

            // Re-encodes the raw secret bytes as base32 text, the form the parser expects.
            val secret = BaseEncoding.base32().omitPadding().encode(it.secret.toByteArray())
            // Percent-encoding keeps characters such as '?', '&' or '/' in names from breaking the
            // rebuilt URI. The parser decodes them again through lastPathSegment and
            // getQueryParameter.
            val name = it.name.encodeAsURIComponent()
            val issuer = it.issuer.encodeAsURIComponent()
            // Only the eight-digit value maps to 8. Six and unspecified both give 6.
            val protoDigits = when (it.digits) {
                GoogleAuthProtos.Payload.OtpParameters.DigitCount.DIGIT_COUNT_EIGHT -> 8
                else -> 6
            }
            val protoAlgorithm = when (it.algorithm) {
                GoogleAuthProtos.Payload.OtpParameters.Algorithm.ALGORITHM_SHA256 -> "SHA256"
                GoogleAuthProtos.Payload.OtpParameters.Algorithm.ALGORITHM_SHA512 -> "SHA512"
                // Including Algorithm.ALGORITHM_SHA1 and Algorithm.ALGORITHM_UNSPECIFIED
                else -> "SHA1"
            }
            // Build an otpauth URI for each migrated account
            var constructedUri = "otpauth://totp/$name"
            constructedUri += "?secret=$secret"
            constructedUri += "&algorithm=$protoAlgorithm"
            // The period is always set to 30 seconds
            constructedUri += "&period=30"
            constructedUri += "&digits=$protoDigits"
            if (issuer.isNotEmpty()) {
                constructedUri += "&issuer=$issuer"
            }

            // The Boolean result is ignored, so an entry rejected by the parser is not reported.
            parseUrlToOtpAuthenticatorAccount(Uri.parse(constructedUri))
        }
    }

    /**
     * Returns true if URI was successfully parsed.
     */
    fun parseUrlToOtpAuthenticatorAccount(uri: Uri): Boolean {
        if (uri.encodedAuthority != "totp") {
            // URI is not supported
            MbLog.info("QR code of type ${uri.encodedAuthority} not supported!")
            return false
        }

        // A missing or empty secret fails. The secret is upper-cased but not trimmed.
        val secret = uri.getQueryParameter("secret")?.emptyToNull()?.uppercase() ?: run {
            return false
        }
        // Account name
        // May be missing; then lastPathSegment is null
        val label = uri.lastPathSegment ?: run {
            return false
        }
        // Issuer
        val issuer = uri.getQueryParameter("issuer")?.emptyToNull()
        // Concatenate issuer + account name
        val accountName = getAccountName(label, issuer)
        // Seconds become milliseconds: "30" gives 30000, and a missing or empty value defaults to
        // 30000. A non-numeric value such as "abc" returns false from the whole method through the
        // non-local return inside let.
        val period = uri.getQueryParameter("period")?.emptyToNull()?.trim()?.let { it.toLongOrNull() ?: return false }?.times(1000) ?: 30_000L
        // Defaults to SHA1. It is stored upper-cased, which lets Algorithm.valueOf in
        // getAlgorithmOfAccount match it.
        val algorithmString = uri.getQueryParameter("algorithm")?.emptyToNull()?.trim()?.uppercase() ?: "SHA1"
        // Defaults to 6. A non-numeric value returns false, like the period.
        val digits = uri.getQueryParameter("digits")?.emptyToNull()?.trim()?.let { it.toIntOrNull() ?: return false } ?: 6

        // Check last URL parameters
        if (!areUrlParameterValid(period, algorithmString, digits)) {
            MbLog.info("Scanned QR code has invalid parameters! accountName: $accountName, period: $period, algorithm: $algorithmString, digits: $digits")
            MbLog.warning("Scanned QR code has invalid parameters")
            return false
        }
        // Check if secret is able to decode
        try {
            // The decoded bytes are discarded; this only checks that the secret can be decoded.
            BaseEncoding.base32().decode(secret)
        } catch (e: IllegalArgumentException) {
            MbLog.info(e.stackTraceToString())
            MbLog.error("Decoding secret failed.")
            return false
        }

        // Should be fine now
        // Save this to the database
        val account = OtpAuthenticatorAccount().apply {
            // Use the hashed URI as id, so the same URI always maps to the same account
            id = Hashing.sha512(uri.toString())
            this.secret = secret
            this.accountName = accountName
            this.period = period
            this.algorithm = algorithmString
            this.digits = digits
        }
        // Saves only after every check has passed, so a rejected URI writes nothing.
        saveOtpAuthenticatorAccount(account)
        return true
    }

    fun setAutoLoginEnabled(id: String, autoLogin: Boolean) {
        // An unknown id is silently ignored.
        val account = getOtpAuthenticatorAccount(id) ?: return
        realm.executeTransaction {
            account.autoLoginEnabled = autoLogin
            // Changes the managed object inside the transaction, then writes it again through the
            // transaction's realm.
            it.insertOrUpdate(account)
        }
    }
}
