/*
 * Runs NFC tag sessions inside a bottom-sheet dialog. startNfcSession builds the dialog, registers
 * a receiver for NFC adapter state changes and calls updateNfcDialogUi, which shows the current
 * NFC state and turns on reader mode once NFC is usable. Each discovered tag goes one of two ways.
 * The admin path reads ten public keys and offers them as JSON to copy. The scanning path selects
 * the card application, signs a SHA-256 hash of a server challenge with key slot 1 and posts the
 * signature to the flow's execute endpoint. Dismissing the dialog is the only place reader mode is
 * turned off and the receiver is released.
 */
package com.selnera.studo.nfc

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.IsoDep
import android.provider.Settings
import android.util.Base64
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat.getDrawable
import androidx.core.content.ContextCompat.getString

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.selnera.studo.R
import com.selnera.studo.nfc.adpu.GenerateSignatureResponseApdu
import com.selnera.studo.nfc.adpu.SelectApplicationResponseApdu
import com.selnera.studo.nfc.data.ExecuteNfcActionResponse
import com.selnera.studo.nfc.data.NfcFlowChallenge
import com.selnera.studo.nfc.data.NfcFlowResponse
import com.selnera.studo.nfc.data.TagDeploymentData
import com.selnera.studo.nfc.util.ExceptionHandler
import com.selnera.studo.nfc.util.IsoTagWrapper
import com.selnera.studo.nfc.util.NfcStateReceiver
import com.selnera.studo.nfc.util.NfcUtils
import com.selnera.studo.util.DialogManager
import com.selnera.studo.util.Hashing
import com.selnera.studo.util.runAsync
import com.selnera.studo.util.runOnUiThread
import com.selnera.studo.util.extensions.encodeBase64
import com.selnera.studo.util.mb.MbLog
import com.selnera.studo.util.mb.MbSysinfo
import com.selnera.studo.util.mb.extensions.gone
import com.selnera.studo.util.mb.extensions.visible
import com.selnera.studo.util.network.manager.HttpMethod
import com.selnera.studo.util.network.manager.Request
import com.selnera.studo.util.network.manager.executeBlocking

/**
 * Bound to one Activity, which supplies the NFC adapter, the receiver registration, the dialogs
 * and every string and drawable lookup.
 */
class NfcSessionHandlers(private val activity: Activity) {

    /**
     * Chooses what the reader callback does with a tag: NfcScanningSession verifies it against a
     * server challenge, and AdminSession exports the application id and ten public keys.
     */
    enum class SessionType {
        NfcScanningSession,
        AdminSession
    }

    /**
     * Set in startNfcSession and cleared by unregisterReceiver; null means no receiver is
     * registered through this instance.
     */
    private var nfcStateReceiver: NfcStateReceiver? = null
    /**
     * Null on devices without NFC, in which case the ?. calls that enable and disable reader mode
     * do nothing.
     */
    private var nfcAdapter: NfcAdapter? = NfcAdapter.getDefaultAdapter(activity)
    /**
     * Key slot used both for signing and as keyIndex in the payload; it corresponds to publicKey1
     * in the admin export, which reads slots 1 to 10.
     */
    private val keyIndex = 1


    /**
     * Hashes the challenge string's UTF-8 bytes with SHA-256 and has the card sign that digest
     * with the given slot, passing no encryption key. The callback runs synchronously, so
     * verifyTag's next step runs before this method returns.
     */
    private fun generateSignature(
        tag: IsoDep,
        challengeData: String,
        keyIndex: Int,
        onGeneratedSignature: (GenerateSignatureResponseApdu) -> Unit,
    ) {
        try {
            // Connects only when needed, since handleTagDiscovered has normally connected already.
            if (!tag.isConnected) tag.connect()
            val isoTagWrapper = IsoTagWrapper.of(tag)
            val generatedSignature = NfcUtils.generateSignature(
                tag = isoTagWrapper,
                keyIndex = keyIndex,
                challengeData = Hashing.sha256Bytes(challengeData.toByteArray()),
                encryptionKey = null
            )
            onGeneratedSignature(generatedSignature)
        } catch (e: Exception) {
            // Failures are logged and rethrown, so verifyTag reports them through onFinished.
            MbLog.info("Error generating signature: ${e.message}")
            throw e
        }
    }

    /**
     * Admin path: tags without IsoDep are ignored silently. For the rest, it selects the
     * application and asks NfcUtils for the key in each of slots 1 to 10, creating it where
     * missing. It then shows the application id and the Base64 keys as JSON to copy.
     */
    private fun handleAdminTagDiscovered(tag: Tag, dialog: BottomSheetDialog) {
        val isoDep = IsoDep.get(tag) ?: return
        try {
            isoDep.connect()
            val isoTagWrapper = IsoTagWrapper.of(isoDep)
            val readPublicKeys = mutableListOf<ByteArray>()
            val selectedApp = NfcUtils.selectApplication(isoTagWrapper)
            // Slots 1 to 10 land at list positions 0 to 9, so readPublicKeys[0] is slot 1.
            for (keyIndex in 1..10) {
                readPublicKeys.add(
                    NfcUtils.readPublicKeyOrCreateIfNotExists(
                        nfcTag = isoTagWrapper,
                        keyIndex = keyIndex
                    ).publicKey
                )
            }
            // NO_WRAP keeps each Base64 key free of line breaks inside the JSON string.
            val dataToCopy = TagDeploymentData(
                applicationId = selectedApp.id,
                publicKey1 = Base64.encodeToString(readPublicKeys[0], Base64.NO_WRAP),
                publicKey2 = Base64.encodeToString(readPublicKeys[1], Base64.NO_WRAP),
                publicKey3 = Base64.encodeToString(readPublicKeys[2], Base64.NO_WRAP),
                publicKey4 = Base64.encodeToString(readPublicKeys[3], Base64.NO_WRAP),
                publicKey5 = Base64.encodeToString(readPublicKeys[4], Base64.NO_WRAP),
                publicKey6 = Base64.encodeToString(readPublicKeys[5], Base64.NO_WRAP),
                publicKey7 = Base64.encodeToString(readPublicKeys[6], Base64.NO_WRAP),
                publicKey8 = Base64.encodeToString(readPublicKeys[7], Base64.NO_WRAP),
                publicKey9 = Base64.encodeToString(readPublicKeys[8], Base64.NO_WRAP),
                publicKey10 = Base64.encodeToString(readPublicKeys[9], Base64.NO_WRAP)
            )
            val jsonToCopy = Gson().toJson(dataToCopy)
            // The reader callback does not run on the main thread, so UI work is posted.
            // Dismissing also fires the dismiss listener, which ends reader mode and unregisters
            // the receiver.
            runOnUiThread {
                dialog.dismiss()
                DialogManager.showCopyToClipboardDialog(
                    activity = activity,
                    messageToCopy = jsonToCopy,
                    title = selectedApp.id
                )
            }
        } catch (e: Exception) {
            // Errors here show a separate alert and never reach the bottom sheet's text.
            val errorMessage = ExceptionHandler.getErrorMessage(activity, e)
            runOnUiThread {
                AlertDialog.Builder(activity)
                    .setTitle(getString(activity, R.string.error_nfc_reading))
                    .setMessage(errorMessage)
                    .setPositiveButton(android.R.string.ok, null)
                    .show()
            }
            MbLog.info("Error handling admin tag: ${errorMessage}")
        } finally {
            // Closing in finally releases the tag whether the export succeeded or failed.
            isoDep.close()
        }
    }

    /**
     * Scanning path: reports through onFinished as (message, success), which updateNfcDialogUi
     * shows in the bottom sheet. A tag without IsoDep and a null challenge both end as a failure
     * with the generic reading-error text.
     */
    private fun handleTagDiscovered(tag: Tag, flowBaseUrl: String, challenge: NfcFlowChallenge?, onFinished: (String, Boolean) -> Unit) {
        val isoDep = IsoDep.get(tag) ?: return onFinished(getString(activity, R.string.error_nfc_reading), false)
        try {
            if (!isoDep.isConnected) {
                isoDep.connect()
            }
            if (challenge != null) {
                // flowBaseUrl is joined without a separator, so it must end with a slash: a base
                // of "flow/" gives "flow/nfcTag/execute".
                val executeNfcTagUrl = "${flowBaseUrl}nfcTag/execute"
                verifyTag(isoDep, challenge, executeNfcTagUrl, onFinished)
            } else {
                val title = getString(activity, R.string.error_nfc_reading)
                onFinished(title, false)
            }
        } catch (e: Exception) {
            // verifyTag catches its own exceptions, so this branch mostly sees connect failures.
            // It shows an alert instead of calling onFinished, so the bottom sheet keeps its
            // scanning text.
            val errorMessage = ExceptionHandler.getErrorMessage(activity, e)
            runOnUiThread {
                AlertDialog.Builder(activity)
                    .setTitle(getString(activity, R.string.error_nfc_reading))
                    .setMessage(errorMessage)
                    .setPositiveButton(android.R.string.ok, null)
                    .show()
            }
            MbLog.info("Error handling tag: ${errorMessage}")
        } finally {
            // Signing finishes before sendSignatureForVerification starts its request, so the
            // server call no longer needs the tag when it is closed here.
            isoDep.close()
        }
    }

    /**
     * Selects the card application and passes the response straight to the callback; its id
     * becomes applicationId in the payload.
     */
    private fun selectApplication(
        tag: IsoDep,
        onSelected: (SelectApplicationResponseApdu) -> Unit,
    ) {
        try {
            if (!tag.isConnected) tag.connect()
            val isoTagWrapper = IsoTagWrapper.of(tag)
            val selectedApp = NfcUtils.selectApplication(isoTagWrapper)
            onSelected(selectedApp)
        } catch (e: Exception) {
            // As with signing, a failure is logged and rethrown to verifyTag.
            MbLog.info("Error selecting Application: ${e.message}")
            throw e
        }
    }

    /**
     * Posts the signed challenge as JSON and answers through onFinished in every case. That answer
     * is the server's body, a fixed failure when the body is null, or a fixed failure when the
     * request throws.
     */
    private fun sendSignatureForVerification(
        signature: GenerateSignatureResponseApdu,
        executeNfcTagUrl: String,
        challenge: NfcFlowChallenge,
        selectedApp: SelectApplicationResponseApdu,
        keyIndex: Int,
        onFinished: (ExecuteNfcActionResponse) -> Unit,
    ) {
        // The blocking request is wrapped in runAsync; the callback in updateNfcDialogUi posts its
        // UI changes with runOnUiThread itself.
        runAsync {
            try {
                val response = executeBlocking(
                    request = Request(url = executeNfcTagUrl) {
                        // keyIndex travels as a string, so 1 becomes "1", and the signature as
                        // Base64 of the card's signature bytes.
                        setBody(
                            NfcFlowResponse(
                                applicationId = selectedApp.id,
                                keyIndex = keyIndex.toString(),
                                challenge = challenge.challenge,
                                signature = signature.signature.encodeBase64(),
                                apiKey = "DEFAULT"
                            ).toJson()
                        )
                    },
                    HttpMethod.post,
                    ExecuteNfcActionResponse::class
                )
                // A missing body becomes a failure with a fixed message rather than a null passed
                // on.
                onFinished(response?.body ?: ExecuteNfcActionResponse(false, "No response from server"))
            } catch (e: Exception) {
                MbLog.info("Error sending signature for verification: ${e.message}")
                onFinished(ExecuteNfcActionResponse(false, "Error sending signature for verification"))
            }
        }
    }

    /**
     * Clearing the field after unregistering makes a second call do nothing; Android throws when
     * asked to unregister a receiver that is not registered.
     */
    private fun unregisterReceiver() {
        if (nfcStateReceiver != null) {
            activity.unregisterReceiver(nfcStateReceiver)
            nfcStateReceiver = null
        }
    }

    /**
     * Checks in order for hardware support, an enabled adapter and the NFC permission, and shows
     * the first one that fails. Reader mode is enabled only when all three pass. The state
     * receiver calls this again, so turning NFC on while the dialog is open starts scanning.
     */
    private fun updateNfcDialogUi(
        dialogMessageTv: TextView,
        dialogErrorDescTv: TextView,
        dialogErrorDrawableIv: ImageView,
        dialogErrorActionBt: Button,
        dialogCancelBt: Button,
        flowBaseUrl: String,
        challenge: NfcFlowChallenge?,
        sessionType: SessionType,
        dialog: BottomSheetDialog
    ) {
        if (!MbSysinfo.isNfcSupported) {
            dialogMessageTv.text = getString(activity, R.string.nfc_not_supported_title)
            dialogErrorDescTv.text = getString(activity, R.string.nfc_not_supported_desc)
            dialogErrorDrawableIv.setImageDrawable(getDrawable(activity, R.drawable.keyboard_arrow_right_24px))
            dialogCancelBt.text = getString(activity, R.string.close)
        } else if (!MbSysinfo.isNfcEnabled) {
            dialogMessageTv.text = getString(activity, R.string.nfc_disabled_title)
            dialogErrorDescTv.text = getString(activity, R.string.nfc_disabled_desc)
            dialogErrorDrawableIv.setImageDrawable(getDrawable(activity, R.drawable.keyboard_arrow_right_24px))
            dialogCancelBt.text = getString(activity, R.string.close)
            // Only the disabled case reveals the action button, which startNfcSession wires to
            // open the NFC settings screen.
            dialogErrorActionBt.visible()
        } else if (activity.checkSelfPermission(Manifest.permission.NFC) != PERMISSION_GRANTED) {
            dialogMessageTv.text = getString(activity, R.string.nfc_no_permission_title)
            dialogErrorDescTv.text = getString(activity, R.string.nfc_no_permission_desc)
            dialogErrorDrawableIv.setImageDrawable(getDrawable(activity, R.drawable.keyboard_arrow_right_24px))
            dialogCancelBt.text = getString(activity, R.string.close)
        } else {
            dialogMessageTv.text = getString(activity, R.string.nfc_scanning)
            dialogErrorDescTv.text = getString(activity, R.string.nfc_scanning_desc)
            dialogErrorDrawableIv.setImageDrawable(getDrawable(activity, R.drawable.nfc_24px))
            // Hides the settings button once scanning can begin.
            dialogErrorActionBt.gone()

            // Polls for NFC-A and NFC-B tags only, and the lambda receives each discovered tag.
            nfcAdapter?.enableReaderMode(
                activity,
                { tag -> // Callback for when an NFC tag is discovered
                    if (sessionType == SessionType.AdminSession) {
                        handleAdminTagDiscovered(tag, dialog)
                    } else {
                        handleTagDiscovered(tag, flowBaseUrl, challenge) { message, success ->
                            runOnUiThread {
                                // Success and failure differ in title, icon and close-button
                                // label; the body text is the message from the server or from the
                                // error path.
                                dialogMessageTv.text = if (success) {
                                    getString(activity, R.string.nfc_scan_successful)
                                } else {
                                    getString(activity, R.string.error_nfc_reading)
                                }
                                dialogErrorDescTv.text = message
                                if (success) {
                                    dialogErrorDrawableIv.setImageDrawable(
                                        getDrawable(
                                            activity,
                                            R.drawable.round_check_circle_24
                                        )
                                    )
                                    dialogCancelBt.text = getString(activity, R.string.dialog_close)
                                } else {
                                    dialogErrorDrawableIv.setImageDrawable(
                                        getDrawable(
                                            activity,
                                            R.drawable.keyboard_arrow_right_24px
                                        )
                                    )
                                    dialogCancelBt.text = getString(activity, R.string.close)
                                }
                            }
                        }
                    }
                },
                NfcAdapter.FLAG_READER_NFC_A or NfcAdapter.FLAG_READER_NFC_B, // Reader mode flags
                null // Optional extras
            )
        }
    }

    /**
     * Runs select, sign and send as nested callbacks. The keyIndex field is used for both signing
     * and the payload, so the server checks the same slot the card signed with.
     */
    private fun verifyTag(
        tag: IsoDep,
        challenge: NfcFlowChallenge,
        executeNfcTagUrl: String,
        onFinished: (String, Boolean) -> Unit
    ) {
        try {
            // Each step runs only if the previous one succeeded; the outer catch reports the
            // exceptions the inner helpers rethrow.
            selectApplication(tag) { selectedApp ->
                generateSignature(tag, challenge.challenge, keyIndex) { signature ->
                    sendSignatureForVerification(signature, executeNfcTagUrl, challenge, selectedApp, keyIndex) { response ->
                        onFinished(response.message, response.success)
                    }
                }
            }
        } catch (e: Exception) {
            // The reading-error title and the exception message are joined with a colon.
            onFinished("${getString(activity, R.string.error_nfc_reading)}: ${e.message}", false)
        }
    }

    /**
     * Sends a GET to flowBaseUrl plus "nfcTag/challenge" and hands the body, which may be null, to
     * onFinished. When the request throws, the error is only logged and onFinished is not called.
     */
    fun fetchChallenge(
        flowBaseUrl: String,
        onFinished: (NfcFlowChallenge?) -> Unit
    ) {
        runAsync {
            try {
                val response = executeBlocking(
                    Request(url = "${flowBaseUrl}nfcTag/challenge"),
                    HttpMethod.get,
                    NfcFlowChallenge::class
                )
                onFinished(response?.body)
            } catch (e: Exception) {
                MbLog.info("Error fetching challenge: ${e.message}")
            }
        }
    }

    /**
     * Every parameter has a default, so an admin session needs only sessionType. The argument
     * check runs inside the runOnUiThread block, so its exception is raised there rather than
     * before the block is posted.
     */
    fun startNfcSession(
        flowBaseUrl: String = "",
        challenge: NfcFlowChallenge? = null,
        sessionType: SessionType = SessionType.NfcScanningSession,
    ) {
        runOnUiThread {

            // A base URL without a challenge passes this check, but every tag read then fails,
            // because handleTagDiscovered needs the challenge.
            if (sessionType != SessionType.AdminSession && flowBaseUrl.isEmpty() && challenge == null) {
                throw IllegalArgumentException("Either flowBaseUrl or challengeResponse must be provided")
            }

            val dialog = BottomSheetDialog(activity)
            val bottomSheet = activity.layoutInflater.inflate(R.layout.dialog_card_nfc_check, null)
            dialog.setContentView(bottomSheet)
            // Clears the bottom-sheet container's background.
            dialog.findViewById<View>(R.id.design_bottom_sheet)?.setBackgroundResource(android.R.color.transparent)
            // Runs on any dismissal, including the close button and the admin export, and undoes
            // both the reader mode and the receiver registration.
            dialog.setOnDismissListener {
                nfcAdapter?.disableReaderMode(activity)
                unregisterReceiver()
            }
            val dialogCardBt = bottomSheet.findViewById<Button>(R.id.dialog_cardBt)
            val dialogMessageTv = bottomSheet.findViewById<TextView>(R.id.dialogNfcState_messageTv)
            val dialogErrorDescTv = bottomSheet.findViewById<TextView>(R.id.dialogNfcState_errorDescTv)
            val dialogErrorDrawableIv = bottomSheet.findViewById<ImageView>(R.id.dialogNfcState_errorDrawableIv)
            val dialogCancelBt = bottomSheet.findViewById<Button>(R.id.dialog_cancelBt)
            // The receiver re-runs updateNfcDialogUi on each adapter state change. dialog_cancelBt
            // is passed as the action button and dialog_cardBt as the cancel button, which matches
            // the click listeners below.
            nfcStateReceiver = NfcStateReceiver {
                updateNfcDialogUi(
                    dialogMessageTv = dialogMessageTv,
                    dialogErrorDescTv = dialogErrorDescTv,
                    dialogErrorDrawableIv = dialogErrorDrawableIv,
                    dialogErrorActionBt = dialogCancelBt,
                    dialogCancelBt = dialogCardBt,
                    flowBaseUrl = flowBaseUrl,
                    challenge = challenge,
                    sessionType = sessionType,
                    dialog = dialog
                )
            }
            // The receiver listens only for adapter state changes and stays registered for the
            // dialog's lifetime.
            IntentFilter(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED).also {
                activity.registerReceiver(nfcStateReceiver, it)
            }

            // dialog_cardBt, shown as the close button, dismisses the dialog.
            dialogCardBt.setOnClickListener {
                dialog.dismiss()
            }
            // dialog_cancelBt, the action button, opens the system NFC settings.
            dialogCancelBt.setOnClickListener {
                val settingsIntent = Intent(Settings.ACTION_NFC_SETTINGS)
                activity.startActivity(settingsIntent)
            }
            // The first update sets the state immediately instead of waiting for a broadcast.
            updateNfcDialogUi(
                dialogMessageTv = dialogMessageTv,
                dialogErrorDescTv = dialogErrorDescTv,
                dialogErrorDrawableIv = dialogErrorDrawableIv,
                dialogErrorActionBt = dialogCancelBt,
                dialogCancelBt = dialogCardBt,
                flowBaseUrl = flowBaseUrl,
                challenge = challenge,
                sessionType = sessionType,
                dialog = dialog
            )
            dialog.show()
        }
    }
}
