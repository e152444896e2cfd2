// Stand-in for the parser service, which is not served here: a socket.io server on 127.0.0.1 that
// takes the app's "sync" requests (sync.parsers.CloudParser), checks the login against the accounts
// of parser-accounts.json and sends back that account's data, type by type, as the app's
// persistence manager stores it ("loginResult", "parserState", "results"), news follows as the
// backend holds them for the user; a refused login brings the error and resolve texts of
// parser-login-error.json, a good one clears them. An account with a
// "browserCode" also has to sign in in the parser browser: the service asks the app to open it
// ("openWebView") and takes the code the page sends back ("webViewResult").
package com.selnera.studo.stubs

import com.corundumstudio.socketio.Configuration
import com.corundumstudio.socketio.SocketIOClient
import com.corundumstudio.socketio.SocketIOServer
import com.corundumstudio.socketio.listener.DataListener
import com.corundumstudio.socketio.protocol.JacksonJsonSupport
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.databind.ObjectMapper
import java.net.ServerSocket
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class ParserStandIn(
    private val isValidSession: (String) -> Boolean = { true },
    /** Whether the session's user granted the uni's OAuth sign-in (session token, uni id). */
    private val hasOAuthGrant: (String, String) -> Boolean = { _, _ -> false },
    /** Whether the session's user follows an organisation or topic on the backend, null if never set (session token, id). */
    private val following: (String, String) -> Boolean? = { _, _ -> null },
) {

    /** uniId -> accounts, each with username, password (which a uni may change), firstName, lastName and its data by type name. */
    @Suppress("UNCHECKED_CAST")
    val accounts: Map<String, List<Map<String, Any?>>> =
        ParserStandIn::class.java.getResourceAsStream("parser-accounts.json")!!.use { ObjectMapper().readValue(it, Map::class.java) }
            as Map<String, List<Map<String, Any?>>>

    /** The error message and resolve texts of a refused login, with its resolve URL for "{uniId}". */
    @Suppress("UNCHECKED_CAST")
    private val loginError: Map<String, String> =
        ParserStandIn::class.java.getResourceAsStream("parser-login-error.json")!!.use { ObjectMapper().readValue(it, Map::class.java) } as Map<String, String>

    private val port = ServerSocket(0).use { it.localPort }
    private val server = SocketIOServer(Configuration().apply {
        hostname = "127.0.0.1"
        port = this@ParserStandIn.port
        // The service sends a map's null values as null (the app's payloads require every key).
        jsonSupport = object : JacksonJsonSupport() {
            override fun init(objectMapper: ObjectMapper) {
                super.init(objectMapper)
                objectMapper.setDefaultPropertyInclusion(JsonInclude.Value.construct(JsonInclude.Include.NON_NULL, JsonInclude.Include.ALWAYS))
            }
        }
    })

    /** Syncs waiting for the parser browser's result, by callback id: the client, the request and the account. */
    private val browserLogins = ConcurrentHashMap<String, Triple<SocketIOClient, Map<String, Any?>, Map<String, Any?>>>()

    /** The sync requests received, as the app sent them (without the password). */
    val syncRequests = CopyOnWriteArrayList<Map<String, Any?>>()

    val baseUrl: String get() = "http://127.0.0.1:$port"

    init {
        server.addEventListener("register", Map::class.java, DataListener<Map<*, *>> { client, data, ack ->
            val token = data["sessionToken"] as? String ?: ""
            ack.sendAckData(if (token.isNotEmpty() && isValidSession(token)) client.sessionId.toString() else "error")
        })
        server.addEventListener("sync", Map::class.java, DataListener<Map<*, *>> { client, data, _ ->
            @Suppress("UNCHECKED_CAST")
            sync(client, data as Map<String, Any?>)
        })
        server.addEventListener("webViewResult", Map::class.java, DataListener<Map<*, *>> { _, data, _ ->
            val (client, request, account) = browserLogins.remove(data["callbackId"]) ?: return@DataListener
            val code = (data["result"] as? Map<*, *>)?.get("code")
            if (code == account["browserCode"]) loggedIn(client, request, account) else loginFailed(client, request)
        })
    }

    fun start(): ParserStandIn = apply { server.start() }

    fun stop() = server.stop()

    private fun sync(client: SocketIOClient, request: Map<String, Any?>) {
        val uniId = request["uniId"] as String
        syncRequests += request - "password"
        client.sendEvent("parserState", mapOf("uniId" to uniId, "state" to "Started"))
        client.sendEvent("parserState", mapOf("uniId" to uniId, "state" to "LoggingIn"))

        // An OAuth uni signs in with the grant the user gave on the provider's page (for its first account)
        val account = if (request["username"] == OAUTH_PLACEHOLDER && hasOAuthGrant(request["sessionToken"] as? String ?: "", uniId)) accounts[uniId]?.firstOrNull()
            else accounts[uniId]?.firstOrNull { it["username"] == request["username"] && it["password"] == request["password"] }
        when {
            account == null -> loginFailed(client, request)
            account["browserCode"] != null -> {
                val callbackId = UUID.randomUUID().toString()
                browserLogins[callbackId] = Triple(client, request, account)
                client.sendEvent("openWebView", mapOf(
                    "callbackId" to callbackId,
                    "url" to "$baseUrl/login/$uniId",
                    "htmlContent" to "<html><body><form onsubmit=\"App.receive(JSON.stringify({action: 'closeWindowWithResult', " +
                        "payloadJson: {webViewResult: {code: this.code.value}}})); return false\">Code <input name=\"code\"><button>Sign in</button></form></body></html>",
                    "customJs" to emptyList<Any>(),
                    "cancelable" to true,
                ))
            }
            else -> loggedIn(client, request, account)
        }
    }

    /** The login's result: the account's credentials, or (without an account) the failure and its dialog. */
    private fun sendLoginResult(client: SocketIOClient, request: Map<String, Any?>, account: Map<String, Any?>?) {
        client.sendEvent("loginResult", mapOf(
            "uniId" to request["uniId"] as String,
            "loginSuccessful" to (account != null),
            "appIsInForeground" to (request["appIsInForeground"] == true),
            // A good login sends the error fields empty, so a stored error goes
            "credentialsUpdate" to credentialsUpdate(account, valid = account != null) +
                loginError.mapValues { (_, text) -> if (account != null) "" else text.replace("{uniId}", request["uniId"] as String) },
        ) + if (account != null) emptyMap() else mapOf(
            "loginErrorDialog" to mapOf(
                "dialogTitle" to "Login failed",
                "dialogMessage" to "The username or password is not correct.",
                "dialogActions" to listOf(mapOf("title" to "OK")),
            ),
        ))
    }

    private fun loginFailed(client: SocketIOClient, request: Map<String, Any?>) = sendLoginResult(client, request, null)

    private fun loggedIn(client: SocketIOClient, request: Map<String, Any?>, account: Map<String, Any?>) {
        val uniId = request["uniId"] as String
        sendLoginResult(client, request, account)
        if (request["task"] != "all") {
            client.sendEvent("parserState", mapOf("uniId" to uniId, "state" to "FinishedPartialSync"))
            return
        }

        client.sendEvent("parserState", mapOf("uniId" to uniId, "state" to "Parsing"))
        @Suppress("UNCHECKED_CAST")
        (account["data"] as Map<String, List<Map<String, Any?>>>).forEach { (type, results) ->
            client.sendEvent("results", mapOf(
                "uniId" to uniId,
                "type" to type,
                "results" to results.map { withDates(it) + ("uniId" to uniId) + withFollowing(request, type, it) },
                "partialUpdate" to false,
                "deleteFields" to emptyMap<String, Any>(),
            ))
        }
        client.sendEvent("parserState", mapOf("uniId" to uniId, "state" to "FinishedFullSync"))
    }

    /**
     * The data file gives the dates that a uni's service always has current (this week's menus, today's
     * lessons, a card's validity) relative to the day of the sync: "today", "today+1"... Each becomes
     * that day, as the field takes it: a yyyyMMdd number for an event's startDate/endDate, epoch
     * milliseconds for a card's validFrom/validUntil, else an ISO date.
     */
    private fun withDates(row: Map<String, Any?>): Map<String, Any?> = row.mapValues { (key, value) ->
        val days = Regex("today([+-]\\d+)?").matchEntire(value as? String ?: "")?.groupValues?.get(1) ?: return@mapValues value
        val date = LocalDate.now().plusDays(days.ifEmpty { "0" }.toLong())
        when {
            key.endsWith("Date") -> date.format(DateTimeFormatter.BASIC_ISO_DATE).toInt()
            key.startsWith("valid") -> date.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()
            else -> date.toString()
        }
    }

    /** The follow state the backend holds for the user: of a customise item, and of a post's organisation (its follow button). */
    private fun withFollowing(request: Map<String, Any?>, type: String, row: Map<String, Any?>): Map<String, Any?> {
        val token = request["sessionToken"] as? String ?: ""
        return when (type) {
            "CustomizeNewsItem" -> following(token, row["id"] as String)?.let { mapOf("following" to it) }
            "OrganizationPostNewsFeedItem" -> following(token, row["organizationId"] as String)?.let { mapOf("showFollowButton" to !it) }
            else -> null
        } ?: emptyMap()
    }

    private fun credentialsUpdate(account: Map<String, Any?>?, valid: Boolean) = mapOf(
        "profileUrl" to null,
        "firstName" to account?.get("firstName"),
        "lastName" to account?.get("lastName"),
        "lastParserConnection" to System.currentTimeMillis(),
        "mailAccountCredentials" to emptyList<Any>(),
        "forcePasswordChange" to null,
        "valid" to valid,
        "enforceAppLock" to null,
    )

    private companion object {
        /** The user name and password the app stores for an OAuth uni. */
        const val OAUTH_PLACEHOLDER = "%%__OAUTH__%%"
    }
}
