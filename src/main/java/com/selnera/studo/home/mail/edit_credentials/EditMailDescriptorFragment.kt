/*
 * Lets the user edit a mail account's IMAP settings and optional SMTP settings, check them against
 * the servers, and hand the resulting changes to the model for the backend. onCreate reads the
 * Params. onViewCreated loads the account descriptor and any stored mail and university
 * credentials through the model, then setupUI fills in the form and wires the buttons. Save runs
 * validateConfigFields, then connectToMailServer detects IMAP and then SMTP settings off the UI
 * thread. It computes the changes and passes them to showApplyConfigurationChanges, which branches
 * on the entrypoint. The loaded account and credentials are shared fields that every later step
 * reads.
 */
package com.selnera.studo.home.mail.edit_credentials

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.textfield.TextInputEditText
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.databinding.HomeMailEditConfigurationFragmentBinding
import com.selnera.studo.db.MailAccountCredential
import com.selnera.studo.db.MailAccountDescriptor
import com.selnera.studo.db.UniCredentials
import com.selnera.studo.home.HomeActivity
import com.selnera.studo.util.DialogManager
import com.selnera.studo.util.runAsync
import com.selnera.studo.util.toast
import com.selnera.studo.util.mail.MailClient
import com.selnera.studo.util.mb.MbFragment
import com.selnera.studo.util.mb.MbLog
import com.selnera.studo.util.mb.binding.MbBindingFragment
import com.selnera.studo.util.mb.extensions.allowOnlyNumbers
import com.selnera.studo.util.mb.extensions.applyBottomNavigationBarPadding
import com.selnera.studo.util.mb.extensions.clearErrorOnTextChanged
import com.selnera.studo.util.mb.extensions.encodeAsURIComponent
import com.selnera.studo.util.mb.extensions.gone
import com.selnera.studo.util.mb.extensions.allNonViewGroupChildren
import com.selnera.studo.util.mb.extensions.getTextInputLayout
import com.selnera.studo.util.mb.extensions.visible
import com.selnera.studo.util.toolbar.StandardToolbar

class EditMailDescriptorFragment : MbBindingFragment<HomeMailEditConfigurationFragmentBinding>() {

    /**
     * Written to the parcel as two strings, the account id first and then the entrypoint name, and
     * CREATOR reads them back in that same order.
     */
    class Params(val mailAccountId: String, val entrypoint: Entrypoint) : MbFragment.AbstractMbParams(), Parcelable {

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(mailAccountId)
            // The enum is stored by its name, so renaming an Entrypoint constant makes valueOf
            // throw IllegalArgumentException for parcels written under the old name.
            parcel.writeString(entrypoint.name)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<Params> {
                override fun createFromParcel(parcel: Parcel): Params {
                    return Params(
                        parcel.readString()!!,
                        Entrypoint.valueOf(parcel.readString()!!),
                    )
                }

                override fun newArray(size: Int): Array<Params?> {
                    return arrayOfNulls(size)
                }
            }
        }

    }

    /**
     * Chooses the branch in showApplyConfigurationChanges. UniAuthViaEmail sends the changes
     * without waiting for a result and then closes. Every other value waits for the backend,
     * applies the credentials and restarts the home screen.
     */
    enum class Entrypoint {
        MailInfoDetails,

        MailDiagnose,

        UniAuthViaEmail,

        MailAuth
    }

    private val model = EditMailDescriptorModel()

    /**
     * Set in onCreate, before onViewCreated and every click handler read it.
     */
    private lateinit var params: Params
    private lateinit var mailAccount: MailAccountDescriptor
    /**
     * Null when no credential is stored for the account; prefillConfigFields then falls back to
     * empty email and usernames.
     */
    private var mailCredential: MailAccountCredential? = null
    private var uniCredential: UniCredentials? = null

    /**
     * Read from the checkbox on every access, so validation and connection always follow its
     * current state.
     */
    private val smtpSectionEnabled: Boolean
        get() = binding.smtpSectionCheckbox.isChecked

    override val binderInflater: (
        inflater: LayoutInflater,
        parent: ViewGroup?,
        attachToRoot: Boolean,
    ) -> HomeMailEditConfigurationFragmentBinding
        get() = HomeMailEditConfigurationFragmentBinding::inflate

    override val analyticsScreenName get() = "EditMailCredentials"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! throws if the fragment was opened without Params.
        params = getMbParams(Params::class.java)!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must run before setupUI, because prefilling, the search button and the reset button all
        // read mailAccount.
        mailAccount = model.getMailDescriptor(realm, params.mailAccountId)
        mailCredential = model.getMailCredentialOrNull(realm, params.mailAccountId)
        // Depends on mailAccount.uniId, so it must come after the descriptor load above.
        uniCredential = model.getUniCredentialOrNull(realm, mailAccount.uniId)

        setupUI()
    }

    private fun connectToMailServer() {
        // Any blank required field stops here, so the port conversions below only see non-blank
        // text.
        if (!validateConfigFields()) return

        val emailAddress = binding.emailAddress.text.toString()

        val imapHostname = binding.imapHostname.text.toString()
        val imapPort = binding.imapPort.text.toString().toInt()

        val imapUsername = binding.imapUsername.text.toString()
        val imapPassword = binding.imapPassword.text.toString()
        val imapSettings = MailSettingsUserInput(imapUsername, imapPassword, imapHostname, imapPort)

        // Null when the SMTP section is unchecked; SMTP detection is then skipped and null is
        // passed on as the SMTP input and result.
        val smtpSettings = if (smtpSectionEnabled) {
            val smtpHostname = binding.smtpHostname.text.toString()
            val smtpPort = binding.smtpPort.text.toString().toInt()

            val smtpUsername = binding.smtpUsername.text.toString()
            val smtpPassword = binding.smtpPassword.text.toString()

            MailSettingsUserInput(smtpUsername, smtpPassword, smtpHostname, smtpPort)

        } else {
            null
        }
        App.syncManager.cancelAllSyncsAsync()

        // A var because each stage swaps it: every UI-thread block below dismisses the current
        // dialog before showing the next one.
        var dialog = DialogManager.showProgress(requireContext(), getString(R.string.houston_connecting, "IMAP"), false)
        runAsync {
            // Runs on the background thread started by runAsync. A null result means no working
            // IMAP setting was found, so an error dialog replaces the progress and SMTP is never
            // tried.
            val detectedImapSettings = MailClient.detectImapConnectionSettings(imapSettings)
            if (detectedImapSettings == null) {
                runOnUiThreadIfAttached {
                    dialog.dismiss()
                    dialog =
                        DialogManager.showError(requireContext(), getString(R.string.edit_mail_config_failed_check_credentials, "IMAP"))
                }
                return@runAsync
            }

            var detectedSmtpSettings: MailClient.AutoDetectedConnectionSettings? = null
            if (smtpSettings != null) {
                // Only the dialog swap is posted to the UI thread; SMTP detection continues right
                // away on the background thread.
                runOnUiThreadIfAttached {
                    dialog.dismiss()
                    dialog =
                        DialogManager.showProgress(requireContext(), getString(R.string.houston_connecting, MailClient.TestConfigMode.SMTP), false)
                }

                detectedSmtpSettings = MailClient.detectSmtpConnectionSettings(smtpSettings)
                // Fails the whole save even though IMAP succeeded, so nothing is sent to the
                // backend.
                if (detectedSmtpSettings == null) {
                    runOnUiThreadIfAttached {
                        dialog.dismiss()
                        dialog =
                            DialogManager.showError(requireContext(), getString(R.string.edit_mail_config_failed_check_credentials, MailClient.TestConfigMode.SMTP))
                    }
                    return@runAsync
                }
            }

            // Reached only when IMAP detection, and SMTP detection if enabled, both returned
            // settings.
            runOnUiThreadIfAttached {
                dialog.dismiss()
                MbLog.info("Working mail config found")

                val changes = model.calculateMailConfigurationChanges(
                    mailCredential?.let {
                        // Stored credentials are turned into plain value objects, or null when
                        // none exist, so the model can compare them with the new input.
                        SimpleMailAccountCredentials(it.imapUsername, it.imapPassword, it.smtpUsername, it.smtpPassword)
                    },
                    uniCredential?.let { SimpleUniCredentials(it.username, it.password) },
                    imapSettings,
                    detectedImapSettings,
                    smtpSettings,
                    detectedSmtpSettings,
                )
                showApplyConfigurationChanges(changes, emailAddress, imapSettings, smtpSettings)
            }
        }
    }

    private fun getAllInputFields(): List<TextInputEditText> {
        // Collects every TextInputEditText under contentHolder, whether it is in the IMAP or the
        // SMTP section.
        return binding.contentHolder.allNonViewGroupChildren.filterIsInstance<TextInputEditText>()
    }

    private fun prefillConfigFields(mailDescriptor: MailAccountDescriptor, mailCredential: MailAccountCredential?) {
        // Email and usernames fall back to empty strings, while the passwords are passed through
        // as they are, possibly null.
        binding.emailAddress.setText(mailCredential?.emailAddress ?: "")

        binding.imapHostname.setText(mailDescriptor.imapHost)
        binding.imapPort.setText(mailDescriptor.imapPort.toString())
        binding.imapUsername.setText(mailCredential?.imapUsername ?: "")
        binding.imapPassword.setText(mailCredential?.imapPassword)

        binding.smtpHostname.setText(mailDescriptor.smtpHost)
        binding.smtpPort.setText(mailDescriptor.smtpPort.toString())
        binding.smtpUsername.setText(mailCredential?.smtpUsername ?: "")
        binding.smtpPassword.setText(mailCredential?.smtpPassword)
    }

    private fun setupInfoBox() {
        binding.infoBoxTextView.setText(R.string.edit_mail_config_info)

        binding.infoBoxButton.setText(R.string.edit_mail_config_info_search_button)
        binding.infoBoxButton.setOnClickListener {
            // The query is the university name plus " IMAP", URI-encoded, for example "Example
            // Uni" becomes a search for "Example Uni IMAP".
            val searchQueryString = "${mailAccount.uniDescriptor.name} IMAP".encodeAsURIComponent()
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/search?q=$searchQueryString")))
        }
    }

    private fun setupResetButton() {
        // The button is offered only for accounts whose id carries the custom suffix, the same id
        // that showApplyConfigurationChanges builds from uniId.
        if (params.mailAccountId.endsWith(MailAccountDescriptor.customMailAccountIdSuffix)) {
            binding.resetConfigurationButton.visible()
            binding.resetConfigurationButton.setOnClickListener {
                val dialog = DialogManager.showProgress(requireContext(), getString(R.string.please_wait_a_moment), false)
                model.resetToDefaultConfiguration(
                    uniId = mailAccount.uniId,
                    onSuccess = {
                        runOnUiThreadIfAttached {
                            dialog.dismiss()
                            DialogManager.showInfo(requireContext(), null, getString(R.string.edit_mail_config_reset_success)) {
                                mbActivity?.let {
                                    // Restart the home screen in a fresh task
                                    val intent = Intent(it, HomeActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                    it.startActivity(intent, null)
                                }
                            }
                        }
                    },
                    onFail = {
                        runOnUiThreadIfAttached {
                            dialog.dismiss()
                            toast(R.string.common_error)
                        }
                    },
                )
            }
        } else {
            binding.resetConfigurationButton.gone()
        }
    }

    private fun setupUI() {
        // The !! assumes the fragment is attached to an activity when the view is created.
        val activity = mbActivity!!
        val toolbar = StandardToolbar(activity, binding.toolbar.toolbar)
        toolbar.withClose()
        toolbar.text(getString(R.string.edit_mail_config_title))

        // All four hints share two format strings, filled with the protocol name.
        binding.imapPort.getTextInputLayout().hint = getString(R.string.edit_mail_config_field_port_placeholder, "IMAP")
        binding.imapHostname.getTextInputLayout().hint = getString(R.string.edit_mail_config_field_hostname_placeholder, "IMAP")
        binding.smtpPort.getTextInputLayout().hint = getString(R.string.edit_mail_config_field_port_placeholder, "SMTP")
        binding.smtpHostname.getTextInputLayout().hint = getString(R.string.edit_mail_config_field_hostname_placeholder, "SMTP")

        // Clear error on text change
        for (inputField in getAllInputFields()) {
            inputField.clearErrorOnTextChanged()
        }

        val networkPorts = listOf(binding.imapPort, binding.smtpPort)
        for (networkPort in networkPorts) {
            networkPort.allowOnlyNumbers()
        }

        // Hiding the section also drops its fields from validation and connection, because
        // smtpSectionEnabled reads this same checkbox.
        binding.smtpSectionCheckbox.setOnClickListener {
            if (binding.smtpSectionCheckbox.isChecked) {
                binding.smtpSection.visible()
            } else {
                binding.smtpSection.gone()
            }
        }

        // Runs after the listeners are wired, and overwrites any field text with the stored
        // descriptor and credential values.
        prefillConfigFields(mailAccount, mailCredential)

        setupInfoBox()

        setupResetButton()

        binding.saveButton.setOnClickListener {
            connectToMailServer()
        }

        mbActivity?.scrollToInputOnKeyboardShown()

        binding.contentHolder.applyBottomNavigationBarPadding()
    }

    private fun showApplyConfigurationChanges(
        changes: MailConfigurationChanges,
        emailAddress: String,
        imapSettings: MailSettingsUserInput,
        smtpSettings: MailSettingsUserInput?,
    ) {
        // Shared failure path for both a backend failure and a failed fetch: it dismisses the
        // loading dialog and shows a generic error toast on the UI thread.
        fun showError(dialog: MaterialDialog) {
            runOnUiThreadIfAttached {
                dialog.dismiss()
                toast(R.string.common_error)
            }
        }

        when (params.entrypoint) {
            Entrypoint.MailInfoDetails, Entrypoint.MailDiagnose, Entrypoint.MailAuth -> {
                // For example, a uniId of "u1" becomes "u1" followed by the custom suffix, which
                // setupResetButton later recognises.
                val customMailAccountId = mailAccount.uniId + MailAccountDescriptor.customMailAccountIdSuffix
                val dialog = DialogManager.showLoadingDialog(requireContext(), getString(R.string.edit_mail_config_apply_progress))

                model.sendMailConfigurationChangesToBackend(
                    uniId = mailAccount.uniId,
                    mailConfigurationChanges = changes,
                    entrypoint = params.entrypoint,
                    onSuccess = {
                        val fetchSuccess = model.fetchUniDescriptorsAndApplyUsernameAndPassword(customMailAccountId, emailAddress, imapSettings, smtpSettings)
                        if (fetchSuccess) {
                            runOnUiThreadIfAttached {
                                dialog.dismiss()
                                DialogManager.showInfo(requireContext(), null, getString(R.string.edit_mail_config_apply_success)) {
                                    mbActivity?.let {
                                        // Restart the home screen in a fresh task
                                        val intent = Intent(it, HomeActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                        it.startActivity(intent, null)
                                    }
                                }
                            }
                        } else {
                            showError(dialog)
                        }
                    },
                    onFail = {
                        showError(dialog)
                    },
                )
            }

            Entrypoint.UniAuthViaEmail -> {
                // No callbacks are passed, so the info dialog below appears at once, whatever the
                // backend call's outcome.
                model.sendMailConfigurationChangesToBackend(
                    uniId = mailAccount.uniId,
                    mailConfigurationChanges = changes,
                    entrypoint = params.entrypoint,
                )

                DialogManager.showInfo(mbActivity!!, getString(R.string.edit_uni_credentials_our_mailbox_title), getString(R.string.edit_uni_credentials_our_mailbox_text)) {
                    // The fragment closes only after the user dismisses the info dialog.
                    closeFragment()
                }

            }
        }
    }

    private fun validateConfigFields(): Boolean {
        // The five IMAP and email fields are always required, and the four SMTP fields only while
        // the section is enabled.
        val inputFields = listOf(
            binding.emailAddress,
            binding.imapHostname,
            binding.imapPort,
            binding.imapUsername,
            binding.imapPassword,
        ) +
            if (smtpSectionEnabled) {
                listOf(
                    binding.smtpHostname,
                    binding.smtpPort,
                    binding.smtpUsername,
                    binding.smtpPassword,
                )
            } else {
                emptyList()
            }

        // Only include empty fields
        val emptyInputFields = inputFields.filter { it.text.isNullOrBlank() }

        // Set error if required
        for (inputField in emptyInputFields) {
            // Every blank field is marked at once rather than only the first, and each error
            // clears itself on the next edit through the listeners set in setupUI.
            inputField.getTextInputLayout().error = getString(R.string.common_field_required_error)
        }

        // True only when no required field is blank.
        return emptyInputFields.isEmpty()
    }
}
