// Stand-in for the app's backend, which is not served here: an HTTP server on 127.0.0.1 that keeps
// users, sessions, SMS codes, settings, bookmarks, todos, events and uploads in memory and answers
// each endpoint the app calls in the shape its code reads, and an NFC flow (challenges whose signature
// it checks against a tag's deployed key). Universities come from unis.json, news, demo codes,
// navigation items, holidays, ads, the pro screen, the terms dialog and the support page (its
// settings' supportUrl) from backend-data.json.
package com.selnera.studo.stubs

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

class BackendStandIn {

    class User(val id: String, var phoneNumber: String?, val demoUniIds: List<String>?) {
        val linkedUniIds = linkedSetOf<String>()
        /** Unis whose OAuth sign-in the user granted on the provider's page. */
        val oauthUniIds = linkedSetOf<String>()
        val settings = JsonObject()
        val calendarColors = linkedMapOf<String, String>()
        val calendarGroups = linkedMapOf<String, Boolean>()
        val calendarHidden = linkedSetOf<String>()
        val lunchFavourites = linkedSetOf<String>()
        val bookmarks = linkedMapOf<String, JsonObject>()
        val todoLists = linkedMapOf<String, JsonObject>()
        val todoTasks = linkedMapOf<String, JsonObject>()
        val events = linkedMapOf<String, JsonObject>()
        val workloadEntries = linkedMapOf<String, JsonObject>()
        val calendarInitials = CopyOnWriteArrayList<JsonObject>()
        val calendarFeeds = linkedMapOf<String, String>()
        val followedOrganizations = linkedMapOf<String, JsonObject>()
        val followedTopics = linkedMapOf<String, Boolean>()
        val newsReactions = linkedMapOf<String, Int>()
        val fcmTokens = linkedSetOf<String>()
        /** uniId -> the mail account the user configured in place of the uni's ("<uniId>-custom"). */
        val customMailAccounts = linkedMapOf<String, JsonObject>()
        /** Someone accepted this user's invite link; the next settings show the reward once. */
        var referralReward = false
        val notificationKey: String = Base64.getEncoder().encodeToString(ByteArray(32).also { SecureRandom().nextBytes(it) })
    }

    /** One sign-in attempt by phone, keyed by the secret the app made for it. */
    private class SmsVerification(val phone: String, var appCheckToken: String? = null, var realmAnswers: List<String>? = null) {
        var code: String? = null
        var sent = 0
    }

    /** A request as the handlers see it. */
    class Call(val method: String, val path: String, val query: Map<String, String>, val json: JsonObject, val raw: ByteArray, val sessionToken: String?, val user: User?)

    private class Reply(val status: Int, val body: ByteArray, val contentType: String)

    private val gson: Gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()
    private val random = SecureRandom()
    private var server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val address: InetSocketAddress = server.address
    val unis: List<JsonObject> = readJson("unis.json").asJsonArray.map { it.asJsonObject }
    private val data: JsonObject = readJson("backend-data.json").asJsonObject

    val users = ConcurrentHashMap<String, User>()
    /** Session token -> user id. */
    val sessions = ConcurrentHashMap<String, String>()
    private val smsVerifications = ConcurrentHashMap<String, SmsVerification>()
    /** Installation ids whose user accepted the terms dialog. */
    private val acceptedTos = ConcurrentHashMap.newKeySet<String>()
    private val uploads = ConcurrentHashMap<String, ByteArray>()
    private val oauthStates = ConcurrentHashMap<String, String>()
    private val oauthCodes = ConcurrentHashMap<String, String>()
    /** The host of the app's own https OAuth redirect link (its flavour's API host), which only the app opens. */
    private val oauthRedirectHost = "api.${com.selnera.studo.BuildConfig.FLAVOR}.co"
    /** The pushes sent to devices through FCM, as (token, title). */
    val pushes = CopyOnWriteArrayList<Pair<String, String>>()
    /** Every request received, as "path body", for what the server records (analytics, trackers...). */
    val received = CopyOnWriteArrayList<Pair<String, String>>()

    val baseUrl: String get() = "http://127.0.0.1:${address.port}"

    /** NFC tags deployed for the flow: application id -> its TagDeploymentData (Base64 public keys by slot). */
    val nfcTags = ConcurrentHashMap<String, JsonObject>()
    private val nfcChallenges = ConcurrentHashMap.newKeySet<String>()

    private val routes = mutableMapOf<String, (Call) -> Any>()

    init {
        defineRoutes()
    }

    /** Serves at [baseUrl]; after [stop], anew at the same address. */
    fun start(): BackendStandIn = apply {
        if (server.executor != null) server = HttpServer.create(address, 0)
        server.executor = Executors.newCachedThreadPool { Thread(it, "backend-stand-in").apply { isDaemon = true } }
        server.createContext("/") { exchange -> handle(exchange) }
        server.start()
    }

    fun stop() = server.stop(0)

    /** The SMS code last sent to the number, as the person reads it on the phone (prefix and number as typed). */
    fun smsCodeFor(countryPrefix: String, phoneNumber: String): String? =
        smsVerifications.values.lastOrNull { it.phone == phoneKey(countryPrefix, phoneNumber) && it.code != null }?.code

    fun userBySession(token: String?): User? = token?.let { sessions[it] }?.let { users[it] }

    // --- dispatch ---------------------------------------------------------------------------

    private fun handle(exchange: HttpExchange) {
        val reply = try {
            val raw = exchange.requestBody.readBytes()
            val path = exchange.requestURI.path
            val query = parseForm(exchange.requestURI.rawQuery ?: "")
            val contentType = exchange.requestHeaders.getFirst("Content-Type") ?: ""
            val json = when {
                contentType.startsWith("application/x-www-form-urlencoded") -> JsonObject().apply {
                    parseForm(String(raw, Charsets.UTF_8)).forEach { (k, v) -> addProperty(k, v) }
                }
                raw.isNotEmpty() && String(raw, Charsets.UTF_8).trimStart().startsWith("{") ->
                    JsonParser.parseString(String(raw, Charsets.UTF_8)).asJsonObject
                else -> JsonObject()
            }
            received += path to (if (raw.size < 10_000) String(raw, Charsets.UTF_8) else "")
            val token = exchange.requestHeaders.getFirst("session-token")
            val call = Call(exchange.requestMethod, path, query, json, raw, token, userBySession(token))
            val route = routes[path] ?: routes.entries.firstOrNull { it.key.endsWith("/*") && path.startsWith(it.key.removeSuffix("*")) }?.value
            when (val result = route?.invoke(call)) {
                null -> Reply(404, "NOT_FOUND".toByteArray(), "text/plain")
                is Reply -> result
                is String -> Reply(200, result.toByteArray(), "text/plain; charset=utf-8")
                is ByteArray -> Reply(200, result, "application/octet-stream")
                else -> Reply(200, gson.toJson(result).toByteArray(), "application/json; charset=utf-8")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Reply(500, "ERROR".toByteArray(), "text/plain")
        }
        exchange.responseHeaders.add("Content-Type", reply.contentType)
        exchange.sendResponseHeaders(reply.status, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
        exchange.responseBody.use { it.write(reply.body) }
    }

    private fun route(path: String, handler: (Call) -> Any) { routes[path] = handler }

    /** A route that needs a signed-in user; without one the answer clears the app's session. */
    private fun userRoute(path: String, handler: (Call, User) -> Any) {
        routes[path] = { call -> call.user?.let { handler(call, it) } ?: settingsUpdate("userId" to "", "studoSessionToken" to "") }
    }

    private fun settingsUpdate(vararg values: Pair<String, Any?>): Map<String, Any?> =
        linkedMapOf<String, Any?>("clientSettingsUpdate" to "clientSettingsUpdate").apply { putAll(values) }

    // --- routes -----------------------------------------------------------------------------

    private fun defineRoutes() {
        // Sign-in by SMS: App Check attestation, realm challenge, then the code.
        route("/api/v1/auth/requestSmsVerification") { call -> requestSmsVerification(call) }
        route("/api/v1/auth/verifySmsAndSignIn") { call ->
            val phone = phoneKey(call.json.str("countryPrefix"), call.json.str("phoneNumber"))
            val verification = smsVerifications[call.json.str("secret")]
            if (verification == null || verification.phone != phone || verification.code != call.json.str("smsVerificationToken")) {
                return@route "INVALID_CODE"
            }
            smsVerifications.remove(call.json.str("secret"))
            val user = users.values.firstOrNull { it.phoneNumber == phone }
                ?: User(UUID.randomUUID().toString(), phone, null).also { users[it.id] = it }
            signIn(user)
        }
        userRoute("/api/v1/auth/verifySms") { call, user ->
            val phone = phoneKey(call.json.str("countryPrefix"), call.json.str("phoneNumber"))
            val verification = smsVerifications[call.json.str("secret")]
            if (verification == null || verification.phone != phone || verification.code != call.json.str("smsVerificationToken")) {
                return@userRoute "INVALID_CODE"
            }
            smsVerifications.remove(call.json.str("secret"))
            user.phoneNumber = phone
            "SUCCESS"
        }
        route("/api/v1/auth/demoLogin") { call ->
            val demo = data.getAsJsonArray("demoCodes").map { it.asJsonObject }.firstOrNull { it.str("code") == call.json.str("code") }
                ?: return@route "INVALID_CODE"
            val user = User(UUID.randomUUID().toString(), null, demo.getAsJsonArray("uniIds").map { it.asString })
            users[user.id] = user
            signIn(user)
        }
        route("/api/v1/auth/getAppTosDialog") { call ->
            val attributes = if (call.json.str("installationId") in acceptedTos) null else data.get("tosDialog")
            settingsUpdate("blockingFullscreenDialog" to mapOf("attributes" to attributes))
        }
        route("/api/v1/settings/blockingFullscreenDialogShow") { "OK" }
        route("/api/v1/settings/blockingFullscreenDialogOk") { call ->
            if (call.json.str("id") == data.getAsJsonObject("tosDialog").str("id")) acceptedTos += call.json.str("installationId")
            "OK"
        }
        userRoute("/api/v1/auth/link/uni") { call, user ->
            val uniId = call.json.str("uniId")
            if (unis.none { it.str("uniId") == uniId }) return@userRoute "UNKNOWN_UNI"
            user.linkedUniIds += uniId
            settingsUpdate("navigationItems" to navigationItems(user))
        }
        userRoute("/api/v1/auth/unlink/uni") { call, user ->
            user.linkedUniIds -= call.json.str("uniId")
            user.bookmarks.values.removeIf { it.str("uniId") == call.json.str("uniId") }
            settingsUpdate("navigationItems" to navigationItems(user))
        }
        route("/api/v1/auth/logout") { call ->
            call.user?.fcmTokens?.remove(call.json.str("fcmToken"))
            call.sessionToken?.let { sessions.remove(it) }
            "OK"
        }
        route("/api/v1/auth/uniRequest") { call ->
            if (call.json.str("uniName").isBlank() || !call.json.str("emailAddress").contains("@")) "INVALID" else "OK"
        }
        route("/api/v1/auth/oauthRequest") { call ->
            val uni = unis.firstOrNull { it.str("uniId") == call.json.str("uniId") && it.get("oauth")?.asBoolean == true }
                ?: return@route Reply(400, "NO_OAUTH_UNI".toByteArray(), "text/plain")
            val state = UUID.randomUUID().toString()
            oauthStates[state] = uni.str("uniId")
            mapOf("url" to "$baseUrl/oauth/authorize?state=$state", "redirectHost" to oauthRedirectHost, "params" to state)
        }
        // The uni's login page of the OAuth flow: signing in there redirects back with a code.
        route("/oauth/authorize") { call ->
            val state = call.query["state"] ?: ""
            if (!oauthStates.containsKey(state)) return@route Reply(400, "UNKNOWN_STATE".toByteArray(), "text/plain")
            val code = UUID.randomUUID().toString()
            oauthCodes[code] = state
            Reply(200, "<html><body><a id=\"redirect\" href=\"https://$oauthRedirectHost/api/v1/appRedirect/oauth?state=$state&amp;code=$code\">Continue</a></body></html>".toByteArray(), "text/html; charset=utf-8")
        }
        userRoute("/api/v1/auth/oauthResponse") { call, user ->
            val redirect = parseForm(call.json.str("redirectUri").substringAfter("?", ""))
            val state = call.json.str("params").ifEmpty { call.json.str("oAuthParams") }
            val uniId = oauthStates[state]
            if (uniId == null || uniId != call.json.str("uniId") || oauthCodes.remove(redirect["code"] ?: "") != state) {
                return@userRoute mapOf("success" to false, "errorString" to "invalid_grant", "clientSettingsUpdate" to null)
            }
            oauthStates.remove(state)
            user.linkedUniIds += uniId
            user.oauthUniIds += uniId
            mapOf("success" to true, "errorString" to null, "clientSettingsUpdate" to fullSettings(user))
        }

        // Settings
        userRoute("/api/v1/settings/getLatest") { _, user -> fullSettings(user) }
        route("/api/v1/settings/mailConnectionCheck") { "OK" }
        // The mail port test: "OK" when a connection to the port of this host (the "host:port" at the end) opens.
        route("/mailPortTest/*") { call ->
            val port = call.path.substringAfterLast(":").toIntOrNull() ?: return@route "INVALID_PORT"
            try {
                java.net.Socket().use { it.connect(InetSocketAddress("127.0.0.1", port), 2000) }
                "OK"
            } catch (e: java.io.IOException) {
                "CLOSED"
            }
        }
        userRoute("/api/v1/settings/calendarMode") { call, user ->
            user.settings.addProperty("scheduleView", call.json.bool("scheduleView")); "OK"
        }
        userRoute("/api/v1/settings/calendarColors") { call, user ->
            user.calendarColors[call.json.str("courseName").ifEmpty { call.json.str("calendarFeedId") }] = call.json.str("color")
            settingsUpdate("calendarColors" to user.calendarColors)
        }
        userRoute("/api/v1/settings/calendarColorsReset") { _, user ->
            user.calendarColors.clear(); settingsUpdate("calendarColors" to user.calendarColors)
        }
        userRoute("/api/v1/settings/calendarGroups") { call, user ->
            user.calendarGroups[call.json.str("groupName")] = call.json.bool("show")
            settingsUpdate("calendarGroups" to user.calendarGroups)
        }
        userRoute("/api/v1/settings/calendarHidden") { call, user ->
            if (call.json.bool("hidden")) user.calendarHidden += call.json.str("courseName") else user.calendarHidden -= call.json.str("courseName")
            settingsUpdate("calendarHidden" to user.calendarHidden.toList())
        }
        userRoute("/api/v1/settings/calendarFulldayDetection") { call, user -> storeFlag(user, call, "calendarFulldayDetection") }
        userRoute("/api/v1/settings/calendarStripedEvents") { call, user -> storeFlag(user, call, "calendarStripedEvents") }
        userRoute("/api/v1/settings/webViewCredentialAutoFilling") { call, user -> storeFlag(user, call, "webViewCredentialAutoFilling") }
        userRoute("/api/v1/settings/courseSectionOrder") { call, user ->
            user.settings.addProperty("courseSectionOrderAscending", call.json.bool("ascending"))
            settingsUpdate("courseSectionOrderAscending" to call.json.bool("ascending"))
        }
        userRoute("/api/v1/settings/navigationBarStyle") { call, user ->
            user.settings.addProperty("navigationBarStyle", call.json.str("style"))
            settingsUpdate("navigationBarStyle" to call.json.str("style"))
        }
        userRoute("/api/v1/settings/lunchFavourites") { call, user ->
            if (call.json.bool("isFavourite")) user.lunchFavourites += call.json.str("restaurantId") else user.lunchFavourites -= call.json.str("restaurantId")
            settingsUpdate("lunchFavourites" to user.lunchFavourites.toList())
        }
        userRoute("/api/v1/settings/setColorTheme") { call, user -> user.settings.addProperty("colorThemeId", call.json.str("colorThemeId")); "OK" }
        userRoute("/api/v1/settings/calendarInitials") { call, user -> user.calendarInitials += call.json; "OK" }
        userRoute("/api/v1/settings/calendarFeedImport/delete") { call, user -> user.calendarFeeds.remove(call.json.str("calendarFeedId")); "OK" }
        userRoute("/api/v1/settings/calendarFeedImport/rename") { call, user -> user.calendarFeeds[call.json.str("calendarFeedId")] = call.json.str("name"); "OK" }
        userRoute("/api/v1/settings/calendarHolidays") { call, user ->
            val enabled = call.json.bool("enabled")
            user.settings.addProperty("calendarHolidays", enabled)
            mapOf("events" to if (enabled) holidays(user) else emptyList())
        }
        userRoute("/api/v1/user/registerFcmToken") { call, user -> user.fcmTokens += call.json.str("fcmToken"); "OK" }
        userRoute("/api/v1/user/sendTestPushNotification") { _, user ->
            if (user.fcmTokens.isEmpty()) "NO_TOKEN" else { user.fcmTokens.forEach { pushes += it to "Test notification" }; "OK" }
        }

        // Calendar events, workload, bookmarks, todos
        userRoute("/api/v1/event/set") { call, user -> user.events[call.json.str("clientCalendarId")] = call.json; "OK" }
        userRoute("/api/v1/event/delete") { call, user -> user.events.remove(call.json.str("clientCalendarId")); "OK" }
        userRoute("/api/v1/event/hideEventAdvertisement") { call, user -> user.calendarHidden += call.json.str("articleId"); "OK" }
        userRoute("/api/v1/workload/set") { call, user ->
            user.workloadEntries[call.json.str("id")] = call.json
            settingsUpdate("workloadEntries" to user.workloadEntries.values)
        }
        userRoute("/api/v1/bookmark/set") { call, user -> user.bookmarks[call.json.str("clientBookmarkId")] = call.json; "OK" }
        userRoute("/api/v1/bookmark/delete") { call, user -> user.bookmarks.remove(call.json.str("clientBookmarkId")); "OK" }
        userRoute("/api/v1/todo/editList") { call, user ->
            val list = call.json.getAsJsonObject("list"); user.todoLists[list.str("id")] = list; "OK"
        }
        userRoute("/api/v1/todo/editTask") { call, user ->
            val task = call.json.getAsJsonObject("task"); user.todoTasks[task.str("id")] = task; "OK"
        }
        userRoute("/api/v1/todo/deleteTasks") { call, user ->
            call.json.getAsJsonArray("taskIds")?.forEach { user.todoTasks.remove(it.asString) }; "OK"
        }
        userRoute("/api/v1/todo/clearTrashedLists") { _, user ->
            val trashed = user.todoLists.values.filter { it.get("deleted")?.asBoolean == true }.map { it.str("id") }.toSet()
            user.todoLists.keys.removeAll(trashed)
            user.todoTasks.values.removeIf { it.str("listId") in trashed }
            "OK"
        }

        // News
        route("/api/v1/news/fetch/*") { call ->
            val id = call.path.substringAfterLast("/")
            data.getAsJsonArray("news").map { it.asJsonObject }.firstOrNull { it.str("id") == id }
                ?: Reply(404, "NOT_FOUND".toByteArray(), "text/plain")
        }
        userRoute("/api/v1/news/followNewsOrganization") { call, user -> user.followedOrganizations[call.json.str("organizationId")] = call.json; "OK" }
        userRoute("/api/v1/news/react") { call, user -> user.newsReactions[call.json.str("newsId")] = call.json.get("numberOfReactions").asInt; "OK" }
        userRoute("/api/v1/news/followTopic") { call, user -> user.followedTopics[call.json.str("topicId")] = call.json.bool("following"); "OK" }

        // Universities
        route("/api/v1/unis/client/fetch") { call -> unis.map { withCustomMail(it, call.user) } }
        route("/api/v1/unis/client/fetchPartial") { call ->
            val ids = call.json.getAsJsonArray("uniIds")?.map { it.asString }.orEmpty() + call.user?.demoUniIds.orEmpty()
            // Without a session (e.g. the demo sign-in's fetch before its token is stored) the server can't tell the user's unis: all of them
            unis.filter { call.user == null || it.str("uniId") in ids }.map { withCustomMail(it, call.user) }
        }
        route("/api/v1/unis/client/updateNativeMailImapConfig") { "OK" }
        route("/api/v1/unis/client/updateNativeMailSmtpConfig") { "OK" }
        userRoute("/api/v1/unis/mailConfigurationReset") { call, user ->
            if (unis.none { it.str("uniId") == call.json.str("uniId") }) return@userRoute "UNKNOWN_UNI"
            user.customMailAccounts.remove(call.json.str("uniId"))
            "OK"
        }
        // The user's working configuration: from now on the uni's mail account for this user
        userRoute("/api/v1/unis/mailConfigurationChanges") { call, user ->
            val uni = unis.firstOrNull { it.str("uniId") == call.json.str("uniId") } ?: return@userRoute "UNKNOWN_UNI"
            val account = uni.getAsJsonArray("mailAccountDescriptors").firstOrNull()?.asJsonObject?.deepCopy() ?: JsonObject()
            account.addProperty("mailAccountId", uni.str("uniId") + "-custom")
            val changes = call.json.getAsJsonObject("changes")
            listOf("imap", "smtp").forEach { protocol ->
                val change = changes.get("${protocol}ConfigurationChanges")?.takeIf { it.isJsonObject }?.asJsonObject ?: return@forEach
                account.addProperty("${protocol}Host", change.str("newImapSmtpServer"))
                listOf("Port" to "newPort", "ConnectionType" to "newConnectionType", "AuthType" to "newAuthType").forEach { (field, key) ->
                    account.addProperty(protocol + field, change.get(key).asInt)
                }
                account.addProperty("${protocol}CheckCertificateEnabled", change.bool("checkCertificate"))
            }
            user.customMailAccounts[uni.str("uniId")] = account
            "OK"
        }

        // Web credentials, ads, pro
        listOf("fill", "save", "update", "clearAll").forEach { userRoute("/api/v1/webViewCredential/$it") { _, _ -> "OK" } }
        route("/api/v1/ad/loadNewWebViewAd") { call ->
            val ads = data.getAsJsonArray("webViewAds").map { it.asJsonObject }.filter { it.str("adPosition") == call.json.str("adPosition") }
            if (ads.isEmpty()) return@route Reply(404, "NO_AD".toByteArray(), "text/plain")
            val ad = ads[(call.json.get("adIndex")?.takeUnless { it.isJsonNull }?.asInt ?: 0).mod(ads.size)]
            mapOf("htmlContentString" to ad.str("htmlContentString"), "webViewWidth" to ad.get("webViewWidth").asInt, "webViewHeight" to ad.get("webViewHeight").asInt)
        }
        route("/api/v1/ad/setUserConsent") { "OK" }
        route("/api/v1/voucher/redeem") { call -> if (call.json.str("code").isBlank()) "no_code" else "unknown_voucher" }
        // An invite link of another user rewards that user (the reward screen); it grants no pro.
        userRoute("/api/v1/pro/enterInviteLink") { call, user ->
            val inviter = users.values.firstOrNull { it != user && inviteUrl(it) == call.json.str("link").trim() }
                ?: return@userRoute data.get("unknownInviteLink")
            inviter.referralReward = true
            data.get("inviteLinkAccepted")
        }
        // A purchase the server cannot verify with the store grants nothing.
        userRoute("/api/v1/purchase/register/android") { _, _ ->
            mapOf("successUrl" to "", "rawClientSettingsUpdate" to gson.toJson(settingsUpdate("isPro" to false)))
        }

        // Uploads: a presigned URL on this server that takes the PUT, and the URL to fetch it again.
        route("/chat/upload") { call ->
            val id = UUID.randomUUID().toString()
            val fileName = call.json.str("fileName").ifEmpty { "file" }
            mapOf("downloadUrl" to "$baseUrl/uploads/$id/$fileName", "uploadUrl" to "$baseUrl/uploads/$id?signature=${sign(id)}", "headers" to mapOf("x-upload-id" to id))
        }
        route("/uploads/*") { call ->
            val id = call.path.removePrefix("/uploads/").substringBefore("/")
            when (call.method) {
                "PUT" -> if (call.query["signature"] == sign(id)) { uploads[id] = call.raw; "" } else Reply(403, "FORBIDDEN".toByteArray(), "text/plain")
                else -> uploads[id] ?: Reply(404, ByteArray(0), "text/plain")
            }
        }

        // An NFC flow: a challenge to sign, then the signature checked against the tag's deployed key.
        route("/nfcFlow/nfcTag/challenge") { mapOf("challenge" to randomHex(16).also { nfcChallenges += it }) }
        route("/nfcFlow/nfcTag/execute") { call ->
            val key = nfcTags[call.json.str("applicationId")]?.str("publicKey" + call.json.str("keyIndex")).orEmpty()
            val verified = nfcChallenges.remove(call.json.str("challenge")) && key.isNotEmpty() && runCatching {
                java.security.Signature.getInstance("SHA256withECDSA").run {
                    initVerify(java.security.KeyFactory.getInstance("EC").generatePublic(java.security.spec.X509EncodedKeySpec(Base64.getDecoder().decode(key))))
                    update(call.json.str("challenge").toByteArray())
                    verify(Base64.getDecoder().decode(call.json.str("signature")))
                }
            }.getOrDefault(false)
            mapOf("success" to verified, "message" to if (verified) "Checked in at ${call.json.str("applicationId")}" else "This tag could not be verified.")
        }

        // The support page, which the settings name as supportUrl
        route("/support") { Reply(200, data.str("supportPage").toByteArray(), "text/html; charset=utf-8") }

        // Analytics and trackers: recorded in [received]; the app start answers with the user's settings (signed out: the support page).
        route("/api/v1/analytics/appstart") { call -> call.user?.let { fullSettings(it) } ?: settingsUpdate("supportUrl" to "$baseUrl/support") }
        listOf(
            "analytics/appStartPerformance", "analytics/phoneNumberChangeDetection/action", "analytics/phoneNumberChangeDetection/prompt",
            "analytics/referral/share", "analytics/mailsync/connect", "analytics/mailsync/status", "analytics/mailsync/error",
            "analytics/mailsend/status", "analytics/maildiagnose/status", "analytics/backgroundSync", "analytics/socketConnection",
            "analytics/jsCallback", "tracker/impressions", "tracker/webViewClick", "tracker/shareButtonClick",
        ).forEach { route("/api/v1/$it") { "OK" } }
    }

    // --- Pushes -----------------------------------------------------------------------------

    /**
     * The data of a push to [user] as the backend hands it to FCM: the message sealed with AES-GCM under
     * [key] (the user's notification key, which the app gets with its settings).
     */
    fun pushData(user: User, title: String, body: String, deeplinkParameters: Map<String, String>, key: String = user.notificationKey): Map<String, String> {
        val iv = ByteArray(12).also { random.nextBytes(it) }
        val cipher = javax.crypto.Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, javax.crypto.spec.SecretKeySpec(Base64.getDecoder().decode(key), "AES"), javax.crypto.spec.GCMParameterSpec(128, iv))
        val message = mapOf("title" to title, "body" to body, "deeplinkParameters" to deeplinkParameters, "notificationGroup" to null, "sensitiveData" to false)
        val sealed = cipher.doFinal(gson.toJson(message).toByteArray())
        val encoder = Base64.getEncoder()
        val push = mapOf(
            "rawMessage" to encoder.encodeToString(sealed.copyOfRange(0, sealed.size - 16)),
            "encryptionConfig" to mapOf("initializationVectorBase64" to encoder.encodeToString(iv), "tagBase64" to encoder.encodeToString(sealed.copyOfRange(sealed.size - 16, sealed.size))),
        )
        return mapOf("studoPushNotification" to gson.toJson(push))
    }

    // --- SMS --------------------------------------------------------------------------------

    private fun requestSmsVerification(call: Call): Map<String, Any?> {
        fun answer(status: String? = null, appCheckToken: String? = null, realmChallenge: Any? = null, errorMessage: String? = null) =
            mapOf("appCheckToken" to appCheckToken, "realmChallenge" to realmChallenge, "errorMessage" to errorMessage, "status" to status)

        val number = call.json.str("phoneNumber").filter { !it.isWhitespace() }
        if (!call.json.str("countryPrefix").matches(Regex("\\+\\d{1,4}")) || !number.matches(Regex("\\d{4,14}"))) return answer("INVALID_NUMBER")
        val phone = phoneKey(call.json.str("countryPrefix"), number)
        val secret = call.json.str("secret")
        if (secret.length < 32) return answer(errorMessage = "Invalid request")

        val verification = smsVerifications[secret]
        if (call.json.str("source") in setOf("android-resend", "android-phoneCall") && verification?.code != null && verification.phone == phone) {
            return sendCode(verification)
        }
        if (verification == null || verification.phone != phone) {
            // First the app has to attest itself with an App Check token.
            smsVerifications[secret] = SmsVerification(phone)
            return answer(appCheckToken = "required")
        }
        if (verification.appCheckToken == null) {
            val token = call.json.str("appCheckToken")
            if (token.isEmpty() || token == "NO_TOKEN") {
                smsVerifications.remove(secret)
                return answer(errorMessage = "This device could not be verified. Please try again later.")
            }
            verification.appCheckToken = token
            // Then the realm challenge: hash each insert whose id a query matches.
            val inserts = (1..4).map { mapOf("id" to "r${it % 2}-${randomHex(4)}", "url" to "$baseUrl/realm/${randomHex(8)}") }
            val queries = listOf(mapOf("id" to "r1-.*"), mapOf("id" to "r0-.*"))
            verification.realmAnswers = queries.flatMap { query ->
                inserts.filter { Regex(query.getValue("id")).matches(it.getValue("id")) }
                    .sortedBy { hex(it.getValue("url")) }
                    .map { challengeHash(it.getValue("id") + it.getValue("url")) + " " + it.getValue("url") }
            }
            return answer(realmChallenge = mapOf("inserts" to inserts, "queries" to queries))
        }
        val answers = call.json.getAsJsonArray("realmChallengeResponse")?.map { it.asString }
        if (answers != verification.realmAnswers) {
            smsVerifications.remove(secret)
            return answer(errorMessage = "This device could not be verified. Please try again later.")
        }

        val signedIn = call.user
        val owner = users.values.firstOrNull { it.phoneNumber == phone }
        if (signedIn != null && owner == signedIn) return answer("ALREADY_LINKED_TO_THIS_ACCOUNT")
        if (signedIn != null && owner != null) return answer("ALREADY_LINKED_TO_ANOTHER_ACCOUNT")
        if (signedIn == null && owner == null && !call.json.bool("createNewUser")) {
            smsVerifications.remove(secret)
            return answer("USER_NOT_FOUND")
        }
        return sendCode(verification)
    }

    private fun sendCode(verification: SmsVerification): Map<String, Any?> {
        val sentToNumber = smsVerifications.values.filter { it.phone == verification.phone }.sumOf { it.sent }
        if (sentToNumber >= 5) return mapOf("appCheckToken" to null, "realmChallenge" to null, "errorMessage" to null, "status" to "TOO_MANY_SMS_SENT")
        // No SMS is sent from here. The four-digit code is only stored on the verification, where
        // smsCodeFor reads it back. The app's backend instead texts the code to the number.
        verification.code = String.format("%04d", random.nextInt(10000))
        verification.sent++
        return mapOf("appCheckToken" to null, "realmChallenge" to null, "errorMessage" to null, "status" to "SUCCESS")
    }

    // --- helpers ----------------------------------------------------------------------------

    private fun signIn(user: User): Map<String, Any?> {
        val token = randomHex(32)
        sessions[token] = user.id
        return fullSettings(user) + ("studoSessionToken" to token)
    }

    /** Every setting the app keeps for the user, as one settings update. */
    /** The uni as the user gets it: with the mail account the user configured, if any. */
    private fun withCustomMail(uni: JsonObject, user: User?): JsonObject {
        val account = user?.customMailAccounts?.get(uni.str("uniId")) ?: return uni
        return uni.deepCopy().apply { add("mailAccountDescriptors", JsonArray().apply { add(account) }) }
    }

    fun fullSettings(user: User): Map<String, Any?> = settingsUpdate(
        "userId" to user.id,
        "phoneNumber" to user.phoneNumber,
        "isPro" to false,
        "demoUniIds" to user.demoUniIds,
        "navigationItems" to navigationItems(user),
        "adPositions" to data.get("adPositions"),
        "calendarColors" to user.calendarColors,
        "calendarGroups" to user.calendarGroups,
        "calendarHidden" to user.calendarHidden.toList(),
        "lunchFavourites" to user.lunchFavourites.toList(),
        "calendarFulldayDetection" to user.settings.get("calendarFulldayDetection"),
        "calendarStripedEvents" to user.settings.get("calendarStripedEvents"),
        "courseSectionOrderAscending" to user.settings.get("courseSectionOrderAscending"),
        "webViewCredentialAutoFilling" to user.settings.get("webViewCredentialAutoFilling"),
        "navigationBarStyle" to user.settings.get("navigationBarStyle"),
        "fcmNotificationEncryptionKeyBase64" to user.notificationKey,
        "proScreen" to data.get("proScreen"),
        "inviteFriendsUrl" to inviteUrl(user),
        "supportUrl" to "$baseUrl/support",
        "showReferralRewardScreen" to true.takeIf { user.referralReward }.also { user.referralReward = false },
    ).filterValues { it != null }

    private fun navigationItems(user: User): List<Any> {
        // An item of a uni (its webmail...) goes only to the users of that uni
        val items = data.getAsJsonArray("navigationItems").map { it.asJsonObject.deepCopy() }
            .filter { it.str("uniId").isEmpty() || it.str("uniId") in user.linkedUniIds + user.demoUniIds.orEmpty() }
        val bookmarks = user.bookmarks.values.mapIndexed { index, bookmark ->
            mapOf(
                "id" to bookmark.str("clientBookmarkId"), "uniId" to bookmark.str("uniId"), "type" to "web", "url" to bookmark.str("url"),
                "localizedName" to bookmark.str("name"), "position" to 1001.0 + index, "iconRaw" to "icon://BOOKMARK",
                "showAsSideDrawerItem" to true, "editable" to true, "optionsJsonString" to "", "popupId" to "", "source" to "",
            )
        }
        return items + bookmarks
    }

    private fun holidays(user: User): List<Map<String, Any>> =
        data.getAsJsonArray("holidays").map { it.asJsonObject }
            .filter { holiday -> holiday.str("country").isEmpty() || unis.any { it.str("uniId") in user.linkedUniIds + user.demoUniIds.orEmpty() && it.str("country") == holiday.str("country") } }
            .map { holiday ->
                mapOf(
                    "id" to "HOLIDAY-" + holiday.str("date"), "feedId" to "HOLIDAY", "summary" to holiday.str("name"),
                    "typeRaw" to "STANDARD", "startDate" to holiday.get("date").asInt, "endDate" to holiday.get("date").asInt,
                    "startMinute" to 0, "endMinute" to 1439, "color" to "ff7cb342", "remote" to true,
                )
            }

    private fun inviteUrl(user: User) = "$baseUrl/invite/${user.id}"

    private fun storeFlag(user: User, call: Call, name: String): Any {
        user.settings.addProperty(name, call.json.bool("enabled"))
        return settingsUpdate(name to call.json.bool("enabled"))
    }

    private fun phoneKey(prefix: String, number: String) = prefix + number.filter { !it.isWhitespace() }.removePrefix("0")

    private fun sign(id: String) = sha512("upload:$id:$signingKey").take(32)
    private val signingKey = randomHex(16)

    private fun randomHex(bytes: Int) = ByteArray(bytes).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }

    companion object {
        fun readJson(name: String): JsonElement =
            BackendStandIn::class.java.getResourceAsStream(name)!!.reader(Charsets.UTF_8).use { JsonParser.parseReader(it) }

        fun JsonObject.str(name: String): String = get(name)?.takeUnless { it.isJsonNull }?.asString ?: ""
        fun JsonObject.bool(name: String): Boolean = get(name)?.takeUnless { it.isJsonNull }?.asString?.toBoolean() ?: false

        fun parseForm(text: String): Map<String, String> = text.split("&").filter { it.isNotEmpty() }.associate {
            URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8")
        }

        fun sha512(text: String): String = MessageDigest.getInstance("SHA-512").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

        /** The app's challenge hash: SHA-512, each byte in upper-case hex without its leading zero. */
        fun challengeHash(text: String): String =
            MessageDigest.getInstance("SHA-512").digest(text.toByteArray()).joinToString("") { Integer.toHexString(0xff and it.toInt()) }.uppercase()

        fun hex(text: String): String = text.toByteArray(Charsets.UTF_8).joinToString("") { "%02x".format(it) }
    }
}
