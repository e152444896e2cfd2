/*
 * Collects a country prefix and a phone number, then asks the backend to send an SMS code and, on
 * success, replaces itself with SmsPinFragment. The prefix comes either from a list dialog of
 * configured countries or from a free numeric input, and textFieldDidChange enables the next
 * button only while both fields hold text. Tapping next runs a background exchange against one
 * endpoint: a first request, then App Check token rounds while the response asks for one, then
 * realm challenge rounds, each reposting the same growing baseParams. The final error message or
 * status is mapped on the UI thread to a dialog, a toast or the PIN screen, which receives the
 * generated secret. Between onStart and onStop the fragment listens for auth changes, so a
 * signed-out migration without a demo code rewinds to sign-in.
 */
package com.selnera.studo.auth.sms

import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import appcheck.AuthSmsPhoneNumberJC
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.input.getInputLayout
import com.afollestad.materialdialogs.input.input
import com.google.android.play.core.integrity.IntegrityServiceException
import com.google.firebase.Firebase
import com.google.firebase.appcheck.appCheck
import com.selnera.backend.core.utils.AbstractCommonJsonHandler
import com.selnera.backend.core.utils.JsonHandler
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.app.payloads.AppCheckResponse
import com.selnera.studo.app.payloads.CountryPrefix
import com.selnera.studo.auth.AuthManager
import com.selnera.studo.databinding.AuthSmsPhoneNumberFragmentBinding
import com.selnera.studo.home.WebFragment
import com.selnera.studo.util.DialogManager
import com.selnera.studo.util.Hashing
import com.selnera.studo.util.KeyboardUtil
import com.selnera.studo.util.PlayServiceUtil
import com.selnera.studo.util.applyMaterialDialogThemeColors
import com.selnera.studo.util.extensions.listItemsWithEmojiSupport
import com.selnera.studo.util.mb.MbActivity
import com.selnera.studo.util.mb.MbFragment
import com.selnera.studo.util.mb.MbLog
import com.selnera.studo.util.mb.MbSession
import com.selnera.studo.util.mb.MbSysinfo
import com.selnera.studo.util.mb.extensions.applyBottomNavigationBarMargin
import com.selnera.studo.util.mb.extensions.getColor
import com.selnera.studo.util.mb.extensions.gone
import com.selnera.studo.util.mb.extensions.setAccessibilityText
import com.selnera.studo.util.mb.extensions.setIsForceDarkAllowed
import com.selnera.studo.util.mb.extensions.visible
import com.selnera.studo.util.runAsync
import com.selnera.studo.util.runDelayedOnUiThread
import com.selnera.studo.util.runOnUiThread
import com.selnera.studo.util.toast
import com.selnera.studo.util.toolbar.StandardToolbar
import java.security.SecureRandom
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit
import kotlin.reflect.typeOf
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerializationException
import org.json.JSONArray
import org.json.JSONObject

class SmsPhoneNumberFragment :
    AuthManager<AuthSmsPhoneNumberFragmentBinding>(),
    MbSession.AuthStateListener {

    /**
     * Acts only when the user is signed out, the screen was opened for migration and no demo code
     * is set. It unregisters itself before rewinding so it gets no further callbacks while the
     * stack is unwound.
     */
    override fun onAuthStateChanged(isSignedIn: Boolean) {
        if (!isSignedIn) {
            if (params.isMigration) {
                if (App.settings.demoCode == null) {
                    MbLog.warning("Auth state has changed and user is not signed in any more, redirect to sign in activity")
                    App.session.removeAuthStateListener(this)
                    App.session.rewindToSignIn(mbActivity)
                }
            }
        }
    }

    /**
     * Read once in onCreate. A null createNewUser means the toolbar gets no overflow menu, and
     * isMigration then picks between the two menus. isMigration and isNumberChangeDetection are
     * also handed on unchanged to the PIN screen.
     */
    @Parcelize
    class Params(
        val createNewUser: Boolean? = null,
        val isMigration: Boolean = false,
        val isNumberChangeDetection: Boolean = false,
    ) : MbFragment.AbstractMbParams()

    override val analyticsScreenName: String
        get() = "Sign In Studo"

    override val binderInflater: (LayoutInflater, ViewGroup?, Boolean) -> AuthSmsPhoneNumberFragmentBinding =
        AuthSmsPhoneNumberFragmentBinding::inflate

    /**
     * Read once when the fragment is constructed. The hint falls back to "0043" only when the
     * configured list is empty.
     */
    private val countryPrefixes: List<CountryPrefix> = App.settings.countryPrefixes
    private val countryPrefixHint: String = countryPrefixes.firstOrNull()?.prefix ?: "0043"
    private lateinit var params: Params

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // params must be set here, before onViewCreated, because the toolbar setup and the next
        // click handler both read it.
        params = getMbParams(Params::class.java) as Params
    }

    override fun onResume() {
        super.onResume()
        // onResume runs on every return to the foreground, so the picker reopens each time the
        // prefix is still empty, for example after it was dismissed without a choice.
        if (binding.prefix.text.isEmpty()) {
            // Open country prefix dialog while no prefix is chosen yet
            showCountryPrefixDialog()
        }
    }

    override fun onStart() {
        super.onStart()
        // Paired with the removal in onStop, so callbacks arrive only while the fragment is
        // started.
        App.session.addAuthStateListener(this)
    }

    override fun onStop() {
        App.session.removeAuthStateListener(this)
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The title reuses the phone number hint string. The overflow menu is added only when
        // createNewUser is non-null.
        StandardToolbar(mbActivity!!, binding.root)
            .withUpNavigation()
            .text(getString(R.string.clean_auth__phone_number__phone_number_text_field_view__hint))
            .also { toolbar ->
                params.createNewUser?.let {
                    if (params.isMigration) {
                        toolbar.withOverflowMenuRight(R.menu.auth_google_user_exists_migrate)
                    } else {
                        toolbar.withOverflowMenuRight(R.menu.auth_google_user_exists)
                    }
                }
            }

        binding.prefix.hint = countryPrefixHint

        // In dark mode, automatic force-dark is turned off for the number field and its text and
        // hint colors are set explicitly instead.
        if (MbSysinfo.isAppDarkModeEnabled) {
            binding.phoneNumber.setIsForceDarkAllowed(false)
            binding.phoneNumber.setHintTextColor(2131099784.getColor())
            binding.phoneNumber.setTextColor(2131099779.getColor())
        }

        binding.prefix.setAccessibilityText(getString(R.string.clean_auth__phone_number__prompt_prefix))
        binding.phoneNumber.setAccessibilityText(getString(R.string.clean_auth__phone_number__phone_number_text_field_view__hint))

        // UI events
        binding.icon.setOnClickListener {
            // Tapping the icon behaves like tapping the prefix, which opens the same picker.
            binding.prefix.performClick()
        }

        binding.prefix.setOnClickListener {
            showCountryPrefixDialog()
        }

        binding.phoneNumber.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                // Nothing in this class makes the button visible again once the field has gained
                // focus.
                binding.moreInfoButton.gone()
            }
        }

        binding.phoneNumber.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Every edit of the number re-evaluates whether next may be enabled.
                textFieldDidChange()
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        binding.next.setOnClickListener {
            // The button stays disabled and the progress stays visible until one of the result
            // branches resets them. Both texts are read here on the UI thread because the
            // background block below never touches the views.
            binding.next.isEnabled = false
            binding.progressLayout.visible()
            mbActivity?.let { KeyboardUtil.hideKeyboard(it) }
            val prefix = binding.prefix.text.toString()
            val phoneNumber = binding.phoneNumber.text.toString()

            runAsync {
                // Generate Secret
                val random = (0..8).map { SecureRandom().nextLong() }.joinToString()
                val secret = Hashing.sha256(random).lowercase()

                // This object is mutated in place across rounds, so errorCode, appCheckToken and
                // realmChallengeResponse, once added, stay in all later requests.
                val baseParams = JSONObject()
                    .put("countryPrefix", prefix)
                    .put("phoneNumber", phoneNumber)
                    .put("createNewUser", params.createNewUser)
                    .put("secret", secret)
                    .put("source", "android-button")
                    .put("installationId", App.settings.installationId)
                    .put("deviceName", MbSysinfo.deviceName)

                val url: String = App.STUDO_BACKEND + AuthSmsPhoneNumberJC.ACTION

                // A null or unparseable reply yields a null response, which skips both loops and
                // ends in the final else branch.
                val appCheckResponseJson: String? = App.networkManager.getRaw(url, baseParams)
                var appCheckResponse: AppCheckResponse? =
                    appCheckResponseJson?.toAppCheckResponse()

                // Attest with AppCheck
                while (appCheckResponse?.appCheckToken != null) {
                    // If the success callback has not run by the time the wait ends, this literal
                    // is what gets sent.
                    var appCheckLimitedUseToken = "NO_TOKEN"
                    // The semaphore starts with zero permits, so the background thread blocks
                    // until the complete listener releases it or 10 seconds pass. Task listeners
                    // added without an executor run on the main thread, so this wait works only
                    // because it runs off that thread.
                    val semaphore = Semaphore(0)
                    var didComplete = false

                    Firebase.appCheck
                        .limitedUseAppCheckToken
                        .addOnSuccessListener { result ->
                            appCheckLimitedUseToken = result.token
                        }
                        .addOnFailureListener { e ->
                            (e as? IntegrityServiceException)?.let {
                                MbLog.info("Exception with Integrity Service detected: $it")
                                // The integrity error code is added to baseParams so the next
                                // request reports it to the server.
                                baseParams.put("errorCode", it.errorCode)
                            }
                            MbLog.info("AppCheck Error: $e")

                            context?.let { context ->
                                val availability = PlayServiceUtil.getGooglePlayServicesAvailability(context)
                                MbLog.info("Google Play services availability: $availability")
                            }

                            MbLog.error("AppCheck Failed to create limited use token")
                        }
                        .addOnCompleteListener {
                            didComplete = true
                            semaphore.release()
                        }

                    semaphore.tryAcquire(10, TimeUnit.SECONDS)
                    // A timeout is only logged, and the request still goes out with whatever token
                    // value is current.
                    if (!didComplete) {
                        MbLog.error("AppCheck timed out generating token.")
                    }

                    val responseAppCheck: String? =
                        App.networkManager.getRaw(
                            url,
                            baseParams.put("appCheckToken", appCheckLimitedUseToken),
                        )

                    appCheckResponse = responseAppCheck?.toAppCheckResponse()
                }

                // Answer realm challenges
                while (appCheckResponse?.realmChallenge != null) {
                    val response = appCheckResponse.realmChallenge!!

                    // For each query, answer the inserts whose ID matches it, sorted by URL
                    val allAnswers = mutableListOf<String>()
                    // Each query id is used as a regex that must match a whole insert id. For
                    // example, "a.*" matches "ab" and "ac" but not "ba". Matching inserts are
                    // ordered by hex(url), and each one becomes sha512Nullable(id + url), a space,
                    // then the url. An insert that matches several queries is answered once for
                    // each of them.
                    for (question in response.queries) {
                        val insertsWithID = response.inserts.filter { Regex(question.id).matches(it.id) }
                        val sortedInsertsWithID = insertsWithID.sortedBy { AuthSmsPhoneNumberJC.hex(it.url) }
                        allAnswers.addAll(
                            sortedInsertsWithID.map { insert -> Hashing.sha512Nullable(insert.id + insert.url) + " " + insert.url },
                        )
                    }
                    val jsonArray = JSONArray()
                    for (answer in allAnswers) {
                        jsonArray.put(answer)
                    }
                    // put on the same key replaces the previous round's array rather than
                    // appending to it.
                    baseParams.put("realmChallengeResponse", jsonArray)

                    val sendRealmAnswerJson: String? = App.networkManager.getRaw(url, baseParams)

                    appCheckResponse = sendRealmAnswerJson?.toAppCheckResponse()
                }

                // A non-null errorMessage takes precedence over any status. A null or unknown
                // status falls through to the last branch.
                val errorMessage = appCheckResponse?.errorMessage
                val status = appCheckResponse?.status

                if (errorMessage != null) {
                    runOnUiThread {
                        processLayoutAndShowDialog(errorMessage)
                    }
                } else if (status == "INVALID_NUMBER") {
                    runOnUiThread {
                        processLayoutAndShowDialog(R.string.clean_auth__phone_number__invalid_number_alert)
                    }
                } else if (status == "ALREADY_LINKED_TO_THIS_ACCOUNT") {
                    runOnUiThread {
                        processLayoutAndShowDialog(R.string.clean_auth__phone_number__already_linked_to_this_account_alert)
                    }
                } else if (status == "ALREADY_LINKED_TO_ANOTHER_ACCOUNT") {
                    runOnUiThread {
                        processLayoutAndShowDialog(R.string.clean_auth__phone_number__already_linked_to_another_account_alert)
                    }
                } else if (status == "USER_NOT_FOUND") {
                    runOnUiThread {
                        // Performs the same button and progress reset as
                        // processLayoutAndShowDialog, but shows the dedicated user-not-found
                        // dialog instead of a generic error.
                        bindingOrNull?.next?.isEnabled = true
                        bindingOrNull?.progressLayout?.gone()
                        this@SmsPhoneNumberFragment.dialog?.dismiss()
                        context?.let { this@SmsPhoneNumberFragment.dialog = DialogManager.showUserNotFoundDialog(it) }
                    }
                } else if (status == "TOO_MANY_SMS_SENT") {
                    runOnUiThread {
                        processLayoutAndShowDialog(R.string.clean_auth__phone_number__too_many_sms_sent_alert)
                    }
                } else if (status == "SUCCESS") {
                    runOnUiThread {
                        // Runs only while the fragment is still attached to an activity. The PIN
                        // fragment reads its arguments under the "params" key, and Replace swaps
                        // it in place of this screen.
                        activity?.let {
                            bindingOrNull?.next?.isEnabled = true
                            bindingOrNull?.progressLayout?.gone()
                            this@SmsPhoneNumberFragment.dialog?.dismiss()
                            val smsPhoneNumberParams = SmsPinFragment.Params(
                                prefix,
                                phoneNumber,
                                params.createNewUser,
                                secret,
                                params.isMigration,
                                params.isNumberChangeDetection,
                            )
                            val smsPinFragment = SmsPinFragment().apply {
                                arguments = Bundle().apply { putParcelable("params", smsPhoneNumberParams) }
                            }
                            (it as MbActivity).addFragment(
                                smsPinFragment,
                                transactionMethod = MbActivity.FragmentTransactionMethod.Replace,
                            )
                        }
                    }
                } else {
                    // The factory is fetched on the background thread and invoked on the UI
                    // thread. When it is null, a toast with the error title is shown instead.
                    val dialogFactory = this@SmsPhoneNumberFragment.getStudoIsDownDialog()
                    runOnUiThread {
                        bindingOrNull?.next?.isEnabled = true
                        bindingOrNull?.progressLayout?.gone()
                        this@SmsPhoneNumberFragment.dialog?.dismiss()
                        if (dialogFactory != null) {
                            this@SmsPhoneNumberFragment.dialog = dialogFactory()
                        } else {
                            context?.getString(R.string.clean_auth__phone_number__error_alert_title)?.let { toast(it) }
                        }
                    }
                }
            }
        }

        binding.moreInfoButton.setOnClickListener {
            // Show more infos action
            MbLog.info("Show more infos")
            // Opens the login help page in WebFragment.
            WebFragment.open(requireContext(), "https://app.example/faq/login-account", false)
        }

        // Keeps the button clear of the bottom navigation bar.
        binding.moreInfoButton.applyBottomNavigationBarMargin()

        // An Enter key-down submits only when next is enabled, and it is consumed either way so
        // the field receives no newline. All other keys fall through to default handling.
        binding.phoneNumber.setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (binding.next.isEnabled) {
                        binding.next.callOnClick()
                    }
                    return@setOnKeyListener true
                }
            }
            false
        }

        // Sets the initial button state before any typing, which also covers text restored into
        // the fields.
        textFieldDidChange()
    }

    // Parses a backend response, yielding null for empty, "null" or malformed JSON
    private fun String.toAppCheckResponse(): AppCheckResponse? {
        val handler: AbstractCommonJsonHandler = JsonHandler
        return try {
            if (this != "null" && this.isNotBlank()) {
                // The handler's result is untyped, hence the cast. Only SerializationException is
                // caught here; any other exception propagates to the caller.
                handler.fromJson(this, typeOf<AppCheckResponse>()) as AppCheckResponse?
            } else {
                null
            }
        } catch (e: SerializationException) {
            MbLog.info("Serialization for ${AppCheckResponse::class.simpleName} failed. Json:\n$this")
            MbLog.error(e)
            null
        }
    }

    /**
     * Shared reset for the error paths: it re-enables next, hides the progress and dismisses any
     * earlier dialog. The new dialog is stored so the next one can dismiss it. When detached, the
     * layout is still reset but no dialog is shown.
     */
    private fun processLayoutAndShowDialog(errorMessage: String) {
        bindingOrNull?.next?.isEnabled = true
        bindingOrNull?.progressLayout?.gone()
        dialog?.dismiss()
        context?.let { dialog = DialogManager.showError(it, errorMessage) }
    }

    /**
     * Resolves the string only while a context exists. When detached, nothing happens at all, not
     * even the layout reset.
     */
    private fun processLayoutAndShowDialog(@StringRes resId: Int) {
        context?.getString(resId)?.let { errorMessage ->
            processLayoutAndShowDialog(errorMessage)
        }
    }

    /**
     * The rows are the configured countries plus one trailing row for a custom prefix, so with
     * three prefixes, indexes 0 to 2 set a country and index 3 opens the input dialog.
     */
    private fun showCountryPrefixDialog() {
        val emoticons = mutableListOf<String>()

        emoticons.addAll(countryPrefixes.map { "${it.emoticon} ${it.prefix}    ${it.name}" })

        emoticons.add(getString(R.string.clean_auth__phone_number__non_standard_prefix))

        val materialDialog = MaterialDialog(requireContext())
        materialDialog.title(R.string.clean_auth__phone_number__prompt_prefix)
        materialDialog.listItemsWithEmojiSupport(emoticons) { index ->
            // Select country prefix here for user
            if (index > countryPrefixes.lastIndex) {
                // Last entry: let the user enter a custom prefix
                dialog = showPrefixInputDialog()
            } else {
                // Set visual prefix according to country
                binding.prefix.setText(countryPrefixes[index].prefix)
                binding.phoneNumber.requestFocus()
                // The keyboard is shown after 100 ms, and bindingOrNull skips this if the view has
                // been destroyed in the meantime.
                runDelayedOnUiThread(100) {
                    bindingOrNull?.let {
                        KeyboardUtil.showKeyboard(it.phoneNumber)
                    }
                }
                // Needed because setText on the prefix does not trigger the watcher, which is
                // attached only to the number field.
                textFieldDidChange()
            }
        }
        materialDialog.applyMaterialDialogThemeColors()
        materialDialog.show()
        // Stored so a later dialog can dismiss it. Choosing the custom row overwrites it with the
        // input dialog.
        dialog = materialDialog
    }

    /**
     * Accepts up to 5 digits, strips one leading "00" and prepends "+". For example, "0043" and
     * "43" both become "+43", while "00049" becomes "+049".
     */
    private fun showPrefixInputDialog(): MaterialDialog {
        val counterMaxLength = 5

        val dialog = MaterialDialog(requireContext())
        dialog.title(R.string.clean_auth__phone_number__input_dialog_title)
        dialog.input(
            inputType = InputType.TYPE_CLASS_NUMBER,
            maxLength = counterMaxLength,
        ) { _, text ->
            binding.prefix.setText("+${text.toString().removePrefix("00")}")
            textFieldDidChange()

            dialog.getInputLayout().counterMaxLength
        }
        dialog.negativeButton(R.string.general__cancel)
        dialog.applyMaterialDialogThemeColors()

        dialog.show()

        return dialog
    }

    private fun textFieldDidChange() {
        // The only requirement is that both fields are non-empty; the number's format is not
        // checked here.
        if (binding.prefix.text.toString().isNotEmpty() && binding.phoneNumber.text.toString().isNotEmpty()) {
            binding.next.isEnabled = true
            binding.next.alpha = 1f
        } else {
            binding.next.isEnabled = false
            binding.next.alpha = 0.5f
        }
    }
}
