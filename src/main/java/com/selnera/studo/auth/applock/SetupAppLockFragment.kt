/*
 * Offers to set up an app lock, using biometric authentication when the device supports weak
 * biometrics and a PIN otherwise. In the biometric path, a prompt's callback turns on the
 * biometric setting and tells the hosting activity the app is unlocked. In the PIN path, the
 * button opens FragmentHostActivity with SetPin params and does nothing more. The onResume check
 * covers the rest: once either lock exists when the screen resumes, for example on returning from
 * that activity, the activity is told the app is unlocked.
 */
package com.selnera.studo.auth.applock

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.biometric.BiometricManager
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.databinding.AuthSetupAppLockFragmentBinding
import com.selnera.studo.util.DialogManager
import com.selnera.studo.util.FragmentHostActivity
import com.selnera.studo.util.mb.MbActivity
import com.selnera.studo.util.mb.MbSysinfo
import com.selnera.studo.util.mb.binding.MbBindingFragment
import com.selnera.studo.util.mb.extensions.tint

class SetupAppLockFragment : MbBindingFragment<AuthSetupAppLockFragmentBinding>() {
    override val binderInflater: (LayoutInflater, ViewGroup?, Boolean) -> AuthSetupAppLockFragmentBinding
        get() = AuthSetupAppLockFragmentBinding::inflate

    override val analyticsScreenName: String
        get() = "AppLockFragment"

    /**
     * This also runs on first display, so a user who already has a lock skips this screen at once.
     */
    override fun onResume() {
        super.onResume()

        // If there is either a biometric authentication or a PIN set, then we don't need to setup an app lock
        if (App.settings.biometricAuthenticationEnabled || App.settings.pin != null) {
            mbActivity?.onAppLockUnlocked()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val biometricManager = BiometricManager.from(requireContext())
        // Any status other than BIOMETRIC_SUCCESS, such as no hardware or no enrolled biometrics,
        // counts as false and leads to the PIN path.
        val canAuthenticate = biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK) ==
            BiometricManager.BIOMETRIC_SUCCESS

        // canAuthenticate is computed once per view, and the click listener reuses it, so
        // enrolling a fingerprint while this view stays alive does not switch the button to the
        // biometric path.
        if (canAuthenticate) {
            binding.setupAppLockButton.text =
                getString(R.string.setup_app_lock__button_biometric, getString(R.string.general__biometric))
        } else {
            binding.setupAppLockButton.text = getString(R.string.setup_app_lock__button_pin)
        }

        // The icon tint follows the app's own dark-mode flag, not the system theme.
        if (MbSysinfo.isAppDarkModeEnabled) binding.icon.tint(R.color.mb_darkGold) else binding.icon.tint(R.color.mb_colorAccent)
        binding.infoText.text = getString(R.string.setup_app_lock__description, MbSysinfo.appName)

        binding.setupAppLockButton.setOnClickListener {
            if (canAuthenticate) {
                DialogManager.presentBiometricAuthenticationPrompt(this) {
                    // The setting is written only inside the prompt's callback, not when the
                    // prompt is shown.
                    App.settings.biometricAuthenticationEnabled = true
                    mbActivity?.onAppLockUnlocked()
                }
            } else {
                val context = requireContext()
                val intent = Intent(context, FragmentHostActivity::class.java)
                intent.putExtra(MbActivity.PARAMS, FragmentHostActivity.Params.SetPin)
                // No unlock call is made here; the check in onResume handles it when this screen
                // comes back.
                context.startActivity(intent, null)
            }
        }
    }
}
