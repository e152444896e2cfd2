/*
 * Builds the screen for starting a new chat topic in one tab of a channel: the user writes a
 * message, may pick one attachment and chooses a topic type from a dialog. onCreate reads Params
 * and rejects an empty tabId, then onViewLazilyCreated wires the input view and loads the tab's
 * default topic type and upload setting. On send, a background task asks the backend for an upload
 * URL, PUTs the file there, and then, on the UI thread, sends a NewTopic command that carries the
 * returned download URL. Success closes the screen, while each failure hides the progress and
 * shows a toast.
 */
package com.selnera.studo.chat.new_topic

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItems
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.app.payloads.AwsUrlRequest
import com.selnera.studo.app.payloads.AwsUrlResponse
import com.selnera.studo.chat.NewTopic
import com.selnera.studo.chat.chat_view.ChatAdapter
import com.selnera.studo.chat.chat_view.ChatFragment
import com.selnera.studo.chat.util.ChatStickyInfo
import com.selnera.studo.chat.util.ChatToolbar
import com.selnera.studo.chat.util.message_view.ChatInputView
import com.selnera.studo.databinding.ChatNewTopicBinding
import com.selnera.studo.db.TopicTypeDescriptor
import com.selnera.studo.home.HomeFragment
import com.selnera.studo.util.Cache
import com.selnera.studo.util.CachePrefix
import com.selnera.studo.util.DialogManager
import com.selnera.studo.util.FileUtil
import com.selnera.studo.util.KeyboardUtil
import com.selnera.studo.util.applyMaterialDialogThemeColors
import com.selnera.studo.util.runAsync
import com.selnera.studo.util.toast
import com.selnera.studo.util.extensions.defaultTopicType
import com.selnera.studo.util.extensions.topicTypes
import com.selnera.studo.util.mb.Callback
import com.selnera.studo.util.mb.MbFilePicker
import com.selnera.studo.util.mb.MbLog
import com.selnera.studo.util.mb.extensions.applyBottomNavigationBarPadding
import com.selnera.studo.util.mb.themeable.MbColorTheme
import com.selnera.studo.util.network.manager.HttpMethod
import com.selnera.studo.util.network.manager.Request
import com.selnera.studo.util.network.manager.executeBlocking
import kotlinx.parcelize.Parcelize
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File
import java.io.IOException
import okhttp3.Request as OkRequest

class NewTopicFragment : ChatFragment<ChatAdapter, ChatNewTopicBinding>() {

    override val binderInflater: (LayoutInflater, ViewGroup?, Boolean) -> ChatNewTopicBinding =
        ChatNewTopicBinding::inflate
    /**
     * Picked files are copied into the chat upload cache directory, and onActivityResult hands the
     * picker's results back to it.
     */
    private val filePicker = MbFilePicker(
        this, Cache.getDirectory(
            CachePrefix.Chat,
            "/upload"
        )
    )

    private lateinit var chatInputView: ChatInputView
    /**
     * The single pending attachment, where null means the topic is sent without a file. A file
     * that is replaced or removed is deleted from disk.
     */
    private var attachment: File? = null

    private lateinit var params: Params
    /**
     * Set by updateTopicType during view setup and after each dialog choice, and read by the send
     * listener, so it is initialized before any send can happen.
     */
    private lateinit var topicType: TopicTypeDescriptor

    /**
     * tabId must be non-empty, which onCreate checks, while channelId is only forwarded to the
     * upload-URL request.
     */
    @Parcelize
    class Params(
        val channelId: String,
        val tabId: String
    ) : HomeFragment.HomeParams()


    override val analyticsScreenName get() = ""

    override fun initAdapter(): ChatAdapter? = null

    override fun initToolbar(): ChatToolbar {
        return ChatToolbar(mbActivity!!, view)
            .withCloseNavigation()
            .setTitle(getString(R.string.chatNewTopicTitle))
            .withoutRight2Icon()
    }

    override fun initStickyInfo(): ChatStickyInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The non-null assertion throws if the fragment was opened without Params.
        params = getMbParams(Params::class.java)!!
        if (params.tabId.isEmpty()) {
            throw IllegalArgumentException("Params: tabId is missing")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled or failed pick leaves the current attachment untouched.
        if (resultCode != Activity.RESULT_OK) return
        // The old attachment is discarded before the new file is resolved, so a pick that later
        // fails in onError leaves no attachment at all.
        attachment?.also {
            it.delete()
            chatInputView.removeAttachment()
        }
        attachment = null
        // The loading dialog is dismissed in both callbacks, so it never outlives the pick.
        val loadingDialog = DialogManager.showLoadingDialog(
            requireContext(),
            getString(R.string.dialogUploadHasStarted)
        )

        // The picker turns the request code and the returned URI into a local File asynchronously
        // and reports back through exactly one of these callbacks.
        filePicker.getAttachmentAsync(requestCode, data?.data, object : Callback {
            override fun onError(message: String) {
                toast(message)
                loadingDialog.dismiss()
            }

            override fun onFinished(file: File) {
                attachment = file
                attachment?.also { chatInputView.addAttachment(it) }
                loadingDialog.dismiss()
            }
        })
    }

    override fun onViewLazilyCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewLazilyCreated(view, savedInstanceState)

        chatInputView = ChatInputView(
            requireContext(),
            view.findViewById(R.id.chatInputLayout)
        )
        with(chatInputView.view) {
            applyBottomNavigationBarPadding()
        }

        chatInputView.onClickListener = object : ChatInputView.ClickListener {
            override fun onAddAttachment() {
                filePicker.present()
            }

            override fun onOpenAttachment(file: File) {
                FileUtil.openFileInExternalApp(file, requireContext())
            }

            override fun onRemoveAttachment() {
                attachment?.delete()
                chatInputView.removeAttachment()
                attachment = null
            }

            // Passes the attachment and topic type that hold at the moment of the tap, not when
            // the view was built.
            override fun onSend(message: String) {
                onSend(params.channelId, params.tabId, message, attachment, topicType)
            }
        }

        binding.topicTypeLayout.setOnClickListener {
            onTopicTypeClick(params.tabId)
        }

        // The tab decides both the preselected topic type and whether file upload is enabled in
        // the input view.
        val tab = getTab(realm, params.tabId)
        updateTopicType(tab.defaultTopicType(realm))
        updateInputView(enableFileUpload = tab.enableFileUpload)
    }

    override fun showLocalStickyInfo() {}


    // Public

    fun onSend(channelId: String, tabId: String, message: String, file: File?, topicType: TopicTypeDescriptor) {
        // Only the first 100 characters of the message are logged.
        MbLog.debug(
            "Create new topic (topicType = ${topicType.text}, file = ${file?.name}): ${
                message.take(
                    100
                )
            } [...]"
        )
        // Progress is shown before any network work, and every early return below hides it again.
        showSendProgress()
        val fragment = this
        runAsync {
            // awsDownloadUrl stays null without a file; with a file, the upload aborts on a
            // missing URL response, an IOException or a non-2xx status.
            val awsDownloadUrl = if (file != null) {
                val awsUrlResponse = Request(App.STUDO_BACKEND + "/chat/upload") {
                    setBody(AwsUrlRequest(file.name, channelId, tabId))
                }
                    .executeBlocking(HttpMethod.post, AwsUrlResponse::class)
                    ?.body
                // A null body means the backend gave no usable upload URL, so the topic is not
                // sent at all.
                if (awsUrlResponse == null) {
                    MbLog.info("Failed to request AWS upload url for file: ${file.name}")
                    runOnUiThreadIfAttached {
                        hideSendProgress()
                        showUploadError()
                    }
                    return@runAsync
                }

                // The content type comes from the lowercase extension, so "Photo.JPG" looks up
                // "jpg"; an unknown extension falls back to application/octet-stream.
                val contentType =
                    MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase())
                        ?: "application/octet-stream"

                val requestBuilder = OkRequest.Builder()
                    .url(awsUrlResponse.uploadUrl)
                // Headers returned by the backend are added unchanged to the PUT, which goes to
                // the returned upload URL rather than the backend.
                awsUrlResponse.headers?.forEach {
                    requestBuilder.addHeader(it.key, it.value)
                }
                val request = requestBuilder.put(file.asRequestBody(contentType.toMediaTypeOrNull())).build()
                val response = try {
                    App.networkManager.client.newCall(request).execute()
                } catch (e: IOException) {
                    MbLog.info("Failed to upload file: ${e.message}")
                    runOnUiThreadIfAttached {
                        hideSendProgress()
                        showUploadError()
                    }
                    return@runAsync
                }

                // The body is never read, so closing first is fine: isSuccessful depends only on
                // the status code.
                response.close()
                if (response.isSuccessful.not()) {
                    MbLog.info("Failed to upload file: ${file.name} - $response")
                    runOnUiThreadIfAttached {
                        hideSendProgress()
                        showUploadError()
                    }
                    return@runAsync
                }

                awsUrlResponse.downloadUrl
            } else {
                null
            }

            // The command is sent on the UI thread with the message trimmed of leading and
            // trailing newlines and spaces, so "\n hi \n" becomes "hi".
            runOnUiThreadIfAttached {
                App.chatManager.sendCommand(
                    NewTopic(
                        message.trim('\n', ' '),
                        tabId,
                        topicTypeId = topicType.id,
                        awsDownloadUrl = awsDownloadUrl,
                        realm = fragment.realm
                    ),
                    { isSuccess ->
                        runOnUiThreadIfAttached {
                            // The callback may arrive after the fragment was detached, which is
                            // why it is wrapped in runOnUiThreadIfAttached again.
                            fragment.hideSendProgress()
                            if (isSuccess) {
                                close()
                            } else {
                                showSendError()
                            }
                        }
                    }
                )
            }

        }
    }

    fun close() {
        // The keyboard is hidden first, while the activity is still available.
        mbActivity?.also { KeyboardUtil.hideKeyboard(it) }
        closeFragment()
    }

    private fun onTopicTypeClick(tabId: String) {
        // Topic types are read again from the realm each time the chooser opens.
        val tab = getTab(realm, tabId)
        val topicTypes = tab.topicTypes(realm)
        showTopicTypeChooserDialog(topicTypes)
    }

    fun showTopicTypeChooserDialog(topicTypes: List<TopicTypeDescriptor>) {
        // The dialog is kept in the shared dialog field so the error paths can dismiss it.
        dialog = MaterialDialog(requireContext()).apply {
            title(R.string.dialogTopicTypeChooser)

            val listNames = topicTypes.map { it.text }
            listItems(items = listNames)
            { _, index, _ -> onTopicTypeSelected(topicTypes[index]) }
            applyMaterialDialogThemeColors()
        }
            .also { it.show() }
    }

    fun updateTopicType(topicType: TopicTypeDescriptor) {
        this.topicType = topicType
        val prefix = getString(R.string.newTopicTypeIndicator) + ": "
        val text = topicType.text
        val spannableString = SpannableString(prefix + text)
        val color = MbColorTheme.primaryColor
        // Only the topic type name after the prefix is colored
        val start = prefix.lastIndex + 1
        // start equals the prefix length, so with a prefix like "Type: " (6 chars) and the name
        // "Question" the span covers 6 to 14.
        val end = start + text.length
        spannableString.setSpan(
            ForegroundColorSpan(color),
            start,
            end,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        binding.topicTypeText.text = spannableString
    }


    // Private

    private fun updateInputView(enableFileUpload: Boolean) {
        // Passes the tab's upload flag on to the input view.
        chatInputView.update(enableFileUpload)
    }

    private fun showUploadError() {
        // Dismisses any open dialog before the toast, and context may be null once the fragment is
        // detached.
        dialog?.dismiss()
        context?.toast(getString(R.string.chatErrorFileUpload))
    }

    private fun showSendProgress() {
        chatInputView.showSendProgress()
    }

    private fun hideSendProgress() {
        chatInputView.hideSendProgress()
    }

    private fun showSendError() {
        // Same handling as showUploadError, but with the generic send-failure message used when
        // the NewTopic command fails.
        dialog?.dismiss()
        context?.toast(getString(R.string.errorSendMessage))
    }

    private fun onTopicTypeSelected(topicType: TopicTypeDescriptor) {
        updateTopicType(topicType)
    }

}
