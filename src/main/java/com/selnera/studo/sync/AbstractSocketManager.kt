/*
 * Keeps one socket.io client per instance, built in the constructor, and registers the device with
 * the server on every connect event. connect() blocks under socketLockObject and polls until the
 * register Ack sets registered, for up to 30 seconds. Connect errors, disconnect events and
 * disconnect() clear registered and cancel a running attempt through
 * isCurrentConnectionEstablishmentValid. Cookies read from response headers are sent back on later
 * transport requests. Subclasses add handlers, registration fields and cleanup through the open
 * and abstract members, and lastNetworkEvent records the latest incoming traffic.
 */
package com.selnera.studo.sync

import android.widget.Toast
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.selnera.studo.app.App
import com.selnera.studo.util.runAsync
import com.selnera.studo.util.runOnUiThread
import com.selnera.studo.util.mb.MbLog
import com.selnera.studo.util.mb.MbSysinfo
import com.selnera.studo.util.network.manager.ClientRequest
import io.socket.client.Ack
import io.socket.client.IO
import io.socket.client.Socket
import io.socket.engineio.client.EngineIOException
import io.socket.engineio.client.Transport
import javax.net.ssl.SSLException
import okhttp3.Cookie
import okhttp3.Headers
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import org.json.JSONObject

abstract class AbstractSocketManager(
    val localDevServer: Boolean,
    private val productionUrl: String,
    private val devUrl: String,
    val name: String,
) {

    /**
     * Written from the register Ack callback and read by the polling loop in connect(), hence
     * volatile.
     */
    @Volatile
    protected var registered = false

    /**
     * The id the server returned at the last registration; it is sent back as oldId so the server
     * can restore that session.
     */
    var clientId: String? = null

    /**
     * Millisecond timestamp that is only ever raised through coerceAtLeast, so a late callback
     * cannot move it backwards.
     */
    protected var lastNetworkEvent = 0L

    /**
     * Gson set to write NaN and Infinity instead of throwing on them.
     */
    protected val jsonHandler: Gson = GsonBuilder().serializeSpecialFloatingPointValues().create()

    private var socket: Socket? = null

    private var cookiesHeader: String? = null

    protected val logRequests = MbSysinfo.isDebug

    private val socketLockObject = Object()

    /**
     * Set false by disconnect() so a connect() loop running on another thread stops early.
     */
    @Volatile
    private var isCurrentConnectionEstablishmentValid = true

    init {
        MbLog.info("$name-socket initializing...")
        initializeSocket()
    }

    /**
     * Always logs; in debug builds it also shows the message as a toast on the UI thread.
     */
    private fun logInfo(message: String) {
        MbLog.info(message)

        if (MbSysinfo.isDebug) {
            runOnUiThread {
                Toast.makeText(App.instance, message, Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun initializeSocket() {
        val url: String
        // The dev URL is used only when the flag is set and the build is debug; that path is
        // unencrypted and uses the default HTTP clients.
        socket = if (localDevServer && MbSysinfo.isDebug) {
            url = devUrl
            IO.socket(url, IO.Options().apply {
                secure = false
                transports = arrayOf("websocket")
            })
        } else {
            url = productionUrl
            IO.socket(url, IO.Options().apply {
                callFactory = App.networkManager.client
                webSocketFactory = App.networkManager.client
                secure = true
                transports = arrayOf("websocket")
            })
        }

        socket?.io()?.on("transport") { args ->
            val transport = args[0] as Transport

            transport.on("requestHeaders") { args ->
                @Suppress("UNCHECKED_CAST")
                val headers = args[0] as MutableMap<String, List<String>>

                // Replays the cookies taken from the last response; nothing is added before the
                // first response arrives.
                cookiesHeader?.let { headers["Cookie"] = listOf(it) }
                headers["User-Agent"] =
                    listOf("android/${MbSysinfo.osVersion} ${MbSysinfo.appName}/${MbSysinfo.versionName}")
            }.on("responseHeaders") { args ->
                @Suppress("UNCHECKED_CAST")
                val headers: MutableMap<String, List<String>> =
                    args[0] as MutableMap<String, List<String>>
                val headersBuilder = Headers.Builder()
                headers.forEach { (key, values) ->
                    values.forEach { value -> headersBuilder.add(key, value) }
                }
                val okHeaders = headersBuilder.build()

                // The '!!' throws if the chosen URL cannot be parsed. The stored header is
                // replaced on every response, even one that sets no cookies.
                val cookies = Cookie.parseAll(url.toHttpUrlOrNull()!!, okHeaders)
                cookiesHeader = cookies.joinToString("; ") { "${it.name}=${it.value}" }
            }
        }

        socket?.on("connect") {
            onConnectionStateChange()
            MbLog.info("$name-socket client connected")

            val registrationData = JSONObject().apply {
                put("version", MbSysinfo.versionCode)
                put("versionName", MbSysinfo.versionName)
                put("applicationId", MbSysinfo.applicationId)
                put("type", "client")
                put("os", "android")
                put("sessionToken", App.session.studoSessionToken ?: "")
                put("language", MbSysinfo.language)
                put("installationId", App.settings.installationId)
                put("deviceName", MbSysinfo.deviceName)
                put("architecture", MbSysinfo.architecture)
                put("userAgent", ClientRequest.userAgent)

                customRegisterValues().forEach {
                    put(it.key, it.value)
                }
            }

            // A known id is sent as oldId; if the server returns the same id, the old session is
            // treated as restored.
            clientId?.let {
                registrationData.put("oldId", it)
            }

            socket?.emit("register", registrationData, Ack { args ->
                lastNetworkEvent = lastNetworkEvent.coerceAtLeast(System.currentTimeMillis())
                val serverId = args[0] as String

                // On the "error" reply, registered stays false, so a waiting connect() keeps
                // polling until it times out.
                if (serverId == "error") {
                    MbLog.warning("$name-socket server error at registration")
                    return@Ack
                }

                if (clientId == serverId) {
                    MbLog.info("$name-socket old session restored")
                } else {
                    MbLog.info("$name-socket device registered on backend")
                }

                clientId = serverId
                registered = true

                // The hooks run through runAsync rather than inside the Ack callback itself.
                runAsync {
                    onConnectionStateChange()
                    onRegistered()
                }
            })

        }

        // Uses 'let', not '?.let', so disconnect() runs even when the argument is not an
        // EngineIOException. Errors do not count as network events.
        onSocketEvent("connect_error", ignoreNetworkEvent = true) { args ->
            (args as? EngineIOException).let { e ->
                MbLog.info("$name-socket socket.io error: $args / $e / ${e?.cause}")
                when (val cause = e?.cause) {
                    is SSLException -> MbLog.warning("$name-socket SSL Handshake error ${cause.javaClass.simpleName}")
                    else -> MbLog.info("$name-socket connection socket.io error")
                }
                disconnect()
            }
        }

        onSocketEvent("disconnect", ignoreNetworkEvent = true) { args ->
            MbLog.info("$name-socket client disconnected: $args")
            disconnect()
        }

        // This runs from the base constructor, before the subclass's own property initializers
        // have run.
        setUpEventHandlers()
    }

    /**
     * Added after the base fields; because JSONObject.put replaces values, a key that matches a
     * base field overrides it.
     */
    open fun customRegisterValues(): Map<String, Any?> = mapOf()

    open fun onConnectionStateChange() {
        // override if needed
    }

    open fun onStartConnecting() {
        // override if needed
    }

    open fun onRegistered() {
        // override if needed
    }

    fun isConnected(): Boolean {
        return socket?.connected() ?: false
    }

    abstract fun cleanUpOnDisconnect()

    /**
     * Disconnects and cleans up the socket. All values stay untouched
     */
    open fun disconnect() {
        // Both flags are cleared before the socket is closed, so a running connect() loop exits on
        // its next check. No lock is taken here, so socket callbacks can end an attempt while
        // connect() holds the lock.
        registered = false
        isCurrentConnectionEstablishmentValid = false
        socket?.disconnect()

        onConnectionStateChange()
        cleanUpOnDisconnect()
    }

    /**
     * Disconnects and cleans up the socket. Removes client id. Reverse of [connect].
     */
    fun disconnectAndDeauthenticate() {
        synchronized(socketLockObject) {
            disconnect()
            // Without an id, the next registration sends no oldId and gets a fresh session.
            clientId = null
        }
    }

    /**
     * Connects to socket.io server. Blocking call that waits up to 30 seconds
     * until connection is established. Does nothing if already registered.
     */
    fun connect() {
        synchronized(socketLockObject) {
            if (registered) return
            // Reset so that a disconnect() before this call does not cancel this new attempt.
            isCurrentConnectionEstablishmentValid = true
            MbLog.info("$name-socket connecting...")

            val start = System.currentTimeMillis()

            onStartConnecting()

            var elapsedTimeMs: Long = 0
            var nextTryAtMs: Long = 0 // количество миллисекунд, когда следует повторить попытку установления соединения
            while (!registered && elapsedTimeMs < 30_000 && isCurrentConnectionEstablishmentValid) {
                // Retries only while the socket is down, at doubling gaps. Example: it tries at 0
                // ms, sets the next try to 0, tries again at about 10 ms, then sets 20, then 40,
                // then 80. A connected but unregistered socket is left alone.
                if (!socket!!.connected() && elapsedTimeMs >= nextTryAtMs) {
                    nextTryAtMs = elapsedTimeMs * 2
                    socket!!.connect()
                }
                // Polls every 10 ms for the first 300 ms, then every 50 ms.
                if (elapsedTimeMs < 300) {
                    Thread.sleep(10)
                } else {
                    Thread.sleep(50)
                }
                elapsedTimeMs = System.currentTimeMillis() - start
            }

            if (registered) {
                logInfo("$name-socket connected in $elapsedTimeMs ms :)")
            } else if(!isCurrentConnectionEstablishmentValid) {
                MbLog.info("$name-socket did not connect because current connection establishment is not valid anymore")
                // The other paths call disconnect() again, which resets state and runs the cleanup
                // hooks once more.
                disconnect()
            } else {
                logInfo("$name-socket could not connect within $elapsedTimeMs ms (network error)")
                disconnect()
            }

            // The connection result is reported to the backend only in non-debug builds;
            // performance tracking runs in every build.
            if (!MbSysinfo.isDebug) {
                val analyticsUrl = "${App.STUDO_BACKEND}/api/v1/analytics/socketConnection"
                val body = JSONObject()
                    .put("name", name)
                    .put("connectionSuccessful", registered)
                    .put("connectionMs", elapsedTimeMs)

                App.networkDispatcher.enqueueRaw(analyticsUrl, body)
            }

            App.performanceTracking.trackSocketConnection()
        }
    }

    abstract fun setUpEventHandlers()

    /**
     * Always updates lastNetworkEvent. The action gets only the first event argument, or null if
     * there is none, and runs through runAsync instead of on the socket callback.
     */
    protected fun onAsyncSocketEvent(eventName: String, action: (args: Any?) -> Unit) {
        socket?.on(eventName) { args ->
            lastNetworkEvent = lastNetworkEvent.coerceAtLeast(System.currentTimeMillis())
            runAsync {
                action(args.getOrNull(0))
            }
        }
    }

    /**
     * Handle a network event.
     * @param eventName The name of the socket event to register for.
     * @param ignoreNetworkEvent The flag if to register the event as a network event or not.
     */
    protected fun onSocketEvent(
        eventName: String,
        ignoreNetworkEvent: Boolean,
        action: (args: Any?) -> Unit
    ) {
        // Runs the action directly inside the socket callback.
        socket?.on(eventName) { args ->
            if (!ignoreNetworkEvent) lastNetworkEvent = lastNetworkEvent.coerceAtLeast(System.currentTimeMillis())
            action(args.getOrNull(0))
        }
    }

    /**
     * Does nothing when no socket exists; no acknowledgement is requested.
     */
    protected fun emit(eventName: String, message: Any) {
        socket?.emit(eventName, message)
    }
}
