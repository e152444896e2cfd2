/*
 * Shows an editor for one stored chat message's text and sends the edited text back to the chat
 * manager as an EditWikiMessage command. onCreate must run first: it reads the parameters and
 * rejects an empty message id. onViewCreated then builds the toolbar, loads the message from Realm
 * and fills the editor. Only after that does it attach the text watcher. Each text change compares
 * the editor against the loaded revision to enable or disable Save, and Save may first ask for a
 * change summary before sending and closing.
 */
package com.selnera.studo.chat.edit_wiki_message

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.chat.EditWikiMessage
import com.selnera.studo.databinding.ChatEditTopicBinding
import com.selnera.studo.db.ClientMessage
import com.selnera.studo.util.DialogManager
import com.selnera.studo.util.mb.MbFragment
import com.selnera.studo.util.mb.binding.MbBindingFragment
import com.selnera.studo.util.mb.extensions.applyBottomNavigationBarPadding
import com.selnera.studo.util.mb.extensions.hideKeyboard
import com.selnera.studo.util.mb.extensions.showKeyboard
import com.selnera.studo.util.toolbar.StandardToolbar
import io.intercom.android.sdk.utilities.SimpleTextWatcher
import kotlinx.parcelize.Parcelize

class EditWikiMessageFragment : MbBindingFragment<ChatEditTopicBinding>() {
    override val binderInflater: (LayoutInflater, ViewGroup?, Boolean) -> ChatEditTopicBinding = ChatEditTopicBinding::inflate
    override val analyticsScreenName get() = "EditWikiMessageFragment"

    /**
     * Set in onCreate; the Save callback and onViewCreated read it, so they rely on onCreate
     * having run first.
     */
    private lateinit var params: Params
    /**
     * Bound to the current view and cleared in onDestroyView; enableSaveButton uses !!, so it may
     * only run while a view exists.
     */
    private var toolbar: StandardToolbar? = null

    /**
     * Defaults to true and is replaced in onViewCreated when the message carries a
     * showChangeSummary action parameter.
     */
    private var showChangeSummary = true
    /**
     * Trimmed text of the stored message, used as the baseline that validateWikiText compares
     * edits against.
     */
    private lateinit var lastRevision: String

    private fun enableSaveButton(value: Boolean) {
        toolbar!!.textButtonRight.isEnabled = value
        // A disabled button is also dimmed to half opacity so the state is visible.
        toolbar!!.textButtonRight.alpha = if (value) 1f else 0.5f
    }

    private fun saveWikiChanges(context: Context, messageId: String, html: String) {
        // Shared by both branches so sending and closing happen the same way with or without a
        // summary.
        val command: (changeSummary: String) -> Unit = { changeSummary ->
            App.chatManager.sendCommand(
                EditWikiMessage(
                    messageId = messageId,
                    wikiText = html,
                    changeSummary = changeSummary
                )
            )
            closeFragment()
        }

        if (showChangeSummary)
            DialogManager.showInputChangeSummaryDialog(context) { changeSummary -> command(changeSummary) }
        else
            command("")
    }

    override fun onBackPressed(): Boolean {
        binding.wikiText.hideKeyboard()
        return super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The !! makes a missing Params object fail immediately with an exception.
        params = getMbParams(Params::class.java)!!

        if (params.messageId.isEmpty())
            throw IllegalArgumentException("Params: messageId is missing")
    }

    override fun onDestroyView() {
        toolbar = null

        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        preventRootViewClickThrough(binding.root)

        toolbar = StandardToolbar(mbActivity!!, view)
            .withClose { closeFragment() }
            .withTextButtonRight(R.string.save) {
                // Sends the editor text untrimmed, while lastRevision holds the trimmed stored
                // text.
                saveWikiChanges(requireContext(), params.messageId, binding.wikiText.text.toString())
            }

        // The !! throws if no message with this id exists in Realm.
        val wikiMessage = realm.where(ClientMessage::class.java)
            .equalTo("id", params.messageId)
            .findFirst()!!

        lastRevision = wikiMessage.text.trim()

        // Kotlin's toBoolean yields true only for "true", ignoring case, so "false" or "yes" both
        // become false; an absent key keeps the default.
        showChangeSummary = wikiMessage.actionParameters["showChangeSummary"]?.toBoolean() ?: showChangeSummary

        toolbar!!.text(wikiMessage.header)

        // The editor is filled before the watcher is attached, so this initial text triggers no
        // validation; Save is disabled explicitly on the next line.
        binding.wikiText.setText(lastRevision)
        enableSaveButton(false)

        // An empty message opens straight into typing.
        if (lastRevision.isEmpty())
            view.showKeyboard()

        binding.wikiText.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                validateWikiText(text.toString())
            }
        })

        binding.wikiText.applyBottomNavigationBarPadding()
    }

    fun validateWikiText(text: String) {
        // Example: with lastRevision "Hello", the text "Hello" or "   " gives false, while
        // "Hello!" gives true.
        val result = text.isNotBlank() && text != lastRevision
        enableSaveButton(result)
    }

    @Parcelize
    data class Params(
        val messageId: String
    ) : MbFragment.AbstractMbParams()
}
