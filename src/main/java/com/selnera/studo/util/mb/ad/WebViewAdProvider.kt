/*
 * Shows ads as server-supplied HTML inside a JavaScript-enabled WebView wrapped in a
 * RelativeLayout. showAd builds the views, copies the app's cookies into the WebView and sizes it
 * by ad position. It then calls loadNewAd, which posts the request off the UI thread and hands a
 * non-null response back on the UI thread. There the HTML is loaded, the WebView is attached and
 * onAdLoaded receives the container. Pages talk back through the JSWebInterface bridge to report
 * consent or resize the WebView.
 */
package com.selnera.studo.util.mb.ad

import android.annotation.SuppressLint
import android.app.ActionBar
import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.RelativeLayout
import com.google.android.gms.ads.AdSize
import com.google.gson.Gson
import com.selnera.studo.app.App
import com.selnera.studo.app.payloads.WebViewAdResponse
import com.selnera.studo.db.AdPosition
import com.selnera.studo.home.WebFragment
import com.selnera.studo.util.toast
import com.selnera.studo.util.runAsync
import com.selnera.studo.util.runOnUiThread
import com.selnera.studo.util.mb.MbLog
import com.selnera.studo.util.mb.isMissingWebViewExtensionException
import com.selnera.studo.util.mb.extensions.color
import com.selnera.studo.util.mb.extensions.dpToPx
import com.selnera.studo.util.mb.extensions.setHeight
import com.selnera.studo.util.network.manager.HttpMethod
import com.selnera.studo.util.network.manager.Request
import com.selnera.studo.util.network.manager.executeBlocking
import org.json.JSONObject

internal object WebViewAdProvider : AdProvider() {
    override fun runWhenInitialized(action: () -> Unit) {
    }

    /**
     * If the request yields no body, the callback is never invoked, so the caller's onAdLoaded
     * never fires for that ad.
     */
    private fun loadNewAd(adPosition: AdPosition, adIndex: Int?, function: (WebViewAdResponse) -> Unit) {
        runAsync {
            val url = App.STUDO_BACKEND + "/api/v1/ad/loadNewWebViewAd"
            val res = Request(url) {
                setBody(mapOf("adPosition" to adPosition.positionId, "adIndex" to adIndex))
            }.executeBlocking(HttpMethod.post, WebViewAdResponse::class)?.body
            // Switching back to the UI thread is required because the callback touches views.
            res?.let { r -> runOnUiThread { function(r) } }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun showAd(
        activity: Activity,
        adPosition: AdPosition,
        adIndex: Int?,
        onAdLoaded: (viewGroup: RelativeLayout) -> Unit
    ) {
        val viewGroup = RelativeLayout(activity).apply {
            gravity = Gravity.CENTER
        }
        val webView = WebView(activity)

        // Configure WebView
        webView.webViewClient = AdWebViewClient()
        // Pages reach this object as window.App and call receive with a JSON string. Android runs
        // bridge methods off the UI thread, hence the runOnUiThread inside receive.
        webView.addJavascriptInterface(JSWebInterface(onUpdatePageHeight = { webView.setHeight(it) }), "App")

        webView.settings.apply {
            @Suppress("DEPRECATION")
            domStorageEnabled = true
            @Suppress("DEPRECATION")
            databaseEnabled = true
            javaScriptEnabled = true
            loadWithOverviewMode = true
            useWideViewPort = true
        }

        // If the WebView package is unavailable, showAd returns before loading anything and
        // onAdLoaded is not called.
        val cookieManager = try {
            CookieManager.getInstance()
        } catch (e: Exception) {
            if (e.isMissingWebViewExtensionException())
                runOnUiThread { App.currentlyActiveActivity?.toast("Error: WebView app not installed or currently updating") }
            MbLog.error(e)
            return
        }
        cookieManager.setAcceptCookie(true)
        // Transfer cookies from the app's cookie jar to WebView
        App.settings.cookieJar.transferCookiesToWebView(cookieManager)

        // The initial size depends on position. NEWS uses 300x250 dp, HOME uses the standard
        // 320x50 dp banner size, and CHAT uses the size stored in settings.
        when (adPosition.positionId) {
            AdPosition.PositionId.NEWS -> {
                viewGroup.setBackgroundColor(com.selnera.studo.R.color.background.color)
                webView.layoutParams = ActionBar.LayoutParams(300.dpToPx(), 250.dpToPx())
            }

            AdPosition.PositionId.HOME -> {
                viewGroup.setBackgroundColor(Color.LTGRAY)
                webView.layoutParams = ActionBar.LayoutParams(AdSize.BANNER.width.dpToPx(), AdSize.BANNER.height.dpToPx())
            }

            AdPosition.PositionId.CHAT -> {
                viewGroup.setBackgroundColor(com.selnera.studo.R.color.background.color)
                webView.layoutParams = ActionBar.LayoutParams(App.settings.chatAdSize.width.dpToPx(), App.settings.chatAdSize.height.dpToPx())
            }
        }

        loadNewAd(adPosition, adIndex) { content ->
            if (content.webViewWidth != -1 && content.webViewHeight != -1 && adPosition.positionId == AdPosition.PositionId.CHAT)
                webView.layoutParams = ActionBar.LayoutParams(
                    content.webViewWidth.dpToPx(),
                    content.webViewHeight.dpToPx()
                )

            // A fixed base URL gives the inline HTML a real origin, so relative references and
            // cookies resolve against it.
            webView.loadDataWithBaseURL("https://ads.app.example/", content.htmlContentString, "text/html", "UTF-8", null)
            viewGroup.addView(webView)
            onAdLoaded(viewGroup)

            // This is set only after the first successful load, not when showAd is called.
            adsInitialized = true
        }
    }

    override fun showConsentIfNeeded(activity: Activity, viewGroup: ViewGroup) { /* No-op for WebView ads */
    }

    private class JSWebInterface(val onUpdatePageHeight: (Int) -> Unit) {
        @JavascriptInterface
        fun receive(json: String) {
            runOnUiThread {
                val request: WebFragment.JSRequest
                try {
                    // Malformed JSON is logged and dropped rather than thrown on the UI thread.
                    request = Gson().fromJson(json, WebFragment.JSRequest::class.java)
                } catch (e: Exception) {
                    MbLog.error(e)
                    return@runOnUiThread
                }

                when (request.action) {
                    "sendConsentState" -> {
                        @Suppress("UNCHECKED_CAST")
                        val consentData = request.payloadJson["consentData"] as Map<String, Any?>
                        App.networkDispatcher.enqueueRaw(
                            App.STUDO_BACKEND + "/api/v1/ad/setUserConsent",
                            JSONObject().apply {
                                // consentGiven arrives as a string. "true" (any case) gives true,
                                // while any other value or a missing key gives false.
                                put("consentGiven", (consentData["consentGiven"] as String?)?.toBoolean() ?: false)
                                put("tcString", (consentData["tcString"] as String?) ?: "NO_DATA")
                            })
                    }

                    "updatePageHeight" -> {
                        // The payload is a height in dp clamped to 0..1000, so "1500" becomes 1000
                        // dp before conversion to pixels. Non-numeric payloads are ignored.
                        val pageHeightDp = request.payload.toIntOrNull()?.coerceIn(0, 1000) ?: return@runOnUiThread
                        val pageHeightPx = pageHeightDp.dpToPx()
                        onUpdatePageHeight(pageHeightPx)
                    }

                    else -> MbLog.info("Unknown JSRequest action: ${request.action}")
                }
            }
        }
    }
}
