/*
 * Hosts a WebView screen in three modes, chosen by the Params subclass: Hosted inside the home
 * tabs, Standalone as a browser, and ParserStandalone, which loads supplied HTML and reports a
 * result through a registered callback. The companion's open() overloads build
 * FragmentHostActivity params, and the companion also prepares cookies and the cache mode and
 * handles file downloads. onCreate reads the params; onViewLazilyCreated resolves the URL, builds
 * the WebViewClient, runs initWebView, registers JSWebInterface under the name "App" and only then
 * loads the page. Pages call App.receive(json), which dispatches on the action and answers by
 * running a JavaScript callback. onPause and onDestroyView save cookies, and onDestroy consumes
 * any unused parser callback with a CANCELED result.
 */
package com.selnera.studo.home

import android.annotation.SuppressLint
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Message
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.MimeTypeMap
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.appcompat.widget.PopupMenu
import androidx.core.net.toUri
import androidx.databinding.DataBindingUtil
import androidx.webkit.WebViewCompat
import androidx.webkit.WebViewFeature
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.mikepenz.iconics.typeface.library.googlematerial.GoogleMaterial
import com.mikepenz.iconics.view.IconicsImageView
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.auth.otp.OneTimePasswordAuthenticatorFragment
import com.selnera.studo.databinding.HomeWebFragmentBinding
import com.selnera.studo.db.CalendarEvent
import com.selnera.studo.db.Course
import com.selnera.studo.db.ExamResult
import com.selnera.studo.db.ParsedUrl
import com.selnera.studo.db.ParserKeyValue
import com.selnera.studo.db.StudyState
import com.selnera.studo.db.WebViewCredential
import com.selnera.studo.db.WebViewTrackedHost
import com.selnera.studo.home.settings.calendarImport.CalendarImport
import com.selnera.studo.home.workload.WorkloadActivity
import com.selnera.studo.sync.LoginState
import com.selnera.studo.sync.SyncState
import com.selnera.studo.util.Cache
import com.selnera.studo.util.CachePrefix
import com.selnera.studo.util.DialogManager
import com.selnera.studo.util.FileUtil
import com.selnera.studo.util.FragmentHostActivity
import com.selnera.studo.util.Hashing
import com.selnera.studo.util.MbFileDownloader
import com.selnera.studo.util.WebViewClient
import com.selnera.studo.util.extensions.loadUrlSecure
import com.selnera.studo.util.extensions.runJavaScript
import com.selnera.studo.util.extensions.setDefaultWebViewSettings
import com.selnera.studo.util.mb.MbActivity
import com.selnera.studo.util.mb.MbLog
import com.selnera.studo.util.mb.MbSysinfo
import com.selnera.studo.util.mb.MbWebView
import com.selnera.studo.util.mb.MbWebViewBottomBar
import com.selnera.studo.util.mb.ad.MbAd
import com.selnera.studo.util.mb.extensions.applyBottomNavigationBarPadding
import com.selnera.studo.util.mb.extensions.copyFromRealm
import com.selnera.studo.util.mb.extensions.emptyToNull
import com.selnera.studo.util.mb.extensions.getColor
import com.selnera.studo.util.mb.extensions.getTextView
import com.selnera.studo.util.mb.extensions.gone
import com.selnera.studo.util.mb.extensions.isVisibleOnScreen
import com.selnera.studo.util.mb.extensions.recalculateBottomNavigationBarMargin
import com.selnera.studo.util.mb.extensions.runRealm
import com.selnera.studo.util.mb.extensions.runRealmTransaction
import com.selnera.studo.util.mb.extensions.showWithLog
import com.selnera.studo.util.mb.isMissingWebViewExtensionException
import com.selnera.studo.util.mb.themeable.MbColorTheme
import com.selnera.studo.util.network.manager.ClientRequest
import com.selnera.studo.util.runAsync
import com.selnera.studo.util.runOnUiThread
import com.selnera.studo.util.toast
import com.selnera.studo.util.toolbar.WebToolbar
import io.realm.kotlin.where
import kotlinx.parcelize.Parcelize
import java.io.File
import java.io.FileOutputStream
import java.net.MalformedURLException
import java.net.URL
import java.net.URLDecoder
import java.util.Locale
import kotlin.properties.Delegates
import org.json.JSONObject

/**
 * The class is open so subclasses can override shouldAddAutoFillJs and
 * webCredentialsGotAutoFilled. The view binding comes from binderInflater via HomeFragment.
 */
open class WebFragment : HomeFragment<HomeWebFragmentBinding>() {
    companion object {
        /**
         * onShowFileChooser starts the chooser with this request code, and onActivityResult
         * matches it to route the result back to the page.
         */
        const val FILE_UPLOAD_REQUEST_CODE = 1
        /**
         * Sentinel stored in openInternallyUrlPrefix when the URL ends with the bare
         * hideWebNavigationBar fragment, then passed on to WebViewClient.
         */
        const val OPEN_ALL_LINKS_EXTERNALLY = "OPEN_ALL_LINKS_EXTERNALLY"

        /**
         * Used with matches(), so the whole URL must fit: https only, an optional single subdomain
         * label, the host, then either the end of the string or a slash and any path. A query
         * string directly after the host, with no slash, does not match. It gates JS callbacks,
         * clientSettingsUpdate and the user agent suffix.
         */
        val studoDomainRegex = Regex("https://([a-z0-9-]+\\.|)studo.(co|com)($|/.*)")

        val taltoDomainRegex = Regex("https://([a-z0-9-]+\\.|)talto.com($|/.*)")
        val iamDomainRegex = Regex("https://([a-z0-9-]+\\.|)iamstudent.(at|de)($|/.*)")
        /**
         * Plain http with an optional port. It is only accepted for clientSettingsUpdate in debug
         * builds.
         */
        val localhostRegex = Regex("http://localhost(:\\d+)?($|/.*)")

        /**
         * Picks the mode from connectivity at call time: offline uses LOAD_CACHE_ELSE_NETWORK so
         * cached pages still show, online uses the default policy. initWebView calls this once, so
         * a later change in connectivity is not picked up.
         */
        fun updateCacheSettings(webView: WebView) {
            // if device is not connected to internet load from cache
            webView.settings.cacheMode = if (!MbSysinfo.isConnected) WebSettings.LOAD_CACHE_ELSE_NETWORK else WebSettings.LOAD_DEFAULT
        }

        /**
         * Copies the app's cookie jar into the WebView CookieManager so pages see the app's
         * sessions. getInstance can throw while the WebView provider is missing or updating; in
         * that case the user gets a toast on the UI thread and no cookies are touched.
         */
        fun updateWebViewCookies() {
            val cookieManager: CookieManager

            try {
                cookieManager = CookieManager.getInstance()
            } catch (e: Exception) {
                if (e.isMissingWebViewExtensionException()) {
                    runOnUiThread {
                        App.currentlyActiveActivity?.toast(
                            "Error: WebView app not installed or currently updating",
                        )
                    }
                }
                MbLog.error(e)
                return
            }

            // Lets the WebView store cookies that pages set, so they can be saved later through
            // WebViewClient.saveCookies.
            cookieManager.setAcceptCookie(true)

            val settings = App.settings
            val cookieJar = settings.cookieJar

            // Remote config can clear all cookies, or only session cookies, before the transfer.
            // Both calls pass no completion callback.
            if (App.isRemoteConfigEnabled("androidRemoveAllCookiesBeforeUpdate")) {
                cookieManager.removeAllCookies(null)
            }

            if (App.isRemoteConfigEnabled("androidRemoveAllSessionCookiesBeforeUpdate")) {
                cookieManager.removeSessionCookies(null)
            }

            cookieJar.transferCookiesToWebView(cookieManager)
        }

        /**
         * Builds the key under which WebViewCredential rows are stored and looked up: host plus
         * path. Returns null for about:blank, data:, intent: and the app's own scheme, so those
         * pages never save credentials. Example: host "h" with path "/login/" gives "h/login".
         */
        fun getDomainAndPathFrom(url: String): String? {
            if (
                url.startsWith("about:blank") ||
                url.startsWith("data:") ||
                url.startsWith("moshbitstudo://") ||
                url.startsWith("intent://")
            ) {
                return null
            }

            return try {
                val urlPath = URL(url)

                // prevent JSESSIONID to be tracked!
                var toUrlFiltered = (urlPath.host ?: "") + urlPath.path
                // java.net.URL keeps ";jsessionid=" path parameters in getPath(). Cutting at the
                // marker keeps one key per page instead of one per session; for example
                // "h/a;jsessionid=X" becomes "h/a".
                if (toUrlFiltered.contains(";jsessionid=")) {
                    toUrlFiltered = toUrlFiltered.split(";jsessionid=").first()
                }
                if (toUrlFiltered.contains("&client-request-id=")) {
                    toUrlFiltered = toUrlFiltered.split("&client-request-id=").first()
                }

                // all iamstudent domains share the same data
                if (iamDomainRegex.matches(url)) {
                    toUrlFiltered = "iamstudent"
                }

                // The trimmed string is the value of the try expression, so a path like "/login/"
                // and "/login" produce the same key.
                toUrlFiltered.removeSuffix("/")
            } catch (e: MalformedURLException) {
                MbLog.info("Malformed url: $url")
                MbLog.error("Malformed url")

                null
            }
        }

        /**
         * Opens an activity-context browser. inTabs becomes enableSyncIndicator, which later
         * decides whether login-state snackbars are shown. When isGoogleTestDevice is set, FAQ
         * URLs return early and nothing opens.
         */
        fun open(
            context: Context,
            url: String,
            inTabs: Boolean,
            shareEnabled: Boolean = true,
            source: FragmentHostActivity.Params.Browser.ClickSource? = null,
        ) {
            if (url.startsWith("https://studo.co/faq/") && MbSysinfo.isGoogleTestDevice) {
                return
            }

            val params =
                FragmentHostActivity.Params.Browser(
                    url = url,
                    enableSyncIndicator = inTabs,
                    shareEnabled = shareEnabled,
                    clickSource = source,
                )

            val intent = Intent(context, FragmentHostActivity::class.java)
            intent.putExtra(MbActivity.PARAMS, params)
            context.startActivity(intent)
        }

        /**
         * Application-context variant. An Application is not an Activity, so the intent needs
         * FLAG_ACTIVITY_NEW_TASK to start.
         */
        fun open(
            app: App,
            url: String,
            inTabs: Boolean,
            shareEnabled: Boolean = true,
            source: FragmentHostActivity.Params.Browser.ClickSource? = null,
            shouldAutoInflate: Boolean = true,
        ) {
            val params =
                FragmentHostActivity.Params.Browser(
                    url = url,
                    enableSyncIndicator = inTabs,
                    shareEnabled = shareEnabled,
                    clickSource = source,
                )

            val intent = Intent(app, FragmentHostActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra(MbActivity.PARAMS, params)
            app.startActivity(intent)
        }

        /**
         * Opens the parser mode. onFinishedCallbackId is kept in ParserStandalone and resolved
         * through App.parserManager only when the result is consumed.
         */
        fun open(
            app: App,
            url: String,
            htmlContent: String,
            customJs: List<WebViewClient.WebViewJsFix>,
            inTabs: Boolean = true,
            onFinishedCallbackId: String,
            cancelable: Boolean = true,
        ) {
            val params =
                FragmentHostActivity.Params.ParserBrowser(
                    url = url,
                    htmlContent = htmlContent,
                    customJs = customJs,
                    enableSyncIndicator = inTabs,
                    onFinishedCallbackId = onFinishedCallbackId,
                    cancelable = cancelable,
                )

            val intent = Intent(app, FragmentHostActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra(MbActivity.PARAMS, params)
            app.startActivity(intent)
        }

        /**
         * Prepares a download in three steps. It logs when the size exceeds the mobile-data limits
         * (a warning only, nothing is blocked), derives a file name, and then either hands the URL
         * to an external app for hosts with Digest auth or Basic auth with an empty username, or
         * asks the user for a target document and starts MbFileDownloader.
         */
        private fun downloadFile(
            activity: MbActivity,
            view: View,
            url: String,
            contentDisposition: String?,
            mimetype: String,
            contentLength: Long,
            userAgent: String,
        ) {
            // Collapses consecutive dots into a single one
            fun removeMultipleDots(text: String): String {
                // Example: "a..b...pdf" becomes "a.b.pdf", because a dot is only appended when the
                // result does not already end in one.
                var result = ""
                for (char in text) {
                    if (char != '.' || !result.endsWith(".")) {
                        result += char
                    }
                }
                return result
            }

            MbLog.info("Download url: $url, contentDisposition=$contentDisposition, mimetype=$mimetype, contentLength=$contentLength")

            // DownloadManager returns null when no limit applies, and -1 stands for that here so
            // the comparisons are skipped. The recommended limit is checked first, so at most one
            // warning is logged.
            val maxBytesOverMobile = DownloadManager.getMaxBytesOverMobile(activity) ?: -1L
            val recommendedMaxBytesOverMobile = DownloadManager.getRecommendedMaxBytesOverMobile(activity) ?: -1L
            if (recommendedMaxBytesOverMobile != -1L && contentLength > recommendedMaxBytesOverMobile) {
                MbLog.info("File size = $contentLength bytes | Recommended max bytes over mobile = $recommendedMaxBytesOverMobile")
                MbLog.warning("File is larger than recommended max bytes over mobile!")
            } else if (maxBytesOverMobile != -1L && contentLength > maxBytesOverMobile) {
                MbLog.info("File size = $contentLength bytes | Max bytes over mobile = $maxBytesOverMobile")
                MbLog.warning("File is larger than max bytes over mobile!")
            }

            val uri = Uri.parse(url)

            // Resolve the file name from the content disposition header
            var fileName = if (contentDisposition != null) {
                // Normalizes common header variants so the two substring searches below match.
                // Example: `attachment; FILENAME= "r.pdf"` first becomes `attachment; filename=
                // "r.pdf"`, then `filename="r.pdf"`, and once quotes are removed `filename=r.pdf`.
                val normalizedDisposition = contentDisposition
                    .replace("FILENAME", "filename")
                    .replace("UTF-8", "utf-8")
                    .replace("filename= \"", "filename=\"")
                    .replace("filename*= ", "filename*=")
                    .replace("utf-8' '", "utf-8''")
                    .replace("\"", "")

                // The extended RFC 5987 form wins over the plain one. Example:
                // `filename*=UTF-8''a%20b.pdf` is normalized to lowercase utf-8, and URL decoding
                // then yields "a b.pdf". substringAfter keeps everything to the end of the header.
                if (normalizedDisposition.contains("filename*=utf-8''")) {
                    URLDecoder.decode(normalizedDisposition.substringAfter("filename*=utf-8''"), "UTF-8")
                } else if (normalizedDisposition.contains("filename=")) {
                    normalizedDisposition.substringAfter("filename=")
                } else {
                    // A bare "inline" or "attachment" header normally carries no name, so only
                    // other values are reported. The empty result triggers the path fallback
                    // below.
                    if (normalizedDisposition != "inline" && normalizedDisposition != "attachment") {
                        MbLog.info(url)
                        MbLog.info(mimetype)
                        MbLog.info(contentDisposition)
                        MbLog.error("Could not resolve filename but contentDisposition header exists")
                    }
                    ""
                }
            } else {
                ""
            }

            if (fileName.isEmpty()) {
                // Falls back to the last path segment; for example, a path "/files/r.pdf" gives
                // "r.pdf".
                fileName = uri.path!!.split("/").last()
            }

            // Appends the extension the mime type maps to, unless the name already ends with it.
            // Example: "report" with application/pdf gives "report.pdf", while "report.pdf" stays
            // as it is.
            val extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimetype)
            if (extension != null && !fileName.endsWith(extension)) {
                fileName = "$fileName.$extension"
            }

            // Keeps only letters, digits, space, hyphen, underscore and dot, so "a/b:c.pdf"
            // becomes "abc.pdf". Runs of dots are then collapsed.
            val fileNameBuilder = StringBuilder()
            for (char in fileName) {
                if (char.isLetterOrDigit() || char in arrayOf(' ', '-', '_', '.')) {
                    fileNameBuilder.append(char)
                }
            }
            val cleanedFileName = removeMultipleDots(fileNameBuilder.toString())

            // Authorization entries are keyed by host. uri.host!! throws for a URL without a host.
            val authorization = WebViewClient.authorizationMap[uri.host!!]
            // For Digest auth the stored username and password are inserted as userinfo into the
            // URL, and the download is left to an external app through ACTION_VIEW;
            // MbFileDownloader is not used.
            if (authorization?.authenticationType == WebViewClient.UsernamePassword.AuthenticationType.Digest) {
                MbLog.info("Open download in external app: $url")
                activity.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(url.replaceFirst("://", "://${authorization.username}:${authorization.password}@")),
                    ),
                )
                return
            }

            // Basic auth with no username: the plain URL is opened externally and the user is told
            // by a toast.
            if (authorization?.authenticationType == WebViewClient.UsernamePassword.AuthenticationType.Basic &&
                authorization.username.isEmpty()
            ) {
                MbLog.error("Open download in external app: $url")
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                activity.toast(R.string.download_openedExternally)
                return
            }

            // createDocumentRequest lets the user pick where to save, and the lambda runs with
            // that location. The Boolean tells MbFileDownloader to use Basic auth when the host's
            // stored authorization is Basic.
            activity.createDocumentRequest(mimetype, cleanedFileName) { fileLocation ->
                activity.toast(R.string.download_started)
                MbFileDownloader.download(
                    activity,
                    MbFileDownloader.DownloadParams(
                        url,
                        fileLocation.toString(),
                        authorization?.authenticationType == WebViewClient.UsernamePassword.AuthenticationType.Basic,
                        userAgent,
                    ),
                )
            }
        }
    }

    /**
     * Set in onCreate from getMbParams. Delegates.notNull throws if any member reads it earlier.
     */
    protected open var params: Params by Delegates.notNull()

    /**
     * If a deeplink has set url param #hideWebNavigationBar
     * All urls opened inside the WebView will be opened externally
     */
    private var openInternallyUrlPrefix: String? = null

    /**
     * Set after the visible tab URL has been tracked once in onResume, so later resumes of this
     * fragment instance do not track it again.
     */
    private var shouldSkipUrlTracking: Boolean = false
    /**
     * Holds at most one snackbar: showSnackbar always hides the previous one first.
     */
    private var snackbar: Snackbar? = null

    /**
     * Created in onViewLazilyCreated. iconRight and the toolbar use !!, so a click before the view
     * exists throws.
     */
    private var threeDotMenu: PopupMenu? = null

    private val gson = Gson()
    /**
     * Captured in initWebView before setUserAgent first runs. setUserAgent reads it, so calling it
     * earlier throws.
     */
    private lateinit var defaultUserAgent: String
    /**
     * Keeps the callback from onShowFileChooser until onActivityResult delivers the picked files.
     */
    private var uploadFilePathCallback: ValueCallback<Array<Uri>>? = null

    /**
     * Remembers the previous state so the listener can tell a new login success from a repeated
     * one.
     */
    private var lastLoginState: LoginState? = null

    /**
     * LoggingIn shows an indefinite snackbar; Fail shows a retry action that starts a sync. On
     * Success the page reloads only on a transition, so LoggingIn then Success reloads, while
     * Success then Success does not. The listener is registered only under the conditions checked
     * in onViewLazilyCreated.
     */
    private val loginStateChangeListener = { loginState: LoginState ->
        if (loginState is LoginState.LoggingIn) {
            MbLog.info("Show logging in snackbar")
            val snackbarText = getText(R.string.selneraSnackbar_loggingIn)
            showSnackbar(snackbarText)
        } else if (loginState is LoginState.Fail) {
            MbLog.info("Show login failed snackbar")
            val text = getString(R.string.selneraSnackbar_loginFailed)
            val actionTitle = getString(R.string.selneraSnackbar_loginFailed_retry)
            val action: () -> Unit = {
                App.syncManager.sync(true, true)
            }
            showSnackbar(text, HomeActivity.SnackbarAction(actionTitle, action))
        } else if (loginState is LoginState.Success) {
            hideSnackbar()

            if (this.lastLoginState !is LoginState.Success) {
                MbLog.info("Reload webview due to successful login")
                bindingOrNull?.webView?.reload()
            }
        }

        this.lastLoginState = loginState
    }

    /**
     * The URL fragment key checked in onViewLazilyCreated, both as a bare suffix and in the
     * "=prefix" form.
     */
    private val hideWebNavigationBar = "hideWebNavigationBar"
    override val binderInflater: (LayoutInflater, ViewGroup?, Boolean) -> HomeWebFragmentBinding =
        HomeWebFragmentBinding::inflate

    /**
     * Passed to WebViewClient as a lambda, so an override is evaluated whenever the client asks.
     */
    open fun shouldAddAutoFillJs(): Boolean = true

    /**
     * Gson target for App.receive. Keys missing from the JSON keep these defaults. payloadJson
     * only accepts objects of string maps; other shapes make fromJson throw, which is caught and
     * logged.
     */
    class JSRequest {
        var action: String = ""
        var callback: String = ""
        var payload: String = ""
        var payloadJson: Map<String, Map<String, String>> = mapOf()
    }

    /**
     * Exposed to pages as "App". jsFixes are the client's injected scripts, used to whitelist
     * pages for saveParserKeyValue.
     */
    private inner class JSWebInterface(val jsFixes: List<WebViewClient.WebViewJsFix>) {
        @JavascriptInterface
        fun receive(json: String) {
            runOnUiThread {
                // Drops the request if the view has already been destroyed.
                val webView = bindingOrNull?.webView ?: return@runOnUiThread
                // The page URL at processing time. It is used for every origin check and callback
                // decision in this request.
                val webViewUrl = webView.url
                MbLog.info("Processing JSRequest with length ${json.length} from page $webViewUrl")

                val request = try {
                    // fromJson returns null for empty input, which ends processing without an
                    // answer.
                    gson.fromJson(json, JSRequest::class.java) ?: return@runOnUiThread
                } catch (e: Exception) {
                    MbLog.error(e)
                    return@runOnUiThread
                }

                // Runs "callback(data)" in the page only when toUrl matches studoDomainRegex, or
                // in debug builds; otherwise it logs. data is inserted as is, so it must be a
                // valid JS expression: with callback "cb" and data `[1]`, the page runs `cb([1])`.
                fun sendCallback(toUrl: String?, data: String) {
                    if (toUrl?.matches(studoDomainRegex) == true || MbSysinfo.isDebug()) {
                        runOnUiThread {
                            webView.runJavaScript("${request.callback}($data)")
                        }
                    } else {
                        toUrl?.let {
                            MbLog.info("$it is not allowed to access JSWebInterface")
                            MbLog.error("is not allowed to access JSWebInterface")
                        }
                    }
                }

                when (request.action) {
                    "getCourseInfo" -> {
                        // runRealm supplies a Realm receiver for where<Course>(). The rows are
                        // mapped to plain maps so Gson serializes only these four fields.
                        runRealm {
                            val courses = where<Course>().findAll().map {
                                mapOf("uniId" to it.uniId, "name" to it.name, "semester" to it.semester, "type" to it.type)
                            }
                            val callbackData = gson.toJson(courses)
                            sendCallback(webViewUrl, callbackData)
                        }
                    }
                    "getStudyInfo" -> {
                        runRealm {
                            val studyStates = where<StudyState>().findAll().map {
                                mapOf("uniId" to it.uniId, "name" to it.name, "active" to it.active)
                            }
                            val callbackData = gson.toJson(studyStates)
                            sendCallback(webViewUrl, callbackData)
                        }
                    }
                    "getUniIds" -> {
                        // Wrapped in quotes so the page receives a JS string literal.
                        val uniIds = App.settings.getUnisString()
                        sendCallback(webViewUrl, "\"$uniIds\"")
                    }
                    "getUserId" -> {
                        runRealm {
                            val callbackData = gson.toJson(mapOf("userId" to App.session.userId))
                            sendCallback(webViewUrl, callbackData)
                        }
                    }
                    "getSessionToken" -> {
                        val sessionToken = App.session.studoSessionToken
                        // A null token is sent as the empty string literal.
                        sendCallback(webViewUrl, "\"${sessionToken ?: ""}\"")
                    }
                    "getUniInfos" -> {
                        runRealm {
                            // The descriptors are read through the Realm receiver, passed as this.
                            val uniDescriptors = App.syncManager.getUniDescriptors(this)
                            val collectionUniDescriptor = uniDescriptors.map {
                                mapOf(
                                    "uniId" to it.uniId,
                                    "name" to it.name,
                                    "shortName" to it.shortName,
                                    "city" to it.city,
                                    "longitude" to it.longitude,
                                    "latitude" to it.latitude,
                                )
                            }
                            val callbackData = gson.toJson(collectionUniDescriptor)
                            sendCallback(webViewUrl, callbackData)
                        }
                    }
                    "getGradeInfo" -> {
                        runRealm {
                            val gradeInfos = where<ExamResult>().findAll().map {
                                mapOf(
                                    "uniId" to it.uniId,
                                    "date" to it.dateString,
                                    "grade" to it.grade,
                                    "name" to it.name,
                                )
                            }
                            val callbackData = gson.toJson(gradeInfos)
                            sendCallback(webViewUrl, callbackData)
                        }
                    }
                    "webCredentialsFound" -> {
                        // Dismisses any dialog still open from an earlier detection so dialogs do
                        // not stack.
                        dialog?.dismiss()

                        // Both the text-field map and the password map are required; if either is
                        // missing, nothing happens.
                        val inputText = request.payloadJson["text"] ?: return@runOnUiThread
                        val inputPassword = request.payloadJson["pass"] ?: return@runOnUiThread

                        // The key is derived from the page URL. No URL, or a non-network scheme,
                        // skips credential handling.
                        webViewUrl?.let { getDomainAndPathFrom(it) }?.let { domainAndPath ->
                            val existingCredential = realm.where<WebViewCredential>()
                                .equalTo(WebViewCredential::domainAndPath.name, domainAndPath)
                                .findFirst()

                            // Three cases. Identical values do nothing. Values stored under
                            // "_LOCAL_" (user-saved) can be updated after a prompt. Values stored
                            // under any other uniId are never overwritten here; a mismatch is only
                            // logged.
                            if (existingCredential != null) {
                                if (existingCredential.inputPasswordMap == inputPassword && existingCredential.inputTextMap == inputText) {
                                    // saved values and webView values are equal - nothing to do
                                    return@runOnUiThread
                                } else if (existingCredential.uniId == "_LOCAL_") {
                                    // values are not equal and this is locally saved => update dialog
                                    dialog = context?.let {
                                        // Confirming writes the new maps in a Realm transaction
                                        // and reports update=true; dismissing reports false.
                                        DialogManager.showUpdatedWebCredentialsDetectedDialog(
                                            context = it,
                                            onClick = {
                                                realm.executeTransaction {
                                                    existingCredential.inputTextMap = inputText
                                                    existingCredential.inputPasswordMap = inputPassword
                                                }

                                                enqueueWebViewCredentialUpdate(domainAndPath, true)
                                            },
                                            onDismissClick = {
                                                enqueueWebViewCredentialUpdate(domainAndPath, false)
                                            },
                                        )
                                    }
                                } else {
                                    // data is saved with a uniId and must not be updated by this request
                                    if (
                                        existingCredential.inputTextMap.any { inputText[it.key] != it.value } ||
                                        existingCredential.inputPasswordMap.any { inputPassword[it.key] != it.value }
                                    ) {
                                        MbLog.info("uniId: ${existingCredential.uniId} - domainAndPath: ${existingCredential.domainAndPath}")
                                        MbLog.error("Parser set WebViewCredential is not valid anymore, please fix that in the parser.")
                                    }
                                    return@runOnUiThread
                                }
                            } else {
                                // web credentials detected for the first time => open dialog to save
                                dialog = context?.let {
                                    // First sighting for this key. The row is stored with uniId
                                    // "_LOCAL_", so later changes take the update path.
                                    DialogManager.showNewWebCredentialsDetectedDialog(
                                        context = it,
                                        onClick = {
                                            val webViewCredential = WebViewCredential(
                                                domainAndPath = domainAndPath,
                                                inputTextMap = inputText,
                                                inputPasswordMap = inputPassword,
                                                uniId = "_LOCAL_",
                                            )
                                            realm.executeTransaction {
                                                realm.insertOrUpdate(webViewCredential)
                                            }

                                            enqueueWebViewCredentialSave(domainAndPath, true)
                                        },
                                        onDismissClick = {
                                            enqueueWebViewCredentialSave(domainAndPath, false)
                                        },
                                    )
                                }
                            }
                        }
                    }
                    "webCredentialsFilled" -> {
                        // Runs the subclass hook before reporting. JSONObject.put with a null
                        // value removes the key, so release builds send an empty object.
                        webCredentialsGotAutoFilled()

                        App.networkDispatcher.enqueueRaw(
                            "${App.STUDO_BACKEND}/api/v1/webViewCredential/fill",
                            JSONObject().apply {
                                put("domainAndPath", request.payload.takeIf { MbSysinfo.isDebug() })
                            },
                        )
                    }
                    "jsCallback" -> {
                        // Forwards the raw payload to the analytics endpoint without parsing it.
                        val callback = request.payload

                        App.networkDispatcher.enqueueRaw(
                            "${App.STUDO_BACKEND}/api/v1/analytics/jsCallback",
                            mapOf("payload" to callback),
                        )
                    }
                    "clientSettingsUpdate" -> {
                        // Only pages matching studoDomainRegex, or localhost in debug builds, may
                        // do this. verifyResponse runs off the UI thread through runAsync, and its
                        // result goes to the page through sendCallback.
                        webViewUrl ?: return@runOnUiThread

                        if (!webViewUrl.matches(studoDomainRegex) && !(webViewUrl.matches(localhostRegex) && MbSysinfo.isDebug())) {
                            MbLog.info("webViewUrl: $webViewUrl")
                            MbLog.error("Called clientSettingsUpdate from a non studo domain")
                        } else {
                            runAsync {
                                val response = App.networkDispatcher.verifyResponse(request.payload, webViewUrl)

                                sendCallback(webViewUrl, response.toString())
                            }
                        }
                    }
                    "showSnackbar" -> {
                        // payloadJson["action"] may supply button text and a URL; the message
                        // itself is payload. A button appears only when both are present.
                        val text = request.payloadJson["action"]?.get("text")
                        val url: (() -> Unit)? = request.payloadJson["action"]?.get("url")?.let { url ->
                            {
                                // The activity is read at tap time, not when the snackbar is
                                // built. Deeplinks recognized by isSelneraDeeplink stay in the
                                // app; any other URL opens a new browser that is not in tabs.
                                val currentActivity = activity
                                if (currentActivity != null) {
                                    if (App.isSelneraDeeplink(url)) {
                                        App.performInAppDeeplinkWith(currentActivity, url)
                                    } else {
                                        open(
                                            context = currentActivity,
                                            url = url,
                                            inTabs = false,
                                        )
                                    }
                                }
                            }
                        }

                        val snackbarText: CharSequence = request.payload

                        showSnackbar(
                            text = snackbarText,
                            action = if (text == null || url == null) {
                                null
                            } else {
                                HomeActivity.SnackbarAction(text, url)
                            },
                        )
                    }
                    "updatePageHeight" -> {
                        // Acknowledged without any callback.
                        return@runOnUiThread
                    }
                    "requestFocus" -> {
                        return@runOnUiThread
                    }
                    "closeWindow" -> {
                        (activity as? FragmentHostActivity)?.finish()
                    }
                    "openExternally" -> {
                        // Only https payloads are opened. startActivity throws when no app handles
                        // the intent, and that is logged.
                        if (request.payload.startsWith("https://")) {
                            try {
                                startActivity(
                                    Intent(
                                        Intent.ACTION_VIEW,
                                        request.payload.toUri(),
                                    ),
                                )
                            } catch (e: Exception) {
                                MbLog.error(e)
                            }
                        } else {
                            MbLog.warning("Invalid web url")
                        }
                    }
                    "share" -> {
                        // Missing type or content, or a type other than text or image, throws; the
                        // catch logs the raw JSON.
                        try {
                            val type = request.payloadJson["shareData"]?.get("type")
                                ?: throw IllegalArgumentException("No type")
                            val content = request.payloadJson["shareData"]?.get("content")
                                ?: throw IllegalArgumentException("No content")

                            val shareIntent = Intent(Intent.ACTION_SEND)
                            when (type) {
                                "text" -> {
                                    shareIntent.type = "text/plain"
                                    shareIntent.putExtra(Intent.EXTRA_TEXT, content)
                                }
                                "image" -> {
                                    // Each image share writes to the same cache file, image.png,
                                    // so a new share replaces the previous image. It is shared as
                                    // a content URI with read permission granted.
                                    val shareFile = Cache.getFile(CachePrefix.WebShare, "/image.png", true)
                                    FileUtil.writeToFile(content, shareFile)

                                    val uri = FileUtil.getUriForFile(shareFile)
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
                                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                    shareIntent.type = "image/png"
                                }
                                else -> {
                                    throw IllegalArgumentException("Unsupported type")
                                }
                            }
                            startActivity(
                                Intent.createChooser(
                                    shareIntent,
                                    resources.getString(R.string.share_chooserTitle),
                                ),
                            )
                        } catch (e: Exception) {
                            MbLog.info(json)
                            MbLog.error(e)
                        }
                    }
                    "saveParserKeyValue" -> {
                        // Allowed only when some injected script mentions saveParserKeyValue and
                        // its urlRegex matches the current page, which limits this to pages the
                        // parser scripted.
                        var retrievedUrlFromWhitelist = false
                        for (whitelistItem in jsFixes) {
                            if (whitelistItem.javaScript.contains("saveParserKeyValue") && webViewUrl != null && whitelistItem.urlRegex.matches(webViewUrl)) {
                                retrievedUrlFromWhitelist = true
                            }
                        }
                        if (!retrievedUrlFromWhitelist) {
                            MbLog.error("Called saveParserKeyValue from a non whitelisted url")
                            return@runOnUiThread
                        }

                        // uniId, key, value and showToast are required; missing any one ends
                        // processing. closeWebView and triggerSync count only as the exact string
                        // "true".
                        val parserKeyValue = request.payloadJson["parserKeyValue"] ?: return@runOnUiThread
                        val uniId = parserKeyValue["uniId"] ?: return@runOnUiThread
                        val key = parserKeyValue["key"] ?: return@runOnUiThread
                        val value = parserKeyValue["value"] ?: return@runOnUiThread
                        val shouldCloseWithResult = parserKeyValue["closeWebView"] == "true"
                        val toastMessage = parserKeyValue["showToast"] ?: return@runOnUiThread
                        val triggerSync = parserKeyValue["triggerSync"] == "true"

                        // The id combines both parts, so uniId "u1" with key "token" gives
                        // "u1.token", and saving the same pair again overwrites the row. An empty
                        // key skips the write but still applies the flags below.
                        if (key.isNotEmpty()) {
                            runRealmTransaction {
                                insertOrUpdate(
                                    ParserKeyValue().apply {
                                        this.id = "$uniId.$key"
                                        this.uniId = uniId
                                        this.key = key
                                        this.value = value
                                    },
                                )
                            }
                        }

                        // Outside the tabs, the history is rewound and the fragment closed; inside
                        // the tabs, the page stays open.
                        if (shouldCloseWithResult) {
                            val isInTabs = (params as? Params.Hosted)?.inTabs ?: false
                            if (!isInTabs) {
                                while (webView.canGoBack()) {
                                    webView.goBack()
                                }
                                closeFragment()
                            }
                        }
                        // An empty showToast value suppresses the toast.
                        if (toastMessage.isNotEmpty()) {
                            toast(toastMessage)
                        }
                        if (triggerSync) {
                            App.syncManager.sync(true, true)
                        }
                    }
                    "hideCalendarEvent" -> {
                        // The payload is the article id. The backend is told to hide it, a local
                        // CalendarEvent with that id is marked hidden if one exists, and the
                        // fragment then closes.
                        val articleId = request.payload
                        App.networkDispatcher.enqueueRaw(
                            "${App.STUDO_BACKEND}/api/v1/event/hideEventAdvertisement",
                            JSONObject().apply {
                                put("articleId", articleId)
                            },
                        )

                        realm.executeTransaction {
                            realm.where<CalendarEvent>()
                                .equalTo(CalendarEvent::id.name, articleId)
                                .findFirst()
                                ?.apply {
                                    hidden = true
                                }
                        }
                        closeFragment()
                    }
                    "addWorkloadCourseId" -> {
                        // The id is appended even if it is already present. The WorkloadActivity
                        // gets the page URL, or "" when it is null.
                        val courseId = request.payload

                        val courseIds = App.settings.workloadCourseIds.toMutableList()
                        courseIds.add(courseId)
                        App.settings.workloadCourseIds = courseIds

                        closeFragment()
                        val context: Context = requireActivity()
                        val intent = Intent(context, WorkloadActivity::class.java)
                        intent.putExtra(
                            MbActivity.PARAMS,
                            WorkloadActivity.Params(webViewUrl ?: "", courseId),
                        )
                        context.startActivity(intent, null)
                    }
                    "closeWindowWithResult" -> {
                        // Only in parser mode. Consuming the callback makes it fire once, so the
                        // CANCELED result in onDestroy finds nothing. A missing webViewResult is
                        // sent as an empty map.
                        val params = params as? Params.ParserStandalone ?: return@runOnUiThread

                        val onFinishedCallback = params.consumeOnFinishedCallback()
                        onFinishedCallback?.invoke(request.payloadJson["webViewResult"] ?: emptyMap())
                        mbActivity?.finish()
                    }
                    "warning" -> {
                        // The payload is logged first so the following warning carries the page's
                        // context.
                        MbLog.info(request.payload)
                        MbLog.warning("JSCallback warning")
                    }
                    "error" -> {
                        MbLog.info(request.payload)
                        MbLog.error("JSCallback error")
                    }
                    "downloadFile" -> {
                        try {
                            // Gated by remote config. Throwing routes to the catch below, which
                            // logs the raw JSON.
                            if (!App.isRemoteConfigEnabled("androidWebViewDownloadFileJsWebInterface")) {
                                throw IllegalStateException("Web download for $webViewUrl is not allowed")
                            }

                            // Slashes become underscores so the file stays inside the WebDownloads
                            // cache directory: "a/b.pdf" gives "a_b.pdf".
                            val fileName = request.payloadJson["file"]?.get("filename")?.replace("/", "_")
                                ?: return@runOnUiThread
                            val base64EncodedData = request.payloadJson["file"]?.get("content")
                                ?: return@runOnUiThread

                            MbLog.info("Downloading $fileName...")

                            // Create file
                            val file = File("${Cache.getDirectory(CachePrefix.WebDownloads).path}/$fileName")
                            file.parentFile!!.mkdirs()

                            // An existing file with the same name is replaced. The Base64 flag 0
                            // is DEFAULT decoding, and the file is then opened in an external app.
                            if (file.exists()) {
                                file.delete()
                            }

                            file.createNewFile()

                            // Write data to file
                            FileOutputStream(file).use { output ->
                                Base64.decode(base64EncodedData, 0).inputStream().use { input -> input.copyTo(output) }
                            }

                            // Open file
                            context?.let { FileUtil.openFileInExternalApp(file, it) }
                        } catch (e: Exception) {
                            MbLog.info(json)
                            MbLog.error(e)
                        }
                    }
                    "sendDebugHtml" -> {
                        // Forwards the page HTML only in parser mode, and only while the callback
                        // id has not been consumed.
                        val params = params as? Params.ParserStandalone ?: return@runOnUiThread
                        params.sendDebugHtml(request.payload, webViewUrl ?: "")
                    }
                    "sendConsentState" -> {
                        App.networkDispatcher.enqueueRaw(
                            "${App.STUDO_BACKEND}/api/v1/ad/setUserConsent",
                            JSONObject().apply {
                                val data = request.payloadJson["consentData"]!!
                                // toBoolean is true only for "true" ignoring case; any other value
                                // and a missing value are sent as false. A missing tcString is
                                // sent as "NO_DATA".
                                put("consentGiven", data["consentGiven"]?.toBoolean() ?: false)
                                put("tcString", data["tcString"] ?: "NO_DATA")
                            },
                        )
                    }
                    else -> {
                        // Unknown actions are still answered, with an empty argument, so the page
                        // callback runs as callback().
                        MbLog.info("${request.action} is not defined")
                        MbLog.warning("RequestAction is not defined")
                        sendCallback(webViewUrl, "")
                    }
                }
            }
        }
    }

    /**
     * Parcelable base for all modes. Hosted adds a tab title and inTabs; Standalone adds
     * cancelable; ParserStandalone extends Standalone with HTML, injected JS and a one-shot
     * callback id.
     */
    @Parcelize
    open class Params(
        override val position: Int?,
        open var url: String,
        open val analyticsScreenName: String,
        open val enableSyncIndicator: Boolean,
        open val shareEnabled: Boolean,
        open val clickSource: FragmentHostActivity.Params.Browser.ClickSource? = null,
        override val shouldAutoInflate: Boolean,
    ) : HomeFragment.HomeParams() {

        /**
         * inTabs changes ad padding, once-per-fragment URL tracking in onResume, and whether
         * saveParserKeyValue may close the fragment.
         */
        @Parcelize
        open class Hosted(
            val inTabs: Boolean = false,
            override val position: Int? = null,
            override var url: String,
            val title: String,
            override var analyticsScreenName: String,
            override var enableSyncIndicator: Boolean,
            override var shareEnabled: Boolean = true,
            override val shouldAutoInflate: Boolean = true,
        ) : Params(
            position = position,
            url = url,
            analyticsScreenName = analyticsScreenName,
            enableSyncIndicator = enableSyncIndicator,
            shareEnabled = shareEnabled,
            shouldAutoInflate = shouldAutoInflate,
        )

        /**
         * analyticsScreenName is fixed to "Browser". cancelable=false swallows back presses and
         * hides the toolbar.
         */
        @Parcelize
        open class Standalone(
            override val position: Int? = null,
            override var url: String,
            override val enableSyncIndicator: Boolean,
            override val shareEnabled: Boolean = true,
            override val clickSource: FragmentHostActivity.Params.Browser.ClickSource? = null,
            override val shouldAutoInflate: Boolean = true,
            open val cancelable: Boolean = true,
        ) : Params(position, url, "Browser", enableSyncIndicator, shareEnabled, clickSource, shouldAutoInflate)

        /**
         * Share is forced off. onFinishedCallbackId is a var, so once it is consumed a parcelled
         * copy carries null.
         */
        @Parcelize
        class ParserStandalone(
            override var position: Int? = null,
            override var url: String,
            val htmlContent: String,
            val customJs: List<WebViewClient.WebViewJsFix>,
            override var enableSyncIndicator: Boolean,
            private var onFinishedCallbackId: String?,
            override var cancelable: Boolean = true,
        ) : Standalone(
            position = position,
            url = url,
            enableSyncIndicator = enableSyncIndicator,
            shareEnabled = false,
            cancelable = cancelable,
        ) {
            // Returns the registered callback only once
            fun consumeOnFinishedCallback(): ((Map<String, Any>) -> Unit)? {
                // Synchronized so only one caller receives the callback. The id is cleared even
                // when parserManager returns null for it.
                synchronized(this) {
                    var onFinishedCallback: ((Map<String, Any>) -> Unit)? = null
                    if (onFinishedCallbackId != null) {
                        onFinishedCallback = App.parserManager.getWebViewCallback(onFinishedCallbackId!!)
                        onFinishedCallbackId = null
                    }
                    return onFinishedCallback
                }
            }

            // Does nothing after consumption, because the id is null by then.
            fun sendDebugHtml(htmlContent: String, url: String) {
                onFinishedCallbackId?.let {
                    App.parserManager.sendDebugHtml(it, htmlContent, url)
                }
            }
        }
    }

    override val analyticsScreenName: String get() = params.analyticsScreenName

    /**
     * Only Hosted supplies a title. ParserStandalone is a Standalone, so it also gets "".
     */
    override fun title(): String {
        return when (val params = params) {
            is Params.Standalone -> ""
            is Params.Hosted -> params.title
            else -> ""
        }
    }

    /**
     * threeDotMenu!! throws if the icon is clicked before onViewLazilyCreated has built the menu.
     */
    override fun iconRight(): IconAction {
        return IconAction(GoogleMaterial.Icon.gmd_more_vert, R.string.menu, getColor(R.color.thirdLevel), padding = 20) {
            threeDotMenu!!.show()
        }
    }

    /**
     * Checks the initial params URL, not the page currently shown.
     */
    fun isTaltoWebFragment(): Boolean {
        val url = params.url
        val matches = url.matches(taltoDomainRegex)

        return matches
    }

    /**
     * The bottom bar is hidden for pages under the workload in-app module prefix.
     */
    private fun isWorkloadWebFragment(): Boolean = params.url.startsWith("https://api.studo.co/in-app-module/workload")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The fragment cannot run without params; a missing value throws here.
        params = getMbParams<Params>()!!
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == FILE_UPLOAD_REQUEST_CODE) {
            // parseResult returns null when the user cancels, and null is still delivered. The
            // WebView expects its file chooser callback to be answered, cancellations included.
            uploadFilePathCallback?.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data))
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Returns true when the back press was handled: either by going back in history, or by
     * swallowing it for a non-cancelable Standalone. false lets the host close the screen.
     */
    override fun onBackPressed(): Boolean {
        val params = params
        return if (bindingOrNull?.webView?.canGoBack() == true) {
            bindingOrNull?.webView?.goBack()

            // back finished
            true
        } else {
            ((params as? Params.Standalone)?.cancelable == false)
        }
    }

    fun onShowFileChooser(
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: WebChromeClient.FileChooserParams,
    ) {
        this.uploadFilePathCallback = filePathCallback

        // Starts the chooser intent the WebView built. The result returns through onActivityResult
        // with FILE_UPLOAD_REQUEST_CODE.
        startActivityForResult(fileChooserParams.createIntent(), FILE_UPLOAD_REQUEST_CODE)
    }

    open fun webCredentialsGotAutoFilled() {}

    /**
     * domainAndPath is included only in debug builds; in release the null put drops the key and
     * only "save" is sent.
     */
    fun enqueueWebViewCredentialSave(domainAndPath: String, save: Boolean) {
        App.networkDispatcher.enqueueRaw(
            url = "${App.STUDO_BACKEND}/api/v1/webViewCredential/save",
            jsonObj = JSONObject().apply {
                put("domainAndPath", domainAndPath.takeIf { MbSysinfo.isDebug() } )
                put("save", save)
            },
        )
    }

    /**
     * Same rule as the save report: release builds send only "update".
     */
    fun enqueueWebViewCredentialUpdate(domainAndPath: String, update: Boolean) {
        App.networkDispatcher.enqueueRaw(
            url = "${App.STUDO_BACKEND}/api/v1/webViewCredential/update",
            jsonObj = JSONObject().apply {
                put("domainAndPath", domainAndPath.takeIf { MbSysinfo.isDebug() } )
                put("update", update)
            },
        )
    }

    private fun initWebView(
        mbActivity: MbActivity,
        webFragment: WebFragment,
        url: String,
        webView: WebView,
        client: WebViewClient,
        popupWebViewHolder: FrameLayout,
        bottomBar: MbWebViewBottomBar,
        progressView: View,
    ) {
        // Kept in progressView.tag so the shown or hidden state survives between onProgressChanged
        // calls.
        class ProgressViewTag(var showProgressView: Boolean)

        // Popups are enabled only when the initial URL matches iamDomainRegex; onCreateWindow
        // below serves them.
        if (url.matches(iamDomainRegex)) {
            webView.settings.setSupportMultipleWindows(true)
            webView.settings.setJavaScriptCanOpenWindowsAutomatically(true)
        }

        // The stock user agent is captured before any change, so setUserAgent can always rebuild
        // from it instead of appending the suffix again.
        defaultUserAgent = binding.webView.settings.userAgentString
        setUserAgent(url)

        webView.webViewClient = client
        webView.settings.setSupportZoom(true)
        webView.settings.builtInZoomControls = true
        webView.settings.displayZoomControls = false
        webView.setDefaultWebViewSettings()

        // Cookies and the cache mode are set here, before the caller loads any URL.
        updateWebViewCookies()
        WebFragment.updateCacheSettings(webView)

        // The bar starts hidden; the first progress below 100 fades it in.
        progressView.tag = ProgressViewTag(false)

        webView.webChromeClient =
            object : WebChromeClient() {
                override fun onShowFileChooser(
                    webView: WebView,
                    filePathCallback: ValueCallback<Array<Uri>>,
                    fileChooserParams: FileChooserParams,
                ): Boolean {
                    webFragment.onShowFileChooser(filePathCallback, fileChooserParams)
                    // true tells the WebView the app handles the chooser and will answer
                    // filePathCallback.
                    return true
                }

                override fun onProgressChanged(
                    view: WebView,
                    progress: Int,
                ) {
                    val progressViewTag = progressView.tag as ProgressViewTag

                    if (!progressViewTag.showProgressView && progress != 100) {
                        progressViewTag.showProgressView = true
                        progressView.animate().alpha(1f).setDuration(100).start()
                    }

                    // The width is proportional to progress: 40% of a 1080 px wide view gives 432
                    // px. At 100 the bar fades out over 300 ms after a 100 ms delay;
                    // ViewPropertyAnimator starts on its own.
                    val defaultWidth = (progress.toFloat() / 100.0 * view.width).toInt()
                    val layoutParams = progressView.layoutParams
                    layoutParams.width = defaultWidth
                    progressView.layoutParams = layoutParams

                    if (progressViewTag.showProgressView && progress == 100) {
                        progressViewTag.showProgressView = false
                        progressView.animate().alpha(0f).setDuration(300).startDelay = 100
                    }

                    // Refreshes the back and forward buttons on every progress step, so they track
                    // navigation.
                    bottomBar.updateState(webView.canGoBack(), webView.canGoForward())
                }

                @SuppressLint("SetJavaScriptEnabled")
                override fun onCreateWindow(
                    view: WebView,
                    isDialog: Boolean,
                    isUserGesture: Boolean,
                    resultMsg: Message,
                ): Boolean {
                    // The popup gets its own WebView in popupWebViewHolder, with a client tied to
                    // the main view. Handing it back through WebViewTransport and sendToTarget,
                    // then returning true, completes the window creation.
                    WebView(mbActivity).apply {
                        webViewClient = WebViewClient(webView, popupWebViewHolder)

                        settings.javaScriptEnabled = true
                        settings.setSupportZoom(true)
                        settings.builtInZoomControls = true
                        settings.displayZoomControls = false

                        popupWebViewHolder.addView(this)

                        val transport = resultMsg.obj as WebView.WebViewTransport
                        transport.webView = this
                        resultMsg.sendToTarget()
                    }

                    return true
                }
            }

        webView.setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            if (url.startsWith("blob:")) {
                MbLog.info(url)
                MbLog.error("Blob download is currently not supported")
                toast("Download Error: Blob")
                return@setDownloadListener
            }

            if (url.startsWith("data:")) {
                MbLog.info(url.take(200))
                MbLog.error("Data download is currently not supported")
                toast("Download Error: Base64-Data")
                return@setDownloadListener
            }

            // The extension is lowercased, so a path ending "b.ICS" gives "ics". A path without a
            // dot yields the whole path, which never matches the list.
            val path = URL(url).path
            val fileExtension = path.substringAfterLast(".")
                .lowercase(Locale.ROOT)
            val calendarExtensionList = listOf("ical", "icalendar", "ics")

            // Calendar files get a choice between importing from the URL and downloading the file.
            if (mimetype == "text/calendar" || fileExtension in calendarExtensionList) {
                DialogManager.showCalendarAutoImportDialog(
                    context = webView.context,
                    onImportClick = {
                        CalendarImport.importFromUrl(
                            context = webView.context,
                            importUrl = url,
                            currentUrl = webView.url,
                        )
                    },
                    onDownloadClick = {
                        downloadFile(
                            activity = mbActivity,
                            view = webView,
                            url = url,
                            contentDisposition = contentDisposition.emptyToNull(),
                            mimetype = mimetype,
                            contentLength = contentLength,
                            userAgent = userAgent,
                        )
                    },
                )
            } else {
                downloadFile(
                    activity = mbActivity,
                    view = webView,
                    url = url,
                    contentDisposition = contentDisposition.emptyToNull(),
                    mimetype = mimetype,
                    contentLength = contentLength,
                    userAgent = userAgent,
                )
            }
        }
    }

    override fun onViewLazilyCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        // A second binding on the same view, only to supply colorTheme to the layout.
        val boundBinding: HomeWebFragmentBinding? = DataBindingUtil.bind(view)
        boundBinding?.colorTheme = MbColorTheme

        val params = params
        val isHostedMode = params is Params.Hosted
        // In Hosted mode the menu button belongs to the activity window; otherwise it sits in this
        // fragment's layout. Either lookup throws if the view is missing.
        val moreIcon = if (isHostedMode) {
            val moreMenuItemView: IconicsImageView =
                mbActivity!!.window.decorView.findViewById<View>(R.id.mb_button_threeDotMenu)!! as IconicsImageView
            moreMenuItemView
        } else {
            val moreMenuItemView = view.findViewById<IconicsImageView>(R.id.mb_button_threeDotMenu)!!
            moreMenuItemView
        }

        // The anchor decides where the menu pops up; initPopupMenu fills its items.
        threeDotMenu = PopupMenu(requireContext(), moreIcon, 0, 0, R.style.WebPopupMenu)
        initPopupMenu()

        // Initialize toolbar
        val toolbar: WebToolbar = WebToolbar(mbActivity!!, view)
            .withClose {
                mbActivity?.finish()
            }
            .withIconRight(
                icon = GoogleMaterial.Icon.gmd_more_vert,
                contentDescriptionRes = R.string.menu,
                colorInt = getColor(R.color.thirdLevel),
                paddingDp = 20,
                onClickAction = {
                    threeDotMenu!!.show()
                },
            )

        val bottomBar = view.findViewById<MbWebViewBottomBar>(R.id.view_bottomBar)!!

        val isInTabs = if (isHostedMode) {
            (params as Params.Hosted).inTabs
        } else {
            false
        }

        // Outside the tabs the bottom bar gets navigation-bar padding; in the tabs its bottom
        // padding is set to 0.
        MbAd.addChangeListener(this) {
            if (!isInTabs) {
                binding.bottomBarHolder.applyBottomNavigationBarPadding()
            } else {
                val bottomBarHolder = binding.bottomBarHolder
                bottomBarHolder.setPadding(bottomBarHolder.paddingLeft, bottomBarHolder.paddingTop, bottomBarHolder.paddingRight, 0)
            }
        }
        if (isWorkloadWebFragment()) {
            bottomBar.gone()
        }
        // Hosted screens and non-cancelable Standalone screens show no toolbar.
        if (isHostedMode || (params is Params.Standalone && !params.cancelable)) {
            toolbar.gone()
        }

        // Replace url with real url if necessary
        var url = params.url
        while (url.contains("parsedUrl://")) {
            val parsedUrlId = url.substringAfter("parsedUrl://").take(Hashing.sha256("").length)
            val urlId = runRealm { where<ParsedUrl>().equalTo(ParsedUrl::id.name, parsedUrlId).findFirst()?.url }
            if (urlId == null) {
                MbLog.info("parsedUrl on $url (parsedUrlId=$parsedUrlId) not found")
                MbLog.error("parsedUrl not found")
                url = ""
            } else {
                url = url.replace("parsedUrl://$parsedUrlId", urlId)
            }
        }

        // The bare suffix sends all links outside; the "=prefix" form stores the text after "=" as
        // the prefix. "page#hideWebNavigationBar=P" loads "page" with prefix "P". Both forms hide
        // the bottom bar.
        if (url.endsWith("#$hideWebNavigationBar")) {
            openInternallyUrlPrefix = OPEN_ALL_LINKS_EXTERNALLY
            url = url.substringBefore("#$hideWebNavigationBar")
            bottomBar.gone()
        } else if (url.contains("#$hideWebNavigationBar=")) {
            openInternallyUrlPrefix = url.substringAfter("#$hideWebNavigationBar=")
            url = url.substringBefore("#$hideWebNavigationBar=")
            bottomBar.gone()
        }

        // use this to skip URL parsing for webviews with internal urls
        val urlIsInternal = url.startsWith("https://api.studo.co/")

        // Initialize web view
        val webView: MbWebView = binding.webView
        val popupWebViewHolder = binding.popupWebViewHolder
        // A local copy of the property for the client constructor.
        val openInternallyUrlPrefix = openInternallyUrlPrefix
        val isParserStandalone = params is Params.ParserStandalone

        val client = WebViewClient(
            webView = webView,
            popupWebViewHolder = popupWebViewHolder,
            onStarted = { url ->
                val mainUrl = url.replace(Regex("https?://?([\\da-z\\.-]+\\.[a-z]{2,})/.*"), "$1")
                toolbar.basic(mainUrl)

                setUserAgent(url)
            },
            onRedirect = { url ->
                if (isParserStandalone) {
                    bottomBar.setRefreshButtonEnabled(binding.webView.canGoBack())
                }
            },
            onFinished = { title ->
                if (title.isNotEmpty()) {
                    toolbar.basic(title)
                }
            },
            openInternallyUrlPrefix = openInternallyUrlPrefix,
            customJs = (params as? Params.ParserStandalone)?.customJs ?: emptyList(),
            shouldAddAutoFillJs = { shouldAddAutoFillJs() },
        )

        // Runs before the listeners are wired and before any load, so cookies, clients and the
        // user agent are in place first.
        initWebView(
            mbActivity = mbActivity!!,
            webFragment = this,
            url = url,
            webView = binding.webView,
            client = client,
            popupWebViewHolder = binding.popupWebViewHolder,
            bottomBar = bottomBar,
            progressView = binding.progressView,
        )

        // Bottom bar
        bottomBar.setOnRefreshClickedListener {
            // Listeners use bindingOrNull, so taps after the view is destroyed do nothing.
            bindingOrNull?.webView?.reload()
        }
        bottomBar.setOnBackClickedListener {
            bindingOrNull?.webView?.takeIf { it.canGoBack() }?.goBack()
        }
        // A long press walks back to the start of the history; the long forward press walks to its
        // end.
        bottomBar.setOnLongBackClickedListener {
            bindingOrNull?.webView?.apply {
                while (canGoBack()) {
                    goBack()
                }
            }
        }
        bottomBar.setOnForwardClickedListener {
            bindingOrNull?.webView?.takeIf { it.canGoForward() }?.goForward()
        }
        bottomBar.setOnLongForwardClickedListener {
            bindingOrNull?.webView?.apply {
                while (canGoForward()) {
                    goForward()
                }
            }
        }
        // Shares the current page URL, not the initial one, and tracks the click first.
        bottomBar.setOnShareClickedListener {
            MbLog.info("Share button clicked")
            val url = bindingOrNull?.webView?.url
            if (url.isNullOrEmpty()) {
                toast(getString(R.string.expose_shareError))
                return@setOnShareClickedListener
            }

            trackShareButtonClickIfNeeded(url)

            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "text/plain"
            shareIntent.putExtra(Intent.EXTRA_TEXT, url)
            startActivity(Intent.createChooser(shareIntent, getString(R.string.menu_share)))
        }

        // Registered before loading so the first page can already call App.receive.
        binding.webView.addJavascriptInterface(JSWebInterface(client.jsFixes), "App")

        if (!urlIsInternal) {
            // Shows the host at once, before any page starts, except for internal URLs.
            val mainUrl = url.replace(Regex("https?://?([\\da-z\\.-]+\\.[a-z]{2,})/.*"), "$1")
            toolbar.basic(mainUrl)
        }

        // App deeplinks are forwarded to HomeActivity, this screen finishes, and no page is
        // loaded.
        if (App.isSelneraDeeplink(url)) {
            if (mbActivity != null) {
                val intent = Intent(mbActivity, HomeActivity::class.java)
                intent.data = url.toUri() // Forward url

                mbActivity!!.finish()
                mbActivity!!.startActivity(intent)
            }
        } else {
            if (savedInstanceState == null) {
                // The URL is loaded only on a fresh creation.
                binding.webView.loadUrlSecure(url)
            }

            if (isParserStandalone) {
                // Requested after loadUrlSecure, so the supplied HTML is the last load asked for.
                // The URL serves as its base for relative links and origin.
                binding.webView.loadDataWithBaseURL(url, (params as Params.ParserStandalone).htmlContent, "text/html", null, null)

                // The parser screen closes itself as soon as the sync state is anything other than
                // Syncing.
                App.syncManager.addSyncStateListener(this) { syncState: SyncState ->
                    if (syncState != SyncState.Syncing) {
                        MbLog.info("Closing ParserStandalone WebView because sync has finished with $syncState, no need for further handling.")
                        mbActivity?.finish()
                    }
                }
            }

            // Listen for login state changes
            if (!App.syncManager.hasOnlyAuthViaMailUnis() &&
                params.enableSyncIndicator &&
                !isTaltoWebFragment() &&
                !isParserStandalone
            ) {
                lastLoginState = App.syncManager.getLoginState()
                App.syncManager.addLoginStateListener(this, listener = loginStateChangeListener)
            }

            if (!params.shareEnabled) {
                bottomBar.hideShareButton()
            }

            when (params.clickSource) {
                FragmentHostActivity.Params.Browser.ClickSource.News -> {
                    MbAd.showConsentIfNeeded(
                        activity = requireActivity(),
                        viewGroup = binding.coordinatorLayout,
                    )
                }
                // No click source requires no extra step.
                null -> { /* continue */ }
            }
        }
    }

    /**
     * The suffix is added when the remote flag is off, or for URLs matching the talto or studo
     * regexes. Example: with the flag on, a third-party URL gets the stock agent.
     */
    private fun setUserAgent(url: String) {
        val shouldAddModifiedUserAgent = App.isRemoteConfigEnabled("webViewDefaultUserAgent")

        binding.webView.settings.userAgentString = if (!shouldAddModifiedUserAgent || url.matches(taltoDomainRegex) || url.matches(studoDomainRegex)) {
            "$defaultUserAgent${ClientRequest.studoBrowserUserAgentSuffix}"
        } else {
            defaultUserAgent
        }
    }

    override fun onPause() {
        // The WebView is paused and cookies saved before super.onPause.
        bindingOrNull?.webView?.onPause()
        WebViewClient.saveCookies()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        bindingOrNull?.webView?.onResume()

        // Tracks once per fragment, only in the tabs, only while the view is visible, and only
        // where GET_WEB_VIEW_CLIENT is supported. The flag is set only when a URL exists.
        if (!shouldSkipUrlTracking) {
            // Track the visited url once
            val inTabs = (params as? Params.Hosted)?.inTabs == true

            if (bindingOrNull?.webView != null && WebViewFeature.isFeatureSupported(WebViewFeature.GET_WEB_VIEW_CLIENT)) {
                // webView client can only be accessed if feature is supported
                if (bindingOrNull?.webView?.isVisibleOnScreen() == true && inTabs) {
                    // getWebViewClient is only callable under that feature check; the cast expects
                    // the app's WebViewClient set in initWebView.
                    val webViewClient = WebViewCompat.getWebViewClient(bindingOrNull!!.webView) as WebViewClient
                    bindingOrNull?.webView?.url?.toUri()?.let {
                        webViewClient.trackWebViewClickIfNeeded(it)
                        shouldSkipUrlTracking = true
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        // Saves cookies and removes both listeners before the WebView is destroyed, so callbacks
        // cannot reach a dead view.
        WebViewClient.saveCookies()

        App.syncManager.removeLoginStateListener(this)
        App.syncManager.removeSyncStateListener(this)

        // Destroy web view
        bindingOrNull?.webView?.destroy()

        super.onDestroyView()
    }

    override fun onDestroy() {
        // invoke onFinishedCallback with Canceled params
        val parserBrowserParams = (params as? Params.ParserStandalone)
        parserBrowserParams?.let {
            val onFinishedCallback = it.consumeOnFinishedCallback()
            onFinishedCallback?.invoke(
                mapOf(
                    "result" to "CANCELED",
                ),
            )
        }

        super.onDestroy()
    }

    private fun hideSnackbar() {
        // Only a visible snackbar is dismissed; showSnackbar replaces the reference anyway.
        if (snackbar?.isShown == true) {
            MbLog.info("Dismiss web snackbar")
            snackbar?.dismiss()
            snackbar = null
        }
    }

    private fun showSnackbar(
        text: CharSequence,
        action: HomeActivity.SnackbarAction? = null,
    ) {
        hideSnackbar()

        val parentView = binding.coordinatorLayout
        // Indefinite, so it stays until hideSnackbar or a newer snackbar replaces it.
        snackbar = Snackbar.make(
            parentView,
            text,
            Snackbar.LENGTH_INDEFINITE,
        )

        snackbar?.recalculateBottomNavigationBarMargin()
        // A local copy used for the setup calls below.
        val snackbar = snackbar

        snackbar?.getTextView()?.run {
            setTextColor(getColor(R.color.onPrimaryDark))
            maxLines = 5
        }

        if (action != null) {
            snackbar?.setAction(action.text) { action.action() }
        }

        snackbar?.showWithLog()
    }

    private fun initPopupMenu() {
        // Clearing first means repeated calls never duplicate the two items.
        threeDotMenu!!.menu.clear()
        threeDotMenu!!.menu.add(context?.getString(R.string.twoFactorAuth)).setOnMenuItemClickListener {
            OneTimePasswordAuthenticatorFragment().showAsBottomSheet(this)
            true
        }
        threeDotMenu!!.menu.add(context?.getString(R.string.settings_featureOverview))
            .setOnMenuItemClickListener {
            DialogManager.showSelectFeatureSupportDialog(this.requireContext())
            true
        }
    }

    private fun trackShareButtonClickIfNeeded(url: String) {
        val uri = Uri.parse(url)

        // Only hosts listed in WebViewTrackedHost are tracked. copyFromRealm gives an unmanaged
        // copy that stays usable after runRealm returns.
        val whitelistedHost = runRealm {
            where<WebViewTrackedHost>()
                .equalTo(WebViewTrackedHost::host.name, uri.host)
                .findFirst()
                ?.copyFromRealm()
        } ?: return

        // excludeRegex must match the whole URL to skip tracking.
        if (url.matches(Regex(whitelistedHost.excludeRegex))) {
            return
        }

        if (MbSysinfo.isDebug()) {
            MbLog.debug("Skip share button click tracking.")
            return
        }

        // Only whitelisted query parameters are kept in the URL that is sent.
        val urlWithWhitelistedQueryParams = whitelistedHost.getUriWithWhitelistedQueryParams(
            uri = uri,
        )

        App.networkDispatcher.enqueueRaw(
            url = "${App.STUDO_BACKEND}/api/v1/tracker/shareButtonClick",
            jsonObj = JSONObject().apply {
                put("url", urlWithWhitelistedQueryParams.toString())
            },
        )
    }
}
