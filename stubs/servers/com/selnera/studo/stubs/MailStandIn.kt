// Stand-in for a university's mail server, which is not served here: GreenMail's IMAP and SMTP
// servers on 127.0.0.1, IMAP also over TLS (IMAPS, with GreenMail's self-signed certificate: the
// detection of a configuration the user edits tries TLS and STARTTLS only), with
// the accounts and mails of mail-data.json (mails by folder; mails sent to an account land in its
// INBOX, and GreenMail keeps every mail it received over SMTP).
package com.selnera.studo.stubs

import com.google.gson.JsonObject
import com.icegreen.greenmail.util.DummySSLServerSocketFactory
import com.icegreen.greenmail.util.GreenMail
import com.icegreen.greenmail.util.ServerSetup
import com.selnera.studo.stubs.BackendStandIn.Companion.bool
import com.selnera.studo.stubs.BackendStandIn.Companion.str
import jakarta.mail.Flags
import jakarta.mail.Message
import jakarta.mail.Session
import jakarta.mail.internet.InternetAddress
import jakarta.mail.internet.MimeMessage
import java.time.OffsetDateTime
import java.util.Date
import java.util.Properties

class MailStandIn {

    private val greenMail = GreenMail(arrayOf(
        ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_IMAP),
        ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP),
        ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_IMAPS),
    ))

    /** The servers' threads: an error with one connection (a client that leaves during the TLS handshake) is
     *  the server's, logged here, not handed to the crash handler of the app that runs in this process. */
    private val threads = object : ThreadGroup("mail stand-in") {
        override fun uncaughtException(t: Thread, e: Throwable) = System.err.println("${t.name}: $e")
    }

    val imapPort: Int get() = greenMail.imap.port
    val smtpPort: Int get() = greenMail.smtp.port
    val imapsPort: Int get() = greenMail.imaps.port

    fun start(): MailStandIn = apply {
        // GreenMail's TLS server also enables anonymous cipher suites, which Conscrypt (Robolectric's TLS
        // provider) refuses: one it has (for GreenMail's RSA certificate) stands in their place.
        @Suppress("UNCHECKED_CAST")
        (DummySSLServerSocketFactory::class.java.getDeclaredField("ANONYMOUS_CIPHERS").apply { isAccessible = true }.get(null) as Array<String>)
            .fill("TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256")
        var failure: Throwable? = null
        Thread(threads) { runCatching { greenMail.start() }.onFailure { failure = it } }.apply { start(); join() }
        failure?.let { throw it }
        val session = Session.getInstance(Properties())
        BackendStandIn.readJson("mail-data.json").asJsonArray.map { it.asJsonObject }.forEach { account ->
            val user = greenMail.setUser(account.str("email"), account.str("login"), account.str("password"))
            val host = greenMail.managers.imapHostManager
            account.getAsJsonObject("folders").entrySet().forEach { (name, mails) ->
                val folder = if (name == "INBOX") host.getInbox(user) else host.createMailbox(user, name)
                mails.asJsonArray.map { it.asJsonObject }.forEach { mail ->
                    val date = Date.from(OffsetDateTime.parse(mail.str("date")).toInstant())
                    folder.appendMessage(message(session, mail, date), Flags(if (mail.bool("seen")) Flags.Flag.SEEN else Flags.Flag.RECENT), date)
                }
            }
        }
    }

    fun stop() = greenMail.stop()

    /** The mails in the INBOX of the account with the address, as its owner would read them. */
    fun inbox(email: String): List<MimeMessage> = greenMail.userManager.getUserByEmail(email)
        ?.let { user -> greenMail.managers.imapHostManager.getInbox(user).messages.map { it.mimeMessage } }.orEmpty()

    private fun message(session: Session, mail: JsonObject, date: Date) = MimeMessage(session).apply {
        setFrom(InternetAddress(mail.str("from")))
        setRecipients(Message.RecipientType.TO, InternetAddress.parse(mail.str("to")))
        setSubject(mail.str("subject"), "UTF-8")
        sentDate = date
        setText(mail.str("text"), "UTF-8")
        saveChanges()
    }
}
