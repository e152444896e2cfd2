/*
 * Sends mail over SMTP and tests SMTP logins for one mail account, using one of two backends
 * chosen by auth type: a zalvafen session for every auth type except SASL login, and a Simple Java
 * Mail mailer for SASL login. The companion factories take host and connection settings from the
 * Realm descriptor or from a TestConfig, and credentials from Realm or from arguments. They pass
 * everything to initialize, which picks the subclass. Both subclasses offer a blocking connect and
 * send: Mailcore starts asynchronous zalvafen operations and waits for their callbacks, while
 * JavaMail calls its mailer directly. Failed sends go through logMailSendError, which posts the
 * error to the backend and returns the text shown to the user.
 */
package com.selnera.studo.util.mail

import com.zalvafen.AuthType
import com.zalvafen.MessageParser
import com.zalvafen.SMTPOperation
import com.zalvafen.SMTPSession
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.db.MailAccountCredential
import com.selnera.studo.db.MailAccountDescriptor
import com.selnera.studo.util.mail.MailClient.MailSendResult
import com.selnera.studo.util.mb.Attachment
import com.selnera.studo.util.mb.ForwardAttachment
import com.selnera.studo.util.mb.MbLog
import com.selnera.studo.util.mb.extensions.runRealm
import com.selnera.studo.util.mb.extensions.sanitizeMailHeader
import com.selnera.studo.util.runDelayedOnUiThread
import io.realm.Realm
import io.realm.kotlin.where
import io.sentry.instrumentation.file.SentryFileInputStream
import io.sentry.instrumentation.file.SentryFileOutputStream
import jakarta.activation.DataSource
import jakarta.mail.AuthenticationFailedException
import jakarta.mail.Message
import jakarta.mail.MessagingException
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.Locale
import java.util.Properties
import java.util.concurrent.Semaphore
import org.json.JSONObject
import org.simplejavamail.MailException
import org.simplejavamail.api.email.Recipient
import org.simplejavamail.api.mailer.Mailer
import org.simplejavamail.api.mailer.config.TransportStrategy
import org.simplejavamail.email.EmailBuilder
import org.simplejavamail.mailer.MailerBuilder

/**
 * Build instances through the companion factories so that the auth type selects the matching
 * subclass. Each subclass constructor rejects the other's auth type with require, throwing
 * IllegalArgumentException.
 */
sealed class SMTPClient(val mailAccountId: String, open val testConfig: MailClient.TestConfig?) {
    /**
     * The outcome of a login test. Each subclass maps its own library's errors onto these values
     * and uses ERROR_UNKNOWN for anything it does not recognise.
     */
    enum class ConnectResult {
        SUCCESS,
        ERROR_WRONG_CREDENTIALS,
        ERROR_NO_CONNECTION,
        ERROR_UNKNOWN,
        ERROR_CERTIFICATE_INVALID,
    }

    /**
     * Tests whether we can connect and log in with the current user credentials
     */
    abstract fun connect(): ConnectResult

    /**
     * Sends an email data object
     */
    @Throws(InterruptedException::class)
    abstract fun send(data: ByteArray, attachments: List<Attachment>): MailClient.MailSendResult

    /**
     * Keeps one mutable zalvafen session that reInitializeSession can replace. Code that reads
     * session later, such as the testConfig getter or an operation created after a retry, sees the
     * newest instance rather than the one built at construction.
     */
    class Mailcore(
        mailAccountId: String,
        private val smtpHost: String,
        private val smtpPort: Int,
        private val smtpUsername: String,
        private val smtpPassword: String,
        private val smtpConnectionType: Int,
        private val smtpAuthType: Int,
        private val smtpCheckCertificateEnabled: Boolean,
        private val timeoutSeconds: Long,
        private val oauthLoginEnabled: Boolean = false,
        testConfig: MailClient.TestConfig?,
    ) : SMTPClient(mailAccountId, testConfig) {
        /**
         * Built during construction, so the require check in createSmtpSession makes the Mailcore
         * constructor itself throw for SASL login.
         */
        private var session = createSmtpSession()

        /**
         * connect runs its login inside runBlocking on this handler. Both the login callbacks and
         * the fallback timer report through the taskCallback that runBlocking provides.
         */
        private val smtpTaskHandler = TaskHandler()

        /**
         * [TestConfig] when auto detection is enabled.
         * This is for config values which were actually used by zalvafen for the communication with the server
         * during the last test.
         */
        override val testConfig: MailClient.TestConfig?
            get() = super.testConfig?.let {
                // The username fields are copied unchanged from the config passed in, and port,
                // connection type and auth type are read back from the current session. The getter
                // returns null whenever no test config was given.
                MailClient.TestConfig(
                    port = session.port(),
                    connectionType = session.connectionType(),
                    authType = session.authType(),
                    usernamePrefix = it.usernamePrefix,
                    username = it.username,
                    usernameSuffix = it.usernameSuffix,
                    usernameIsMail = it.usernameIsMail,
                )
            }

        /**
         * createSmtpSession never sets a token, so right after a session is rebuilt this reads
         * false until setOauthAccessToken is called on the new session.
         */
        private val oauthInitialized: Boolean
            get() = session.OAuth2Token() != null

        /**
         * The login operation and a fallback timer both finish the same taskCallback, and
         * runBlocking returns the ConnectResult that finish produces.
         */
        override fun connect(): ConnectResult {
            MbLog.info("Trying to connect with Mailcore")

            return smtpTaskHandler.runBlocking(ConnectResult.ERROR_NO_CONNECTION) { taskCallback ->
                object : SmtpRetryingAsyncOperation<SMTPOperation>({ session.loginOperation() }) {

                    override fun onSuccess() {
                        taskCallback.finish { ConnectResult.SUCCESS }
                    }

                    // The error code picks the result: 5 gives ERROR_WRONG_CREDENTIALS, 1 gives
                    // ERROR_NO_CONNECTION and 4 gives ERROR_CERTIFICATE_INVALID. Any other code,
                    // for example 2, and a null exception (whose code is null) are logged as
                    // errors and give ERROR_UNKNOWN.
                    override fun onFailure(e: com.zalvafen.MailException?) {
                        // The full session config goes only to the info log, and the warning log
                        // gets just a fixed sentence.
                        MbLog.info(
                            """
                            Failed to login to the SMTP server with the following config:
                            Host: ${session.hostname()}
                            Port: ${session.port()}
                            ConnectionType: ${session.connectionType()}
                            AuthType: ${session.authType()}
                            CheckCertificate: ${session.isCheckCertificateEnabled}
                            ${e?.message} (code = ${e?.errorCode()})
                            """.trimIndent(),
                        )
                        MbLog.warning("Failed to login to the SMTP server")

                        taskCallback.finish {
                            when (e?.errorCode()) {
                                5 -> ConnectResult.ERROR_WRONG_CREDENTIALS
                                1 -> ConnectResult.ERROR_NO_CONNECTION
                                4 -> ConnectResult.ERROR_CERTIFICATE_INVALID
                                else -> {
                                    MbLog.error("An unexpected error has occured while trying to log into the SMTP server. (code = ${e?.errorCode()})")
                                    ConnectResult.ERROR_UNKNOWN
                                }
                            }
                        }
                    }
                }.start()

                // Fallback timeout: finish with ERROR_NO_CONNECTION once the session timeout has elapsed
                runDelayedOnUiThread(session.timeout() * 1000) {
                    // The delay is the session timeout in seconds times 1000, so the 60 seconds
                    // that create uses gives a 60000 ms delay. The timer runs on the UI thread.
                    taskCallback.finish {
                        MbLog.info("Failed to connect to the SMTP server: TIMEOUT")
                        return@finish ConnectResult.ERROR_NO_CONNECTION
                    }
                }
            }
        }

        /**
         * Builds a fresh session only from the constructor values. It runs once at construction
         * and again on every reInitializeSession, so a rebuilt session carries no OAuth token or
         * other state from the one it replaces.
         */
        @Suppress("KotlinConstantConditions")
        fun createSmtpSession(): SMTPSession {
            return SMTPSession().apply {
                setHostname(smtpHost)
                setPort(smtpPort)
                setConnectionType(smtpConnectionType)
                // SASL login must never reach zalvafen. initialize routes that auth type to
                // JavaMail, so constructing Mailcore directly with it throws
                // IllegalArgumentException here.
                require(smtpAuthType != AuthType.AuthTypeSASLLogin)
                setAuthType(smtpAuthType)
                isCheckCertificateEnabled = smtpCheckCertificateEnabled
                setTimeout(timeoutSeconds)
                setUsername(smtpUsername)
                if (!oauthLoginEnabled) {
                    // With OAuth login the password is left unset
                    setPassword(smtpPassword)
                }
            }
        }

        /**
         * Blocks the calling thread on a semaphore that starts with zero permits until onSuccess
         * or onFailure releases it. Each callback writes result before calling release, so result
         * is set by the time acquire returns. The raw message bytes in data are what zalvafen
         * sends.
         */
        @Throws(InterruptedException::class)
        override fun send(data: ByteArray, attachments: List<Attachment>): MailClient.MailSendResult {
            var result: MailClient.MailSendResult? = null
            val lock = Semaphore(0)

            object : SmtpRetryingAsyncOperation<SMTPOperation>({ session.sendMessageOperation(data) }) {

                override fun onSuccess() {
                    result = MailClient.MailSendResult(true)
                    lock.release()
                }

                // The error code is wrapped as a ZALVAFEN code, and a missing localized message is
                // reported as "Unknown Error". The message bytes are parsed again only to count
                // the To recipients for the report; a null header or To list counts as 0. The text
                // returned by logMailSendError becomes the failure description.
                override fun onFailure(e: com.zalvafen.MailException?) {
                    val errorCode = MailSendResult.ErrorCode.ZALVAFEN(e!!.errorCode())
                    val errorDescription = e.localizedMessage ?: "Unknown Error"
                    MbLog.info("Failed to send mail via smtp: $errorDescription")
                    MbLog.warning("Failed to send mail via smtp")

                    val message = MessageParser.messageParserWithData(data).header()
                    val recipientCount = message?.to()?.size ?: 0
                    val friendlyErrorDescription = logMailSendError(
                        mailAccountId = mailAccountId,
                        errorDescription = errorDescription,
                        errorCode = errorCode,
                        recipientCount = recipientCount,
                    )

                    result = MailClient.MailSendResult(false, friendlyErrorDescription)
                    lock.release()
                }
            }.start()

            // BLOCK further execution until we got any result from our callback
            lock.acquire()

            return result!!
        }

        /**
         * An inner class so it can reach this client's session, mailAccountId and testConfig. It
         * provides the hooks RetryingAsyncMailOperation uses for OAuth and session rebuilding.
         * createOperation is a lambda that reads session each time it is called, so a call made
         * after reInitializeSession uses the new session.
         */
        abstract inner class SmtpRetryingAsyncOperation<T : SMTPOperation>(
            createOperation: () -> T,
        ) : RetryingAsyncMailOperation<T>(createOperation) {

            /**
             * Goes through Companion explicitly because this override has the same name as the
             * companion helper.
             */
            override fun getMailAccountDescriptor(realm: Realm): MailAccountDescriptor? {
                return Companion.getMailAccountDescriptor(mailAccountId, realm)
            }

            override fun isOauthInitialized(): Boolean = oauthInitialized

            override fun reInitializeSession() {
                session = createSmtpSession()
            }

            override fun setOauthAccessToken(accessToken: String) {
                session.setOAuth2Token(accessToken)
            }

            /**
             * Uses the overridden testConfig getter, which is non-null exactly when a test config
             * was passed to the constructor.
             */
            override val doingAutoDetection: Boolean get() = testConfig != null

        }
    }

    /**
     * Builds one Mailer in init from the constructor values and reuses it for every connect and
     * send. Construction throws unless the auth type is SASL login and the connection type is 1, 2
     * or 4.
     */
    class JavaMail(
        mailAccountId: String,
        smtpHost: String,
        smtpPort: Int,
        smtpAuthType: Int,
        smtpUsername: String,
        smtpPassword: String,
        smtpConnectionType: Int,
        smtpCheckCertificateEnabled: Boolean,
        timeoutSeconds: Long,
        testConfig: MailClient.TestConfig?,
    ) : SMTPClient(mailAccountId, testConfig) {

        private var mailer: Mailer

        init {
            val props = Properties()
            // Seconds become milliseconds as an Int, so 60 gives 60000. That same value sets the
            // read and connect timeouts for both the smtp and smtps property sets and the mailer
            // session timeout.
            val timeoutMilliseconds = (timeoutSeconds * 1000).toInt()

            props["mail.smtp.timeout"] = timeoutMilliseconds
            props["mail.smtp.connectiontimeout"] = timeoutMilliseconds
            props["mail.smtps.timeout"] = timeoutMilliseconds
            props["mail.smtps.connectiontimeout"] = timeoutMilliseconds

            // Fixed local host name for the SMTP greeting
            props["mail.smtp.localhost"] = "javamail"

            // Auth is always enabled, and LOGIN is the only mechanism offered to the server.
            require(smtpAuthType == AuthType.AuthTypeSASLLogin)
            props["mail.smtp.auth"] = true
            props["mail.smtp.auth.mechanisms"] = "LOGIN"

            // Type 1 selects the plain SMTP strategy. Types 2 and 4 both select SMTP_TLS, but 2
            // adds the starttls property and 4 adds the ssl property. Any other value throws
            // IllegalArgumentException.
            val transportStrategy = when (smtpConnectionType) {
                1 -> {
                    TransportStrategy.SMTP
                }

                2 -> {
                    props["mail.smtp.starttls.enable"] = true
                    TransportStrategy.SMTP_TLS
                }

                4 -> {
                    props["mail.smtp.ssl.enable"] = true
                    TransportStrategy.SMTP_TLS
                }

                else -> throw IllegalArgumentException("Unknown connection type: $smtpConnectionType")
            }

            mailer = MailerBuilder
                .withSMTPServerHost(smtpHost)
                .withSMTPServerPort(smtpPort)
                .withTransportStrategy(transportStrategy)
                .verifyingServerIdentity(smtpCheckCertificateEnabled)
                .withProperties(props)
                .withSMTPServerUsername(smtpUsername)
                .withSMTPServerPassword(smtpPassword)
                .withSessionTimeout(timeoutMilliseconds)
                .buildMailer()
        }

        /**
         * testConnection reports problems as a MailException, and the mapping looks at its cause.
         * Exceptions of other types are not caught and reach the caller.
         */
        override fun connect(): ConnectResult {
            MbLog.info("Trying to connect with Java mail")
            try {
                mailer.testConnection()
                return ConnectResult.SUCCESS
            } catch (e: MailException) {
                val cause = e.cause
                MbLog.info("$cause")
                MbLog.warning("Failed to login to the SMTP server")

                // AuthenticationFailedException is a subclass of MessagingException, so it has to
                // be checked first or bad credentials would go through the generic
                // MessagingException branch.
                return when (cause) {
                    is AuthenticationFailedException -> ConnectResult.ERROR_WRONG_CREDENTIALS
                    is MessagingException -> {
                        // A nested IOException whose message starts with the certificate-identity
                        // text gives ERROR_CERTIFICATE_INVALID. Any other nested IOException gives
                        // ERROR_NO_CONNECTION, and anything else gives ERROR_UNKNOWN.
                        val nextException = cause.nextException
                        if (
                            nextException is IOException &&
                            nextException.message?.startsWith("Can't verify identity of server: ") == true
                        ) {
                            ConnectResult.ERROR_CERTIFICATE_INVALID
                        } else {
                            if (cause.nextException is IOException) {
                                ConnectResult.ERROR_NO_CONNECTION
                            } else {
                                ConnectResult.ERROR_UNKNOWN
                            }
                        }
                    }
                    else -> ConnectResult.ERROR_UNKNOWN
                }
            }
        }

        /**
         * Rebuilds the mail from the parsed MIME bytes instead of sending them as they are. Only
         * the sender, the To list, the subject, the HTML rendering and the given attachments go
         * into the new email.
         */
        override fun send(data: ByteArray, attachments: List<Attachment>): MailClient.MailSendResult {
            val parser = MessageParser.messageParserWithData(data)
            val header = parser.header()
            if (header == null) {
                MbLog.error("Not sure why header was null")
                return MailClient.MailSendResult(false, "Mail header null")
            }

            // A missing sender becomes an empty address. The display name falls back to the
            // address, so a sender without a display name is sent with its lowercased address as
            // the name as well.
            val from = header.from()?.mailbox()?.lowercase() ?: ""
            val fromName = header.from()?.displayName() ?: from
            val subject = header.subject() ?: ""
            val htmlBody = parser.htmlBodyRendering() ?: ""
            // Recipient display names are dropped. Each address is lowercased with the root locale
            // and added as a TO recipient with an empty name.
            val toAddresses = header.to()?.map { it.mailbox().lowercase(Locale.ROOT) } ?: emptyList()

            val email = EmailBuilder.startingBlank()
                .from(fromName.sanitizeMailHeader(), from.sanitizeMailHeader())
                .withRecipients(toAddresses.map { mailAddress ->
                    Recipient(
                        "",
                        mailAddress.sanitizeMailHeader(),
                        Message.RecipientType.TO,
                    )
                })
                .let {
                    // A missing subject has already become an empty string, so both a null and an
                    // empty subject get the default text.
                    if (subject.isEmpty()) {
                        // Use a default subject if the mail has none
                        it.withSubject("This message has no subject.")
                    } else {
                        it.withSubject(subject.sanitizeMailHeader())
                    }
                }
                .withHTMLText(htmlBody)

            // Add the attachments
            attachments.forEach { attachment ->
                val fileName = attachment.file.name.sanitizeMailHeader()
                // Nothing is opened here. Each getInputStream call opens a new Sentry-instrumented
                // stream on the file, so the file is read only when the mailer asks for the
                // content.
                val attachmentAsDataSource: DataSource = object : DataSource {
                    override fun getInputStream(): InputStream {
                        return SentryFileInputStream.Factory.create(FileInputStream(attachment.file), attachment.file)
                    }

                    override fun getOutputStream(): OutputStream {
                        return SentryFileOutputStream.Factory.create(FileOutputStream(attachment.file), attachment.file)
                    }

                    override fun getContentType(): String {
                        return attachment.mimeType
                    }

                    override fun getName(): String {
                        return fileName
                    }
                }

                // Skip empty attachments
                if (attachment.file.length() == 0L) return@forEach

                // The sanitized file name is passed as the name for both embedded and regular
                // attachments.
                if (attachment is ForwardAttachment) {
                    // Forwarded attachments are embedded, with the file name as content id
                    email.withEmbeddedImage(fileName, attachmentAsDataSource)
                } else {
                    email.withAttachment(fileName, attachmentAsDataSource)
                }
            }

            // Catches every Throwable, including one thrown by buildEmail. The report carries the
            // full stack trace as its description, the JAVAMAIL code and the number of To
            // addresses, and the method returns false with the friendly text.
            try {
                mailer.sendMail(email.buildEmail())
            } catch (e: Throwable) {
                // Report the error to the backend
                val friendlyErrorDescription = logMailSendError(
                    mailAccountId = mailAccountId,
                    errorDescription = e.stackTraceToString(),
                    errorCode = MailSendResult.ErrorCode.JAVAMAIL(),
                    recipientCount = toAddresses.size,
                )

                MbLog.info("Failed to send mail: " + e.message + " - " + e.cause)
                MbLog.warning("Failed to send mail via javamail")
                return MailClient.MailSendResult(false, friendlyErrorDescription)
            }

            return MailClient.MailSendResult(true)
        }
    }

    companion object {

        /**
         * Returns the first descriptor whose mailAccountId matches, or null if there is none.
         */
        private fun getMailAccountDescriptor(
            mailAccountId: String,
            realm: Realm,
        ): MailAccountDescriptor? {
            return realm.where<MailAccountDescriptor>()
                .equalTo(MailAccountDescriptor::mailAccountId.name, mailAccountId)
                .findFirst()
        }

        /**
         * oauthLoginEnabled is passed only to Mailcore, while JavaMail always gets the password.
         * testConfig defaults to null, so a client built without one does no auto detection and
         * its testConfig getter returns null.
         */
        private fun initialize(
            mailAccountId: String,
            smtpHost: String,
            smtpPort: Int,
            smtpUsername: String,
            smtpPassword: String,
            smtpConnectionType: Int,
            smtpAuthType: Int,
            smtpCheckCertificateEnabled: Boolean,
            timeoutSeconds: Long,
            oauthLoginEnabled: Boolean = false,
            testConfig: MailClient.TestConfig? = null,
        ): SMTPClient {
            // SASL login is handled by JavaMail, every other auth type by zalvafen
            return if (smtpAuthType == AuthType.AuthTypeSASLLogin) {
                JavaMail(
                    mailAccountId = mailAccountId,
                    smtpHost = smtpHost,
                    smtpPort = smtpPort,
                    smtpAuthType = smtpAuthType,
                    smtpUsername = smtpUsername,
                    smtpPassword = smtpPassword,
                    smtpConnectionType = smtpConnectionType,
                    smtpCheckCertificateEnabled = smtpCheckCertificateEnabled,
                    timeoutSeconds = timeoutSeconds,
                    testConfig = testConfig,
                )
            } else {
                Mailcore(
                    mailAccountId = mailAccountId,
                    smtpHost = smtpHost,
                    smtpPort = smtpPort,
                    smtpUsername = smtpUsername,
                    smtpPassword = smtpPassword,
                    smtpConnectionType = smtpConnectionType,
                    smtpAuthType = smtpAuthType,
                    smtpCheckCertificateEnabled = smtpCheckCertificateEnabled,
                    timeoutSeconds = timeoutSeconds,
                    oauthLoginEnabled = oauthLoginEnabled,
                    testConfig = testConfig,
                )
            }
        }

        /**
         * Creates a [SMTPClient] session used for sending mails.
         * It is initialized with server settings from the local database.
         *
         * It can be initialized for auto detection with [createForAutoDetection] or with
         * [createForUserEditedMailAccountAutoDetection].
         */
        fun create(mailAccountId: String): SMTPClient = runRealm {
            // Both the descriptor and the credential must exist for this id, because the !! turns
            // a missing row into a NullPointerException. The timeout is fixed at 60 seconds.
            val descriptor = getMailAccountDescriptor(mailAccountId, this)!!
            val credential = where<MailAccountCredential>()
                .equalTo(MailAccountCredential::mailAccountId.name, mailAccountId)
                .findFirst()!!

            initialize(
                mailAccountId = mailAccountId,
                smtpHost = descriptor.smtpHost,
                smtpPort = descriptor.smtpPort,
                smtpUsername = credential.smtpUsername,
                smtpPassword = credential.smtpPassword,
                smtpConnectionType = descriptor.smtpConnectionType,
                smtpAuthType = descriptor.smtpAuthType,
                smtpCheckCertificateEnabled = descriptor.smtpCheckCertificateEnabled,
                timeoutSeconds = 60,
                oauthLoginEnabled = descriptor.oauthLoginEnabled,
            )
        }

        /**
         * Creates a [SMTPClient] session for auto detection with the server settings of [testConfig].
         *
         * The credentials for the same [mailAccountId] must already exist locally.
         */
        fun createForAutoDetection(
            mailAccountId: String,
            hostname: String,
            testConfig: MailClient.TestConfig,
            checkCertificateEnabled: Boolean,
            timeoutSeconds: Long,
        ): SMTPClient = runRealm {
            // Host, port, connection type and auth type come from the arguments and testConfig,
            // and only the username and password come from Realm.
            val mailCredential = where<MailAccountCredential>()
                .equalTo(MailAccountCredential::mailAccountId.name, mailAccountId).findFirst()

            // Throws IllegalStateException instead of building a client with no credentials.
            if (mailCredential == null) {
                throw IllegalStateException("No mailCredential found for mailAccountId: $mailAccountId, abort SMTPClient for autoDetection.")
            }

            initialize(
                mailAccountId = mailAccountId,
                smtpHost = hostname,
                smtpPort = testConfig.port,
                smtpUsername = mailCredential.smtpUsername,
                smtpPassword = mailCredential.smtpPassword,
                smtpConnectionType = testConfig.connectionType,
                smtpAuthType = testConfig.authType,
                smtpCheckCertificateEnabled = checkCertificateEnabled,
                timeoutSeconds = timeoutSeconds,
                testConfig = testConfig,
            )
        }

        /**
         * Creates a [SMTPClient] session for auto detection with the given username and password
         */
        fun createForUserEditedMailAccountAutoDetection(
            hostname: String,
            testConfig: MailClient.TestConfig,
            checkCertificateEnabled: Boolean,
            username: String,
            password: String,
            timeoutSeconds: Long,
        ): SMTPClient = initialize(
            mailAccountId = "",
            smtpHost = hostname,
            smtpPort = testConfig.port,
            smtpUsername = username,
            smtpPassword = password,
            smtpConnectionType = testConfig.connectionType,
            smtpAuthType = testConfig.authType,
            smtpCheckCertificateEnabled = checkCertificateEnabled,
            timeoutSeconds = timeoutSeconds,
            testConfig = testConfig,
        )

        /**
         * Log error when sending a mail to backend and return friendly description
         */
        fun logMailSendError(
            mailAccountId: String,
            errorDescription: String,
            errorCode: MailSendResult.ErrorCode,
            recipientCount: Int,
        ): String {
            // Posts a JSON report to the backend's mail-sync error endpoint through
            // App.networkManager.getRaw.
            val url = "${App.STUDO_BACKEND}/api/v1/analytics/mailsync/error"
            // The when is exhaustive with no else branch, so every ErrorCode subtype needs its own
            // function name here.
            val functionName = when (errorCode) {
                is MailSendResult.ErrorCode.JAVAMAIL -> "smtp.sendWithJavaMail"
                is MailSendResult.ErrorCode.ZALVAFEN -> "smtp.send"
            }
            val jsonData = JSONObject()
                .put("mailAccountId", mailAccountId)
                .put("functionName", functionName)
                .put("errorDescription", errorDescription)
                .put("errorCode", errorCode.code)
                .put("recipientCount", recipientCount)
            // Whatever raw text the backend returns becomes the description shown to the user, and
            // a null response falls back to a localized generic error string.
            val resultText = App.networkManager.getRaw(url, jsonData)

            return resultText ?: App.instance.getString(R.string.smtp_client_email_send_error_undefined_error)
        }
    }
}
