/*
 * Drives an embedded web view's navigation and page lifecycle. Each URL the page tries to open is
 * routed to the view itself, a native screen, a calendar import or an external app. Blocked pages
 * and pages that fail certificate checks are replaced with a local HTML notice, and stored script
 * fixes, login detection and credential auto-fill are injected after each page load. Script fixes
 * and auto-fill scripts are built once per instance at construction, so later database changes
 * only reach new instances. HTTP auth requests use the process-wide map of entered credentials
 * first, then a dialog, and the companion offers a crash handler and cookie flush usable by other
 * views.
 */
package com.selnera.studo.util

import android.annotation.TargetApi
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.text.Html
import android.text.InputType
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.HttpAuthHandler
import android.webkit.RenderProcessGoneDetail
import android.webkit.SafeBrowsingResponse
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.widget.FrameLayout

import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.db.BlockedWebsite
import com.selnera.studo.db.JsFix
import com.selnera.studo.db.WebViewCredential
import com.selnera.studo.db.WebViewTrackedHost
import com.selnera.studo.home.HomeActivity
import com.selnera.studo.home.WebFragment
import com.selnera.studo.home.settings.calendarImport.CalendarImport
import com.selnera.studo.util.extensions.runJavaScript
import com.selnera.studo.util.extensions.tryStartActivity
import com.selnera.studo.util.mb.MbLog
import com.selnera.studo.util.mb.MbSysinfo
import com.selnera.studo.util.mb.extensions.copyFromRealm
import com.selnera.studo.util.mb.extensions.hostingMbActivity
import com.selnera.studo.util.mb.extensions.gone
import com.selnera.studo.util.mb.extensions.isVisible
import com.selnera.studo.util.mb.extensions.runRealm
import com.selnera.studo.util.mb.extensions.runRealmTransaction

import io.realm.Realm
import io.realm.kotlin.where

import java.io.IOException
import java.io.Serializable
import java.net.MalformedURLException
import java.net.URISyntaxException
import java.net.URL
import java.util.concurrent.ConcurrentHashMap

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request

import org.json.JSONObject

/**
 * All callbacks are optional. onRedirect receives each http(s) URL the view keeps, onStarted each
 * started URL, and onFinished a display title. openInternallyUrlPrefix limits which links stay in
 * this view once the first page has finished, and the value OPEN_ALL_LINKS_EXTERNALLY sends every
 * such link to a new web screen. customJs is appended after the stored fixes, and
 * shouldAddAutoFillJs can veto auto-fill on each load.
 */
class WebViewClient constructor(
    private val webView: WebView,
    private val popupWebViewHolder: FrameLayout? = null,
    private val onRedirect: ((String) -> Unit)? = null,
    private val onStarted: ((String) -> Unit)? = null,
    private val onFinished: ((String) -> Unit)? = null,
    private val openInternallyUrlPrefix: String? = null,
    private val customJs: List<WebViewJsFix> = listOf(),
    private val shouldAddAutoFillJs: (() -> Boolean)? = null
) : android.webkit.WebViewClient() {

    /**
     * A script run after a page finishes loading, when urlRegex matches the whole URL; matches()
     * needs a full match, not a substring.
     */
    class WebViewJsFix(
        val urlRegex: Regex,
        val javaScript: String
    ) : Serializable

    /**
     * Set once in init with stored fixes first and customJs last; onPageFinished runs them in that
     * order.
     */
    lateinit var jsFixes: List<WebViewJsFix>

    init {
        runRealm {
            // Each stored pattern is compiled here, so a pattern that is not a valid regex throws
            // while the client is being constructed.
            jsFixes = it.where<JsFix>().findAll().map {
                WebViewJsFix(Regex(it.urlRegex), it.javaScript)
            } + customJs
        }
    }

    /**
     * Stays false until the first onPageFinished. Before that the prefix rule in
     * shouldOverrideUrlLoading is skipped, so the first load and its redirects stay in this view.
     */
    private var initialPageLoadFinished = false

    @Suppress("OverridingDeprecatedMember", "DEPRECATION")
    override fun onReceivedError(webView: WebView, errorCode: Int, description: String, failingUrl: String) {
        // Legacy error callback for older platform levels; it shares the error-page logic with the
        // request-based overload below.
        onReceivedErrorCompat(webView, errorCode, description, failingUrl)
        super.onReceivedError(webView, errorCode, description, failingUrl)
    }

    // Keys of the basic auth username and password in the credential maps
    private val BASIC_AUTH_USERNAME = "BASIC_AUTH_USER"
    private val BASIC_AUTH_PASSWORD = "BASIC_AUTH_PASS"

    /**
     * Credentials typed into the auth dialog, stored with the scheme the server named in its
     * challenge.
     */
    class UsernamePassword(val username: String, val password: String, val authenticationType: AuthenticationType ) {
        enum class AuthenticationType {
            Basic, Digest
        }
    }

    /**
     * Written by shouldInterceptRequest for every main-frame request and compared in
     * onReceivedSslError to tell a failing page apart from a failing subresource.
     */
    private var lastMainFrameRequestUrl = ""

    @TargetApi(Build.VERSION_CODES.N)
    override fun shouldOverrideUrlLoading(webView: WebView, request: WebResourceRequest): Boolean {
        // Both overloads convert their argument to a Uri and share the private routine below.
        return shouldOverrideUrlLoading(webView, request.url)
    }

    @Suppress("OverridingDeprecatedMember")
    override fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean {
        return shouldOverrideUrlLoading(webView, Uri.parse(url))
    }

    /**
     * Looks up a tracked-host record for the URL's host. When one exists and its excludeRegex
     * doesn't match the whole URL, the URL is queued to the backend tracker endpoint with only
     * whitelisted query parameters; debug builds only log instead. Nothing is sent while the view
     * is hidden or when the host has no record.
     */
    fun trackWebViewClickIfNeeded(uri: Uri) {
        val url = uri.toString()
        // only tracked when webView is visible
        if (!webView.isVisible()) {
            return
        }

        // The record is copied out of the database so it can still be read after the block
        // returns.
        runRealm {
            it.where<WebViewTrackedHost>()
                .equalTo("host", uri.host)
                .findFirst()
                ?.copyFromRealm()
        }?.let {
            // Only track when URL doesn't match excluded expression
            if (!Regex(it.excludeRegex).matches(url)) {
                if (MbSysinfo.isDebug) {
                    MbLog.debug("Skip WebView tracking.")
                } else {
                    val trackingData = JSONObject()
                        .put("url", it.getUriWithWhitelistedQueryParams(uri).toString())
                    App.networkDispatcher.enqueueRaw("${App.STUDO_BACKEND}/api/v1/tracker/webViewClick", trackingData)
                }
            }
        }
    }

    /**
     * Returns true when the URL was handled here and the view must not load it, and false to let
     * the view load it. Cases are checked in order: special schemes and deep links, then the login
     * domain, the social host, plain http(s), and finally any other scheme, which goes to an
     * external app. Example: a mailto: link has no http(s) scheme, so it reaches the last branch
     * and is opened with ACTION_VIEW.
     */
    private fun shouldOverrideUrlLoading(view: WebView, uri: Uri): Boolean {
        val url = uri.toString()

        // Runs before any branch, so it also runs for URLs that are then blocked or sent
        // elsewhere.
        WebFragment.updateCacheSettings(view)
        when {
            url.startsWith("about:blank") -> {
                return true
            }
            url.startsWith("webcal:") -> {
                MbLog.info("Prompt the user to import the calendar")
                // The import runs only if the user confirms, and the current page URL is passed
                // along with the calendar URL.
                DialogManager.showCalendarAutoImportDialog(webView.context, {
                    CalendarImport.importFromUrl(webView.context, url, webView.url)
                }, null)

                return true
            }
            App.isSelneraDeeplink(url) -> {
                // CLEAR_TOP brings back an existing home screen instead of stacking a new one, and
                // NEW_TASK allows starting it from whatever context the view holds.
                view.context.startActivity(Intent(view.context, HomeActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                    data = Uri.parse(url)
                })
                return true
            }
            // This branch doesn't return: it enables multiple windows, and the check below then
            // lets the view load the URL.
            WebFragment.iamDomainRegex.matches(url) -> webView.settings.setSupportMultipleWindows(true)
        }

        // For the login domain, popup web views left from earlier are dropped and their container
        // hidden, then the view loads the URL itself.
        return if (WebFragment.iamDomainRegex.matches(url)) {
            // Delete all old WebViews from Holder
            popupWebViewHolder?.removeAllViews()
            // Hide Webview-Container
            popupWebViewHolder?.gone()
            false
        } else if (uri.host == "m.facebook.com" || uri.host == "www.facebook.com") {
            // Let the WebView load Facebook urls itself
            false
        } else if (uri.host != null && (uri.scheme == "http" || uri.scheme == "https")) {
            if (url.startsWith("file://")) {
                MbLog.info(url)
                MbLog.error("Wanted to load file-url but allowLocalFileAccess was false")
                return true
            }

            // Once the first page has loaded, a URL that doesn't start with the prefix is opened
            // in a new web screen instead, and the special prefix value sends every http(s) link
            // out. Example: with prefix P, a link outside P loaded during the first page load
            // stays here, but after onPageFinished it opens elsewhere.
            if (initialPageLoadFinished && (openInternallyUrlPrefix != null && !url.startsWith(openInternallyUrlPrefix)
                || openInternallyUrlPrefix == "OPEN_ALL_LINKS_EXTERNALLY")) {
                MbLog.info("Exit single-page-application-context $openInternallyUrlPrefix to $url")
                WebFragment.open(view.context, url, true)
                return true
            }

            MbLog.info("Open url: $url")

            // send the current studo url to the parent Fragment
            onRedirect?.invoke(url)

            // Only URLs this view keeps are tracked.
            trackWebViewClickIfNeeded(uri)
            // Classic Studo Single-Page-App
            false
        } else {
            // Reached for every other scheme and for http(s) URLs without a host.
            val urlIsIntentScheme = url.startsWith("intent://")
            val intent: Intent

            try {
                intent = if (urlIsIntentScheme) {
                    // A page may only open what a browser could: no named component or selector
                    Intent.parseUri(url, Intent.URI_INTENT_SCHEME).apply {
                        addCategory(Intent.CATEGORY_BROWSABLE)
                        component = null
                        selector = null
                    }
                } else {
                    // Other schemes become a plain view intent for the URI.
                    Intent(Intent.ACTION_VIEW, uri)
                }
            } catch (e: URISyntaxException) {
                MbLog.info("Uri couldn't be parsed. $uri")
                // An intent URL that can't be parsed is left to the view to load.
                return false
            }

            MbLog.info("Opening in external app: $url")
            // The lambda handles the case where the intent can't be started: intent URLs try their
            // browser_fallback_url, and everything else shows the not-found toast.
            intent.tryStartActivity(view.context) {
                // If fallback is found, open fallback url in browser. If not pass through to general error handling
                val fallbackUrl = intent.getStringExtra("browser_fallback_url")
                if (urlIsIntentScheme && fallbackUrl != null) {
                    val fallbackIntent = Intent(Intent.ACTION_VIEW, Uri.parse(fallbackUrl))

                    return@tryStartActivity fallbackIntent.tryStartActivity(view.context) {
                        MbLog.info(url)
                        MbLog.warning("No activity found for fallback-url")

                        view.showAppNotFoundToast()

                        return@tryStartActivity false
                    }
                } else {
                    MbLog.info("No activity found for $url")

                    view.showAppNotFoundToast()
                    return@tryStartActivity false
                }
            }

            // Returned whether or not an app was found, so the view never loads the non-web URL
            // itself.
            true
        }
    }

    override fun onReceivedError(webView: WebView, request: WebResourceRequest, error: WebResourceError) {
        // Only main-frame errors replace the page. Subresource errors are just logged, and only in
        // debug builds or for hosts that match the app's own domain pattern.
        if (request.isForMainFrame) {
            onReceivedErrorCompat(webView, error.errorCode, error.description.toString(), request.url.toString())
        } else if (MbSysinfo.isDebug || request.url.host?.let { WebFragment.studoDomainRegex.matches(it) } == true) {
            MbLog.info("WebView network error on ${request.url}: ${error.description} (errorCode=${error.errorCode}, see WebViewClient.java constants)")
            MbLog.warning("WebView network error")
        }
    }

    /**
     * Both script templates are read from assets once per client at construction, so a missing
     * asset throws here.
     */
    private val jsAutoFill: String = webView.context.assets.open("js/autoFill.js").bufferedReader().readText()
    private val jsLoginDetection: String =
        webView.context.assets.open("js/loginDetection.js").bufferedReader().readText()

    /**
     * hostPath, JS
     */
    private val webCredentialAutoFillJSDict: Map<String, String> = createAutoFillJSScripts()

    /**
     * Builds one script per saved credential, keyed by domainAndPath. It is called from the
     * property initializer above, which must stay below jsAutoFill because initializers run top to
     * bottom. When auto-filling is off the map is empty, and switching the setting on later has no
     * effect on this instance.
     */
    private fun createAutoFillJSScripts(): Map<String, String> {
        if (!App.settings.webViewCredentialAutoFilling) {
            return mapOf()
        }

        val scriptDict = mutableMapOf<String, String>()

        // Backslashes are escaped first so the backslashes added for quotes aren't doubled again.
        // Example: a'b\c becomes a\'b\\c, which stays valid inside a quoted JS string.
        fun escapeJsCode(value: String): String {
            return value.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\"", "\\\"")
        }

        runRealm {
            // Local entries win over others for the same domainAndPath; see getWebViewCredentials.
            for (credential in getWebViewCredentials(it)) {
                var syntheticJsHelperCode = ""
                run {
                    // Text and password entries land in the same credentialsMap, so a password key
                    // equal to a text key overwrites it in the page.
                    for ((key, value) in credential.inputTextMap) {
                        val escapedKey = escapeJsCode(key)
                        val escapedValue = escapeJsCode(value)
                        syntheticJsHelperCode += "credentialsMap[\"${escapedKey}\"] = \"${escapedValue}\";\n"
                    }
                    for ((key, value) in credential.inputPasswordMap) {
                        val escapedKey = escapeJsCode(key)
                        val escapedValue = escapeJsCode(value)
                        syntheticJsHelperCode += "credentialsMap[\"${escapedKey}\"] = \"${escapedValue}\";\n"
                    }
                    syntheticJsHelperCode += "var savedHostPath = \"${credential.domainAndPath}\";\n"
                }

                // Fill the placeholders in the JavaScript template
                val resultJs = jsAutoFill
                    .replace("__SELNERA_CREDENTIAL_FILLING_SET_CREDENTIALS_MAP__", syntheticJsHelperCode)
                    .replace("__SELNERA_CREDENTIAL_FILLING_AFTER_FILLED__",
                        if (credential.jsAfterFilling.isBlank()) "" else "${credential.jsAfterFilling}\n")
                // If two credentials share a domainAndPath, the last one processed replaces the
                // earlier script.
                scriptDict[credential.domainAndPath] = resultJs
            }
        }

        return scriptDict
    }

    /**
     * Runs the prebuilt script keyed by the page's domain and path. Nothing runs when the setting
     * is off, the optional predicate returns false, the URL yields no key, or no credential exists
     * for that key.
     */
    private fun executeAutoFillJS(webView: WebView, url: String) {
        if (App.settings.webViewCredentialAutoFilling) {
            if (shouldAddAutoFillJs != null && !shouldAddAutoFillJs.invoke()) {
                return
            }

            WebFragment.getDomainAndPathFrom(url)?.let {
                val jsCode = webCredentialAutoFillJSDict[it]
                if (jsCode != null) {
                    webView.runJavaScript(jsCode)
                }
            }
        }
    }

    /**
     * Runs on every finished page while auto-filling is on, whether or not any credential is
     * stored.
     */
    private fun executeLoginDetectionJS(webView: WebView) {
        if (App.settings.webViewCredentialAutoFilling) {
            webView.runJavaScript(jsLoginDetection)
        }
    }

    /**
     * Returns all local {@link WebViewCredential}s plus the other ones whose domainAndPath
     * isn't already covered by a local one
     */
    private fun getWebViewCredentials(realm: Realm): List<WebViewCredential> {
        // All local entries are kept, and others are added only for a domainAndPath no local entry
        // has. Example: local x/login plus others x/login and y/ gives local x/login and other y/.
        val hostExact = realm.where<WebViewCredential>().equalTo("uniId", "_LOCAL_")
            .findAll().toMutableList()
        val hostPattern = realm.where<WebViewCredential>().notEqualTo("uniId", "_LOCAL_")
            .findAll()
        val existingHosts = hostExact.map { it.domainAndPath }
        hostExact.addAll(hostPattern.filter {
            !existingHosts.contains(it.domainAndPath)
        })
        return hostExact
    }

    /**
     * Shows a dialog prefilled from the first stored credential for the host and passes the typed
     * values to the handler. In the background it requests the URL again to learn the challenge
     * scheme and caches the pair in authorizationMap for later requests. Finally it offers to save
     * new or changed credentials.
     */
    private fun handleHttpAuthenticationWithUserInteraction(host: String, handler: HttpAuthHandler, url: String) {
        val existingCredentials = runRealm { realm ->
            getWebViewCredentials(realm)
        }.filter { it.domainAndPath == host }
        val credential = existingCredentials.firstOrNull()
        // Only the fixed basic-auth keys are read, so a form auto-fill credential for the same
        // host yields null here.
        val username = credential?.inputTextMap?.get(BASIC_AUTH_USERNAME)
        val password = credential?.inputPasswordMap?.get(BASIC_AUTH_PASSWORD)

        MultiInputMaterialDialog(webView.context).builder {

            input(hint = webView.context.getString(R.string.generic_username), text = username, validators = arrayOf(DefaultInputValidators.notEmptyInputValidator))
            input(hint = webView.context.getString(R.string.generic_password), text = password, inputTypes = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD, validators = arrayOf(DefaultInputValidators.notEmptyInputValidator))

            onPositive { _, editTexts ->
                val inputUsername = editTexts[0].editText!!.text.toString()
                val inputPassword = editTexts[1].editText!!.text.toString()

                // The view proceeds at once; the cache entry below is filled later.
                handler.proceed(inputUsername, inputPassword)

                // This request carries no credentials, so the server answers with its challenge.
                // OkHttp matches header names case-insensitively, and only the first word of the
                // value is compared, case-sensitively. Example: "Basic realm=x" gives Basic.
                runAsync {
                    try {
                        val response = App.networkManager
                            .client
                            .newCall(
                                Request.Builder()
                                    .url(url)
                                    .build()
                            )
                            .execute()

                        val authenticationType = response.header("www-authenticate")?.substringBefore(" ")

                        if (authenticationType == "Basic") {
                            authorizationMap[host] = UsernamePassword(inputUsername, inputPassword, UsernamePassword.AuthenticationType.Basic)
                        } else if (authenticationType == "Digest") {
                            authorizationMap[host] = UsernamePassword(inputUsername, inputPassword, UsernamePassword.AuthenticationType.Digest)
                        } else { // Unknown Authentication Type
                            // Without a recognized scheme or with no header, nothing is cached, so
                            // the next request for this host shows the dialog again.
                            MbLog.info(url)
                            MbLog.info("Unknown authenticationType $authenticationType")
                        }
                    } catch (e: IOException) {
                        MbLog.info(e.message ?: "")
                    } catch (e: Exception) {
                        MbLog.error(e)
                    }
                }

                // A null username or password means nothing was stored. Typed values that equal
                // the stored ones trigger no dialog at all.
                if (username == null || password == null) {
                    // Credentials didn't exist before
                    DialogManager.showNewWebCredentialsDetectedDialog(webView.context, {
                        // Saved as a local entry keyed by host, so it takes precedence over other
                        // entries for that host next time.
                        val newWebViewCredential = WebViewCredential(
                                host,
                                mapOf(BASIC_AUTH_USERNAME to inputUsername),
                                mapOf(BASIC_AUTH_PASSWORD to inputPassword),
                                "_LOCAL_",
                        )
                        runRealmTransaction { realm ->
                            realm.insertOrUpdate(newWebViewCredential)
                        }
                    }, null)
                } else if (username != inputUsername || password != inputPassword) {
                    // Credentials changed
                    DialogManager.showUpdatedWebCredentialsDetectedDialog(webView.context, {
                        credential!!.realm?.executeTransaction {
                            // Both maps are replaced, which drops any other keys the credential
                            // had.
                            credential.inputTextMap = mapOf(BASIC_AUTH_USERNAME to inputUsername)
                            credential.inputPasswordMap = mapOf(BASIC_AUTH_PASSWORD to inputPassword)
                        }
                    }, null)
                }
            }

            onNegative { materialDialog ->
                handler.cancel()
                // Cancel aborts the auth request in the view as well as closing the dialog.
                materialDialog.cancel()
            }

        }.nativeBuilder {
            title(text = webView.context.getString(R.string.calendarImport_loginRequired, host))
            positiveButton(R.string.generic_ok)
            negativeButton(R.string.generic_cancel)
            // Not cancelable, so the dialog closes only through one of the two buttons, each of
            // which answers the handler.
            cancelable(false)
            applyMaterialDialogThemeColors()
        }.show()
    }

    /**
     * Only connection-level errors (connect, SSL handshake, host lookup, I/O, timeout) replace the
     * body with a notice showing the URL and description. Other codes are only logged.
     */
    private fun onReceivedErrorCompat(webView: WebView, errorCode: Int, description: String, failingUrl: String) {
        MbLog.info("$errorCode / $description / $failingUrl")

        when (errorCode) {
            ERROR_CONNECT, ERROR_FAILED_SSL_HANDSHAKE, ERROR_HOST_LOOKUP, ERROR_IO, ERROR_TIMEOUT -> {
                val errorCodeHtmlString = """<html style=\"font-size:150%; color:gray; margin:50px; position:relative\"><h1>Network error</h1><p style=\"position:absolute; bottom:0;\">$failingUrl<br>$description</p></html>"""
                webView.runJavaScript("document.body.innerHTML=\"$errorCodeHtmlString\"")
            }
        }
    }

    private fun WebView.showAppNotFoundToast() {
        context.toast(context.getString(R.string.generic_noAppWithActionForAction))
    }

    /**
     * Marks the first load as done and reports a title. Then it runs matching fixes, login
     * detection and auto-fill, in that order.
     */
    override fun onPageFinished(webView: WebView, url: String) {
        super.onPageFinished(webView, url)
        // Set before the callbacks, so any navigation they trigger already falls under the prefix
        // rule.
        initialPageLoadFinished = true

        // The app's own hosts report the page title, falling back to the host; other sites report
        // the bare host. A URL that java.net.URL can't parse, such as about:blank, reports the
        // title or an empty string.
        onFinished?.invoke (try {
            URL(url).let { neturl ->
                if (neturl.host == "studo.co" || neturl.host == "studo.com") {
                    webView.title ?: neturl.host ?: ""
                } else {
                    neturl.host ?: ""
                }
            }
        } catch (e: MalformedURLException) {
            webView.title ?: ""
        })

        jsFixes.forEach { if (it.urlRegex.matches(url)) webView.runJavaScript(it.javaScript) }

        executeLoginDetectionJS(webView)
        executeAutoFillJS(webView, url)
    }

    override fun onPageStarted(webView: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(webView, url, favicon)
        // A null URL is passed on as an empty string.
        onStarted?.invoke(url ?: "")
    }

    /**
     * Cached credentials from authorizationMap are used without asking. Otherwise the dialog
     * appears only when the handler allows stored credentials and the challenge comes from the
     * page's own host. All other requests get the default handling.
     */
    override fun onReceivedHttpAuthRequest(webView: WebView, handler: HttpAuthHandler, host: String, realm: String) {
        val credentials = authorizationMap[host]
        if (credentials != null) {
            handler.proceed(credentials.username, credentials.password)
        } else if (handler.useHttpAuthUsernamePassword() && URL(webView.url).host == host) {
            handleHttpAuthenticationWithUserInteraction(host, handler, webView.url!!)
        } else {
            super.onReceivedHttpAuthRequest(webView, handler, host, realm)
        }
    }

    /**
     * Every SSL error cancels the request. Only when it belongs to the last main-frame request is
     * the page replaced with the local notice, so a bad certificate on an image or script just
     * drops that resource.
     */
    override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
        MbLog.info(error.toString())

        @Suppress("SpellCheckingInspection")
        val errorName = when (error.primaryError) {
            SslError.SSL_NOTYETVALID -> "SSL_NOTYETVALID"
            SslError.SSL_EXPIRED -> "SSL_EXPIRED"
            SslError.SSL_IDMISMATCH -> "SSL_IDMISMATCH"
            SslError.SSL_UNTRUSTED -> "SSL_UNTRUSTED"
            SslError.SSL_DATE_INVALID -> "SSL_DATE_INVALID"
            SslError.SSL_INVALID -> "SSL_INVALID"
            else -> "${error.primaryError}"
        }

        // Destroy connection, as SSL Error occurred
        handler.cancel()

        // Check if request for SSL Error is main frame, e.g. the whole site.
        // If the case is false, it's an external resources like scripts or images
        if (error.url == lastMainFrameRequestUrl) {
            // Open site blocked html in main WebView element
            val html = webView.context.assets.open("web/SafeCampusBrowsingSiteBlocked.html")
                .bufferedReader()
                .readText()
                .replace("%URL%", error.url.toHttpUrlOrNull()?.host ?: "")
                .replace("%TITLE%", webView.context.getString(R.string.studoError_webViewWebError_sslError))
                .replace("%CONTENT_1%", webView.context.getString(R.string.studoError_webViewWebError_sslError_content1))
                .replace("%CONTENT_2%", "$errorName: ${Html.escapeHtml(error.toString().replace("\n", " "))}") // escape html injection
                .replace("%BUTTON%", webView.context.getString(R.string.app_back))

            // The notice is built from a fresh read of the asset and replaces the current content.
            webView.loadData(html, "text/html", "UTF-8")

            MbLog.info("Showing site blocked html to user")
        } else {
            // External resource. Maybe image or script was not loaded properly.
            MbLog.info("ssl error for external resource (e.g. script/image) --> ignore")
        }

        MbLog.warning("WebView SSL Error $errorName")
    }

    override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
        // Delegates to the shared handler with its own source label.
        return onRenderProcessGone(view, detail, "WebView")
    }

    override fun onSafeBrowsingHit(
        webView: WebView,
        request: WebResourceRequest,
        threatType: Int,
        callback: SafeBrowsingResponse
    ) {
        // This only logs; the decision about the threat is left to the default implementation.
        MbLog.info(webView.url.toString())
        MbLog.info(request.url.toString())
        MbLog.info("$request - $threatType")

        MbLog.error("Safe browsing hit")

        super.onSafeBrowsingHit(webView, request, threatType, callback)
    }

    /**
     * A request whose host plus path starts with any stored blocked entry gets the local notice
     * page instead of network content, and returning null lets the view load normally. It is a
     * plain prefix test: entry a/b matches a/b/c and also a/bc.
     */
    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
        if (view == null || request == null) {
            return super.shouldInterceptRequest(view, request)
        }

        val url = request.url ?: return super.shouldInterceptRequest(view, request)

        // Remember the url of the current main frame request
        if (request.isForMainFrame) {
            // Recorded before the host and path checks, so even a main-frame URL without a host
            // updates it.
            lastMainFrameRequestUrl = url.toString()
        }

        val host = url.host ?: return super.shouldInterceptRequest(view, request)
        val path = url.path ?: return super.shouldInterceptRequest(view, request)

        // Scheme and query are ignored, so http and https requests for the same host and path are
        // treated alike.
        val hostAndPath = host + path

        return runRealm {
            val result = it.where<BlockedWebsite>()
                .findAll()
            if (result != null && result.isEmpty()) {
                return@runRealm null
            }
            // The first matching entry wins.
            result.forEach { blockedWebsite ->
                if (hostAndPath.startsWith(blockedWebsite.url)) {
                    // We have found a matching blocked website
                    val html = webView.context.assets.open("web/SafeCampusBrowsingSiteBlocked.html")
                        .bufferedReader()
                        .readText()
                        .replace("%URL%", hostAndPath.removeSuffix("/"))
                        .replace("%TITLE%", webView.context.getString(R.string.blockedWebsite_title))
                        .replace("%CONTENT_1%", webView.context.getString(R.string.blockedWebsite_message1))
                        .replace("%CONTENT_2%", webView.context.getString(R.string.blockedWebsite_message2))
                        .replace("%BUTTON%", webView.context.getString(R.string.app_back))
                    // The notice is served as the response body, so the blocked address never
                    // reaches the network.
                    return@runRealm WebResourceResponse("text/html", Charsets.UTF_8.name(), html.byteInputStream())
                }
            }
            null
        }
    }

    companion object {
        /**
         * Shared by every client in the process and keyed by host. A concurrent map is used
         * because the background request writes to it while auth callbacks read it. Nothing here
         * removes entries.
         */
        val authorizationMap = ConcurrentHashMap<String, UsernamePassword>()

        /**
         * Shared with other web views, each passing its own source label. It removes every child
         * of the view's parent, siblings included, and returns true so the app keeps running;
         * callers must not use the view afterwards.
         */
        fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?, source: String): Boolean {
            if (MbSysinfo.isDebug || !MbSysinfo.isInBackground) {
                view?.hostingMbActivity?.toast("$source crashed")
            }

            MbLog.info("url=${view?.url}")
            // An unknown version becomes empty, so no prerelease hint is shown.
            val webViewVersion = MbSysinfo.webViewVersion ?: ""
            MbLog.info("crashed=${detail?.didCrash()}, webView=$webViewVersion")

            // Detect beta versions as a msg to the developer
            if (webViewVersion.contains("beta") || webViewVersion.contains("dev") || webViewVersion.contains("canary")) {
                view?.hostingMbActivity?.longToast("Try to switch back to the stable WebView provider in the WebView app")
            }

            // A kill that was not a crash while in the background is expected and not reported.
            if (detail?.didCrash() == true) {
                MbLog.error("WebView render process crashed in $source")
            } else if (!MbSysinfo.isInBackground) {
                MbLog.warning("WebView render process killed while being in foreground in $source")
            }

            // Remove the crashed webView from its parent so it isn't used again
            (view?.parent as? ViewGroup)?.removeAllViews()

            // Returning true tells the system that the crash was handled
            return true
        }

        /**
         * Exceptions are logged and swallowed, so callers need no error handling of their own.
         */
        fun saveCookies() {
            try {
                // Flushes the WebView cookies to persistent storage
                CookieManager.getInstance().flush()
            } catch (e: Exception) {
                MbLog.error(e)
            }
        }

    }
}
