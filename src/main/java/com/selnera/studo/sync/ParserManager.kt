package com.selnera.studo.sync

import com.selnera.studo.app.App
import com.selnera.studo.home.WebFragment
import com.selnera.studo.util.NotificationManager
import com.selnera.studo.util.WebViewClient
import com.selnera.studo.util.mb.MbLog
import com.selnera.studo.util.runOnUiThread
import org.json.JSONObject
import java.util.Collections
import java.util.UUID

/**
 * The socket to the parser service, which logs into the uni's systems for the app and sends back
 * their data. The sync events go to [ClientSyncManager.cloudParser]; this class also shows the
 * service's notifications and opens the web views it asks for (e.g. a login form the user has to
 * fill in), sending their results back.
 */
class ParserManager(debug: Boolean) : AbstractSocketManager(
    localDevServer = debug,
    productionUrl = App.STUDO_PARSER_BACKEND,
    devUrl = "http://10.0.2.2:4001",
    name = "Parser"
) {

    class UsernameAndPassword(
        val username: String,
        val password: String,
    )

    /**
     * Callbacks of the web views the service opened, by id. Each is taken once, by the web view
     * that finishes or closes.
     */
    private val webViewCallbacks: MutableMap<String, (Map<String, Any>) -> Unit> =
        Collections.synchronizedMap(HashMap())

    /**
     * True while a web view opened by the service waits for its result.
     */
    val parserWebViewCurrentlyOpen: Boolean
        get() = webViewCallbacks.isNotEmpty()

    fun getWebViewCallback(callbackId: String): ((Map<String, Any>) -> Unit)? = webViewCallbacks.remove(callbackId)

    fun sendDebugHtml(callbackId: String, htmlContent: String, url: String) {
        emit("debugHtml", JSONObject().put("callbackId", callbackId).put("htmlContent", htmlContent).put("url", url))
    }

    fun send(eventName: String, message: JSONObject) {
        emit(eventName, message)
    }

    override fun cleanUpOnDisconnect() {
        App.syncManager.cloudParser.onDisconnected()
    }

    override fun setUpEventHandlers() {
        // Sync events are handled on the socket's thread, one after the other, so that results
        // are stored before the state that finishes the sync.
        listOf("parserState", "loginResult", "results", "syncFailed").forEach { eventName ->
            onSocketEvent(eventName, ignoreNetworkEvent = false) {
                try {
                    App.syncManager.cloudParser.onParserEvent(eventName, it as JSONObject)
                } catch (e: Exception) {
                    MbLog.error(e)
                }
            }
        }

        onAsyncSocketEvent("pushNotification") {
            try {
                val json = it as JSONObject
                NotificationManager.notifyParserPushNotification(
                    Messages.PushNotificationMsg(
                        channelId = json.getString("channelId"),
                        channelName = json.getString("channelName"),
                        title = json.getString("title"),
                        message = json.getString("message"),
                        deeplinkUrl = json.optString("deeplinkUrl"),
                    )
                )
            } catch (e: Exception) {
                MbLog.error(e)
            }
        }

        onAsyncSocketEvent("openWebView") {
            try {
                val json = it as JSONObject
                val callbackId = json.optString("callbackId").ifEmpty { UUID.randomUUID().toString() }
                val customJsArray = json.optJSONArray("customJs")
                val customJs = (0 until (customJsArray?.length() ?: 0)).map { index ->
                    val jsFix = customJsArray!!.getJSONObject(index)
                    WebViewClient.WebViewJsFix(Regex(jsFix.getString("urlRegex")), jsFix.getString("javaScript"))
                }
                webViewCallbacks[callbackId] = { result ->
                    emit("webViewResult", JSONObject().put("callbackId", callbackId).put("result", JSONObject(result)))
                }
                runOnUiThread {
                    WebFragment.open(
                        app = App.instance,
                        url = json.getString("url"),
                        htmlContent = json.optString("htmlContent"),
                        customJs = customJs,
                        onFinishedCallbackId = callbackId,
                        cancelable = json.optBoolean("cancelable", true),
                    )
                }
            } catch (e: Exception) {
                MbLog.error(e)
            }
        }
    }
}
