/*
 * Handles taps in a TextView by finding the span under the finger and passing a URL or a chat
 * mention to a callback. Only the finger-up event is intercepted; every other event goes to
 * LinkMovementMethod.
 */
package com.selnera.studo.util

import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.MotionEvent
import android.widget.TextView

import com.selnera.studo.chat.util.ChatAtMentionSpan

class LinkClickedHandlingMovementMethod(
    val onLinkClicked: (url: String) -> Unit,
    val onAtMentionClicked: ((mention: String) -> Unit)? = null
) : LinkMovementMethod() {

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        if (event.action != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(widget, buffer, event)
        }

        // Converts the touch point into layout coordinates by removing padding and adding scroll,
        // then into a character offset on the touched line.
        val x = event.x.toInt() - widget.totalPaddingLeft + widget.scrollX
        val y = event.y.toInt() - widget.totalPaddingTop + widget.scrollY
        val line = widget.layout.getLineForVertical(y)
        val offset = widget.layout.getOffsetForHorizontal(line, x.toFloat())

        val urlSpans = buffer.getSpans(offset, offset, URLSpan::class.java)
        val atMentionSpans = buffer.getSpans(offset, offset, ChatAtMentionSpan::class.java)

        // A URL span wins over a mention at the same offset. A mention tap is ignored when no
        // mention callback was given.
        when {
            // URL clicked
            urlSpans.isNotEmpty() -> onLinkClicked(urlSpans[0].url)
            // @Mention clicked
            atMentionSpans.isNotEmpty() -> onAtMentionClicked?.invoke(atMentionSpans[0].atMention)
            // Nothing clicked
            else -> { }
        }

        // Always consume the event
        return true
    }
}
