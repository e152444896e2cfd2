/*
 * Builds and shows the app's Material dialogs, the date and time pickers and the biometric prompt.
 * Most public functions pass a title, a message and a button setup block to the private show(),
 * which applies them in a fixed order, themes the dialog, shows it and returns it. Progress
 * dialogs go through showProgressDialog, which is itself built on show(). Buttons hand control
 * back to callers through lambdas, and a few open system settings or app screens through intents.
 * The bookmark and iCal dialogs use MultiInputMaterialDialog instead, and the pickers and the
 * prompt use platform and androidx classes directly.
 */
package com.selnera.studo.util

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.text.InputType
import android.text.format.DateFormat
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.input.input
import com.afollestad.materialdialogs.list.listItems
import com.afollestad.materialdialogs.list.listItemsMultiChoice
import com.afollestad.materialdialogs.list.listItemsSingleChoice
import com.google.android.material.textfield.TextInputLayout
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.chat.ShowDialog
import com.selnera.studo.db.Mailbox
import com.selnera.studo.home.pro.ProVoucherResponse
import com.selnera.studo.home.settings.bookmarks.BookmarksOverviewFragment.BookmarkClickAction
import com.selnera.studo.home.settings.calendar.CalendarColorDialogAdapter
import com.selnera.studo.home.settings.calendarImport.CalendarClickAction
import com.selnera.studo.util.extensions.progressBar
import com.selnera.studo.util.mb.MbActivity
import com.selnera.studo.util.mb.MbFragment
import com.selnera.studo.util.mb.MbSysinfo
import java.util.Calendar

/** The app's dialogs. Each function shows its dialog at once and returns it. */
object DialogManager {

    /**
     * Central builder behind most dialogs here. The title and message are each set only when
     * non-null, so a null title gives a dialog with no title row rather than an empty one. The
     * caller's block then adds buttons, inputs or lists to the same MaterialDialog. The dialog is
     * already showing when it is returned, so callers only keep the reference to dismiss it or to
     * pass it on.
     */
    private fun show(
        context: Context,
        title: String? = null,
        message: CharSequence? = null,
        build: MaterialDialog.() -> Unit = {},
    ): MaterialDialog = MaterialDialog(context).apply {
        title?.let { title(text = it) }
        message?.let { message(text = it) }
        // The caller's buttons and inputs are added after title and message, so a block that sets
        // its own title would replace the one set above.
        build()
        // Theme colors are applied after the caller's block has run and before the dialog is
        // shown.
        applyMaterialDialogThemeColors()
        show()
    }

    /**
     * Shared by the loading, sign-in, sign-out, demo-login, calendar-import and mail-send dialogs.
     * By default it cannot be dismissed by the user at all, so the caller that opened it must
     * dismiss the returned dialog once the work ends.
     */
    private fun showProgressDialog(context: Context, title: String?, message: String?, cancelable: Boolean = false): MaterialDialog =
        show(context, title) {
            progressBar(message)
            // With cancelable true the back button can close it; touching outside still cannot,
            // because of the next line.
            cancelable(cancelable)
            cancelOnTouchOutside(false)
        }

    /**
     * Starts an activity for an intent that may have no handler on the device.
     */
    private fun startIfPossible(context: Context, intent: Intent) {
        // Any exception from startActivity, for example when no app handles the intent, ends in a
        // short toast instead of a crash.
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            Toast.makeText(context, R.string.generic_noAppWithActionForAction, Toast.LENGTH_SHORT).show()
        }
    }

    // ---------------------------------------------------------------- general

    fun showInfo(context: Context, title: String? = null, message: String, onOk: (() -> Unit)? = null): MaterialDialog =
        show(context, title, message) {
            // onOk runs only for the OK button; closing the dialog any other way does not call it.
            positiveButton(R.string.ok) { onOk?.invoke() }
        }

    fun showError(context: Context, message: String): MaterialDialog =
        show(context, context.getString(R.string.generic_error_title), message) {
            positiveButton(R.string.ok)
        }

    /**
     * Resolves the string resource and delegates to the String overload, so both show the same
     * generic error title.
     */
    fun showError(context: Context, @StringRes message: Int): MaterialDialog = showError(context, context.getString(message))

    /**
     * The parameter order differs from the other overloads, with title and message before context.
     */
    fun showError(
        title: String,
        message: String,
        context: Context,
        onNeutralButtonClicked: (() -> Unit)? = null,
        @StringRes neutralButtonStrResId: Int? = null,
        onNegativeButtonClicked: (() -> Unit)? = null,
        @StringRes negativeButtonStrResId: Int? = null,
    ): MaterialDialog = show(context, title, message) {
        positiveButton(R.string.ok)
        // A neutral button appears only when both its callback and its label are given; either one
        // alone is ignored.
        if (onNeutralButtonClicked != null && neutralButtonStrResId != null) neutralButton(neutralButtonStrResId) { onNeutralButtonClicked() }
        // The negative button follows the same rule: callback and label must both be non-null.
        if (onNegativeButtonClicked != null && negativeButtonStrResId != null) negativeButton(negativeButtonStrResId) { onNegativeButtonClicked() }
    }

    /**
     * Three buttons: OK only closes, the negative one opens support, the neutral one runs the
     * caller's action.
     */
    fun showUnknownError(context: Context, @StringRes supportButtonTitle: Int, @StringRes actionButtonTitle: Int, onActionClick: () -> Unit): MaterialDialog =
        show(context, context.getString(R.string.generic_error_title), context.getString(R.string.general_error_unknown)) {
            positiveButton(R.string.ok)
            negativeButton(supportButtonTitle) { App.triggerSupport(context, false) }
            neutralButton(actionButtonTitle) { onActionClick() }
        }

    /**
     * Shared network-error dialog; showDemoLoginNetworkError reuses it without the optional
     * button.
     */
    fun showNetworkError(context: Context, @StringRes neutralButtonTitle: Int? = null, onNeutralButtonClick: (() -> Unit)? = null): MaterialDialog =
        show(context, context.getString(R.string.no_connection), context.getString(R.string.general_generic_no_internet_connection)) {
            positiveButton(R.string.ok)
            // Like the error dialogs above, the extra button needs both a title and a callback.
            if (neutralButtonTitle != null && onNeutralButtonClick != null) neutralButton(neutralButtonTitle) { onNeutralButtonClick() }
        }

    /**
     * Blocks the user until the caller dismisses it, since showProgressDialog defaults to not
     * cancelable.
     */
    fun showLoadingDialog(context: Context, message: String): MaterialDialog = showProgressDialog(context, null, message)

    /**
     * Same as showLoadingDialog, but the caller decides whether the back button may close it.
     */
    fun showProgress(context: Context, message: String, cancelable: Boolean): MaterialDialog = showProgressDialog(context, null, message, cancelable)

    /**
     * The text to copy is also the message shown, so the user sees exactly what lands in the
     * clipboard.
     */
    fun showCopyToClipboardDialog(activity: Activity, messageToCopy: String, title: String? = null): MaterialDialog =
        show(activity, title, messageToCopy) {
            positiveButton(R.string.copyLinkUrl) {
                val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // The clip label is the dialog title when one is given; the copied text is the
                // full messageToCopy.
                clipboard.setPrimaryClip(ClipData.newPlainText(title ?: "", messageToCopy))
                Toast.makeText(activity, R.string.inClipboard, Toast.LENGTH_SHORT).show()
            }
            // Close only dismisses; nothing is copied.
            negativeButton(R.string.close)
        }

    /** A dialog that the chat server asked for. */
    fun showChatDialog(activity: Activity, command: ShowDialog): MaterialDialog =
        show(activity, command.title, command.message) {
            // Only an OK button; the chat command supplies the title and message as they are.
            positiveButton(R.string.ok)
        }

    /** Explains why a permission is needed; the button opens the app's system settings to grant it. */
    fun showPermissionExplanationDialog(mbActivity: Context, @StringRes titleStringId: Int, @StringRes explanationStringId: Int): MaterialDialog =
        show(mbActivity, mbActivity.getString(titleStringId), mbActivity.getString(explanationStringId)) {
            // Opens this app's details page in the system settings, where permissions can be
            // granted.
            positiveButton(R.string.settings) {
                // The package URI has the form package:<name>, built from the context's own
                // package name. NEW_TASK lets the start work even when the context is not an
                // activity, since the parameter is only typed as Context.
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", mbActivity.packageName, null))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .let { startIfPossible(mbActivity, it) }
            }
            // Cancel just closes; no permission is requested from here.
            negativeButton(R.string.cancel)
        }

    fun showNotificationsAreNotEnabledDialog(context: Context, message: String): MaterialDialog =
        show(context, context.getString(R.string.notifications), message) {
            // Opens the notification settings page of this app, identified through
            // EXTRA_APP_PACKAGE.
            positiveButton(R.string.enable) {
                // NEW_TASK for the same reason as in the permission dialog: context may be a
                // non-activity context.
                Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .let { startIfPossible(context, it) }
            }
            negativeButton(R.string.cancel)
        }

    /** Offers to contact the support about a feature that does not work as expected. */
    fun showSelectFeatureSupportDialog(context: Context): MaterialDialog =
        show(context, context.getString(R.string.settings_contactSupport), context.getString(R.string.dialogManager_featureSupport_message)) {
            // Hands over to App.triggerSupport; this dialog itself only offers the choice.
            positiveButton(R.string.menu_support) { App.triggerSupport(context, false) }
            negativeButton(R.string.cancel)
        }

    // ---------------------------------------------------------------- pro

    /** Tells that a feature needs pro; the button opens the pro screen. */
    fun showGoProDialog(activity: Activity, @StringRes description: Int = R.string.dialogManager_goPro_message): MaterialDialog =
        show(activity, activity.getString(R.string.dialogManager_goPro_title), activity.getString(description)) {
            // Opens FragmentHostActivity with the GoPro params under MbActivity.PARAMS; the host
            // activity picks the screen from those params.
            positiveButton(R.string.dialogManager_goPro_button) {
                // Called directly rather than through startIfPossible, since the target is an
                // activity named by its class.
                activity.startActivity(
                    Intent(activity, FragmentHostActivity::class.java).putExtra(MbActivity.PARAMS, FragmentHostActivity.Params.GoPro)
                )
            }
            negativeButton(R.string.cancel)
        }

    /**
     * Maps each voucher result to a message and shows it under the voucher title with an OK
     * button.
     */
    fun showProVoucherResponse(context: Context, response: ProVoucherResponse): MaterialDialog {
        // The when is used as an expression, so it must cover every ProVoucherResponse value;
        // adding a value fails compilation until it is mapped here.
        val message = when (response) {
            ProVoucherResponse.OK -> R.string.dialogManager_voucher_ok
            // A network failure reuses the generic no-internet text rather than a voucher-specific
            // one.
            ProVoucherResponse.NETWORK_ERROR -> R.string.general_generic_no_internet_connection
            ProVoucherResponse.UNKNOWN_VOUCHER -> R.string.dialogManager_voucher_unknown
            ProVoucherResponse.NOT_AVAILABLE -> R.string.dialogManager_voucher_notAvailable
            ProVoucherResponse.NO_CODE -> R.string.dialogManager_voucher_noCode
            ProVoucherResponse.TOO_LATE -> R.string.dialogManager_voucher_tooLate
            ProVoucherResponse.NOT_AVAILABLE_ON_UNI -> R.string.dialogManager_voucher_notAvailableOnUni
            ProVoucherResponse.UNKNOWN_ERROR -> R.string.general_error_unknown
        }
        return show(context, context.getString(R.string.redeem_voucher_dialog_title), context.getString(message)) {
            positiveButton(R.string.ok)
        }
    }

    // ---------------------------------------------------------------- date and time

    /**
     * A date picker starting at [initialCalendar]; with [minDateToday] no past day can be picked.
     * The month given to [onSelectButtonClick] counts from 0 like [Calendar.MONTH].
     */
    fun showDatePicker(
        fragment: Fragment,
        title: String,
        initialCalendar: Calendar,
        minDateToday: Boolean = false,
        onSelectButtonClick: (day: Int, month: Int, year: Int) -> Unit,
        onCancelButtonClick: (() -> Unit)? = null,
    ): DatePickerDialog {
        // The platform dialog reports (year, month, day) and the callback is given them reordered
        // as (day, month, year). Month stays zero-based, so picking 3 March 2024 calls
        // onSelectButtonClick(3, 2, 2024).
        val dialog = DatePickerDialog(
            fragment.requireContext(),
            { _, year, month, day -> onSelectButtonClick(day, month, year) },
            initialCalendar.get(Calendar.YEAR),
            initialCalendar.get(Calendar.MONTH),
            initialCalendar.get(Calendar.DAY_OF_MONTH),
        )
        dialog.setTitle(title)
        // Sets the earliest pickable moment to one second before the current time, so every day
        // before today is disabled while today stays selectable.
        if (minDateToday) dialog.datePicker.minDate = System.currentTimeMillis() - 1000
        // onCancelButtonClick is optional and runs whenever the dialog is cancelled; a picked date
        // goes only to onSelectButtonClick.
        dialog.setOnCancelListener { onCancelButtonClick?.invoke() }
        dialog.show()
        // The dialog is already showing when returned, like the MaterialDialog helpers.
        return dialog
    }

    /**
     * Starts at the hour and minute of initialCalendar and uses the 24-hour clock exactly when the
     * device setting asks for it; the callback gets hour 0 to 23 either way.
     */
    fun showTimePicker(context: Context, initialCalendar: Calendar, onTimeSelected: (hour: Int, minute: Int) -> Unit): TimePickerDialog =
        TimePickerDialog(
            context,
            { _, hour, minute -> onTimeSelected(hour, minute) },
            initialCalendar.get(Calendar.HOUR_OF_DAY),
            initialCalendar.get(Calendar.MINUTE),
            DateFormat.is24HourFormat(context),
        ).also { it.show() }

    // ---------------------------------------------------------------- sign in and out

    fun showSignInProgress(context: Context, title: String): MaterialDialog =
        showProgressDialog(context, title, context.getString(R.string.auth_signin_fragment_progress))

    /**
     * Has no title, unlike showSignInProgress, and cannot be dismissed by the user.
     */
    fun showSignOutProgress(context: Context): MaterialDialog =
        showProgressDialog(context, null, context.getString(R.string.please_wait_a_moment))

    /**
     * Wrong-credentials dialog; the optional hint adds a second paragraph about password
     * characters.
     */
    fun showLoginIncorrect(
        context: Context,
        @StringRes neutralButtonTitle: Int? = null,
        onNeutralButtonClick: (() -> Unit)? = null,
        showPasswordCharactersHint: Boolean = false,
    ): MaterialDialog {
        var message = context.getString(R.string.auth_failed_wrongCredentials_message)
        // A blank line separates the hint from the main message.
        if (showPasswordCharactersHint) message += "\n\n" + context.getString(R.string.editMailCredentials_testing_wrongCredentialsIncompatibleCharactersDescription)
        return show(context, context.getString(R.string.auth_failed_title), message) {
            positiveButton(R.string.ok)
            // The extra button again needs both title and callback to appear.
            if (neutralButtonTitle != null && onNeutralButtonClick != null) neutralButton(neutralButtonTitle) { onNeutralButtonClick() }
        }
    }

    /**
     * Uses the generic error title with the certificate-specific text as message.
     */
    fun showInvalidCertificate(context: Context, @StringRes neutralButtonTitle: Int? = null, onNeutralButtonClick: (() -> Unit)? = null): MaterialDialog =
        show(context, context.getString(R.string.generic_error_title), context.getString(R.string.imap_troubleshooting_login_error_description_certificateInvalid)) {
            positiveButton(R.string.ok)
            if (neutralButtonTitle != null && onNeutralButtonClick != null) neutralButton(neutralButtonTitle) { onNeutralButtonClick() }
        }

    /**
     * The only way out is Retry: back and outside touches are both disabled below.
     */
    fun showLoginProgressNetworkError(context: Context, onRetry: () -> Unit): MaterialDialog =
        show(context, context.getString(R.string.no_connection), context.getString(R.string.general_generic_no_internet_connection)) {
            // onRetry runs as the dialog closes, so a retry that fails can simply open this dialog
            // again.
            positiveButton(R.string.retry) { onRetry() }
            cancelable(false)
            cancelOnTouchOutside(false)
        }

    fun showUserNotFoundDialog(context: Context): MaterialDialog =
        show(context, context.getString(R.string.generic_error_title), context.getString(R.string.dialogManager_userNotFound_message)) {
            // Only informs; there is no follow-up action.
            positiveButton(R.string.ok)
        }

    fun showUniExistsDialog(context: Context, onSignIn: () -> Unit): MaterialDialog =
        show(context, null, context.getString(R.string.dialogManager_uniExists_message)) {
            // Signing in is left to onSignIn; Cancel does nothing else.
            positiveButton(R.string.auth_sign_in_button_title) { onSignIn() }
            negativeButton(R.string.cancel)
        }

    fun showVerificationNotReceivedDialog(context: Context, phoneNumber: String, onCallRequested: () -> Unit): MaterialDialog =
        show(context, null, context.getString(R.string.dialogManager_verificationNotReceived_message, phoneNumber)) {
            // The call button only asks the caller to start the call; nothing is sent from here.
            positiveButton(R.string.dialogManager_verificationNotReceived_call) { onCallRequested() }
            negativeButton(R.string.cancel)
        }

    fun showDemoLogin(context: Context, onCodeEntered: (code: String) -> Unit): MaterialDialog =
        show(context, context.getString(R.string.dialogManager_demoLogin_title)) {
            // The entered code is trimmed before it reaches onCodeEntered, so a code pasted with
            // spaces or a trailing newline still matches.
            input(hint = context.getString(R.string.dialogManager_demoLogin_hint), inputType = InputType.TYPE_CLASS_TEXT) { _, code ->
                onCodeEntered(code.toString().trim())
            }
            // The OK button submits the input; Cancel below discards it without calling
            // onCodeEntered.
            positiveButton(R.string.ok)
            negativeButton(R.string.cancel)
        }

    /**
     * Progress dialog under the same title as the demo-login input, shown while the code is
     * checked.
     */
    fun showDemoLoginValidation(context: Context): MaterialDialog =
        showProgressDialog(context, context.getString(R.string.dialogManager_demoLogin_title), context.getString(R.string.please_wait))

    /**
     * Shown when the entered demo code is rejected; the user closes it with OK.
     */
    fun showDemoLoginCodeNotValid(context: Context): MaterialDialog =
        show(context, context.getString(R.string.dialogManager_demoLogin_title), context.getString(R.string.dialogManager_demoLogin_invalid)) {
            positiveButton(R.string.ok)
        }

    /**
     * Delegates to showNetworkError, so demo login shows the same network text as the rest of the
     * app.
     */
    fun showDemoLoginNetworkError(context: Context): MaterialDialog = showNetworkError(context)

    fun showResetPin(context: Context, onReset: () -> Unit): MaterialDialog =
        show(context, null, context.getString(R.string.dialogManager_resetPin_message)) {
            // The confirming button carries the Logout label, and it runs onReset.
            positiveButton(R.string.Logout) { onReset() }
            negativeButton(R.string.cancel)
        }

    fun showLogoutOneTimePasswordWarning(activity: Activity, addOneTimePasswordCallback: () -> Unit, logoutCallback: () -> Unit): MaterialDialog =
        show(activity, activity.getString(R.string.home_authenticator), activity.getString(R.string.dialogManager_logoutOtpWarning_message)) {
            // The positive button sends the user to set up one-time passwords; the negative button
            // still allows logging out.
            positiveButton(R.string.home_authenticator) { addOneTimePasswordCallback() }
            negativeButton(R.string.Logout) { logoutCallback() }
        }

    /**
     * Asks for the device's biometric (or screen lock) authentication; [onSuccess] runs once it
     * succeeds.
     */
    fun presentBiometricAuthenticationPrompt(fragment: Fragment, onSuccess: () -> Unit) {
        // requireContext throws if the fragment is not attached, so this must be called while it
        // is.
        val context = fragment.requireContext()
        // Callbacks arrive on the main executor, so onSuccess runs on the main thread. Only
        // success is handled; errors or a rejected attempt call nothing here.
        val prompt = BiometricPrompt(fragment, ContextCompat.getMainExecutor(context), object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                onSuccess()
            }
        })
        // The negative button text is required here, because the prompt has no device-credential
        // option to stand in for it.
        prompt.authenticate(
            BiometricPrompt.PromptInfo.Builder()
                .setTitle(context.getString(R.string.general__biometric))
                .setNegativeButtonText(context.getString(R.string.general__cancel))
                .build()
        )
    }

    // ---------------------------------------------------------------- web

    fun showNewWebCredentialsDetectedDialog(context: Context, onClick: () -> Unit, onDismissClick: (() -> Unit)?): MaterialDialog =
        show(context, null, context.getString(R.string.dialogManager_webCredentials_new)) {
            // Save hands control to onClick; saving is done by the caller.
            positiveButton(R.string.save) { onClick() }
            // The negative label is formatted with the web credentials title and the app name;
            // onDismissClick may be null, in which case the button only closes.
            negativeButton(text = context.getString(R.string.dontTryAgain, context.getString(R.string.settings_web_credentials_title), MbSysinfo.appName)) { onDismissClick?.invoke() }
        }

    fun showUpdatedWebCredentialsDetectedDialog(context: Context, onClick: () -> Unit, onDismissClick: (() -> Unit)?): MaterialDialog =
        show(context, null, context.getString(R.string.dialogManager_webCredentials_updated)) {
            positiveButton(R.string.save) { onClick() }
            // Same buttons as the new-credentials dialog; only the message differs.
            negativeButton(text = context.getString(R.string.dontTryAgain, context.getString(R.string.settings_web_credentials_title), MbSysinfo.appName)) { onDismissClick?.invoke() }
        }

    /** A calendar file was opened: import it into the calendar, or just download it. */
    fun showCalendarAutoImportDialog(context: Context, onImportClick: () -> Unit, onDownloadClick: (() -> Unit)?): MaterialDialog =
        show(context, context.getString(R.string.settings_calendar_title), context.getString(R.string.import_description, MbSysinfo.appName, MbSysinfo.appName)) {
            // Importing is left entirely to onImportClick.
            positiveButton(R.string.dialogManager_calendarImport_import) { onImportClick() }
            // Exactly one second button appears: Download when a download callback is given,
            // otherwise Cancel.
            if (onDownloadClick != null) neutralButton(R.string.download_file) { onDownloadClick() } else negativeButton(R.string.cancel)
        }

    /** Title and address of a bookmark; both must be filled in. */
    fun showAddBookmarkDialog(
        context: Context,
        callback: (title: String, url: String) -> Unit,
        title: String?,
        url: String?,
        onCancel: (() -> Unit)? = null,
    ): MaterialDialog = MultiInputMaterialDialog(context).builder {
        // Prefilled with the given title; it may not be left empty.
        input(text = title, hint = context.getString(R.string.dialogManager_bookmark_title), validators = arrayOf(DefaultInputValidators.notEmptyInputValidator))
        // The address field uses a URI keyboard and also may not be empty.
        input(text = url, hint = context.getString(R.string.dialogManager_bookmark_url), inputTypes = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_URI, validators = arrayOf(DefaultInputValidators.notEmptyInputValidator))
        // inputs keeps the order of the input calls above: index 0 is the title and index 1 the
        // address. Both are trimmed before the callback runs.
        onPositive { dialog, inputs ->
            callback(inputs[0].editText!!.text.toString().trim(), inputs[1].editText!!.text.toString().trim())
            // The multi-input dialog is dismissed explicitly after the callback.
            dialog.dismiss()
        }
        // Cancel and a back-press cancel both end in onCancel, so callers get one signal for
        // either way of leaving.
        onNegative { dialog ->
            onCancel?.invoke()
            dialog.dismiss()
        }
        nativeBuilder {
            title(R.string.bookmarks_title)
            // Covers leaving the dialog without the Cancel button, such as by back press.
            setOnCancelListener { onCancel?.invoke() }
        }
    }.show()

    /**
     * Lists the actions' texts in array order.
     */
    fun showBookmarkOptionsDialog(context: Context, dialogTitle: String, actions: Array<BookmarkClickAction>, callback: (BookmarkClickAction) -> Unit): MaterialDialog =
        show(context, dialogTitle) {
            // The tapped index maps back into actions because the items were built from that same
            // array in the same order.
            listItems(items = actions.map { context.getString(it.actionText) }) { _, index, _ -> callback(actions[index]) }
        }

    // ---------------------------------------------------------------- calendar

    fun showCalendarImportingDialog(context: Context): MaterialDialog =
        showProgressDialog(context, context.getString(R.string.settings_calendar_title), context.getString(R.string.please_wait))

    fun showCalendarFeedOptionsDialog(context: Context, message: String, actions: Array<CalendarClickAction>, callback: (CalendarClickAction) -> Unit): MaterialDialog =
        show(context, message) {
            // Same pattern as the bookmark options: the item index selects the matching
            // CalendarClickAction.
            listItems(items = actions.map { context.getString(it.actionText) }) { _, index, _ -> callback(actions[index]) }
        }

    /**
     * The input is prefilled with message, and the trimmed new name is passed to callback.
     */
    fun showCalendarRenameDialog(context: Context, message: String, callback: (newName: String) -> Unit): MaterialDialog =
        show(context, context.getString(R.string.rename)) {
            // The name reaches callback when the user confirms with Save; Cancel leaves it
            // unchanged.
            input(prefill = message, inputType = InputType.TYPE_CLASS_TEXT) { _, text -> callback(text.toString().trim()) }
            positiveButton(R.string.save)
            negativeButton(R.string.cancel)
        }

    /** Asks for the address of an iCal feed. */
    fun showImportIcalDialog(
        context: Context,
        callback: ((url: String) -> Unit)?,
        onTextChangedListener: ((inputLayout: TextInputLayout) -> Unit)?,
    ): MaterialDialog = MultiInputMaterialDialog(context).builder {
        // onTextChanged receives the TextInputLayout on each change, so the caller can show its
        // own errors on the field; the field may not be empty.
        input(
            hint = context.getString(R.string.dialogManager_icalUrl_hint),
            inputTypes = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_URI,
            validators = arrayOf(DefaultInputValidators.notEmptyInputValidator),
            onTextChanged = onTextChangedListener,
        )
        // callback is optional; with null the address is read and trimmed but goes nowhere, and
        // the dialog still closes.
        onPositive { dialog, inputs ->
            callback?.invoke(inputs[0].editText!!.text.toString().trim())
            dialog.dismiss()
        }
        // Cancel only dismisses; no callback runs.
        onNegative { it.dismiss() }
        nativeBuilder { title(R.string.settings_calendar_import_text) }
    }.show()

    /** The calendar colors of [adapter] to pick from; [callback] gets the picked color. */
    fun showSelectColorDialog(activity: MbActivity, currentColor: Int, adapter: CalendarColorDialogAdapter, callback: (MaterialDialog, Int) -> Unit): MaterialDialog {
        // The color choices are shown in a five-column grid, filled by the caller's adapter.
        val recyclerView = RecyclerView(activity).apply {
            layoutManager = GridLayoutManager(activity, 5)
            this.adapter = adapter
        }
        // lateinit lets the neutral button lambda refer to the dialog that the same show() call
        // creates. The lambda runs only on a click, after the assignment below has finished.
        lateinit var dialog: MaterialDialog
        dialog = show(activity, activity.getString(R.string.calendarColorSettings_title)) {
            customView(view = recyclerView)
            negativeButton(R.string.cancel)
            // Custom color opens a second dialog prefilled from currentColor. Its result goes to
            // callback together with this grid dialog, so the caller can dismiss the grid.
            neutralButton(R.string.calendar_item_color_custom) { showCustomColorDialog(activity, currentColor) { callback(dialog, it) } }
        }
        return dialog
    }

    /** A color typed in as hex ("#2196F3" or "2196F3"); [callback] gets it as opaque ARGB. */
    private fun showCustomColorDialog(context: Context, currentColor: Int, callback: (Int) -> Unit): MaterialDialog =
        show(context, context.getString(R.string.calendar_item_color_custom)) {
            // Prefill drops the alpha byte: 0xFF2196F3 becomes "#2196F3". The callback waits for
            // OK. A leading "#" is removed and the rest is read as hex; text that is not hex calls
            // nothing. The value is cut to its low 24 bits and full alpha is added: "2196f3" gives
            // 0xFF2196F3, and "12345678" keeps 0x345678 and gives 0xFF345678.
            input(
                prefill = String.format("#%06X", currentColor and 0xFFFFFF),
                hint = context.getString(R.string.dialogManager_customColor_hint),
                waitForPositiveButton = true,
            ) { _, text ->
                text.toString().trim().removePrefix("#").toLongOrNull(16)?.let { callback((0xFF000000 or (it and 0xFFFFFF)).toInt()) }
            }
            // OK closes the dialog even when the text was not a valid color.
            positiveButton(R.string.ok)
            negativeButton(R.string.cancel)
        }

    // ---------------------------------------------------------------- grades

    fun showGradeSelectionDialog(context: Context, grades: List<String>, checkIndex: Int, actionOnSelected: (grade: String, index: Int) -> Unit): MaterialDialog =
        show(context, context.getString(R.string.dialogManager_grade_title)) {
            // checkIndex is the preselected row, and the callback gets the picked text together
            // with its index.
            listItemsSingleChoice(items = grades, initialSelection = checkIndex) { _, index, text -> actionOnSelected(text.toString(), index) }
        }

    /** A grade of the user's own between [minGrade] and [maxGrade]; [callback] gets the text as entered. */
    fun showCustomGradeDialog(context: Context, minGrade: Double, maxGrade: Double, callback: (gradeValue: String) -> Unit): MaterialDialog =
        show(context, context.getString(R.string.grades_your_own), context.getString(R.string.dialogManager_customGrade_range, minGrade.toString(), maxGrade.toString())) {
            // The keyboard allows digits and a decimal point. The text is passed on as typed, with
            // no trimming or range check in this method.
            input(inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL) { _, text -> callback(text.toString()) }
            positiveButton(R.string.ok)
            negativeButton(R.string.cancel)
        }

    /**
     * filterSection serves both as the title and as the first callback argument, so one callback
     * can serve several filter sections.
     */
    fun showGradeFilterDialog(
        context: Context,
        filterSection: String,
        items: List<String>,
        initialSelection: IntArray,
        onSelection: (filterSection: String, selectedItems: List<String>, selectedIndices: IntArray) -> Unit,
    ): MaterialDialog = show(context, filterSection) {
        // Each selected item's text is passed along with its index in items.
        listItemsMultiChoice(items = items, initialSelection = initialSelection) { _, indices, selected ->
            onSelection(filterSection, selected.map { it.toString() }, indices)
        }
        // OK confirms the selection; Cancel below leaves the callback uncalled.
        positiveButton(R.string.ok)
        negativeButton(R.string.cancel)
    }

    // ---------------------------------------------------------------- mail

    fun showMarkAllMailsAsRead(context: Context, onDone: (MaterialDialog) -> Unit): MaterialDialog =
        show(context, context.getString(R.string.mark_all_emails_as_read), context.getString(R.string.settings_mail_markAllMailsAsRead_description)) {
            // Marking runs in a runAsync block, and onDone is posted back through runOnUiThread
            // with this dialog, after markAllMailsAsRead has returned.
            positiveButton(R.string.ok) { dialog ->
                runAsync {
                    com.selnera.studo.util.mail.MailClient.markAllMailsAsRead()
                    runOnUiThread { onDone(dialog) }
                }
            }
            // Cancel leaves all mails unchanged.
            negativeButton(R.string.cancel)
        }

    /** The mailboxes to open one of; [callback] gets the picked mailbox's id. */
    fun showMailboxSelectDialog(fragment: MbFragment, callback: (mailboxId: String) -> Unit): MaterialDialog {
        // Only mailboxes with selectable true are offered. sortedBy copies the Realm results into
        // a list sorted by lowercase display name, so "inbox" and "Archive" sort as A before I.
        val mailboxes = fragment.realm.where(Mailbox::class.java).equalTo("selectable", true).findAll()
            .sortedBy { it.displayName.lowercase() }
        return show(fragment.requireContext(), fragment.getString(R.string.mail_mailbox)) {
            // The index tapped in items points into the same sorted list, and callback fires on
            // tap without waiting for a button.
            listItems(items = mailboxes.map { it.displayName }, waitForPositiveButton = false) { _, index, _ -> callback(mailboxes[index].id) }
            negativeButton(R.string.cancel)
        }
    }

    /**
     * Blocks the user while a mail is sent; the caller must dismiss it.
     */
    fun showMailSendProgress(context: Context): MaterialDialog =
        showProgressDialog(context, context.getString(R.string.mail_write_send), context.getString(R.string.please_wait))

    fun showMailNoSubject(context: Context, onSend: () -> Unit): MaterialDialog =
        show(context, null, context.getString(R.string.mail_draft_no_subject)) {
            // Send runs onSend to send the mail without a subject; Cancel just closes.
            positiveButton(R.string.mail_write_send) { onSend() }
            negativeButton(R.string.cancel)
        }

    /**
     * The message lists the recipients joined with ", ", then a blank line and the error text.
     */
    fun showMailSendingFailedDialog(context: Context, recipients: List<String>, errorMessage: String, onDiagnose: () -> Unit): MaterialDialog =
        show(context, context.getString(R.string.failed_to_send), recipients.joinToString() + "\n\n" + errorMessage) {
            positiveButton(R.string.ok)
            // The neutral button starts the connection diagnosis through onDiagnose.
            neutralButton(R.string.mail_cache_info_connection_action_diagnose_title) { onDiagnose() }
        }

    /** The draft was changed: save the changes or discard them. */
    fun showMailDraftDiscardChanges(context: Context, onSave: () -> Unit, onDiscard: () -> Unit): MaterialDialog =
        show(context, context.getString(R.string.mail_draft), context.getString(R.string.dialogManager_draft_saveChanges)) {
            // Save and Discard each hand control to the caller; closing the dialog otherwise calls
            // neither.
            positiveButton(R.string.save) { onSave() }
            negativeButton(R.string.mail_discard_draft) { onDiscard() }
        }

    /** A written mail is left: keep it as draft or discard it. */
    fun showMailDraftDiscard(context: Context, onSave: () -> Unit, onDiscard: () -> Unit): MaterialDialog =
        show(context, context.getString(R.string.mail_draft), context.getString(R.string.dialogManager_draft_save)) {
            // Same buttons as showMailDraftDiscardChanges; only the message differs.
            positiveButton(R.string.save) { onSave() }
            negativeButton(R.string.mail_discard_draft) { onDiscard() }
        }

    /**
     * The title is the checked email address.
     */
    fun showMailConnectionDiagnoseSuccess(fragment: Fragment, emailAddress: String, onClose: () -> Unit): MaterialDialog =
        show(fragment.requireContext(), emailAddress, fragment.getString(R.string.dialogManager_mailDiagnose_success)) {
            positiveButton(R.string.close) { onClose() }
            // Back press and outside touches cannot close it, so onClose runs whenever it is
            // closed.
            cancelable(false)
        }

    // ---------------------------------------------------------------- chat

    /** Asks for a short summary of a wiki edit. */
    fun showInputChangeSummaryDialog(context: Context?, callback: (changeSummary: String) -> Unit): MaterialDialog? {
        // With no context the function returns null and shows nothing, so callers must handle the
        // nullable result.
        context ?: return null
        return show(context, context.getString(R.string.dialogManager_changeSummary_title)) {
            // An empty summary is allowed; the text is trimmed, so only spaces become an empty
            // string.
            input(hint = context.getString(R.string.dialogManager_changeSummary_hint), allowEmpty = true) { _, text -> callback(text.toString().trim()) }
            // Save passes the summary on; Cancel does not call callback.
            positiveButton(R.string.save)
            negativeButton(R.string.cancel)
        }
    }
}
