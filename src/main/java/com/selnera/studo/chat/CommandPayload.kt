package com.selnera.studo.chat

/**
 * One command on the socket: the simple name of its class in this package and its JSON ([content],
 * gzipped and Base64-encoded when the client sends it).
 */
class CommandPayload {
    var className: String = ""
    var content: String = ""
}

/** What the server sends on "command", gzipped and Base64-encoded: its commands in order. */
class BulkCommandPayload {
    var commands: List<CommandPayload> = emptyList()
}
