/*
 * Runs the mail compose screen, which handles new mails, replies, reply-all and forwards, and can
 * save the unsent form as a draft. The fragment gets its setup from the Params it receives, then
 * fills the form either from a stored draft or from the referenced mail. The attachment views in
 * the layout are the single list of picked attachments that sending and draft syncing read.
 * Sending validates the input on the UI thread, runs the MailClient call inside runAsync, and
 * reports back through runOnUiThread. Leaving the screen with changes asks the user to create,
 * update or discard a draft.
 */
package com.selnera.studo.home.mail

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.MultiAutoCompleteTextView
import androidx.core.app.ActivityCompat
import com.mikepenz.iconics.typeface.library.googlematerial.GoogleMaterial
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.databinding.HomeMailWriteFragmentBinding
import com.selnera.studo.db.Mail
import com.selnera.studo.db.MailAccountCredential
import com.selnera.studo.db.MailAttachment
import com.selnera.studo.db.MailDraft
import com.selnera.studo.db.MailDraftAttachment
import com.selnera.studo.home.HomeActivity
import com.selnera.studo.home.HomeFragment
import com.selnera.studo.home.mail.autocomplete.MailAutoCompleteAdapter
import com.selnera.studo.home.mail.autocomplete.NameToEmailAddressPair
import com.selnera.studo.util.Cache
import com.selnera.studo.util.CachePrefix
import com.selnera.studo.util.DialogManager
import com.selnera.studo.util.FileUtil
import com.selnera.studo.util.FragmentHostActivity
import com.selnera.studo.util.KeyboardUtil
import com.selnera.studo.util.runAsync
import com.selnera.studo.util.runOnUiThread
import com.selnera.studo.util.toast
import com.selnera.studo.util.extensions.getCCAddressesAsList
import com.selnera.studo.util.extensions.getDestinationAddressesAsList
import com.selnera.studo.util.extensions.getFile
import com.selnera.studo.util.mail.MailClient
import com.selnera.studo.util.mb.Attachment
import com.selnera.studo.util.mb.Callback
import com.selnera.studo.util.mb.ForwardAttachment
import com.selnera.studo.util.mb.MbActivity
import com.selnera.studo.util.mb.MbAttachmentView
import com.selnera.studo.util.mb.MbFilePicker
import com.selnera.studo.util.mb.MbLog
import com.selnera.studo.util.mb.MbSysinfo
import com.selnera.studo.util.mb.ad.MbAd
import com.selnera.studo.util.mb.extensions.applyBottomNavigationBarPadding
import com.selnera.studo.util.mb.extensions.dpToPx
import com.selnera.studo.util.mb.extensions.emptyToNull
import com.selnera.studo.util.mb.extensions.views
import com.selnera.studo.util.mb.extensions.removeTrailingOccurencesOf
import com.selnera.studo.util.mb.extensions.toString
import com.selnera.studo.util.mb.extensions.visible
import com.selnera.studo.util.mb.themeable.MbColorTheme
import io.realm.Realm
import io.realm.kotlin.where
import java.io.File
import java.io.Serializable
import kotlin.properties.Delegates

class MailWriteFragment : HomeFragment<HomeMailWriteFragmentBinding>() {
    /**
     * The raw value is what a draft stores in writingMode, and initUIForCurrentDraft maps it back,
     * so existing numbers must not be reassigned.
     */
    enum class Mode(val raw: Int) : Serializable {
        Send(0), Reply(1), Forward(2), ReplyAll(3)
    }

    /**
     * All fields default to null and Send, so a no-argument Params opens an empty compose screen;
     * mailId and mode are vars because a restored draft overwrites them.
     */
    class Params(
        val mailDraftId: String? = null,
        var mailId: String? = null,
        val mailto: String? = null,
        val subject: String? = null,
        val body: String? = null,
        var mode: Mode = Mode.Send
    ) : HomeParams() {
        /**
         * Reads the fields in the same order writeToParcel writes them; mode travels as its enum
         * name, and valueOf throws if that name is not a Mode.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            Mode.valueOf(parcel.readString()!!)
        )

        override fun writeToParcel(dest: Parcel, i: Int) {
            dest.writeString(mailDraftId)
            dest.writeString(mailId)
            dest.writeString(mailto)
            dest.writeString(subject)
            dest.writeString(body)
            dest.writeString(mode.name)
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<Params> {
            override fun createFromParcel(parcel: Parcel): Params = Params(parcel)
            override fun newArray(size: Int): Array<Params?> = arrayOfNulls(size)
        }
    }

    /**
     * Delegates.notNull throws on any read before onCreate assigns it.
     */
    private var params by Delegates.notNull<Params>()
    /**
     * Set only when the screen was opened from a draft; it is cleared after a successful send
     * deletes that draft.
     */
    private var currentDraft: MailDraft? = null
    /**
     * Checked by the discard dialog logic so a mail that was already sent does not prompt for a
     * draft.
     */
    private var mailSendResult: MailClient.MailSendResult? = null

    /** E-Mail-Adresse, ID **/
    private val emailAddressToMailAccountId: MutableMap<String, String> = mutableMapOf()

    private val mailDraftModel = MailDraftModel(realm)

    /**
     * Set by the stored draft, by the replied-to mail, by the last used account or by the address
     * selection; an empty string means no sender chosen yet.
     */
    private var selectedMailAccountId: String = ""
    private var selectedEmail: String = ""

    override val analyticsScreenName: String = "Mail Write"

    /**
     * Picked files are copied into a tmp directory under the mail cache before they become
     * attachments.
     */
    private var filePicker: MbFilePicker = MbFilePicker(this, Cache.getDirectory(CachePrefix.Mail, "/tmp"))

    /**
     * Builds the HTML body to send from the plain typed text, e.g. in Send mode "a<b\nc" becomes
     * "<html><body>a&lt;b<br>c</body></html>".
     */
    private fun htmlify(text: String): String {
        val escapedText = text.replace("&", "&amp;").replace("<", "&lt;")
        val quote = when (params.mode) {
            Mode.Send -> ""
            Mode.Reply, Mode.ReplyAll -> {
                // The mail lookup uses !! on both the id and the result, so a missing mail
                // surfaces as a NullPointerException and falls back to the plain body.
                try {
                    val mail = realm.where<Mail>().equalTo("id", params.mailId!!).findFirst()!!

                    val emailAddress = "&lt;" + mail.sourceAddress + "&gt;"
                    val sendDate = mail.receiveDate.toString("dd.MM.yyyy, HH:mm")
                    getString(R.string.mail_reply_text, sendDate, emailAddress)
                } catch (e: NullPointerException) {
                    MbLog.info("Failed to generate reply body for mail with id ${params.mailId}")
                    MbLog.error("Failed to generate reply body for mail")
                    // This fallback returns early, so the quote header, the blank lines and the
                    // original HTML are all left out.
                    return "<html><body>" + escapedText.replace("\n", "<br>") + "</body></html>"
                }
            }
            Mode.Forward -> {
                val mail = realm.where<Mail>().equalTo("id", params.mailId!!).findFirst()!!

                val emailAddress = "&lt;" + mail.sourceAddress + "&gt;"
                val sendDate = mail.receiveDate.toString("dd.MM.yyyy, HH:mm")
                // The subject comes from the stored mail, so it is escaped here the same way as
                // the typed text before it enters the HTML.
                val subject = mail.subject
                    .replace("&", "&amp;")
                    .replace("<", "&lt;")
                // Empty address entries are dropped and each remaining one is wrapped as
                // &lt;address&gt; to show as text in the header.
                val recipients =
                    mail.getDestinationAddressesAsList()
                        .filter { it.isNotEmpty() }
                        .map { "&lt;$it&gt;" }

                getString(
                    R.string.mail_forward_text,
                    emailAddress,
                    sendDate,
                    subject,
                    recipients.joinToString()
                )
            }
        }
        // Every non-Send mode loads the referenced mail again so its HTML body can be appended.
        val oldBody = if (params.mode != Mode.Send) {
            val mail = realm.where<Mail>().equalTo("id", params.mailId!!).findFirst()!!
            mail.htmlBody
        } else ""
        // The typed text is escaped. Send only turns newlines into <br>. Other modes add four blank
        // lines, the quote header and four more lines, then append the original mail's HTML after
        // the closing tags.
        return "<html><body>" + (if (params.mode == Mode.Send) escapedText.replace("\n", "<br>") else
            (escapedText + "\n\n\n\n" + quote + "\n\n\n\n").replace(
                "\n",
                "<br>"
            )) + "</body></html>" + oldBody
    }

    /**
     * Adds a 56 dp row with a 4 dp bottom margin; tapping it opens the file, and the remove button
     * only drops the view, which is enough because the picked list is read back from the views.
     */
    private fun addAttachmentView(attachment: Attachment) {
        val mbAttachmentView = MbAttachmentView(requireContext()).apply {
            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 56.dpToPx(requireContext()))
                .apply { bottomMargin = 4.dpToPx(requireContext()) }
            set(attachment)
            remove.visible()
            setOnClickListener {
                openAttachment(attachment.file)
            }
            remove.setOnClickListener {
                binding.attachmentLayout.removeView(this)
            }
        }

        binding.attachmentLayout.addView(mbAttachmentView)
        // Shown here because the layout can start out hidden until the first attachment is added.
        binding.attachmentLayout.visible()
    }

    /**
     * The fields are copied in before the draft is stored, and attachments are synced afterwards
     * because they need the draft id. currentDraft stays null here, so the stored list reads as
     * empty and every picked attachment is added.
     */
    private fun createMailDraft() {
        val mailDraft = MailDraft()
        updateData(mailDraft)
        mailDraftModel.createDraft(mailDraft)
        updateRealmDraftAttachments(mailDraft.id)
    }

    /** @return attachments of the views in the attachment layout */
    private fun getPickedAttachments(): List<Attachment> {
        // Returns an empty list once the view binding is gone, so this is callable after the view
        // is destroyed; views whose getAttachment() is null are skipped.
        return bindingOrNull?.attachmentLayout?.views?.mapNotNull { (it as MbAttachmentView).getAttachment() }
            ?: emptyList()
    }

    private fun getRealmDraftAttachments(): List<MailDraftAttachment> {
        val draft = currentDraft ?: return emptyList()
        return mailDraftModel.getAttachmentsOfDraft(draft.id)
    }

    /**
     * Restores the form from the stored draft. params.mailId and params.mode are overwritten so
     * the title, htmlify and sending behave as in the session that saved it.
     */
    private fun initUIForCurrentDraft() {
        currentDraft?.let { currentDraft ->
            params.mailId = currentDraft.referredMailId
            // first throws if no Mode has the stored raw value.
            params.mode = Mode.entries.first { it.raw == currentDraft.writingMode }
            if (currentDraft.referredMailId.isNotBlank())
                binding.bodyHint.visible()
            binding.to.setText(currentDraft.destinationAddress)
            binding.subject.setText(currentDraft.subject)
            binding.body.setText(currentDraft.body)
            selectedMailAccountId = currentDraft.mailAccountId
            for (attachment in getRealmDraftAttachments()) {
                // Attachments whose cached file is gone are skipped without a message, and they
                // then count as removed when the draft is next synced.
                if (attachment.cacheExists()) {
                    val restoredAttachment = if (attachment.isForwardAttachment)
                        ForwardAttachment(
                            File(attachment.contentLocation),
                            requireContext(),
                            attachment.contentId,
                            attachment.isInlineAttachment,
                            attachment.charset
                        ) else
                        Attachment(File(attachment.contentLocation), requireContext())

                    addAttachmentView(restoredAttachment)
                }
            }
        }
    }

    /**
     * A mailto address takes precedence over mailId; with neither set, the form stays empty.
     */
    private fun initUIForWritingMode() {
        when {
            params.mailto != null -> {
                // The trailing ", " leaves the comma tokenizer ready for the next address.
                binding.to.setText(params.mailto + ", ")
                binding.subject.setText(params.subject ?: "")
                binding.body.setText(params.body ?: "")
                binding.body.requestFocus()
            }

            params.mailId != null -> {
                // The mail must exist, because both !! throw otherwise; its account becomes the
                // sender before updateSenderAddress runs.
                val originalMail = realm.where<Mail>().equalTo("id", params.mailId!!).findFirst()!!
                val originalSubject = originalMail.subject
                selectedMailAccountId = originalMail.mailAccountId

                when (params.mode) {
                    Mode.Send -> { }

                    Mode.Reply -> {
                        binding.to.setText(originalMail.sourceAddress + ", ")
                        binding.subject.setText("Re: $originalSubject")
                        binding.body.requestFocus()
                    }

                    Mode.ReplyAll -> {
                        val emailAddress = MailClient.getEmailAddress(selectedMailAccountId)

                        // Lists everyone from To and CC except the replying account's own address,
                        // e.g. To [me, b] and CC [c] give "b, c" after the original sender.
                        val otherRecipients = (originalMail.getDestinationAddressesAsList() +
                                originalMail.getCCAddressesAsList()).filterNot { it == emailAddress }.joinToString()

                        binding.to.setText(originalMail.sourceAddress + ", " + otherRecipients)
                        binding.subject.setText("Re: $originalSubject")
                        binding.body.requestFocus()
                    }

                    Mode.Forward -> {
                        binding.subject.setText("Fwd: $originalSubject")
                        binding.to.requestFocus()
                    }
                }

                // The referenced mail's attachments are attached as ForwardAttachment in every
                // mode that has a mailId, replies included, and each can be removed by hand.
                realm.where<MailAttachment>().equalTo("mailId", params.mailId!!).findAll()
                    .forEach {
                        addAttachmentView(
                            ForwardAttachment(
                                it.getFile(),
                                requireContext(),
                                it.contentId,
                                it.inlineAttachment,
                                it.charset
                            )
                        )
                    }
                binding.bodyHint.visible()
            }
        }
    }

    /**
     * Closes any dialog the fragment holds before handing the file to an external app.
     */
    private fun openAttachment(file: File) {
        dialog?.dismiss()
        FileUtil.openFileInExternalApp(file, requireContext())
    }

    /**
     * Collects the form and hands it to dispatchMail, first asking for confirmation if the subject
     * is empty.
     */
    private fun sendMail() {
        // This is the text of the from field, an e-mail address or the placeholder prompt;
        // dispatchMail checks it and maps it to an account id.
        val mailAccountId = binding.from.text.toString()
        val recipients = binding.to.text.toString()
            .trim()
            .replace(" ", "")
            .replace("mailto:", "")
            .replace(",", ";")
            .split(";")
            .filter { it.isNotEmpty() }
        val subject = binding.subject.text.toString()
        val attachments: MutableList<Attachment> = mutableListOf()
        binding.attachmentLayout.views.forEach {
            (it as MbAttachmentView).getAttachment()?.let { attachment ->
                attachments.add(
                    attachment
                )
            }
        }
        // htmlify runs before the confirmation dialog, so the body is fixed at the moment of
        // tapping send.
        val body = htmlify(binding.body.text.toString())
        mbActivity?.let { KeyboardUtil.hideKeyboard(it) }

        if (subject.isNotEmpty()) {
            dispatchMail(recipients, mailAccountId, subject, body, attachments)
        } else {
            dialog = DialogManager.showMailNoSubject(requireContext()) {
                dispatchMail(recipients, mailAccountId, subject, body, attachments)
            }
        }
    }

    /**
     * Checks run in a fixed order (recipients present, each address valid, network up, sender
     * chosen), and each failure shows a toast and returns before anything is sent.
     */
    private fun dispatchMail(
        recipients: List<String>,
        mailAccountId: String,
        subject: String,
        body: String,
        attachments: List<Attachment>
    ) {
        val fragment = this

        if (recipients.isEmpty()) {
            toast(
                fragment,
                getString(R.string.mail_write_toast_no_recipient)
            )
            return
        }

        val falseAddress = recipients.find { !"[^@]+@[^@]+\\.[a-z]{2,}".toRegex().matches(it) }
        if (falseAddress != null) {
            toast(
                fragment,
                getString(R.string.mail_write_toast_invalid_address, falseAddress)
            )
            return
        }

        if (!MbSysinfo.isConnected) {
            toast(
                fragment,
                getString(R.string.general_generic_no_internet_connection)
            )
            return
        }

        // Rejects both the placeholder prompt and any text without an @, which is what the from
        // field shows until a sender is picked.
        if (mailAccountId == getString(R.string.mail_write_pleaseSelectMailAddress) || !mailAccountId.contains("@")) {
            toast(
                fragment,
                R.string.mail_write_pleaseSelectMailAddress
            )
            return
        }

        // Read on the calling thread before runAsync, because Realm objects can only be used on
        // the thread that loaded them; only the plain list enters the background block.
        val ccAddresses = params.mailId?.let {
            realm.where<Mail>().equalTo("id", it)
                .findFirst()
                ?.getCCAddressesAsList()
        }

        runAsync {
            runOnUiThread {
                fragment.dialog =
                    DialogManager.showMailSendProgress(
                        fragment.requireContext()
                    )
            }

            // An address typed or shown without a known account makes this throw inside the
            // background block, after the progress dialog has been opened.
            val uniId = fragment.emailAddressToMailAccountId[mailAccountId] ?: run {
                MbLog.info(mailAccountId)
                throw IllegalStateException("Failed to retrieve uniId from emailAddressToMailAccountId for address")
            }

            fragment.mailSendResult =
                when (fragment.params.mode) {
                    Mode.Send ->
                        MailClient.sendMail(
                            recipients,
                            emptyList(),
                            subject,
                            body,
                            uniId,
                            attachments
                        )

                    Mode.Reply ->
                        MailClient.replyToMail(recipients, emptyList(), fragment.params.mailId!!, subject, body, uniId, attachments)

                    // Original CC addresses that the user kept go back into CC and everything else
                    // goes into To, e.g. recipients [a, b, c] with CC [b, x] give to [a, c] and cc
                    // [b].
                    Mode.ReplyAll -> {
                        val to = recipients.filterNot { ccAddresses!!.contains(it) }
                        val cc = ccAddresses!!.filter { recipients.contains(it) }

                        MailClient.replyToMail(to, cc, fragment.params.mailId!!, subject, body, uniId, attachments)
                    }

                    Mode.Forward ->
                        MailClient.forwardMail(recipients, fragment.params.mailId!!, subject, body, uniId, attachments)
                }

            runOnUiThread {
                fragment.dialog?.dismiss()

                // A null context means the fragment was detached while sending, so no UI is
                // touched; the result stays stored in mailSendResult.
                if (fragment.context == null) return@runOnUiThread

                if (fragment.mailSendResult?.success == true) {
                    // A successful send deletes the draft it came from, so closing afterwards does
                    // not keep a stale copy.
                    fragment.currentDraft?.id?.let {
                        fragment.mailDraftModel.deleteDraft(it)
                        fragment.currentDraft = null
                    }
                    toast(
                        fragment,
                        getString(R.string.mail_write_toast_mail_send_success)
                    )
                    fragment.closeFragment()
                } else {
                    DialogManager.showMailSendingFailedDialog(
                        fragment.requireContext(),
                        recipients,
                        fragment.mailSendResult?.errorMessage ?: getString(
                            R.string.mails_error_unknown_error
                        )
                    ) {
                        // Open the connection diagnosis for the sending mail account
                        fragment.mbActivity?.let { hostActivity ->
                            val intent = Intent(hostActivity, FragmentHostActivity::class.java)
                            intent.putExtra(MbActivity.PARAMS, FragmentHostActivity.Params.MailConnectionDiagnose(uniId))
                            hostActivity.startActivity(intent, null)
                        }
                    }
                }
            }
        }
    }

    /** User has made changes? */
    private fun userMadeChanges(): Boolean {
        // A draft that was deleted from Realm becomes invalid, and is then handled as if there
        // were no draft.
        val processedDraftAttachments = currentDraft?.let { currentDraft ->
            if (!currentDraft.isValid)
                null
            else currentDraft
        }

        return if (processedDraftAttachments != null) {
            val pickedAttachments = getPickedAttachments().map { it.file.name }
            val draftAttachments = getRealmDraftAttachments().map { it.systemFileName }

            !(currentDraft!!.subject == bindingOrNull?.subject?.text.toString() &&
                    currentDraft!!.body == bindingOrNull?.body?.text.toString() &&
                    currentDraft!!.destinationAddress == bindingOrNull?.to?.text.toString()
                .removeTrailingOccurencesOf(listOf(',', ' ')) &&
                    currentDraft!!.mailAccountId == selectedMailAccountId &&
                    currentDraft!!.writingMode == params.mode.raw &&
                    currentDraft!!.referredMailId == (params.mailId ?: "") &&
                    pickedAttachments.sorted() == draftAttachments.sorted())
        } else {
            // Without a draft, any non-blank field or any attachment counts as a change.
            !bindingOrNull?.subject?.text.isNullOrBlank() ||
                    !bindingOrNull?.body?.text.isNullOrBlank() ||
                    !bindingOrNull?.to?.text.isNullOrBlank() ||
                    getPickedAttachments().isNotEmpty()
        }
    }

    /** Return true if a dialog is shown */
    private fun showMailDraftDiscardDialogIfNeeded(): Boolean {
        // Returns true only when a dialog is shown, which tells back handling and the up button
        // not to close the fragment themselves.
        if (userMadeChanges() && mailSendResult?.success != true) {
            val context = requireContext()

            // With an existing draft the choice is to update it or leave it unchanged; otherwise
            // it is to create a new draft or drop the input; both choices close the screen.
            if (currentDraft != null) {
                DialogManager.showMailDraftDiscardChanges(
                    context,
                    { updateMailDraft(); closeFragment() },
                    { closeFragment() }
                )
            } else {
                DialogManager.showMailDraftDiscard(
                    context,
                    { createMailDraft(); closeFragment() },
                    { closeFragment() }
                )
            }
            return true
        }
        return false
    }

    /**
     * The copy runs only while the fragment is attached; if it is not, the draft keeps its old
     * values without any error.
     */
    private fun updateData(draft: MailDraft) {
        runOnUiThreadIfAttached {
            draft.subject = binding.subject.text.toString()
            draft.body = binding.body.text.toString()
            draft.destinationAddress =
                binding.to.text.toString().removeTrailingOccurencesOf(listOf(',', ' '))
            draft.mailAccountId = selectedMailAccountId
            draft.writingMode = params.mode.raw
            draft.referredMailId = params.mailId ?: ""
        }
    }

    private fun updateMailDraft() {
        currentDraft?.let { currentDraft ->
            mailDraftModel.updateDraft { updateData(currentDraft) }
            updateRealmDraftAttachments(currentDraft.id)
        }
    }

    /**
     * Makes the stored draft attachments match the picked ones, keyed by system file name: new
     * picks are stored first, then stored entries no longer picked are deleted. Both lists are
     * re-read on every check, so changes made in the first pass are seen in the second.
     */
    private fun updateRealmDraftAttachments(mailDraftId: String) {
        // 1. Update in list contained, but not in realm attachments
        for (attachment in getPickedAttachments()) {
            if (!getRealmDraftAttachments().any { it.systemFileName == attachment.systemFileName() }) {
                val mailDraftAttachment = MailDraftAttachment().apply {
                    mimeType = attachment.mimeType
                    systemFileName = attachment.systemFileName()
                    this.mailDraftId = mailDraftId
                    if (attachment is ForwardAttachment) {
                        isForwardAttachment = true
                        charset = attachment.charset
                        contentId = attachment.contentId
                        isInlineAttachment = attachment.inline
                    }
                }
                // The file is passed along with the record so the model can keep its own copy for
                // restoring, which initUIForCurrentDraft later checks with cacheExists.
                mailDraftModel.createDraftAttachment(mailDraftAttachment, attachment.file)
            }
        }

        // 2. Update in realm contained, but not in list attachments
        for (attachment in getRealmDraftAttachments()) {
            if (!getPickedAttachments().any { it.systemFileName() == attachment.systemFileName }) {
                mailDraftModel.deleteDraftAttachment(attachment)
            }
        }
    }

    /**
     * Chooses the sender shown in the from field. When a mail is replied to or forwarded,
     * selectedMailAccountId was already set from that mail and is kept.
     */
    private fun updateSenderAddress() {
        // When replying or forwarding the previous sender should be used
        if (params.mailId == null) {
            selectedMailAccountId = App.settings.lastUsedEmailAccountId

            // If only one email is setup use this one
            if (selectedMailAccountId.isEmpty() && emailAddressToMailAccountId.count() == 1) {
                selectedMailAccountId = emailAddressToMailAccountId.values.first()
            }
        }

        // An address already chosen is kept; otherwise it is looked up from the account, and an
        // empty result shows the prompt text, which dispatchMail rejects.
        if (selectedEmail.isEmpty() && selectedMailAccountId.isNotEmpty()) {
            selectedEmail =
                MailClient.getEmailAddress(selectedMailAccountId).emptyToNull()
                    ?: getString(R.string.mail_write_pleaseSelectMailAddress)
        } else if (selectedMailAccountId.isEmpty()) {
            selectedEmail = getString(R.string.mail_write_pleaseSelectMailAddress)
        }

        binding.from.setText(selectedEmail)
    }

    /**
     * In the standalone host activity the whole activity finishes with its exit transition; inside
     * another host only this fragment is removed.
     */
    override fun closeFragment() {
        val hostActivity = mbActivity ?: return
        if (hostActivity is FragmentHostActivity) {
            ActivityCompat.finishAfterTransition(hostActivity)
            return
        }
        hostActivity.removeCurrentFragment()
    }

    override fun iconLeftAction(): () -> Unit {
        // The up button asks about unsaved changes first and closes directly only when no dialog
        // was needed.
        return { runOnUiThreadIfAttached { if (!showMailDraftDiscardDialogIfNeeded()) closeFragment() } }
    }

    override fun title(): String {
        return when (params.mode) {
            Mode.Send -> getString(R.string.mail_write_title)
            Mode.Reply, Mode.ReplyAll -> getString(R.string.mail_reply_title)
            Mode.Forward -> getString(R.string.mail_forward_title)
        }
    }

    override fun iconRight(): IconAction {
        return IconAction(
            GoogleMaterial.Icon.gmd_send,
            R.string.mail_write_send,
            MbColorTheme.primaryColor,
            18,
            { runOnUiThreadIfAttached { sendMail() } }
        )
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results are ignored; a successful one is either a picked file or a chosen
        // sender address.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode in MbFilePicker.MB_FILE_PICKER_REQUEST_CODES) {
                // The loading dialog stays open until the picker reports either an error or the
                // finished file.
                val loadingDialog =
                    DialogManager.showLoadingDialog(
                        requireContext(),
                        getString(R.string.general_dialog_downloading_attachment)
                    )
                filePicker.getAttachmentAsync(
                    requestCode,
                    data?.data,
                    object : Callback {
                        override fun onError(error: String) {
                            toast(
                                this@MailWriteFragment,
                                error
                            )
                            loadingDialog.dismiss()
                        }

                        override fun onFinished(file: File) {
                            addAttachmentView(Attachment(file, requireContext()))
                            loadingDialog.dismiss()
                        }
                    })
            }
            // Result of the sender address selection
            if (requestCode == SetMailAddressFragment.REQUEST_CODE_EMAIL_SET) {
                // Both extras are required; the !! and casts throw if the selection screen returns
                // without them.
                val mailAccountId = data!!.extras!!["mailAccountId"] as String
                val selectedMailAddress = data.extras!!["selectedMailAddress"] as String
                onMailAddressSelected(mailAccountId, selectedMailAddress)
            }
        }
    }

    override fun onBackPressed(): Boolean {
        return showMailDraftDiscardDialogIfNeeded()
    }

    /**
     * params must be set first, because the delegate throws on any read before it is assigned.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        params = getMbParams(Params::class.java)!!
        super.onCreate(savedInstanceState)

        // Create dictionary 'emailAddressToMailAccountId'
        for (mailAccountCredential in realm.where<MailAccountCredential>().findAll()) {
            if (MailClient.isCapableOfSendingMails(mailAccountCredential.mailAccountId)) {
                emailAddressToMailAccountId[MailClient.getEmailAddress(mailAccountCredential.mailAccountId)] =
                    mailAccountCredential.mailAccountId
            }
        }
    }

    /**
     * Also used as the result of the address selection; it remembers the account as last used for
     * future mails.
     */
    fun onMailAddressSelected(mailAccountId: String, selectedMailAddress: String) {
        emailAddressToMailAccountId[selectedMailAddress] = mailAccountId
        this.selectedMailAccountId = mailAccountId
        this.selectedEmail = selectedMailAddress

        App.settings.lastUsedEmailAccountId = mailAccountId

        // findFirst()!! requires a stored credential for the chosen account id.
        val mailAccountCredential =
            realm.where<MailAccountCredential>()
                .equalTo("mailAccountId", selectedMailAccountId)
                .findFirst()!!
        // An empty stored address is filled in once inside a Realm transaction; an existing
        // address is not overwritten.
        if (mailAccountCredential.emailAddress.isEmpty()) {
            realm.executeTransaction {
                mailAccountCredential.emailAddress = selectedMailAddress
            }
        }
    }

    override fun onViewLazilyCreated(view: View, savedInstanceState: Bundle?) {
        (mbActivity as? HomeActivity)?.setToolbarNavigationUpAction()

        // Opens the address picker with this fragment as target, and the answer comes back through
        // onActivityResult.
        binding.from.setOnClickListener {
            (activity as MbActivity).addFragment(
                SelectMailAddressFragment(),
                null,
                true,
                this,
                MbActivity.FragmentTransactionMethod.Replace,
                emptyList()
            )
        }

        binding.bodyHint.setOnClickListener { binding.body.requestFocus() }

        binding.attachmentButton.setOnClickListener {
            filePicker.present()
        }

        // Draft restoring and writing mode setup both run before updateSenderAddress, because they
        // set the account it starts from.
        if (params.mailDraftId != null) {
            currentDraft = mailDraftModel.getDraftById(params.mailDraftId!!)
            initUIForCurrentDraft()
        } else {
            initUIForWritingMode()
        }

        updateSenderAddress()

        // Init auto complete
        binding.to.setAdapter(
            MailAutoCompleteAdapter(
                requireContext(),
                android.R.layout.simple_list_item_1,
                getAddresses(realm)
            )
        )
        // The comma tokenizer lets autocomplete work on each address between commas instead of on
        // the whole field.
        binding.to.setTokenizer(MultiAutoCompleteTextView.CommaTokenizer())

        // While no home ad is available the body gets bottom navigation bar padding, otherwise its
        // bottom padding is cleared; the listener reruns on each ad state change.
        MbAd.addChangeListener(this) {
            if (!MbAd.isHomeAdAvailable())
                binding.body.applyBottomNavigationBarPadding()
            else binding.body.setPadding(
                binding.body.paddingLeft,
                binding.body.paddingTop,
                binding.body.paddingRight,
                0
            )
        }
    }

    override val binderInflater: (
        LayoutInflater,
        ViewGroup?,
        Boolean,
    ) -> HomeMailWriteFragmentBinding = HomeMailWriteFragmentBinding::inflate

    companion object {
        /**
         * Builds the autocomplete list from every stored mail: each sender with its display name,
         * and each To address with an empty name, all lowercased. The HashSet drops pairs that
         * compare equal. Destination fields are split on commas after removing spaces, so an empty
         * field adds a pair with an empty address.
         */
        fun getAddresses(realm: Realm): List<NameToEmailAddressPair> {
            val addressList = HashSet<NameToEmailAddressPair>()
            for (mailModel in realm.where<Mail>().findAll()) {
                addressList.add(
                    NameToEmailAddressPair(
                        mailModel.sourceDisplayName.lowercase(),
                        mailModel.sourceAddress.lowercase()
                    )
                )
                for (destinationAddr in mailModel.destinationAddresses.trim().replace(" ", "").split(
                    ","
                )) {
                    addressList.add(NameToEmailAddressPair("", destinationAddr.lowercase()))
                }
            }
            return addressList.toList()
        }
    }
}
