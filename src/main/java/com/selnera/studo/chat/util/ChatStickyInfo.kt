package com.selnera.studo.chat.util

import android.view.View
import android.widget.TextView
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.chat.chat_view.ChatFragment
import com.selnera.studo.util.mb.MbActivity
import com.selnera.studo.util.mb.extensions.gone
import com.selnera.studo.util.mb.extensions.visible

/**
 * The note above the bottom of a chat screen, in the holder and text view of [view] (their ids are
 * written in either style, depending on the screen's layout). A note with a deeplink opens it when
 * tapped.
 */
class ChatStickyInfo(private val activity: MbActivity, view: View) {
    private val holder: View = view.findViewById(R.id.stickyInfoHolder) ?: view.findViewById(R.id.sticky_info_holder)
    private val textView: TextView = view.findViewById(R.id.stickyInfoTextView) ?: view.findViewById(R.id.sticky_info_text_view)

    fun show(stickyInfo: ChatFragment.StickyInfo) {
        textView.text = stickyInfo.text
        holder.setBackgroundColor(stickyInfo.backgroundColor)
        textView.setBackgroundColor(stickyInfo.backgroundColor)
        val onClick = stickyInfo.deeplinkUrl?.let { url -> View.OnClickListener { App.performInAppDeeplinkWith(activity, url) } }
        holder.setOnClickListener(onClick)
        textView.setOnClickListener(onClick)
        holder.isClickable = onClick != null
        textView.isClickable = onClick != null
        holder.visible()
        textView.visible()
    }

    fun gone() {
        holder.gone()
        textView.gone()
    }
}
