// Stand-in for the native mail library's com.zalvafen API, which is not served here: SMTP over
// jakarta.mail's transport.
package com.zalvafen;

import jakarta.mail.MessagingException;
import jakarta.mail.Transport;
import jakarta.mail.internet.MimeMessage;
import java.io.ByteArrayInputStream;

public class SMTPSession extends MailSession {

    /** Connects and logs in. */
    public SMTPOperation loginOperation() {
        return new SMTPSessionOperation(this, null);
    }

    /** Sends the raw message to the recipients of its header. */
    public SMTPOperation sendMessageOperation(byte[] data) {
        return new SMTPSessionOperation(this, data);
    }

    void run(byte[] data) throws MailException {
        Transport transport = null;
        try {
            jakarta.mail.Session session = session("smtp", SMTP_MECHANISMS);
            transport = session.getTransport(protocol("smtp"));
            transport.connect(hostname(), port(), username(), secret());
            if (data != null) {
                MimeMessage message = new MimeMessage(session, new ByteArrayInputStream(data));
                transport.sendMessage(message, message.getAllRecipients());
            }
        } catch (MessagingException e) {
            throw mailException(e);
        } finally {
            if (transport != null) {
                try {
                    transport.close();
                } catch (MessagingException ignored) {
                    // the connection is gone anyway
                }
            }
        }
    }
}

class SMTPSessionOperation extends SMTPOperation {

    private final SMTPSession session;
    private final byte[] data;

    SMTPSessionOperation(SMTPSession session, byte[] data) {
        this.session = session;
        this.data = data;
    }

    @Override
    void run() throws MailException {
        session.run(data);
    }

    @Override
    protected void callCallback() {
        report();
    }

    @Override
    public MailException exception() {
        return error;
    }
}
