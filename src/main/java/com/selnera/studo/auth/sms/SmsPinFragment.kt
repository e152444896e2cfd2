/*
 * Runs the SMS PIN step of phone sign-in, and of phone-number change. Four one-character fields
 * pass focus along as they are filled, and filling the last one submits the code. A background
 * Timer counts down to an automatic resend. When that resend fires, a dialog is offered that can
 * ask for a phone call instead. The submitted code goes to one of two backend checks, chosen by
 * whether Params.createNewUser is null. On success, the sign-in path replaces this fragment with
 * country selection, while the change path stores the new number and finishes the activity.
 */
package com.selnera.studo.auth.sms

import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.firebase.messaging.FirebaseMessaging
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.app.MbAnalytics
import com.selnera.studo.auth.AuthManager
import com.selnera.studo.auth.SignInActivity
import com.selnera.studo.databinding.AuthSmsPinFragmentBinding
import com.selnera.studo.db.CancellableNewsFeedItem
import com.selnera.studo.fcm.storeCurrentToken
import com.selnera.studo.home.HomeActivity
import com.selnera.studo.home.pro.BillingClientHelper
import com.selnera.studo.uni_selection.SelectCountryFragment
import com.selnera.studo.util.DialogManager
import com.selnera.studo.util.KeyboardUtil
import com.selnera.studo.util.longToast
import com.selnera.studo.util.runAsync
import com.selnera.studo.util.runDelayedOnUiThread
import com.selnera.studo.util.runOnUiThread
import com.selnera.studo.util.toast
import com.selnera.studo.util.mb.MbActivity
import com.selnera.studo.util.mb.MbFragment
import com.selnera.studo.util.mb.MbLog
import com.selnera.studo.util.mb.MbNetworkChangePromptHelper
import com.selnera.studo.util.mb.MbSysinfo
import com.selnera.studo.util.mb.extensions.darkenForDarkMode
import com.selnera.studo.util.mb.extensions.gone
import com.selnera.studo.util.mb.extensions.visible
import com.selnera.studo.util.toolbar.StandardToolbar
import routes.ApiRoutes
import java.util.Timer
import java.util.TimerTask
import org.json.JSONObject

class SmsPinFragment : AuthManager<AuthSmsPinFragmentBinding>() {

    override val analyticsScreenName get() = "Sign In Studo"
    override val binderInflater: (LayoutInflater, ViewGroup?, Boolean) -> AuthSmsPinFragmentBinding = AuthSmsPinFragmentBinding::inflate
    /**
     * Created in onViewCreated and cancelled in onDestroyView, so onDestroyView needs
     * onViewCreated to have run first.
     */
    private lateinit var timer: Timer
    /**
     * Counts down once per timer tick. After 30 ticks it reaches 0, which triggers the resend. It
     * is never reset, so there is a single automatic resend per fragment instance.
     */
    private var secondsUntilResend: Int = 30

    /**
     * Arguments for this screen. A null createNewUser selects the phone-number-change flow; true
     * or false selects sign-in and is sent to the backend as is.
     */
    class Params(
        val prefix: String,
        val phoneNumber: String,
        val createNewUser: Boolean? = null,
        val secret: String,
        val isMigration: Boolean = false,
        val isNumberChangeDetection: Boolean = false
    ) : MbFragment.AbstractMbParams() {
        /**
         * Reads fields in exactly the order writeToParcel writes them, so any change to one must
         * be mirrored in the other. For createNewUser, a leading 0 means null; otherwise a second
         * int holds the value.
         */
        constructor(p: Parcel) : this(
            prefix = p.readString()!!,
            phoneNumber = p.readString()!!,
            createNewUser = if (p.readInt() == 0x0) null else p.readInt() != 0,
            secret = p.readString()!!,
            isMigration = p.readInt() != 0,
            isNumberChangeDetection = p.readInt() != 0
        )

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(prefix)
            dest.writeString(phoneNumber)

            // Nullable Boolean is encoded as a presence flag followed by the value. For example,
            // true is written as 1, 1 and null as a lone 0.
            if (createNewUser == null)
                dest.writeInt(0x0)
            else {
                dest.writeInt(0x1)
                dest.writeInt(if (createNewUser) 1 else 0)
            }

            dest.writeString(secret)
            dest.writeInt(if (isMigration) 1 else 0)
            dest.writeInt(if (isNumberChangeDetection) 1 else 0)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Params> = object : Parcelable.Creator<Params> {
                override fun createFromParcel(p: Parcel): Params = Params(p)
                override fun newArray(size: Int): Array<Params?> = arrayOfNulls(size)
            }
        }
    }

    private lateinit var params: Params

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! throws if the fragment was created without Params, so every caller must supply
        // them.
        params = getMbParams(Params::class.java)!!
    }

    override fun onDestroyView() {
        // Stops further ticks and a pending automatic resend once the view is gone.
        timer.cancel()

        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val toolbar = StandardToolbar(mbActivity!!, binding.root).withUpNavigation().text(getString(R.string.studo_auth_sms_pin_toolbar_title))

        // The overflow menu is shown only in the sign-in flow, not when changing the phone number.
        if (params.createNewUser != null) {
            toolbar.withOverflowMenuRight(R.menu.menu_sms_signin)
        }

        binding.digit1.requestFocus()
        // The keyboard is opened after a 100 ms delay. bindingOrNull guards against the view being
        // destroyed within that delay.
        runDelayedOnUiThread(100) {
            bindingOrNull?.digit1?.let { KeyboardUtil.showKeyboard(it) }
        }

        // Shows the number in normalized form: one leading "0" is dropped after the prefix. For
        // example, "+43" with "0123" displays as "+43123".
        binding.content.text = requireContext().getString(R.string.studo_auth_sms_pin_info, params.prefix + params.phoneNumber.removePrefix("0"))

        timer = Timer()
        // java.util.Timer runs this task on its own background thread, so views are touched only
        // through runOnUiThread. The first tick is immediate, then one tick per second. With 30
        // seconds, the label reads "0:30", "0:29", … "0:01". The decrement after the "0:01" tick
        // reaches 0, about 29 seconds in.
        timer.schedule(object : TimerTask() {
            override fun run() {
                val secondsFormatted = String.format("%d", secondsUntilResend / 60)
                val minutesFormatted = String.format("%02d", secondsUntilResend % 60)

                runOnUiThread { bindingOrNull?.resendInfo?.text = getString(R.string.studo_auth_sms_pin_resend_info, "$secondsFormatted:$minutesFormatted") }

                // The pre-decrement means the check sees the new value. The resend request below
                // is sent on the timer thread, and its response is not checked.
                if (--secondsUntilResend == 0) {
                    timer.cancel()

                    // Request the verification code again.
                    App.networkManager.getRaw(App.STUDO_BACKEND + ApiRoutes.instance.verificationRequestPath(), JSONObject()
                        .put("countryPrefix", params.prefix)
                        .put("phoneNumber", params.phoneNumber)
                        .put("createNewUser", params.createNewUser)
                        .put("secret", params.secret)
                        .put("source", "android-resend")
                        .put("installationId", App.settings.installationId)
                        .put("deviceName", MbSysinfo.deviceName)
                    )

                    // The "not received" link appears only after the automatic resend. Its dialog
                    // can request a phone call through requestPhoneCall.
                    runOnUiThread {
                        bindingOrNull?.verificationNotReceived?.visible()
                        bindingOrNull?.verificationNotReceived?.setOnClickListener {
                            mbActivity?.let { KeyboardUtil.hideKeyboard(it) }
                            DialogManager.showVerificationNotReceivedDialog(requireContext(), "${params.prefix} ${params.phoneNumber}") { requestPhoneCall() }
                        }

                        bindingOrNull?.resendInfo?.text = getString(R.string.studo_auth_sms_pin_resend_info_sms_sent)
                    }
                }
            }
        }, 0, 1000)

        // Each field accepts a pasted full code. prefillCodeIfValid spreads it across all four
        // fields.
        binding.digit1.setOnPasteListener { prefillCodeIfValid(it) }
        binding.digit1.darkenForDarkMode()
        binding.digit2.setOnPasteListener { prefillCodeIfValid(it) }
        binding.digit2.darkenForDarkMode()
        binding.digit3.setOnPasteListener { prefillCodeIfValid(it) }
        binding.digit3.darkenForDarkMode()
        binding.digit4.setOnPasteListener { prefillCodeIfValid(it) }
        binding.digit4.darkenForDarkMode()

        // The field watchers form a chain. A non-empty field moves focus to the next one, and an
        // emptied field moves focus back to the previous one.
        binding.digit1.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                if (s.isNotEmpty()) {
                    binding.digit2.requestFocus()
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
        })

        binding.digit2.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                if (s.isNotEmpty()) {
                    binding.digit3.requestFocus()
                } else {
                    binding.digit1.requestFocus()
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
        })

        binding.digit3.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                if (s.isNotEmpty()) {
                    binding.digit4.requestFocus()
                } else {
                    binding.digit2.requestFocus()
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
        })

        binding.digit4.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                if (s.isNotEmpty()) {
                    mbActivity?.let { KeyboardUtil.hideKeyboard(it) }
                    // Filling the last field submits automatically. This also happens when a paste
                    // fills all four fields.
                    binding.next.callOnClick()
                } else {
                    binding.digit3.requestFocus()
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
        })

        binding.next.setOnClickListener {
            binding.progressLayout.visible()
            binding.errorMessage.gone()

            // Field texts are read here on the UI thread, and only these strings are passed into
            // the background block.
            val digit1 = binding.digit1.text.toString()
            val digit2 = binding.digit2.text.toString()
            val digit3 = binding.digit3.text.toString()
            val digit4 = binding.digit4.text.toString()

            runAsync {
                // Any empty field aborts with the error message and no network call. The progress
                // indicator shown above is hidden again.
                if (digit1.isEmpty() || digit2.isEmpty() || digit3.isEmpty() || digit4.isEmpty()) {
                    runOnUiThread {
                        bindingOrNull?.progressLayout?.gone()
                        bindingOrNull?.errorMessage?.visible()
                    }
                    return@runAsync
                }

                val smsVerificationToken = "$digit1$digit2$digit3$digit4"

                // A null createNewUser means the code confirms a phone-number change rather than a
                // sign-in.
                if (params.createNewUser == null) {
                    verifySmsToChangePhoneNumber(params.prefix, params.phoneNumber, smsVerificationToken)
                } else {
                    verifySmsAndSignIn(params.prefix, params.phoneNumber, smsVerificationToken, params.createNewUser!!)
                }
            }
        }
    }

    /**
     * Only a 4-character string is accepted. Each character is parsed on its own, so a code such
     * as "12a4" throws and leaves the fields untouched. Setting digit4 last fires its watcher,
     * which submits the code.
     */
    private fun prefillCodeIfValid(smsCode: String) {
        if (smsCode.length == 4) {
            try {
                val digit1 = Integer.parseInt(smsCode[0].toString())
                val digit2 = Integer.parseInt(smsCode[1].toString())
                val digit3 = Integer.parseInt(smsCode[2].toString())
                val digit4 = Integer.parseInt(smsCode[3].toString())

                binding.digit1.setText(digit1.toString())
                binding.digit2.setText(digit2.toString())
                binding.digit3.setText(digit3.toString())
                binding.digit4.setText(digit4.toString())
            } catch (e: NumberFormatException) {
                // PIN is not a 4-digit string of numbers. Don't prefill.
            }
        }
    }

    /**
     * Runs on the runAsync background thread, and the request call blocks. The "INVALID_CODE"
     * response is checked before the general response validation, so a wrong PIN shows the inline
     * error rather than the outage dialog. Every exit path dismisses the dialog and hides the
     * progress indicator on the UI thread.
     */
    private fun verifySmsAndSignIn(countryPrefix: String, phoneNumber: String, smsVerificationToken: String, createNewUser: Boolean) {
        val url = App.STUDO_BACKEND + "/api/v1/auth/verifySmsAndSignIn"
        val response = App.networkManager.getRaw(url, JSONObject()
            .put("countryPrefix", countryPrefix)
            .put("phoneNumber", phoneNumber)
            .put("smsVerificationToken", smsVerificationToken)
            .put("clientReferrer", App.settings.referrer)
            .put("createNewUser", createNewUser)
            .put("installationId", App.settings.installationId)
            .put("secret", params.secret)
            .put("deviceName", MbSysinfo.deviceName)
        )

        if (response == "INVALID_CODE") {
            runOnUiThread {
                dialog?.dismiss()
                bindingOrNull?.progressLayout?.gone()
                bindingOrNull?.errorMessage?.visible()
            }
            return
        }

        if (!App.networkDispatcher.verifyResponse(response, url)) {
            // Obtained before switching to the UI thread. If it returns null, a generic
            // internal-error toast is shown instead of a dialog.
            val studoIsDownDialog = getStudoIsDownDialog()

            runOnUiThread {
                dialog?.dismiss()
                bindingOrNull?.progressLayout?.gone()

                if (studoIsDownDialog != null)
                    dialog = studoIsDownDialog()
                else
                    context?.getString(R.string.internal_error)?.let { toast(it) }
            }

            return
        }

        // Purchase restoration is skipped when a demo code is set.
        if (App.settings.demoCode == null) {
            BillingClientHelper.restoreTransactions()
        }

        runOnUiThread {
            dialog?.dismiss()
            bindingOrNull?.progressLayout?.gone()

            FirebaseMessaging.getInstance().storeCurrentToken()
            App.analytics.trackLoginStudo()

            MbNetworkChangePromptHelper.updateSimOperatorCodeAndName()

            // The new fragment's arguments carry its Params under the "params" key. It replaces
            // this fragment rather than being stacked on top.
            val selectCountryParams = SelectCountryFragment.Params(false)
            val fragment: MbFragment = SelectCountryFragment::class.java.getDeclaredConstructor().newInstance()
            fragment.arguments = Bundle().apply { putParcelable("params", selectCountryParams) }
            (activity as MbActivity).addFragment(fragment, transactionMethod = MbActivity.FragmentTransactionMethod.Replace, sharedElements = emptyList())
        }
    }

    /**
     * Unlike sign-in, this path treats only the exact response "SUCCESS" as success. Any other
     * response except "INVALID_CODE" leads to the outage dialog or the error toast.
     */
    private fun verifySmsToChangePhoneNumber(countryPrefix: String, phoneNumber: String, smsVerificationToken: String) {
        val response = App.networkManager.getRaw(App.STUDO_BACKEND + "/api/v1/auth/verifySms", JSONObject()
            .put("countryPrefix", countryPrefix)
            .put("phoneNumber", phoneNumber)
            .put("smsVerificationToken", smsVerificationToken)
            .put("secret", params.secret)
        )

        if (response == "INVALID_CODE") {
            runOnUiThread {
                dialog?.dismiss()
                bindingOrNull?.progressLayout?.gone()
                bindingOrNull?.errorMessage?.visible()
            }
            return
        }

        if (response != "SUCCESS") {
            val studoIsDownDialog = getStudoIsDownDialog()

            runOnUiThread {
                dialog?.dismiss()
                bindingOrNull?.progressLayout?.gone()

                if (studoIsDownDialog != null)
                    dialog = studoIsDownDialog()
                else
                    context?.getString(R.string.internal_error)?.let { toast(it) }
            }

            return
        }

        runOnUiThread {
            dialog?.dismiss()
            bindingOrNull?.progressLayout?.gone()

            // Stored in the same normalized form shown on screen: the prefix plus the number
            // without one leading "0".
            App.settings.phoneNumber = params.prefix + params.phoneNumber.removePrefix("0")

            MbNetworkChangePromptHelper.updateSimOperatorCodeAndName()

            context?.getString(R.string.studo_auth_success_phone_number_changed)?.let { longToast(it) }

            // Migration returns to SignInActivity, and number-change detection opens HomeActivity.
            // If neither flag is set, no new activity is started, though the activity is still
            // finished below.
            if (params.isMigration) {
                mbActivity?.let { it.startActivity(Intent(it, SignInActivity::class.java), null) }
            } else if (params.isNumberChangeDetection) {
                App.analytics.trackPhoneNumberChangeDetectionAction(MbAnalytics.NumberChangeDetectionAction.CHANGED)
                mbActivity?.let { it.startActivity(Intent(it, HomeActivity::class.java), null) }
            }

            // Delete sms auth item in the newsfeed.
            realm.executeTransaction {
                // Removes every newsfeed item whose url equals the SMS-auth deep link, inside one
                // Realm transaction.
                realm.where(CancellableNewsFeedItem::class.java)
                    .equalTo("url", "moshbitstudo://v1?startScreen=smsAuth")
                    .findAll()
                    .deleteAllFromRealm()
            }

            // Finish activity after the change
            mbActivity?.finish()
        }
    }

    /**
     * Sends the same request as the automatic resend, differing only in the "source" value. The
     * response is only logged, and nothing is shown to the user.
     */
    private fun requestPhoneCall() {
        runAsync {
            val url = App.STUDO_BACKEND + ApiRoutes.instance.verificationRequestPath()
            val response = App.networkManager.getRaw(url, JSONObject()
                .put("countryPrefix", params.prefix)
                .put("phoneNumber", params.phoneNumber)
                .put("createNewUser", params.createNewUser)
                .put("secret", params.secret)
                .put("source", "android-phoneCall")
                .put("installationId", App.settings.installationId)
                .put("deviceName", MbSysinfo.deviceName)
            )

            MbLog.info("verification sms phoneCall: $response")
        }
    }
}
