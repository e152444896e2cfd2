/*
 * Runs a six-digit PIN keypad screen in one of three modes: unlocking the app, setting a new PIN
 * (entered twice), or disabling the stored PIN. Each digit tap or delete changes currentPin and
 * goes through currentPinUpdated, which redraws the indicators and, once six digits are entered,
 * checks them against App.settings.pin or the first entry, depending on params.mode. Mismatches go
 * to wrongPin, which counts failures in App.settings.pinTries, logs out or closes once the limit
 * is reached, shakes the indicators and clears the input. Params must be supplied before onCreate,
 * because onCreate unwraps them with !!.
 */
package com.selnera.studo.home.pin

import android.animation.ObjectAnimator
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.core.content.ContextCompat

import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.app.Settings
import com.selnera.studo.auth.applock.AppLockFragment
import com.selnera.studo.databinding.HomePinFragmentBinding
import com.selnera.studo.util.DialogManager
import com.selnera.studo.util.runDelayedOnUiThread
import com.selnera.studo.util.mb.MbFragment
import com.selnera.studo.util.mb.MbLog
import com.selnera.studo.util.mb.binding.MbBindingFragment
import com.selnera.studo.util.mb.extensions.applyBottomNavigationBarMargin
import com.selnera.studo.util.mb.extensions.dpToPx
import com.selnera.studo.util.mb.extensions.invisible
import com.selnera.studo.util.mb.extensions.visible

import kotlin.properties.Delegates

class PinFragment : MbBindingFragment<HomePinFragmentBinding>(),
    View.OnClickListener {
    /**
     * Set in onCreate; the later !! uses rely on that.
     */
    private var params: Params? = null
    /**
     * First entry in SetNewPin mode, held until the second entry is compared with it; it is kept
     * after a mismatch, so later attempts are checked against the same first entry.
     */
    private var pinToConfirm: String? = null
    /**
     * Digits entered so far, appended as button labels and shortened by the delete button.
     */
    private var currentPin = ""
    /**
     * notNull throws if read before onCreate assigns it.
     */
    private var indicatorEmpty: Drawable by Delegates.notNull()
    private var indicatorFilled: Drawable by Delegates.notNull()

    override val binderInflater: (LayoutInflater, ViewGroup?, Boolean) -> HomePinFragmentBinding =
        HomePinFragmentBinding::inflate

    override val analyticsScreenName: String get() = "Pin"

    enum class Mode {
        SetNewPin,
        AskForPin,
        DisablePin
    }

    /**
     * Parcelled as the mode's name and restored with Mode.valueOf, so renaming a Mode constant
     * breaks restoring saved params.
     */
    class Params(val mode: Mode) : MbFragment.AbstractMbParams() {
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Params> = Creator()
        }

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(mode.name)
        }

        class Creator : Parcelable.Creator<Params> {
            /**
             * The !! assumes the string written by writeToParcel.
             */
            override fun createFromParcel(parcel: Parcel) = Params(Mode.valueOf(parcel.readString()!!))

            override fun newArray(size: Int): Array<Params?> = arrayOfNulls(size)
        }
    }

    /**
     * When a PIN is stored, back closes the whole activity instead of leaving it; with no PIN
     * stored the default handling applies.
     */
    override fun onBackPressed(): Boolean {
        if (App.settings.pin != null) {
            MbLog.info("Cancel pin input")
            mbActivity?.finish()
            return true
        }
        return super.onBackPressed()
    }

    /**
     * Params and both indicator drawables are resolved here, before any view callback can read
     * them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        params = getMbParams(Params::class.java)!!
        MbLog.info("Ask user for pin")
        indicatorEmpty = ContextCompat.getDrawable(requireContext(), R.drawable.home_pin_indicator_empty)!!
        indicatorFilled = ContextCompat.getDrawable(requireContext(), R.drawable.home_pin_indicator_filled)!!
        super.onCreate(savedInstanceState)
    }

    /**
     * With no PIN stored (setup abandoned or PIN disabled), the failure count is reset so it does
     * not carry over.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (App.settings.pin == null) {
            App.settings.pinTries = 0
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        preventRootViewClickThrough(binding.root)

        // All ten digit buttons share onClick, which appends the button's own text.
        binding.pinButton1.setOnClickListener(this)
        binding.pinButton2.setOnClickListener(this)
        binding.pinButton3.setOnClickListener(this)
        binding.pinButton4.setOnClickListener(this)
        binding.pinButton5.setOnClickListener(this)
        binding.pinButton6.setOnClickListener(this)
        binding.pinButton7.setOnClickListener(this)
        binding.pinButton8.setOnClickListener(this)
        binding.pinButton9.setOnClickListener(this)
        binding.pinButton0.setOnClickListener(this)
        binding.pinButtonDelete.setOnClickListener {
            // dropLast on an empty string returns an empty string, so delete on no input is
            // harmless.
            currentPin = currentPin.dropLast(1)
            currentPinUpdated()
        }
        binding.pinButtonReset.setOnClickListener {
            // Only in unlock mode does reset offer a dialog whose confirmation logs out; in the
            // other modes it just closes the activity.
            if (params?.mode == Mode.AskForPin) {
                DialogManager.showResetPin(requireContext()) {
                    App.session.logout(mbActivity)
                }
            } else {
                requireActivity().finish()
            }
        }
        binding.pinButtonReset.applyBottomNavigationBarMargin()

        binding.limitedTriesLeft.invisible()

        // Without a stored PIN the prompt is switched to the setup wording.
        if (App.settings.pin == null) {
            binding.pinText.setText(R.string.pin_orientation_setup)
        }

        // Outside unlock mode the reset button acts as back, so it is relabelled.
        if (params?.mode != Mode.AskForPin) {
            binding.pinButtonReset.setText(R.string.common_back)
            binding.pinButtonReset.applyBottomNavigationBarMargin()
        }

        // Shows the warning right away if earlier failures already reached the threshold.
        updateFailedAttemptsText(binding.root)

        // On biometric success, unlock mode unlocks the app directly; the other modes run clearPin
        // and close the activity.
        if (App.settings.biometricAuthenticationEnabled) {
            DialogManager.presentBiometricAuthenticationPrompt(this) {
                if (params?.mode == Mode.AskForPin) {
                    AppLockFragment.authenticateNow = false
                    mbActivity?.onAppLockUnlocked()
                } else {
                    clearPin()
                    requireActivity().finish()
                }
            }
        }
    }

    override fun onClick(button: View) {
        // The cast requires every registered view to be a Button whose label is the digit to add.
        currentPin += (button as Button).text
        currentPinUpdated()
    }

    /**
     * Biometric unlock is switched off together with the PIN and its failure count.
     */
    private fun clearPin() {
        App.settings.pin = null
        App.settings.pinTries = 0
        App.settings.biometricAuthenticationEnabled = false
        MbLog.info("Pin got disabled")
    }

    private fun currentPinUpdated() {
        // All six indicators are reset to empty and then the first currentPin.length are filled;
        // for example, three digits fill indicators 1 to 3.
        binding.pinButtonDelete.visibility = if (currentPin.isEmpty()) View.INVISIBLE else View.VISIBLE
        binding.pinIndicator1.setImageDrawable(indicatorEmpty)
        binding.pinIndicator2.setImageDrawable(indicatorEmpty)
        binding.pinIndicator3.setImageDrawable(indicatorEmpty)
        binding.pinIndicator4.setImageDrawable(indicatorEmpty)
        binding.pinIndicator5.setImageDrawable(indicatorEmpty)
        binding.pinIndicator6.setImageDrawable(indicatorEmpty)
        if (currentPin.isNotEmpty()) {
            binding.pinIndicator1.setImageDrawable(indicatorFilled)
        }
        if (currentPin.length >= 2) {
            binding.pinIndicator2.setImageDrawable(indicatorFilled)
        }
        if (currentPin.length >= 3) {
            binding.pinIndicator3.setImageDrawable(indicatorFilled)
        }
        if (currentPin.length >= 4) {
            binding.pinIndicator4.setImageDrawable(indicatorFilled)
        }
        if (currentPin.length >= 5) {
            binding.pinIndicator5.setImageDrawable(indicatorFilled)
        }
        if (currentPin.length >= 6) {
            binding.pinIndicator6.setImageDrawable(indicatorFilled)
        }
        // Checking happens only at exactly six digits.
        if (currentPin.length == 6) {
            when (params!!.mode) {
                Mode.AskForPin -> {
                    if (currentPin == App.settings.pin) {
                        App.settings.pinTries = 0
                        MbLog.info("Pin entered successfully")
                        AppLockFragment.authenticateNow = false
                        // The unlock runs 200 ms later, after the sixth indicator has been filled.
                        runDelayedOnUiThread(200) {
                            mbActivity?.onAppLockUnlocked()
                        }
                    } else {
                        MbLog.info("Wrong pin")
                        wrongPin()
                    }
                    return
                }

                Mode.SetNewPin -> {
                    // First pass stores the entry, clears the input and, 200 ms later, asks for
                    // the repeat and redraws the empty indicators.
                    if (pinToConfirm == null) {
                        MbLog.info("Setting a new pin")
                        pinToConfirm = currentPin
                        currentPin = ""
                        runDelayedOnUiThread(200) {
                            binding.pinText.setText(R.string.pin_repeat)
                            currentPinUpdated()
                        }
                    } else if (pinToConfirm == currentPin) {
                        MbLog.info("New pin set")
                        App.settings.pin = currentPin
                        App.settings.pinTries = 0
                        AppLockFragment.authenticateNow = false
                        runDelayedOnUiThread(200) {
                            requireActivity().finish()
                        }
                    } else {
                        MbLog.info("Wrong confirm pin")
                        wrongPin()
                    }
                    return
                }

                Mode.DisablePin -> {
                    if (currentPin == App.settings.pin) {
                        clearPin()
                        runDelayedOnUiThread(200) {
                            requireActivity().finish()
                        }
                    } else {
                        MbLog.info("Wrong pin")
                        wrongPin()
                    }
                    return
                }
            }
        }
    }

    /**
     * The check uses pinTries + 1, so the failure that would reach MAX_PIN_TRIES acts at once
     * instead of being counted; in SetNewPin the counter is reset and the fragment closed, in the
     * other modes the session is logged out.
     */
    private fun wrongPin() {
        if ((App.settings.pinTries + 1) >= Settings.MAX_PIN_TRIES) {
            when (params!!.mode) {
                Mode.AskForPin,
                Mode.DisablePin -> App.session.logout()

                Mode.SetNewPin -> {
                    App.settings.pinTries = 0
                    closeFragment()
                }
            }
        } else {
            App.settings.pinTries++
        }

        updateFailedAttemptsText(requireView())

        // Shake the indicators horizontally
        val scale = 1.dpToPx(requireContext()).toFloat()
        // translationX swings between -30 dp and +30 dp three times in 500 ms and ends at 1 px.
        ObjectAnimator
            .ofFloat(
                binding.pinIndicatorLayout,
                "translationX",
                1f,
                -30 * scale,
                30 * scale,
                -30 * scale,
                30 * scale,
                -30 * scale,
                30 * scale,
                1f
            )
            .setDuration(500)
            .start()
        // The input is cleared 300 ms after the failure, which also empties the indicators and
        // hides delete.
        runDelayedOnUiThread(300) {
            currentPin = ""
            currentPinUpdated()
        }
    }

    /**
     * At exactly 7 failures the last-warning text is shown; at 5 or 6 the remaining count
     * MAX_PIN_TRIES - tries is shown; below 5 the warning is hidden. Setup mode uses its own
     * wording.
     */
    private fun updateFailedAttemptsText(view: View) {
        val tries = App.settings.pinTries
        if (tries == 7) {
            binding.limitedTriesLeft.text = when (params!!.mode) {
                Mode.AskForPin, Mode.DisablePin -> getString(R.string.pin_limited_reset_last_warning)
                Mode.SetNewPin -> getString(R.string.pin_setup_limited_reset_last_warning)
            }
            binding.limitedTriesLeft.visible()
        } else if (tries >= 5) {
            val triesLeft = Settings.MAX_PIN_TRIES - tries
            binding.limitedTriesLeft.text = when (params!!.mode) {
                Mode.AskForPin, Mode.DisablePin -> getString(R.string.pin_limited_reset_warning, triesLeft)
                Mode.SetNewPin -> getString(R.string.pin_setup_limited_reset_warning, triesLeft)
            }
            binding.limitedTriesLeft.visible()
        } else {
            binding.limitedTriesLeft.invisible()
        }
    }
}
