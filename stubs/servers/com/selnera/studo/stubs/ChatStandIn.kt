// Stand-in for the chat server, which is not served here: a socket.io server on 127.0.0.1 that speaks
// the protocol of the app's chat client (chat.ChatManager over sync.AbstractSocketManager). "register"
// is answered with a client id; each client command comes on "command" as its class name and its
// gzipped, Base64-encoded JSON, is answered with "commandAck" when it waits for one, and the server
// commands go back on "command" as one gzipped, Base64-encoded bulk, each carrying the id of the client
// command it answers. Channels, tabs, topics, messages and chat settings are seeded from
// chat-data.json and kept in memory.
package com.selnera.studo.stubs

import com.corundumstudio.socketio.Configuration
import com.corundumstudio.socketio.SocketIOClient
import com.corundumstudio.socketio.SocketIOServer
import com.corundumstudio.socketio.listener.DataListener
import com.corundumstudio.socketio.listener.DisconnectListener
import com.fasterxml.jackson.databind.ObjectMapper
import java.io.ByteArrayOutputStream
import java.net.ServerSocket
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

class ChatStandIn(private val isValidSession: (String) -> Boolean = { true }) {

    private val json = ObjectMapper()

    @Suppress("UNCHECKED_CAST")
    private val data: Map<String, Any?> =
        ChatStandIn::class.java.getResourceAsStream("chat-data.json")!!.use { json.readValue(it, Map::class.java) }
            as Map<String, Any?>

    @Suppress("UNCHECKED_CAST")
    private fun seed(key: String): LinkedHashMap<String, MutableMap<String, Any?>> =
        (data[key] as List<Map<String, Any?>>).associateTo(LinkedHashMap()) { it["id"] as String to it.toMutableMap() }

    private val channels = seed("channels")
    private val tabs = seed("tabs")
    private val topics = seed("topics")
    private val messages = seed("messages")

    /** Session token -> chat username; the seeded authors have tokens of their own. */
    @Suppress("UNCHECKED_CAST")
    private val usernames = HashMap(data["users"] as Map<String, String>)

    /** Topic or message id -> session token -> vote ("UP", "DOWN"). */
    private val votes = HashMap<String, HashMap<String, String>>()

    /** Session token + " " + channel or topic id, for the push notifications switched on. */
    private val pushEnabled = HashSet<String>()

    /** One per client id, kept over reconnects that send it as "oldId". */
    private class Chatter(val token: String) {
        val tabs = HashSet<String>()
        val topics = HashSet<String>()
        var chatVisible = false
    }

    private val chatters = HashMap<String, Chatter>()
    private val clientIdBySocket = HashMap<UUID, String>()

    private val port = ServerSocket(0).use { it.localPort }
    private val server = SocketIOServer(Configuration().apply {
        hostname = "127.0.0.1"
        port = this@ChatStandIn.port
    })

    /** The client commands received: class name and content. */
    val commands = CopyOnWriteArrayList<Pair<String, Map<String, Any?>>>()

    val baseUrl: String get() = "http://127.0.0.1:$port"

    init {
        server.addEventListener("register", Map::class.java, DataListener<Map<*, *>> { client, data, ack ->
            val token = data["sessionToken"] as? String ?: ""
            if (token.isEmpty() || !isValidSession(token)) {
                ack.sendAckData("error")
                return@DataListener
            }
            synchronized(this) {
                val oldId = data["oldId"] as? String
                val clientId = oldId?.takeIf { chatters[it]?.token == token } ?: UUID.randomUUID().toString()
                val chatter = chatters.getOrPut(clientId) { Chatter(token) }
                clientIdBySocket[client.sessionId] = clientId
                ack.sendAckData(clientId)
                send(client, initialCommands(chatter, null))
            }
        })
        server.addEventListener("command", Map::class.java, DataListener<Map<*, *>> { client, data, _ ->
            val className = data["className"] as String
            @Suppress("UNCHECKED_CAST")
            val content = json.readValue(gunzip(data["content"] as String), Map::class.java) as Map<String, Any?>
            commands += className to content
            synchronized(this) {
                val chatter = clientIdBySocket[client.sessionId]?.let { chatters[it] } ?: return@DataListener
                if (handle(client, chatter, className, content) && content["waitForAck"] == true) {
                    client.sendEvent("commandAck", mapOf("commandId" to content["commandId"]))
                }
            }
        })
        server.addDisconnectListener(DisconnectListener { client ->
            synchronized(this) { clientIdBySocket.remove(client.sessionId) }
        })
    }

    fun start(): ChatStandIn = apply { server.start() }

    fun stop() = server.stop()

    @Synchronized
    fun messages(topicId: String): List<Map<String, Any?>> = messages.values.filter { it["topicId"] == topicId }.map { HashMap(it) }

    @Synchronized
    fun topics(tabId: String): List<Map<String, Any?>> = topics.values.filter { it["tabId"] == tabId }.map { HashMap(it) }

    @Synchronized
    fun username(sessionToken: String): String? = usernames[sessionToken]

    /** Whether a client of this session last said that the chat screens are visible. */
    @Synchronized
    fun isChatVisible(sessionToken: String): Boolean = chatters.values.any { it.token == sessionToken && it.chatVisible }

    /** Answers one client command; false when it is refused (then it is not acknowledged). */
    private fun handle(client: SocketIOClient, chatter: Chatter, className: String, c: Map<String, Any?>): Boolean {
        val trigger = c["commandId"] as String
        when {
            className == "ChatViewVisibility" -> chatter.chatVisible = c["visible"] == true
            className == "UpdatedChatDbVersion" -> send(client, initialCommands(chatter, trigger))
            className == "SubscribeChannel" -> return subscribeChannel(client, chatter, c["channelId"] as String, trigger)
            className.startsWith("SubscribeTab") -> return subscribeTab(client, chatter, c, className.endsWith("ScrollDownwards"), trigger)
            className.startsWith("SubscribeTopic") -> return subscribeTopic(client, chatter, c, className.endsWith("ScrollDownwards"), trigger)
            className == "ChannelUserAction" -> {
                val channel = channels[c["payloadId"]] ?: return refuse(client, "This channel does not exist.", trigger)
                @Suppress("UNCHECKED_CAST")
                setPush(chatter, channel["id"] as String, c["actionIds"] as List<String>)
                send(client, listOf(command("UpdateTabs", trigger, "tabs" to tabsOf(channel["id"]).map { tabView(it, chatter) })))
            }
            className == "TopicUserAction" -> {
                val topic = topics[c["payloadId"]] ?: return refuse(client, "This topic does not exist.", trigger)
                @Suppress("UNCHECKED_CAST")
                val actionIds = c["actionIds"] as List<String>
                setPush(chatter, topic["id"] as String, actionIds)
                if ("DELETE" in actionIds && topic["author"] == chatter.token) topic["hidden"] = true
                pushTopic(topic, client, trigger)
            }
            className == "MessageUserAction" -> {
                val message = messages[c["payloadId"]] ?: return refuse(client, "This message does not exist.", trigger)
                @Suppress("UNCHECKED_CAST")
                if ("DELETE" in c["actionIds"] as List<String> && message["author"] == chatter.token) message["hidden"] = true
                pushMessage(message, client, trigger)
            }
            className == "NewMessage" -> {
                val topic = topics[c["topicId"]] ?: return refuse(client, "This topic does not exist.", trigger)
                if (topic["allowNewMessages"] == false) return refuse(client, "No new messages can be written here.", trigger)
                val message = newMessage(topic["id"] as String, chatter, c["text"] as String, c["attachmentUrl"] as String?)
                chatter.topics += topic["id"] as String
                pushMessage(message, client, trigger)
            }
            className == "NewTopic" -> {
                val tab = tabs[c["tabId"]] ?: return refuse(client, "This tab does not exist.", trigger)
                if (tab["enableNewTopics"] != true) return refuse(client, "No new topics can be started here.", trigger)
                @Suppress("UNCHECKED_CAST")
                val type = (data["topicTypes"] as List<Map<String, Any?>>).firstOrNull { it["id"] == c["topicTypeId"] }
                    ?: return refuse(client, "Unknown topic type.", trigger)
                val text = c["text"] as String
                val id = "topic-" + UUID.randomUUID()
                val topic = mutableMapOf<String, Any?>(
                    "id" to id, "tabId" to tab["id"], "author" to chatter.token,
                    "header" to "${nameOf(chatter.token)} · ${type["text"]}", "text" to text,
                    "toolbarTitle" to text.lineSequence().first().take(40),
                    "sortScore" to nextSortScore(topics.values.filter { it["tabId"] == tab["id"] }), "votes" to 0,
                    "canSubscribe" to true,
                )
                topics[id] = topic
                (c["awsDownloadUrl"] as String?)?.let { newMessage(id, chatter, "", it) }
                chatter.tabs += tab["id"] as String
                pushTopic(topic, client, trigger)
            }
            className == "EditMessage" -> {
                val message = messages[c["messageId"]] ?: return refuse(client, "This message does not exist.", trigger)
                if (message["author"] != chatter.token) return refuse(client, "Only your own messages can be edited.", trigger)
                message["text"] = c["text"]
                message["footer"] = "${now()} (edited)"
                pushMessage(message, client, trigger)
            }
            className == "EditWikiMessage" -> {
                val message = messages[c["messageId"]] ?: return refuse(client, "This message does not exist.", trigger)
                if ("EDITWIKIMESSAGE" !in (message["allowedActionIdsRaw"] as String? ?: "").split("|")) {
                    return refuse(client, "This message is no wiki.", trigger)
                }
                message["text"] = c["wikiText"]
                val summary = (c["changeSummary"] as String).takeIf { it.isNotBlank() }?.let { ": $it" } ?: ""
                message["footer"] = "Edited by ${nameOf(chatter.token)}, ${now()}$summary"
                pushMessage(message, client, trigger)
            }
            className == "SearchTabContent" -> {
                val tabId = c["tabId"] as String
                val term = (c["searchTerm"] as String).trim()
                val topicIds = topics.values.filter { it["tabId"] == tabId && it["hidden"] != true }.map { it["id"] }
                val found = messages.values
                    .filter { it["topicId"] in topicIds && it["hidden"] != true && (it["text"] as String).contains(term, ignoreCase = true) }
                    .sortedByDescending { it["sortScore"] as Double }
                    .map { message ->
                        messageView(message, chatter) + mapOf(
                            "id" to "search-${message["id"]}", "topicId" to "searchTopic", "searchTerm" to term,
                            "allowedActionIdsRaw" to "", "actionParametersRaw" to json.writeValueAsString(mapOf(
                                "realMessageId" to message["id"], "realTopicId" to message["topicId"],
                                "realTabId" to tabId, "realChannelId" to tabs[tabId]?.get("channelId"),
                            )),
                        )
                    }
                send(client, listOf(command("UpdateMessages", trigger, "messages" to found, "deleteOtherMessagesInTopic" to "searchTopic")))
            }
            className == "SetUsername" -> {
                val name = (c["username"] as String).trim()
                val error = when {
                    !name.matches(Regex("[a-z0-9._]{3,20}")) ->
                        "A username has 3 to 20 characters: small letters, digits, dots and underscores."
                    usernames.any { (token, taken) -> token != chatter.token && taken.equals(name, ignoreCase = true) } ->
                        "This username is already taken."
                    else -> null
                }
                val set = error == null && c["checkOnly"] != true
                if (set) usernames[chatter.token] = name
                send(client, listOf(command("SetUsernameResponse", trigger, "accepted" to (error == null), "set" to set, "errorMessage" to error)))
                return error == null
            }
            className == "VoteMessage" -> {
                val message = messages[c["messageId"]] ?: return refuse(client, "This message does not exist.", trigger)
                vote(message, chatter, c["voteType"] as String)
                pushMessage(message, client, trigger)
            }
            className == "VoteTopic" -> {
                val topic = topics[c["topicId"]] ?: return refuse(client, "This topic does not exist.", trigger)
                vote(topic, chatter, c["voteState"] as String)
                pushTopic(topic, client, trigger)
            }
            else -> return false
        }
        return true
    }

    /** The settings (the user's own private channel among them), topic types, actions and channels that a client gets on registering. */
    private fun initialCommands(chatter: Chatter, trigger: String?): List<Map<String, Any?>> {
        @Suppress("UNCHECKED_CAST")
        val settings = (data["settings"] as Map<String, String>) + mapOf(
            "lastRegisterDate" to System.currentTimeMillis().toString(),
            "ownPrivateChannelId" to "private-" + UUID.nameUUIDFromBytes(chatter.token.toByteArray()),
        )
        return settings.map { (id, value) -> command("UpdateSetting", null, "id" to id, "value" to value) } + listOf(
            command("SendTopicTypeDescriptors", null, "descriptors" to data["topicTypes"]),
            command("SendChatActions", null, "clientChatActions" to data["chatActions"]),
            command("UpdateChannels", null, "channels" to channels.values.toList()),
            command("RemoveInvalidChannels", trigger, "validChannelIds" to channels.keys.toList()),
        )
    }

    /** The channel's tabs, and the topics of its first tab. */
    private fun subscribeChannel(client: SocketIOClient, chatter: Chatter, channelId: String, trigger: String): Boolean {
        val channel = channels[channelId] ?: return subscriptionError(client, "This channel does not exist.", trigger)
        val channelTabs = tabsOf(channelId)
        val firstTab = channelTabs.firstOrNull()
        firstTab?.let { chatter.tabs += it["id"] as String }
        send(client, listOf(
            command("UpdateChannels", null, "channels" to listOf(channel)),
            // A single-topic tab's page shows its topic at once, so the topic comes with the tab.
            command("UpdateTopics", null, "topics" to channelTabs.mapNotNull { topics[it["defaultTopicId"]] }.map { topicView(it, chatter) }),
            command("UpdateTabs", null, "tabs" to channelTabs.map { tabView(it, chatter) }),
            firstTab?.let { topicsPage(it["id"] as String, chatter, null, false, null, trigger) }
                ?: command("UpdateTopics", trigger),
        ))
        return true
    }

    private fun subscribeTab(client: SocketIOClient, chatter: Chatter, c: Map<String, Any?>, downwards: Boolean, trigger: String): Boolean {
        val tabId = c["tabId"] as String
        if (tabId !in tabs) return subscriptionError(client, "This tab does not exist.", trigger)
        chatter.tabs += tabId
        send(client, listOf(topicsPage(tabId, chatter, c["lowestSortScore"] as Double?, downwards, c["topicId"] as String?, trigger)))
        return true
    }

    private fun subscribeTopic(client: SocketIOClient, chatter: Chatter, c: Map<String, Any?>, downwards: Boolean, trigger: String): Boolean {
        val topicId = c["topicId"] as String
        val topic = topics[topicId] ?: return subscriptionError(client, "This topic does not exist.", trigger)
        chatter.topics += topicId
        val all = messages.values.filter { it["topicId"] == topicId && it["hidden"] != true }
        val (shown, more) = page(all, c["lowestSortScore"] as Double?, downwards, c["msgId"] as String?)
        send(client, listOf(
            command("UpdateTopics", null, "topics" to listOf(topicView(topic, chatter))),
            command("UpdateMessages", trigger,
                "messages" to shown.map { messageView(it, chatter) },
                "deleteOtherMessagesInTopic" to topicId.takeUnless { downwards },
                "loadOnScrollDownwardsTopics" to mapOf(topicId to more)),
        ))
        return true
    }

    private fun topicsPage(tabId: String, chatter: Chatter, lowest: Double?, downwards: Boolean, wantedId: String?, trigger: String): Map<String, Any?> {
        val all = topics.values.filter { it["tabId"] == tabId && it["hidden"] != true }
        val (shown, more) = page(all, lowest, downwards, wantedId)
        return command("UpdateTopics", trigger,
            "topics" to shown.map { topicView(it, chatter) },
            "deleteOtherTopicsInTab" to tabId.takeUnless { downwards },
            "loadOnScrollDownwardsTabs" to mapOf(tabId to more))
    }

    /**
     * Highest sort score first (the newest topic, the oldest message). Scrolling down gives the next
     * [PAGE] below [lowest]; otherwise the first, at least [PAGE] and down to [lowest] (what the client
     * holds) and [wantedId]. The flag says whether more are left below.
     */
    private fun page(all: List<Map<String, Any?>>, lowest: Double?, downwards: Boolean, wantedId: String?): Pair<List<Map<String, Any?>>, Boolean> {
        val sorted = all.sortedByDescending { it["sortScore"] as Double }
        if (downwards && lowest != null) {
            val below = sorted.filter { (it["sortScore"] as Double) < lowest }
            return below.take(PAGE) to (below.size > PAGE)
        }
        val count = maxOf(
            PAGE,
            sorted.count { lowest != null && it["sortScore"] as Double >= lowest },
            sorted.indexOfFirst { it["id"] == wantedId } + 1,
        )
        return sorted.take(count) to (sorted.size > count)
    }

    private fun newMessage(topicId: String, chatter: Chatter, text: String, attachmentUrl: String?): MutableMap<String, Any?> {
        val id = "msg-" + UUID.randomUUID()
        val message = mutableMapOf<String, Any?>(
            "id" to id, "topicId" to topicId, "author" to chatter.token, "header" to nameOf(chatter.token),
            "footer" to now(), "text" to text,
            "sortScore" to newestMessageSortScore(messages.values.filter { it["topicId"] == topicId }), "votes" to 0,
        )
        attachmentUrl?.let {
            message["downloadUrl"] = it
            message["fileName"] = it.substringBefore('?').substringAfterLast('/')
            message["showAttachmentLayout"] = true
        }
        messages[id] = message
        return message
    }

    private fun vote(payload: MutableMap<String, Any?>, chatter: Chatter, voteType: String) {
        val byUser = votes.getOrPut(payload["id"] as String) { HashMap() }
        val old = byUser[chatter.token]
        if (voteType == "NONE") byUser.remove(chatter.token) else byUser[chatter.token] = voteType
        payload["votes"] = (payload["votes"] as Int? ?: 0) - weight(old) + weight(voteType)
    }

    private fun weight(voteType: String?) = when (voteType) {
        "UP" -> 1
        "DOWN" -> -1
        else -> 0
    }

    private fun setPush(chatter: Chatter, payloadId: String, actionIds: List<String>) {
        if ("ENABLEPUSH" in actionIds) pushEnabled += "${chatter.token} $payloadId"
        if ("DISABLEPUSH" in actionIds) pushEnabled -= "${chatter.token} $payloadId"
    }

    /** Sends the message to every client subscribed to its topic, as each of them sees it. */
    private fun pushMessage(message: Map<String, Any?>, sender: SocketIOClient, trigger: String) =
        pushTo(sender, trigger, { it.topics.contains(message["topicId"]) }) { chatter, t ->
            command("UpdateMessages", t, "messages" to listOf(messageView(message, chatter)))
        }

    /** Sends the topic to every client subscribed to its tab or to it. */
    private fun pushTopic(topic: Map<String, Any?>, sender: SocketIOClient, trigger: String) =
        pushTo(sender, trigger, { it.tabs.contains(topic["tabId"]) || it.topics.contains(topic["id"]) }) { chatter, t ->
            command("UpdateTopics", t, "topics" to listOf(topicView(topic, chatter)))
        }

    /** The sender always gets the answer, with [trigger]; the other subscribed clients without it. */
    private fun pushTo(
        sender: SocketIOClient,
        trigger: String,
        subscribed: (Chatter) -> Boolean,
        answer: (Chatter, String?) -> Map<String, Any?>,
    ) {
        for (client in server.allClients) {
            val chatter = clientIdBySocket[client.sessionId]?.let { chatters[it] } ?: continue
            if (client.sessionId == sender.sessionId) send(client, listOf(answer(chatter, trigger)))
            else if (subscribed(chatter)) send(client, listOf(answer(chatter, null)))
        }
    }

    private fun tabsOf(channelId: Any?) = tabs.values.filter { it["channelId"] == channelId }.sortedByDescending { it["sortScore"] as Double }

    private fun tabView(tab: Map<String, Any?>, chatter: Chatter) =
        tab + ("notificationEnabled" to ("${chatter.token} ${tab["channelId"]}" in pushEnabled))

    private fun topicView(topic: Map<String, Any?>, chatter: Chatter) = topic - "author" + mapOf(
        "voteStateRaw" to (votes[topic["id"]]?.get(chatter.token) ?: "NONE"),
        "notificationEnabled" to ("${chatter.token} ${topic["id"]}" in pushEnabled),
    )

    /** Own messages may also be edited and deleted. */
    private fun messageView(message: Map<String, Any?>, chatter: Chatter): Map<String, Any?> {
        val actions = (message["allowedActionIdsRaw"] as String?)
            ?: if (message["author"] == chatter.token) "COPYTEXT|EDITMESSAGE|DELETE" else "COPYTEXT"
        return mapOf("actionParametersRaw" to "{}") + message - "author" + mapOf(
            "allowedActionIdsRaw" to actions,
            "voteStateRaw" to (votes[message["id"]]?.get(chatter.token) ?: "NONE"),
        )
    }

    private fun nameOf(token: String) = usernames[token] ?: "Anonymous"

    private fun nextSortScore(rows: Collection<Map<String, Any?>>) = (rows.maxOfOrNull { it["sortScore"] as Double } ?: 0.0) + 1.0

    /** A topic's messages read from the highest score down, so the newest message has the lowest. */
    private fun newestMessageSortScore(rows: Collection<Map<String, Any?>>) = (rows.minOfOrNull { it["sortScore"] as Double } ?: 0.0) - 1.0

    private fun now() = SimpleDateFormat("dd.MM.yyyy HH:mm").format(Date())

    /** A refused command: a toast, and its answer without data so that the client's waiting ends. */
    private fun refuse(client: SocketIOClient, text: String, trigger: String): Boolean {
        send(client, listOf(command("ShowToast", trigger, "text" to text)))
        return false
    }

    /** The deeplink handler shows this setting's text; the empty topics end the loading indicator. */
    private fun subscriptionError(client: SocketIOClient, text: String, trigger: String): Boolean {
        send(client, listOf(
            command("UpdateSetting", null, "id" to "subscriptionErrorPlaceholderString", "value" to text),
            command("UpdateTopics", trigger),
        ))
        return false
    }

    private fun command(className: String, trigger: String?, vararg fields: Pair<String, Any?>): Map<String, Any?> {
        val content = fields.toMap().filterValues { it != null } + listOfNotNull(trigger?.let { "triggerClientCommandId" to it })
        return mapOf("className" to className, "content" to json.writeValueAsString(content))
    }

    private fun send(client: SocketIOClient, commands: List<Map<String, Any?>>) {
        val bytes = ByteArrayOutputStream()
        GZIPOutputStream(bytes).use { it.write(json.writeValueAsBytes(mapOf("commands" to commands))) }
        client.sendEvent("command", Base64.getEncoder().encodeToString(bytes.toByteArray()))
    }

    private fun gunzip(base64: String) =
        GZIPInputStream(Base64.getDecoder().decode(base64).inputStream()).use { it.readBytes() }.toString(Charsets.UTF_8)

    private companion object {
        const val PAGE = 20
    }
}
