/*
 * Provides the shared base for chat message screens. Once the view is lazily created, it wires the
 * adapter, a custom linear layout manager and this click listener into the RecyclerView that a
 * subclass supplies. Message clicks open action dialogs, link clicks open a browser host activity,
 * and attachment clicks download into the chat cache and then open the file in an external app.
 * Scrolling is steered by shared flags (edit mode, saved position, auto-scroll, scroll-on-open)
 * that the layout-change listener and subclasses read. onViewLazilyCreated must run before
 * scrolling or file picking, because layoutManager and filePicker are lateinit and are assigned
 * there.
 */
package com.selnera.studo.chat.abstract_messages

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.afollestad.materialdialogs.MaterialDialog
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.chat.chat_view.ChatFragment
import com.selnera.studo.chat.util.ChatPayloadDialog
import com.selnera.studo.chat.util.SimpleAnimationsLinearLayoutManager
import com.selnera.studo.chat.util.message_view.ChatInputView
import com.selnera.studo.db.ClientMessage
import com.selnera.studo.db.MessageDelimiter
import com.selnera.studo.db.VoteType
import com.selnera.studo.util.Cache
import com.selnera.studo.util.CachePrefix
import com.selnera.studo.util.DialogManager
import com.selnera.studo.util.DividerItemDecoration
import com.selnera.studo.util.FileUtil
import com.selnera.studo.util.FragmentHostActivity
import com.selnera.studo.util.applyMaterialDialogThemeColors
import com.selnera.studo.util.runAsync
import com.selnera.studo.util.runOnUiThread
import com.selnera.studo.util.toast
import com.selnera.studo.util.extensions.progressBar
import com.selnera.studo.util.mb.Callback
import com.selnera.studo.util.mb.MbActivity
import com.selnera.studo.util.mb.MbFilePicker
import com.selnera.studo.util.mb.MbLog
import com.selnera.studo.util.mb.MbSysinfo
import com.selnera.studo.util.mb.extensions.invisible
import com.selnera.studo.util.mb.extensions.visible
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URL
import okhttp3.Request

/**
 * Subclasses supply the RecyclerView, content layout, progress indicator and vote handling, and
 * receive every adapter click through the ClickListener methods below.
 */
abstract class AbstractChatMessagesFragment<Adapter : AbstractChatMessagesAdapter<ItemList>, ItemList : List<AbstractChatMessagesAdapter.Item>, Binding : ViewBinding>
    : ChatFragment<Adapter, Binding>(), AbstractChatMessagesAdapter.ClickListener {

    protected lateinit var filePicker: MbFilePicker

    private val messageDivider = DividerItemDecoration(ContextCompat.getDrawable(App.instance, R.drawable.rounded_corners_bubble_white)!!)
    protected var attachment: File? = null
    /**
     * Set in onViewLazilyCreated whenever a saved-state bundle is present, and read by
     * scrollToBottomOnOpen.
     */
    private var isReconstructed = false // Checks whether this fragment was *not* newly created, but reconstructed from Android instead (e.g. rotating screen).
    protected lateinit var chatInputView: ChatInputView
    /**
     * Evaluated once when the fragment is constructed: true for debug builds or when the remote
     * config flag is enabled.
     */
    protected val isChangeSetEnabled = MbSysinfo.isDebug || App.isRemoteConfigEnabled("enableTopicDetailsChangeSet")

    /**
     * The setter is private, so callers go through setNotificationToggleVisibility, which also
     * refreshes the toolbar.
     */
    protected var isNotificationToggleVisible: Boolean = true
        private set

    fun setNotificationToggleVisibility(isNotificationToggleVisible: Boolean) {
        this.isNotificationToggleVisible = isNotificationToggleVisible
        updateToolbar()
    }

    /**
     * Stores the progress dialog in the shared dialog field, which is later dismissed by
     * openAttachment on success or by showDownloadError on failure.
     */
    override fun onAttachmentClick(uiFileName: String, downloadUrl: String) {
        dialog = MaterialDialog(requireContext()).show {
            progressBar(messageResId = R.string.download_file)
            applyMaterialDialogThemeColors()
        }
        onAttachmentClick(downloadUrl)
    }

    private fun onAttachmentClick(downloadUrl: String) {
        val url = URL(downloadUrl)
        // Rejects any path that contains a ".." segment before it reaches the cache lookup. For
        // example, "/files/../x" splits into "", "files", "..", "x" and is refused.
        if (url.path.split('/').any { it == ".." }) {
            MbLog.info("Failed to download file: invalid path")
            showDownloadError()
            return
        }
        // The cache file is keyed by the URL path, so a file downloaded earlier opens immediately
        // without any network call.
        val file = Cache.getFile(CachePrefix.Chat, url.path, false)
        if (file.exists()) {
            openAttachment(file)
            return
        }
        // execute() blocks, so the request runs off the UI thread.
        runAsync {
            try {
                val request = Request.Builder().url(downloadUrl).build()
                val response = App.networkManager.client.newCall(request).execute()

                // The response is closed before throwing, since the catch block below never
                // touches it.
                if (!response.isSuccessful) {
                    response.close()
                    throw IOException("Download was not successful")
                }

                // A missing body is turned into an IOException through the elvis operator, so it
                // takes the same cleanup path as a failed request.
                response.body?.let { body ->
                    file.createNewFile()
                    FileOutputStream(file).use { fileOutputStream ->
                        body.byteStream().use { inputStream ->
                            inputStream.copyTo(fileOutputStream)
                        }
                    }
                } ?: throw IOException("Download was null")

                // The fragment may have been detached while the download ran, so the file is
                // opened only if it is still attached.
                runOnUiThreadIfAttached {
                    openAttachment(file)
                }
            } catch (e: IOException) {
                // Deleting the partial file keeps the file.exists() check above from later
                // treating a broken download as cached.
                file.delete()
                runOnUiThread {
                    MbLog.info("Failed to download file: ${e.message}")
                    showDownloadError()
                }
            }
        }
    }

    /**
     * These views are provided by subclasses and may be null, so every use below is null-safe.
     */
    abstract val recyclerView: RecyclerView?
    abstract val contentLayout: RelativeLayout?
    abstract val progressIndicator: FrameLayout?

    protected lateinit var layoutManager: LinearLayoutManager
    /**
     * Set through scrollToBottomOnOpen, which ignores calls after the fragment is reconstructed.
     */
    protected var shouldScrollToBottomOnOpen = false
    /**
     * While in edit mode, the layout-change listener scrolls back to this position instead of
     * scrolling to the bottom.
     */
    protected var scrollToMessagePosition: Int? = null
    protected var isInMessageEditMode: Boolean = false
    protected var autoScrollToBottomAfterUpdateEnabled = true
        private set

    private var isOnFocusClicked = false

    abstract override fun onVote(voteType: VoteType, message: ClientMessage)

    /**
     * A shrinking bottom edge (for example, oldBottom 1800 becoming 1000 when the keyboard opens)
     * triggers a jump to the last item. Posting the scroll delays it until after the layout pass.
     */
    protected val onLayoutChangeListener = View.OnLayoutChangeListener { _, _, _, _, bottom, _, _, _, oldBottom ->
        if (isInMessageEditMode) {
            // don't auto-scroll to bottom, but remain at the message edit position
            scrollToMessagePosition?.let { layoutManager.scrollToPosition(it) }
        } else {
            // auto-scroll to bottom, conditional to the on screen keyboard
            if (bottom < oldBottom) {
                recyclerView?.post { adapter?.let { recyclerView?.scrollToPosition(it.itemCount - 1) } }
            }
        }
    }

    protected open fun updateToolbar() {
        // is implemented by subclasses if the toolbar should be visible
    }

    /**
     * Does nothing when no mbActivity is available; otherwise it passes Browser params to
     * FragmentHostActivity through the PARAMS extra.
     */
    override fun onLinkClick(url: String) {
        mbActivity?.let { activity ->
            val browser = FragmentHostActivity.Params.Browser(url, false)
            val intent = Intent(activity, FragmentHostActivity::class.java)
            intent.putExtra(MbActivity.PARAMS, browser)
            activity.startActivity(intent, null)
        }
    }

    override fun showLocalStickyInfo() {}

    /**
     * Returning true consumes the long click, so no further handling follows.
     */
    override fun onMessageLongClick(message: ClientMessage): Boolean {
        showMessageActions(message)
        return true
    }

    override fun onMessageClick(message: ClientMessage) {
        showMessageActions(message)
    }

    /**
     * Messages with actions disabled are ignored. Otherwise clickedActionList is cleared before
     * each dialog, and no dialog appears when no allowed action resolves from realm.
     */
    private fun showMessageActions(message: ClientMessage) {
        if (!message.actionsEnabled) {
            MbLog.debug("Ignoring showMessageActions, because message ${message.id} has actions disabled.")
            return
        }
        MbLog.debug("Show message actions for message: ${message.id}")
        clickedActionList.clear()

        val actions = getActions(realm, message.allowedActionIds)
        if (actions.isNotEmpty()) {
            ChatPayloadDialog.showActions(actions, ActionPayloadInfo(ClientMessage::class.java, message.id), null, this)
        }
    }

    fun hideLoadingIndicator() {
        progressIndicator?.invisible()
    }

    fun showLoadingIndicator() {
        progressIndicator?.visible()
    }

    fun updateInputView(enabled: Boolean) {
        chatInputView.update(enabled)
    }

    /**
     * Records reconstruction, attaches this fragment as the adapter's click listener, then
     * installs the layout manager and creates the file picker with the chat upload cache
     * directory.
     */
    override fun onViewLazilyCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewLazilyCreated(view, savedInstanceState)
        isReconstructed = savedInstanceState != null
        updateToolbar()
        adapter?.clickListener = this
        recyclerView?.adapter = adapter
        recyclerView?.setHasFixedSize(false)
        layoutManager = SimpleAnimationsLinearLayoutManager(requireContext())
        recyclerView?.layoutManager = layoutManager
        filePicker = MbFilePicker(this, Cache.getDirectory(CachePrefix.Chat, "/upload"))
    }

    /**
     * The reference position is saveReturnPosition or, failing that, the last completely visible
     * item; if neither exists, nothing scrolls. For example, with 100 items at position 85, 15
     * remain, which is under 20, so with isBottomOfPage it scrolls smoothly; otherwise it jumps
     * directly.
     */
    fun scrollToBottom(saveReturnPosition: Int?, isOnFocusClicked: Boolean, isBottomOfPage: Boolean) {
        // The adapter is force-unwrapped here, so this must not be called before an adapter
        // exists.
        if (adapter!!.itemCount > 0) {
            this.isOnFocusClicked = isOnFocusClicked
            val currentPosition = saveReturnPosition ?: (recyclerView?.layoutManager as? LinearLayoutManager)?.findLastCompletelyVisibleItemPosition() ?: return
            val remainingPositionsToScroll = adapter!!.itemCount - currentPosition

            // Bottom-of-page logic
            recyclerView?.post {
                if ((remainingPositionsToScroll < 20) && isBottomOfPage) {
                    recyclerView?.smoothScrollToPosition(adapter!!.itemCount - 1)
                } else {
                    recyclerView?.scrollToPosition(adapter!!.itemCount - 1)
                }
            }
        }
    }

    /**
     * Cancelled or failed picks are ignored. Otherwise a loading dialog stays up until the picker
     * reports an error or a finished file.
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        val dialog = DialogManager.showLoadingDialog(requireContext(), getString(R.string.select_file))
        filePicker.getAttachmentAsync(requestCode, data?.data, object : Callback {
            override fun onError(message: String) {
                toast(message)
                dialog.dismiss()
            }

            override fun onFinished(file: File) {
                // The previous attachment is deleted unless the picker returned the same file, so
                // only one attachment is held at a time.
                attachment?.takeIf { it != file }?.delete()
                attachment = file
                attachment?.let { chatInputView.addAttachment(it) }
                dialog.dismiss()
            }
        })
    }

    /**
     * Closes the download progress dialog before handing the file to an external app.
     */
    fun openAttachment(file: File) {
        dialog?.dismiss()
        val context = requireContext()
        FileUtil.openFileInExternalApp(file, context)
    }

    /**
     * Can be called from the background download, so the dialog and toast are handled only while
     * the fragment is still attached.
     */
    private fun showDownloadError() {
        runOnUiThreadIfAttached {
            dialog?.dismiss()
            toast(getString(R.string.error_message_amount))
        }
    }

    /**
     * autoScrollToBottomAfterUpdateEnabled has a private setter, so this pair of methods is the
     * only way to change it.
     */
    fun disableAutoScrollToBottomAfterUpdate() {
        autoScrollToBottomAfterUpdateEnabled = false
    }

    fun enableAutoScrollToBottomAfterUpdate() {
        autoScrollToBottomAfterUpdateEnabled = true
    }

    /**
     * Calls made after a reconstruction (such as a rotation) are ignored, so the flag keeps its
     * previous value.
     */
    fun scrollToBottomOnOpen(scrollToBottomOnOpen: Boolean) {
        // Do not scroll if the fragment was simply reconstructed.
        if (isReconstructed) return
        shouldScrollToBottomOnOpen = scrollToBottomOnOpen
    }

    /**
     * Forwards to the adapter and requires one to be set.
     */
    fun setMessageDelimiter(messageDelimiter: MessageDelimiter) {
        adapter!!.setMessageDelimiter(messageDelimiter)
    }
}
