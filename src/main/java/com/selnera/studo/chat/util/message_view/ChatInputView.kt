/*
 * Wraps an inflated chat composer layout and turns clicks and typing into calls on a host-supplied
 * ClickListener or edit callback. The host drives its state with editMode and editFinished,
 * addAttachment, removeAttachment and clear, and update and the send-progress calls. Three private
 * fields are shared by every path: isEditMode, attachment and enableFileUpload. Sending is
 * possible when the text is non-blank or a file is pending, and the send icon is grey or the
 * theme's primary colour to match. enableMentions can optionally add an @-mention suggestion list
 * that filters a supplied username map as the user types.
 */
package com.selnera.studo.chat.util.message_view

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.aghajari.emojiview.view.AXEmojiEditText
import com.aghajari.emojiview.view.AXEmojiPopup
import com.aghajari.emojiview.view.AXEmojiView
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.typeface.library.googlematerial.GoogleMaterial
import com.mikepenz.iconics.utils.colorRes
import com.mikepenz.iconics.utils.paddingDp
import com.mikepenz.iconics.utils.sizeDp
import com.mikepenz.iconics.view.IconicsImageView
import com.selnera.studo.R
import com.selnera.studo.chat.util.getAtMentionRange
import com.selnera.studo.chat.util.getAtMentionSubstring
import com.selnera.studo.util.KeyboardUtil
import com.selnera.studo.util.extensions.setColor
import com.selnera.studo.util.extensions.setColorRes
import com.selnera.studo.util.mb.MbAttachmentView
import com.selnera.studo.util.mb.extensions.addOnTextChangeListener
import com.selnera.studo.util.mb.extensions.gone
import com.selnera.studo.util.mb.extensions.tint
import com.selnera.studo.util.mb.extensions.visible
import com.selnera.studo.util.mb.themeable.MbColorTheme
import com.selnera.studo.util.mb.themeable.MbProgressBar

import java.io.File

class ChatInputView(
    val context: Context,
    val view: RelativeLayout
) {
    private val emojiButton = view.findViewById<ImageView>(R.id.emojiButton)
    private val message = view.findViewById<AXEmojiEditText>(R.id.message)
    private val send = view.findViewById<IconicsImageView>(R.id.send)
    private val sendProgress = view.findViewById<MbProgressBar>(R.id.sendProgress)
    private val newMessageLayout = view.findViewById<RelativeLayout>(R.id.newMessageLayout)

    private val addAttachment = view.findViewById<IconicsImageView>(R.id.addAttachment)
    private val attachmentContainer = view.findViewById<FrameLayout>(R.id.attachmentContainer)
    private val attachmentView = view.findViewById<MbAttachmentView>(R.id.attachment)

    var onClickListener: ClickListener? = null
    var onFocusChangedListener: ((hasFocus: Boolean) -> Unit)? = null
    /**
     * When true, the send click goes to onEdit instead of ClickListener.onSend.
     */
    private var isEditMode = false
    /**
     * The pending file. While non-null, sending is allowed even with blank text, and the
     * add-attachment button stays hidden.
     */
    private var attachment: File? = null
    private var onEdit: ((message: String) -> Unit)? = null
    /**
     * Set only through update. It decides whether the add-attachment button may reappear after
     * editing, sending, clearing or removing a file.
     */
    private var enableFileUpload = false

    init {
        message.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            onFocusChangedListener?.invoke(hasFocus)
        }

        message.setHint(R.string.chat_new_message_hint)

        // Mirrors each toggle of the popup so the button can switch between a keyboard icon and
        // the emoji icon.
        var emojiShown = false
        val emojiView = AXEmojiView(context).also {
            it.setEditText(message)
        }
        val emojiPopup = AXEmojiPopup(emojiView)

        emojiButton.setOnClickListener {
            emojiShown = !emojiShown
            emojiPopup.toggle()
            emojiButton.setImageDrawable(
                if (emojiShown) {
                    IconicsDrawable(context, GoogleMaterial.Icon.gmd_keyboard).apply {
                        colorRes = R.color.grey_700
                        sizeDp = 56
                        paddingDp = 18
                    }
                } else {
                    ContextCompat.getDrawable(context, R.drawable.mb_ic_emoji)
                }
            )
        }

        send.setOnClickListener {
            // Blank text with a pending attachment still sends, passing the raw text, which may be
            // empty or whitespace.
            if (!message.text.isNullOrBlank() || attachment != null) {
                if (isEditMode) {
                    onEdit?.invoke(message.text.toString())
                } else {
                    onClickListener?.onSend(message.text.toString())
                }
            }
        }

        addAttachment.setOnClickListener {
            onClickListener?.onAddAttachment()
        }

        attachmentView.remove.visible()
        attachmentView.remove.setOnClickListener {
            onClickListener?.onRemoveAttachment()
        }

        attachmentView.setOnClickListener {
            // Nothing is reported when the attachment view is tapped with no file pending.
            attachment?.let { attachment -> onClickListener?.onOpenAttachment(attachment) }
        }

        message.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Uses the same condition as the send click, so a grey send icon means a tap on it
                // does nothing.
                if (s.toString().isBlank() && attachment == null) {
                    send.setColorRes(R.color.grey_500)
                } else {
                    send.setColor(MbColorTheme.primaryColor)
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
    }

    fun setOnEditListener(listener: (message: String) -> Unit) {
        onEdit = listener
    }

    fun removeFocus() {
        message.clearFocus()
    }

    fun enableMentions(
        mentionsRecyclerView: RecyclerView,
        atMentionUsernameToPrivateChannelDeeplinks: Map<String, String>
    ) {
        val mentionSuggestions = arrayListOf<String>()
        // Rebuilds the suggestion list on every text change. It passes the position just after the
        // first changed character, so the @-word being typed is the one matched.
        message.addOnTextChangeListener { s, start, _, _ ->
            mentionSuggestions.clear()

            val atMentionSubstring = s.toString().getAtMentionSubstring(start + 1)
            if (atMentionSubstring != null) {
                val filter = atMentionSubstring.removePrefix("@")
                mentionSuggestions.addAll(
                    atMentionUsernameToPrivateChannelDeeplinks
                        .filter { it.key.isNotBlank() && it.key.contains(filter) }
                        .keys
                        .take(5)
                )
            }

            if (mentionSuggestions.isEmpty()) {
                mentionsRecyclerView.gone()
            } else {
                mentionsRecyclerView.visible()
            }
            // The adapter is assigned further down in this same method, before any later text
            // change can run this listener.
            mentionsRecyclerView.adapter!!.notifyDataSetChanged()
        }

        // Declared locally so bind can reach message and mentionsRecyclerView from the enclosing
        // call.
        class MentionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val root = itemView.findViewById<LinearLayout>(R.id.root)
            val nameTextView = itemView.findViewById<TextView>(R.id.nameTextView)
            val atImageView = itemView.findViewById<ImageView>(R.id.atImageView)
            val mentionAtBackground = itemView.findViewById<FrameLayout>(R.id.mentionAtBackground)

            fun bind(mentionName: String) {
                nameTextView.text = mentionName
                mentionAtBackground.backgroundTintList = ColorStateList.valueOf(MbColorTheme.secondaryColor)
                atImageView.tint(R.color.darkGrey)

                root.setOnClickListener {
                    if (message.isFocused) {
                        val end = message.selectionEnd
                        if (end != -1) {
                            val mentionRange =
                                message.text.toString().getAtMentionRange(end)
                            if (mentionRange != null) {
                                // Replace the typed "@..." with the full mention and move the cursor behind it
                                val deltaLengthAfterReplacingMention = (mentionName.length +
                                        1) - (mentionRange.last - mentionRange.first)
                                message.setText(
                                    message.text?.replaceRange(mentionRange, "@$mentionName ")
                                )
                                message.setSelection(end + deltaLengthAfterReplacingMention)
                                // setText has already run the text listener again, so the list is
                                // hidden explicitly after the replacement.
                                mentionsRecyclerView.gone()
                            }
                        }
                    }
                }
            }
        }

        mentionsRecyclerView.layoutManager = object : LinearLayoutManager(context) {}
        mentionsRecyclerView.adapter = object : RecyclerView.Adapter<MentionViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MentionViewHolder {
                val inflater = LayoutInflater.from(parent.context)
                return MentionViewHolder(inflater.inflate(R.layout.util_mention_item, parent, false))
            }

            override fun onBindViewHolder(holder: MentionViewHolder, position: Int) {
                holder.bind(mentionSuggestions[position])
            }

            override fun getItemCount(): Int {
                return mentionSuggestions.size
            }
        }
    }

    /**
     * Undoes editMode by restoring the send icon and clearing the text. Clearing the text runs the
     * watcher, which greys the send icon again unless a file is pending.
     */
    fun editFinished(activity: Activity) {
        isEditMode = false
        message.clearFocus()
        KeyboardUtil.hideKeyboard(activity)
        send.icon = IconicsDrawable(context, GoogleMaterial.Icon.gmd_send).apply {
            sizeDp = 24
        }
        // editMode hid the attachment button, so it is restored only when file upload is enabled
        // and no attachment is pending.
        if (enableFileUpload && attachment == null) addAttachment.visible()
        message.text?.clear()
    }

    /**
     * Hides the add-attachment button so an edit cannot pick up a file, then focuses the field and
     * opens the keyboard.
     */
    fun editMode(currentMessage: String) {
        isEditMode = true
        message.setText(currentMessage)
        send.icon = IconicsDrawable(context, GoogleMaterial.Icon.gmd_check).apply {
            sizeDp = 24
            colorRes = R.color.grey_500
        }
        addAttachment.gone()
        message.requestFocus()
        KeyboardUtil.showKeyboard(message)
    }

    /**
     * The flag is stored as well as applied, because other state changes check it before showing
     * the add button again.
     */
    fun update(enableFileUpload: Boolean) {
        this.enableFileUpload = enableFileUpload
        if (enableFileUpload) {
            addAttachment.visible()
        } else {
            addAttachment.gone()
        }
    }

    /**
     * Swaps the send button for the spinner, which keeps sending unavailable until
     * hideSendProgress is called.
     */
    fun showSendProgress() {
        send.gone()
        sendProgress.visible()
    }

    fun hideSendProgress() {
        send.visible()
        sendProgress.gone()
        // The add button comes back only when file upload is enabled and no attachment is pending.
        if (enableFileUpload && attachment == null) addAttachment.visible()
    }

    /**
     * Colours the send icon right away, since a pending file alone is enough to send.
     */
    fun addAttachment(file: File) {
        attachment = file
        attachmentView.extension.text = file.extension
        attachmentView.fileName.text = file.name
        attachmentContainer.visible()
        send.setColor(MbColorTheme.primaryColor)
        addAttachment.gone()
    }

    /**
     * attachment is nulled before setText, so the watcher triggered by setText sees no file and
     * greys the send icon.
     */
    fun clear() {
        attachment = null
        message.setText("")
        attachmentContainer.gone()
        if (enableFileUpload && !isEditMode) addAttachment.visible()
    }

    /**
     * Greys the send icon only when the text is blank, because typed text still allows sending.
     */
    fun removeAttachment() {
        attachment = null
        attachmentContainer.gone()

        if (message.text.isNullOrBlank()) {
            send.setColorRes(R.color.grey_500)
        }

        // The add button stays hidden during edit mode; editFinished decides whether it comes
        // back.
        if (enableFileUpload && !isEditMode) addAttachment.visible()
    }

    /**
     * Hides the input row and the attachment view together.
     */
    fun gone() {
        newMessageLayout.gone()
        attachmentView.gone()
    }

    /**
     * Shows the attachment view even when no file is pending, so the attachment container controls
     * what is actually visible.
     */
    fun visible() {
        newMessageLayout.visible()
        attachmentView.visible()
    }

    /**
     * These callbacks only report user intent. The host then applies any state changes through
     * addAttachment, removeAttachment or clear.
     */
    interface ClickListener {
        fun onSend(message: String)
        fun onAddAttachment()
        fun onRemoveAttachment()
        fun onOpenAttachment(file: File)
    }
}
