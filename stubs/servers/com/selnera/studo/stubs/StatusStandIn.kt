// Stand-in for the status service, a host of its own that the app asks for an outage message when the
// backend can't be reached (auth.AuthManager.statusUrl; the query's "source" names what asks): an HTTP
// server on 127.0.0.1 that answers "{}" (no outage) while the backend accepts connections, and while it
// does not, the outage that status-data.json holds for that source.
package com.selnera.studo.stubs

import com.selnera.studo.stubs.BackendStandIn.Companion.parseForm
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.Socket
import java.net.URI

class StatusStandIn(private val backendUrl: String) {

    /** source -> the outage shown for it. */
    private val outages = BackendStandIn.readJson("status-data.json").asJsonObject
    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { exchange ->
            val backendUp = runCatching { URI(backendUrl).let { Socket(it.host, it.port).close() } }.isSuccess
            val source = parseForm(exchange.requestURI.rawQuery ?: "")["source"]
            val body = (if (backendUp) "{}" else outages.get(source)?.toString() ?: "{}").toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
    }

    fun start(): StatusStandIn = apply { server.start() }

    fun stop() = server.stop(0)
}
