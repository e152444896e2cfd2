/*
 * Plain IMAP and SMTP usernames and passwords, kept outside Realm.
 */
package com.selnera.studo.home.mail.edit_credentials

data class SimpleMailAccountCredentials(
    val imapUsername: String,
    val imapPassword: String,
    val smtpUsername: String,
    val smtpPassword: String,
)
