package com.selnera.studo.util.mb

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.webkit.CookieManager
import android.webkit.WebView

/** The app's WebView: tells when its page has been drawn. */
class MbWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : WebView(context, attrs, defStyleAttr) {

    private var onRendered: (() -> Unit)? = null

    /** [action] runs each time the loaded page has been drawn with content. */
    fun setOnRendered(action: () -> Unit) {
        onRendered = action
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (progress == 100 && contentHeight > 0) onRendered?.invoke()
    }

    companion object {
        /**
         * False if the system's WebView is missing or disabled (creating any WebView would throw
         * then); the cookie manager needs the WebView package, so asking for it tells.
         */
        fun isWebViewAvailable(): Boolean = try {
            CookieManager.getInstance()
            true
        } catch (e: Exception) {
            false
        }
    }
}
