/*
 * Configures WebViews. It provides default settings with JavaScript and storage enabled, dark-mode
 * handling chosen by a URL marker, the OS level and WebView feature support, a loader that refuses
 * file URLs unless allowed, and a thin JavaScript evaluation wrapper. setDefaultWebViewSettings
 * passes the WebView's current URL to the dark-mode helper, so the marker check sees whatever page
 * is loaded at that moment.
 */
package com.selnera.studo.util.extensions

import android.os.Build
import android.webkit.ValueCallback
import android.webkit.WebView

import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewFeature

import com.selnera.studo.util.mb.MbLog
import com.selnera.studo.util.mb.MbSysinfo
import com.selnera.studo.util.mb.extensions.setIsForceDarkAllowed

/**
 * Returns the WebSettings object, since apply yields its receiver.
 */
fun WebView.setDefaultWebViewSettings() = settings.apply {
    javaScriptEnabled = true
    domStorageEnabled = true
    databaseEnabled = true
    loadWithOverviewMode = true
    useWideViewPort = true
    // Dark handling is changed only when the app is in dark mode. If no page has been loaded yet,
    // url is null and the marker branch cannot match.
    if (MbSysinfo.isAppDarkModeEnabled()) this@setDefaultWebViewSettings.enableDarkModeForCompatibleWebsites(url)
}

/**
 * Forces darkMode for the [WebView] if the url ends with #androidAutoDarkMode,
 * otherwise lets websites apply their own dark theme where supported
 */
fun WebView.enableDarkModeForCompatibleWebsites(url: String?) {
    // Branches are tried in order, so the marker wins over the API-level and feature checks. On
    // API 33 without the marker, algorithmic darkening is allowed and the later branches are never
    // reached.
    when {
        url?.endsWith("#androidAutoDarkMode") == true -> setIsForceDarkAllowed(true)
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> settings.isAlgorithmicDarkeningAllowed = true
        WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK_STRATEGY) -> WebSettingsCompat.setForceDarkStrategy(settings, WebSettingsCompat.DARK_STRATEGY_WEB_THEME_DARKENING_ONLY)
        else -> setIsForceDarkAllowed(false)
    }
}

/**
 * Loads a url, optionally with headers, but refuses local file urls unless allowLocalFileAccess is set
 */
fun WebView.loadUrlSecure(url: String, additionalHttpHeaders: Map<String, String>? = null, allowLocalFileAccess: Boolean = false) {
    // A refused file URL is only logged. Nothing is loaded, and the caller gets no error.
    if (url.startsWith("file://") && !allowLocalFileAccess) {
        MbLog.info(url)
        MbLog.error("Wanted to load file-url but allowLocalFileAccess was false")
    } else {
        if(additionalHttpHeaders == null) loadUrl(url)
        else loadUrl(url, additionalHttpHeaders)
    }
}

/**
 * Evaluation runs asynchronously. The callback, if given, receives the result as a string.
 */
fun WebView.runJavaScript(js: String, callback: ValueCallback<String>? = null) =
    evaluateJavascript(js, callback)
