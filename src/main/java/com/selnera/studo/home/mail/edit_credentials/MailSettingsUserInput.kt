package com.selnera.studo.home.mail.edit_credentials

/**
 * The login and server of one protocol (IMAP or SMTP) as the user typed them.
 */
data class MailSettingsUserInput(val username: String, val password: String, val hostname: String, val port: Int)
