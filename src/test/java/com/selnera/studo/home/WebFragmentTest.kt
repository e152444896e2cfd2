/*
 * Opens the browser host activity from an intent and talks to its page through the web view's
 * JavaScript interface registered as App, calling receive the way page script would. The tests
 * check that the bridge answers a first-party settings page but withholds the session token from
 * another site. They also check that it shares and opens links externally and turns an intent link
 * into a plain browsable one. The remaining tests cover saving or refusing a login the page
 * reports, and saving a download into a folder the user picks. PickedFolder plays that folder as a
 * content provider backed by the cache directory.
 */
package com.selnera.studo.home

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import android.view.View
import android.webkit.WebView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.app.signInDemo
import com.selnera.studo.app.start
import com.selnera.studo.app.waitFor
import com.selnera.studo.db.WebViewCredential
import com.selnera.studo.home.settings.SettingsActivity
import com.selnera.studo.stubs.StandInServers
import com.selnera.studo.util.FragmentHostActivity
import com.selnera.studo.util.MbFileDownloader
import com.selnera.studo.util.mb.MbSysinfo
import com.selnera.studo.util.mb.extensions.runRealm
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File

/** The in-app browser, its JS bridge, a file download from a page, and saving a page's login. */
@RunWith(RobolectricTestRunner::class)
class WebFragmentTest {

    /** The browser screen the intent starts, and its web view. */
    private fun browser(intent: Intent): Pair<FragmentHostActivity, WebView> {
        // setup runs create, start and resume. Idling afterwards lets the hosted fragment attach
        // its web view before it is looked up.
        val activity = Robolectric.buildActivity(FragmentHostActivity::class.java, intent).setup().get()
        ShadowLooper.idleMainLooper()
        return activity to activity.findViewById(R.id.webView)
    }

    /** The page sends [json] to the app's JS bridge. */
    private fun WebView.send(json: String) {
        // The shadow keeps each object passed to addJavascriptInterface under its name, so this is
        // the app's own bridge object.
        val bridge = shadowOf(this).getJavascriptInterface("App")
        // Reflection calls receive without a compile-time type for the bridge. Idling then runs
        // any reply, dialog or activity start the bridge posts to the main thread.
        bridge.javaClass.getMethod("receive", String::class.java).apply { isAccessible = true }.invoke(bridge, json)
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun jsBridgeAnswersFirstPartyPagesOnlyAndSharesAndOpensExternally() {
        val user = signInDemo()
        // The device sessions page of the settings is a first-party page
        val settings = start(SettingsActivity::class.java, SettingsActivity.Params.Default)
        // The manage-sessions entry starts the browser on a first-party page; its intent is handed
        // to browser() to build that screen.
        settings.findViewById<View>(R.id.manage_device_sessions).performClick()
        val (activity, webView) = browser(shadowOf(settings).nextStartedActivity)

        webView.send("""{"action":"getUserId","callback":"onUser"}""")
        // The callback name from the request becomes the function the reply calls, with a JSON
        // object holding the user's id.
        assertEquals("onUser({\"userId\":\"${user.id}\"})", shadowOf(webView).lastEvaluatedJavascript)
        webView.loadUrl("https://example.org/")
        webView.send("""{"action":"getSessionToken","callback":"onToken"}""")
        // After navigating to another site, the session-token request must not be answered with
        // the token.
        assertNotEquals("onToken(\"${App.session.studoSessionToken}\")", shadowOf(webView).lastEvaluatedJavascript)

        webView.send("""{"action":"share","payloadJson":{"shareData":{"type":"text","content":"Exam dates"}}}""")
        val chooser = shadowOf(activity).nextStartedActivity
        // Share starts a chooser, and the shared text sits in the intent wrapped as its
        // EXTRA_INTENT.
        assertEquals("Exam dates", chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        webView.send("""{"action":"openExternally","payload":"https://example.org/timetable"}""")
        val external = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://example.org/timetable", external.action to external.dataString)

        // A page's intent link opens what a browser may, not a screen that it names
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "intent://open#Intent;scheme=https;component=${activity.packageName}/.home.HomeActivity;end")
        val link = shadowOf(activity).nextStartedActivity
        assertEquals(null to true, link.component to link.hasCategory(Intent.CATEGORY_BROWSABLE))
    }

    @Test
    fun aLoginFoundOnAPageIsSavedOrRefusedInTheSaveDialog() {
        signInDemo()
        val (_, webView) = browser(Intent(RuntimeEnvironment.getApplication(), FragmentHostActivity::class.java)
            .putExtra(com.selnera.studo.util.mb.MbActivity.PARAMS, FragmentHostActivity.Params.Browser(url = "https://example.org/login", enableSyncIndicator = false)))
        // The page's login form tells the app what was typed in; the app offers to save it
        fun loginFound(): MaterialDialog {
            // The payload maps each form field to its typed value: under text for the user name,
            // under pass for the password.
            webView.send("""{"action":"webCredentialsFound","payloadJson":{"text":{"user":"anna"},"pass":{"password":"secret"}}}""")
            return (ShadowDialog.getLatestDialog() as MaterialDialog).also {
                // The refuse button's text, which includes the app name, identifies the dialog as
                // the save-login one.
                assertEquals("Don't use Web credentials in ${MbSysinfo.appName}", it.getActionButton(WhichButton.NEGATIVE).text.toString())
            }
        }
        loginFound().getActionButton(WhichButton.POSITIVE).performClick()
        assertEquals(mapOf("password" to "secret"), runRealm { where(WebViewCredential::class.java).equalTo("domainAndPath", "example.org/login").findFirst()!!.inputPasswordMap })

        webView.loadUrl("https://example.org/exams")
        loginFound().getActionButton(WhichButton.NEGATIVE).performClick()
        // Refusing on the exams page reports save false to the backend and stores nothing locally
        // under example.org/exams.
        assertTrue(waitFor { StandInServers.running.backend.received.any { it.first == "/api/v1/webViewCredential/save" && "\"save\":false" in it.second } })
        assertEquals(0L, runRealm { where(WebViewCredential::class.java).equalTo("domainAndPath", "example.org/exams").count() })
    }

    /** The folder the user picks in the system's file picker: documents named by their last path segment. */
    class PickedFolder : ContentProvider() {
        /**
         * Created on first use under the cache directory, so the provider must have its context
         * before anything touches it.
         */
        val dir by lazy { File(context!!.cacheDir, "picked").apply { mkdirs() } }
        override fun onCreate() = true
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(File(dir, uri.lastPathSegment!!), ParcelFileDescriptor.parseMode(mode))
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf(uri.lastPathSegment)) }
        override fun getType(uri: Uri) = "application/pdf"
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        /**
         * Boolean compareTo turns the delete result into a row count: true gives 1, false gives 0.
         */
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = File(dir, uri.lastPathSegment!!).delete().compareTo(false)
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    @Test
    fun downloadIsSavedWhereTheUserPickedAndOpened() {
        signInDemo()
        // Registers the provider under the authority the picked URI below uses. The returned
        // instance lets the end of the test read its dir.
        val folder = Robolectric.setupContentProvider(PickedFolder::class.java, "picked.documents")
        // A file on a web server: an upload on the backend stand-in
        val http = OkHttpClient()
        val upload = JSONObject(http.newCall(Request.Builder().url(StandInServers.running.backend.baseUrl + "/chat/upload")
            .post("""{"fileName":"notes.pdf"}""".toRequestBody("application/json".toMediaType())).build()).execute().body!!.string())
        val content = ByteArray(20_000) { (it % 251).toByte() }
        http.newCall(Request.Builder().url(upload.getString("uploadUrl")).put(content.toRequestBody()).build()).execute().close()

        val (activity, webView) = browser(Intent(RuntimeEnvironment.getApplication(), FragmentHostActivity::class.java)
            .putExtra(com.selnera.studo.util.mb.MbActivity.PARAMS, FragmentHostActivity.Params.Browser(url = "https://example.org/", enableSyncIndicator = false)))
        // The web view's download listener gets the download address, an attachment disposition
        // naming notes.pdf, and the content length.
        shadowOf(webView).downloadListener.onDownloadStart(upload.getString("downloadUrl"), "Test", "attachment; filename=\"notes.pdf\"", "application/pdf", content.size.toLong())

        // The user picks where to save it
        val pick = shadowOf(activity).nextStartedActivityForResult
        // The download first asks where to save, with a create-document request titled by the file
        // name from the disposition.
        assertEquals(Intent.ACTION_CREATE_DOCUMENT to "notes.pdf", pick.intent.action to pick.intent.getStringExtra(Intent.EXTRA_TITLE))
        val saved = Uri.parse("content://picked.documents/document/notes.pdf")
        // Returning the picked URI as the result lets the fragment continue. Robolectric only
        // records service starts, so the test builds and starts MbFileDownloader itself from the
        // recorded intent.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(saved))
        val app = shadowOf(RuntimeEnvironment.getApplication())
        val service = Robolectric.buildService(MbFileDownloader::class.java, app.nextStartedService).create().startCommand(0, 1).get()

        // peek leaves the view intent queued so that nextStartedActivity below can take it.
        assertTrue(waitFor(10) { app.peekNextStartedActivity()?.action == Intent.ACTION_VIEW })
        // The service's foreground notification is titled with the file name.
        assertEquals("notes.pdf", shadowOf(service).lastForegroundNotification.extras.getString(android.app.Notification.EXTRA_TITLE))
        assertEquals(saved, app.nextStartedActivity.data)
        // The bytes written through PickedFolder must equal the upload exactly.
        assertTrue(content.contentEquals(File(folder.dir, "notes.pdf").readBytes()))
    }
}
