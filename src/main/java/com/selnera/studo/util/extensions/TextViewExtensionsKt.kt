/*
 * Extends TextView with link handling, HTML rendering, line appending, Enter-key handling and
 * strikethrough. Links go to a caller-supplied callback when one is given. Otherwise plain-text
 * web URLs open through WebFragment, while HTML anchors keep the platform's URL handling.
 * setHtmlString swaps each URLSpan for a ClickableSpan when a callback is present, and the
 * show-or-hide variant builds on it.
 */
package com.selnera.studo.util.extensions

import android.annotation.SuppressLint
import android.graphics.Paint
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.text.util.Linkify
import android.view.KeyEvent
import android.view.View
import android.widget.TextView

import com.selnera.studo.home.WebFragment
import com.selnera.studo.util.LinkClickedHandlingMovementMethod
import com.selnera.studo.util.mb.extensions.gone
import com.selnera.studo.util.mb.extensions.htmlToSpanned
import com.selnera.studo.util.mb.extensions.visible

fun TextView.addLinkDetection(linkClickCallback: ((String) -> Unit)? = null) {
    // Linkify marks web URLs first so that the movement method has link spans to act on.
    Linkify.addLinks(this, Linkify.WEB_URLS)
    movementMethod = LinkClickedHandlingMovementMethod(
            { url ->
                if (linkClickCallback != null)
                    linkClickCallback(url)
                else
                    WebFragment.open(context, url, true)
            }
    )
}

/**
 * Appends the text on a new line if the TextView already has some text, otherwise it just sets the text
 */
@SuppressLint("SetTextI18n")
fun TextView.appendLine(text: String) {
    // The empty check keeps an empty view from getting a leading newline: "a" followed by
    // appendLine("b") gives "a\nb". The result is a plain string, so any spans on the old text are
    // dropped.
    if (this.text.isEmpty()) this.text = text
    else this.text = "${this.text}\n$text"
}

/**
 * The replacement span copies the URLSpan's start, end and flags. The URLSpan is then removed so
 * that only the handler responds to the click.
 */
private fun customClickAction(urlSpan: URLSpan, builder: SpannableStringBuilder, linkClickHandler: (String) -> Unit) {
    builder.setSpan(object : ClickableSpan() {
        override fun onClick(widget: View) {
            linkClickHandler(urlSpan.url)
        }
    }, builder.getSpanStart(urlSpan), builder.getSpanEnd(urlSpan), builder.getSpanFlags(urlSpan))
    builder.removeSpan(urlSpan)
}

fun TextView.setHtmlString(html: String, linkClickCallback: ((String) -> Unit)? = null) {
    val spanned: Spanned = html.htmlToSpanned()
    val spanBuilder = SpannableStringBuilder(spanned)
    // Collects every URLSpan across the full text before any of them are replaced.
    val urls = spanBuilder.getSpans(0, spanned.length, URLSpan::class.java)

    // Route link clicks to the callback instead of the default URL handling
    if (linkClickCallback != null) {
        urls.forEach { urlSpan ->
            customClickAction(urlSpan, spanBuilder, linkClickCallback)
        }
    }
    text = spanBuilder
    // LinkMovementMethod is needed for either kind of span, URLSpan or ClickableSpan, to react to
    // taps.
    movementMethod = LinkMovementMethod.getInstance()
}

fun TextView.setHtmlStringAndShowOrHideIfEmpty(html: String, linkClickCallback: ((String) -> Unit)? = null) {
    if (html.isEmpty()) {
        gone()
        // The text is also cleared so the hidden view holds no stale content.
        text = ""
    } else {
            setHtmlString(html, linkClickCallback)
        visible()
    }
}

fun TextView.setOnEnterClickedListener(callback: () -> Unit) {
    // Only the key-down event for Enter is consumed. The matching key-up and all other keys return
    // false and pass through.
    setOnKeyListener { _, keyCode, event ->
        if ((event.action == KeyEvent.ACTION_DOWN) &&
                (keyCode == KeyEvent.KEYCODE_ENTER)) {
            callback()
            true
        } else {
            false
        }
    }
}

fun TextView.strikethrough(strikethrough: Boolean) {
    // Toggles only the strikethrough bit and leaves other paint flags unchanged.
    paintFlags = if (strikethrough)
        paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
    else
        paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
}
