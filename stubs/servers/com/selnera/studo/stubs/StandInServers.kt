// Starter of the server stand-ins (the app's backend, the parser service and the chat server, all on
// 127.0.0.1):
// starts them and points the app's host settings at them, for the tests and the start command.
package com.selnera.studo.stubs

class StandInServers private constructor(val backend: BackendStandIn, val parser: ParserStandIn, val chat: ChatStandIn) {

    val backendUrl: String get() = backend.baseUrl
    val parserUrl: String get() = parser.baseUrl
    val chatUrl: String get() = chat.baseUrl

    fun stop() {
        chat.stop()
        parser.stop()
        backend.stop()
    }

    companion object {
        /**
         * Starts the servers on free ports and sets the app's hosts to them: App.STUDO_BACKEND,
         * App.STUDO_ADMIN_BACKEND, App.STUDO_PARSER_BACKEND, App.STUDO_CHAT_BACKEND and
         * AuthManager.statusUrl.
         */
        fun start(): StandInServers {
            val backend = BackendStandIn().start()
            val parser = ParserStandIn { token -> backend.userBySession(token) != null }.start()
            val chat = ChatStandIn { token -> backend.userBySession(token) != null }.start()
            setHost("com.selnera.studo.app.App", "STUDO_BACKEND", backend.baseUrl)
            setHost("com.selnera.studo.app.App", "STUDO_ADMIN_BACKEND", backend.baseUrl + "/admin")
            setHost("com.selnera.studo.app.App", "STUDO_PARSER_BACKEND", parser.baseUrl)
            setHost("com.selnera.studo.app.App", "STUDO_CHAT_BACKEND", chat.baseUrl)
            setHost("com.selnera.studo.auth.AuthManager", "statusUrl", backend.baseUrl + "/status")
            return StandInServers(backend, parser, chat)
        }

        /**
         * Sets the static host setting [field] of [className] when that class and setting are
         * built (set through reflection, as the servers build without the app's classes).
         */
        private fun setHost(className: String, field: String, url: String) {
            val type = try {
                Class.forName(className, false, StandInServers::class.java.classLoader)
            } catch (e: ClassNotFoundException) {
                return
            }
            val setting = try {
                type.getDeclaredField(field)
            } catch (e: NoSuchFieldException) {
                return
            }
            setting.isAccessible = true
            setting.set(null, url)
        }
    }
}
