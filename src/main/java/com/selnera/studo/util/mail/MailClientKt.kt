
/*
 * Turns IMAP folder paths into readable names, falling back to the raw path when decoding throws.
 */
package com.selnera.studo.util.mail

import com.zalvafen.IMAPFolder
import com.selnera.studo.util.mb.MbLog
import com.sun.mail.imap.protocol.BASE64MailboxDecoder

fun decodeMailboxPath(path: String): String {
    return try {
        BASE64MailboxDecoder.decode(path)
    } catch (e: Exception) {
        MbLog.apply {
            info("Failed to decode imap folder name from path: $path")
            error("Failed to decode imap folder name")
        }
        // Any decoding exception is logged and the undecoded path is returned instead.
        path
    }
}

/** Decoded mailbox path of this folder */
fun IMAPFolder.getDisplayName(): String {
    return decodeMailboxPath(path())
}
