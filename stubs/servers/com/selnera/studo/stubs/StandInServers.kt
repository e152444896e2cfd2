// Starter of the server stand-ins (the app's backend, the status service, the parser service, the chat
// server and the mail server, all on 127.0.0.1):
// starts them and points the app's host settings at them, for the tests and the start command.
package com.selnera.studo.stubs

import com.selnera.studo.app.App
import com.selnera.studo.auth.AuthManager
import com.selnera.studo.home.mail.MailConnectionDiagnoseFragment
import com.selnera.studo.stubs.BackendStandIn.Companion.bool
import com.selnera.studo.stubs.BackendStandIn.Companion.str

class StandInServers private constructor(val backend: BackendStandIn, val status: StatusStandIn, val parser: ParserStandIn, val chat: ChatStandIn, val mail: MailStandIn) {

    val backendUrl: String get() = backend.baseUrl
    val parserUrl: String get() = parser.baseUrl
    val chatUrl: String get() = chat.baseUrl

    fun stop() {
        mail.stop()
        chat.stop()
        parser.stop()
        status.stop()
        backend.stop()
    }

    companion object {
        /** The servers of this process, started on first use. */
        val running: StandInServers by lazy { start() }

        /**
         * Starts the servers on free ports and sets the app's hosts to them: App.STUDO_BACKEND,
         * App.STUDO_ADMIN_BACKEND, App.STUDO_PARSER_BACKEND, App.STUDO_CHAT_BACKEND and
         * AuthManager.statusUrl; the mail accounts of unis.json on 127.0.0.1 get the mail server's ports,
         * and MailConnectionDiagnoseFragment.studoMailPortTestHost the backend's port test.
         */
        fun start(): StandInServers {
            val backend = BackendStandIn().start()
            val status = StatusStandIn(backend.baseUrl).start()
            val parser = ParserStandIn(
                isValidSession = { token -> backend.userBySession(token) != null },
                hasOAuthGrant = { token, uniId -> backend.userBySession(token)?.oauthUniIds?.contains(uniId) == true },
                following = { token, id -> backend.userBySession(token)?.let { it.followedOrganizations[id]?.bool("following") ?: it.followedTopics[id] } },
            ).start()
            val chat = ChatStandIn { token -> backend.userBySession(token) != null }.start()
            val mail = MailStandIn().start()
            backend.unis.flatMap { it.getAsJsonArray("mailAccountDescriptors") }.map { it.asJsonObject }
                .filter { it.str("imapHost") == "127.0.0.1" }
                .forEach { it.addProperty("imapPort", mail.imapPort); it.addProperty("smtpPort", mail.smtpPort) }
            App.STUDO_BACKEND = backend.baseUrl
            App.STUDO_ADMIN_BACKEND = backend.baseUrl + "/admin"
            App.STUDO_PARSER_BACKEND = parser.baseUrl
            App.STUDO_CHAT_BACKEND = chat.baseUrl
            AuthManager.statusUrl = status.baseUrl
            MailConnectionDiagnoseFragment.studoMailPortTestHost = backend.baseUrl + "/mailPortTest/127.0.0.1"
            return StandInServers(backend, status, parser, chat, mail)
        }
    }
}
