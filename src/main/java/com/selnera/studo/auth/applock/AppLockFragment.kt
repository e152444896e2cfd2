/*
 * Shows a lock screen naming the app and asks the user to unlock it, either with a biometric
 * prompt or with a PIN-entry fragment, depending on whether biometric authentication is enabled in
 * the settings. The request runs as soon as the view is created and again on each button tap. Only
 * a successful biometric prompt clears the shared authenticateNow flag and tells the hosting
 * activity that the app is unlocked; the PIN path only adds the overlay fragment.
 */
package com.selnera.studo.auth.applock

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.databinding.AuthAppLockFragmentBinding
import com.selnera.studo.home.pin.PinFragment
import com.selnera.studo.util.DialogManager
import com.selnera.studo.util.mb.MbSysinfo
import com.selnera.studo.util.mb.binding.MbBindingFragment

class AppLockFragment : MbBindingFragment<AuthAppLockFragmentBinding>() {
    override val binderInflater: (LayoutInflater, ViewGroup?, Boolean) -> AuthAppLockFragmentBinding
        get() = AuthAppLockFragmentBinding::inflate

    override val analyticsScreenName: String
        get() = "AppLockFragment"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.text.text = getString(R.string.app_locked__text_template, MbSysinfo.appName)
        binding.button.text = getString(R.string.app_locked__button)

        binding.button.setOnClickListener {
            requestAppUnlock()
        }

        // Prompts right away so the user does not have to tap first; the button lets them repeat
        // the request.
        requestAppUnlock()
    }

    private fun requestAppUnlock() {
        if (App.settings.biometricAuthenticationEnabled) {
            DialogManager.presentBiometricAuthenticationPrompt(this) {
                // The flag is cleared only on this biometric path; the PIN branch below leaves it
                // unchanged.
                authenticateNow = false
                mbActivity?.onAppLockUnlocked()
            }
        } else {
            // When the fragment has no MbActivity, nothing is shown and the screen stays locked.
            mbActivity?.let {
                val fragmentParams = PinFragment.Params(PinFragment.Mode.AskForPin)
                // Create the PIN fragment and pass its params as arguments
                val fragment = PinFragment::class.java.getDeclaredConstructor().newInstance().apply {
                    // The params travel under the "params" key of the arguments bundle.
                    arguments = Bundle().apply { putParcelable("params", fragmentParams) }
                }
                // The PIN screen is placed in the full-screen overlay container, above this lock
                // screen.
                it.addFragment(fragment, R.id.fullScreenOverlayLayout, false)
            }
        }
    }

    /**
     * This companion flag is shared by every instance and starts as true each time the process
     * starts.
     */
    companion object {
        /** If true, it will require the user to authenticate when starting the app */
        var authenticateNow = true
    }
}
