/*
 * Shows one stored one-time-password account as a QR code so it can be exported. The account id
 * arrives through Params, is read in onCreate and is used in onViewLazilyCreated. That id drives
 * two lookups: the model builds the account URL that the QR image encodes, and a Realm query loads
 * the account for the label. Every exit, whether from the close button, the left toolbar icon or a
 * failed URL, goes through closeFragment.
 */
package com.selnera.studo.auth.otp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.app.ActivityCompat
import com.selnera.studo.R
import com.selnera.studo.databinding.HomeOneTimePasswordAuthenticatorExportAccountFragmentBinding
import com.selnera.studo.db.OtpAuthenticatorAccount
import com.selnera.studo.home.HomeFragment
import com.selnera.studo.util.CodeUtil
import com.selnera.studo.util.FragmentHostActivity
import com.selnera.studo.util.toast
import com.selnera.studo.util.mb.MbLog
import com.selnera.studo.util.mb.extensions.dpToPx
import com.selnera.studo.util.mb.extensions.copyFromRealm
import com.selnera.studo.util.mb.extensions.runRealm
import kotlinx.parcelize.Parcelize

class OneTimePasswordAuthenticatorExportAccountFragment :
    HomeFragment<HomeOneTimePasswordAuthenticatorExportAccountFragmentBinding>() {
    @Parcelize
    data class Params(val otpAuthenticatorAccountId: String) : HomeParams()

    private val model = OneTimePasswordModel(realm)
    /**
     * Assigned in onCreate, so it must not be read before that call.
     */
    private lateinit var params: Params

    override val binderInflater: (LayoutInflater, ViewGroup?, Boolean) -> HomeOneTimePasswordAuthenticatorExportAccountFragmentBinding = HomeOneTimePasswordAuthenticatorExportAccountFragmentBinding::inflate

    override fun title() = getString(R.string.one_time_password_export_account_toolbar)

    override val analyticsScreenName get() = "OneTimePasswordAuthenticatorExportAccountFragment"

    override fun iconLeftAction(): (() -> Unit) = {
        closeFragment()
    }

    // Finish the hosting activity when shown standalone, otherwise pop this fragment
    override fun closeFragment() {
        // If the fragment has no mbActivity, closing does nothing at all.
        val mbActivity = mbActivity ?: return
        if (mbActivity is FragmentHostActivity) {
            ActivityCompat.finishAfterTransition(mbActivity)
            return
        }
        mbActivity.removeCurrentFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! throws if the fragment was opened without params, and the cast throws if they are
        // of another type.
        params = getMbParams(Params::class.java)!! as Params
    }

    override fun onViewLazilyCreated(view: View, savedInstanceState: Bundle?) {
        val url = model.generateUrlFromAccount(params.otpAuthenticatorAccountId)
        // A null URL stops setup before any binding is touched: the fragment logs the error, shows
        // the default error text and closes.
        if (url == null) {
            MbLog.error("Invalid URL generated of QR code")
            toast(getString(R.string.error_default))
            closeFragment()
            return
        }

        val qrCodeBitmap = CodeUtil.generateQrCode(url, 200.dpToPx())
        binding.qrCodeHolder.setImageBitmap(qrCodeBitmap)

        // copyFromRealm hands back a detached copy. If no account has this id, the label text is
        // set to null.
        val otpAuthenticatorAccount = runRealm {
            where(OtpAuthenticatorAccount::class.java)
                .equalTo("id", params.otpAuthenticatorAccountId)
                .findFirst()
                ?.copyFromRealm()
        }

        binding.issuerLabel.text = otpAuthenticatorAccount?.accountName
        binding.closeButton.setOnClickListener {
            closeFragment()
        }
    }
}
