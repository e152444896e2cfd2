package com.selnera.studo.chat.util

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.setActionButtonEnabled
import com.afollestad.materialdialogs.input.getInputField
import com.afollestad.materialdialogs.input.input
import com.afollestad.materialdialogs.list.listItems
import com.selnera.studo.R
import com.selnera.studo.chat.chat_view.ChatFragment
import com.selnera.studo.db.ClientChatAction
import com.selnera.studo.util.applyMaterialDialogThemeColors

/**
 * The list of chat actions offered for a channel, topic or message. The picked action goes to
 * [ChatFragment.onActionClick]; an action with a text input (a placeholder or a regex) first asks
 * for the text, which is sent as { action id: { "text": input } }.
 */
object ChatPayloadDialog {

    fun showActions(
        actions: List<ClientChatAction>,
        payloadInfo: ChatFragment.ActionPayloadInfo,
        title: String?,
        fragment: ChatFragment<*, *>,
    ) {
        val context = fragment.context ?: return
        MaterialDialog(context).show {
            title?.takeIf { it.isNotEmpty() }?.let { title(text = it) }
            listItems(items = actions.map { it.text }) { _, index, _ ->
                val action = actions[index]
                if (action.textInputPlaceholder.isEmpty() && action.textInputRegex.isEmpty()) {
                    fragment.onActionClick(action, payloadInfo, emptyMap())
                } else {
                    showInput(action, payloadInfo, fragment)
                }
            }
            applyMaterialDialogThemeColors()
        }
    }

    /** Sending is possible once the text matches the action's regex (or, without one, is not blank). */
    private fun showInput(action: ClientChatAction, payloadInfo: ChatFragment.ActionPayloadInfo, fragment: ChatFragment<*, *>) {
        val context = fragment.context ?: return
        val regex = action.textInputRegex.takeIf { it.isNotEmpty() }?.let { Regex(it) }
        MaterialDialog(context).show {
            title(text = action.text)
            input(hint = action.textInputPlaceholder, waitForPositiveButton = false) { dialog, text ->
                dialog.setActionButtonEnabled(WhichButton.POSITIVE, regex?.matches(text) ?: text.isNotBlank())
            }
            positiveButton(R.string.ok) { dialog ->
                val input = dialog.getInputField().text.toString()
                fragment.onActionClick(action, payloadInfo, mapOf(action.id to mapOf("text" to input)))
            }
            negativeButton(R.string.cancel)
            applyMaterialDialogThemeColors()
        }
    }
}
