// Stand-in for the native mail library's com.zalvafen API, which is not served here: writes a raw
// RFC 822 message with jakarta.mail.
package com.zalvafen;

import jakarta.activation.DataHandler;
import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.Part;
import jakarta.mail.Session;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.util.ByteArrayDataSource;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

public class MessageBuilder {

    private MessageHeader header = new MessageHeader();
    private String htmlBody = "";
    private final List<Attachment> attachments = new ArrayList<>();
    private final List<Attachment> relatedAttachments = new ArrayList<>();

    public void setHeader(MessageHeader header) {
        this.header = header;
    }

    public void setHTMLBody(String htmlBody) {
        this.htmlBody = htmlBody;
    }

    public void addAttachment(Attachment attachment) {
        attachments.add(attachment);
    }

    /** An attachment that the HTML body refers to by its content id. */
    public void addRelatedAttachment(Attachment attachment) {
        relatedAttachments.add(attachment);
    }

    public byte[] data() {
        try {
            MimeMessage message = new MimeMessage(Session.getInstance(new Properties()));
            if (header.from() != null) message.setFrom(header.from().toInternetAddress());
            if (header.to() != null) message.setRecipients(Message.RecipientType.TO, Address.toInternetAddresses(header.to()));
            if (header.cc() != null && !header.cc().isEmpty()) {
                message.setRecipients(Message.RecipientType.CC, Address.toInternetAddresses(header.cc()));
            }
            message.setSubject(header.subject(), "UTF-8");
            message.setSentDate(new Date());

            MimeBodyPart html = new MimeBodyPart();
            html.setText(htmlBody, "UTF-8", "html");
            MimeMultipart related = null;
            if (!relatedAttachments.isEmpty()) {
                related = new MimeMultipart("related");
                related.addBodyPart(html);
                for (Attachment attachment : relatedAttachments) {
                    related.addBodyPart(part(attachment, Part.INLINE));
                }
            }
            if (attachments.isEmpty()) {
                if (related == null) {
                    message.setText(htmlBody, "UTF-8", "html");
                } else {
                    message.setContent(related);
                }
            } else {
                MimeMultipart mixed = new MimeMultipart("mixed");
                if (related == null) {
                    mixed.addBodyPart(html);
                } else {
                    MimeBodyPart body = new MimeBodyPart();
                    body.setContent(related);
                    mixed.addBodyPart(body);
                }
                for (Attachment attachment : attachments) {
                    mixed.addBodyPart(part(attachment, attachment.isInlineAttachment() ? Part.INLINE : Part.ATTACHMENT));
                }
                message.setContent(mixed);
            }
            message.saveChanges();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            message.writeTo(out);
            return out.toByteArray();
        } catch (MessagingException | IOException e) {
            throw new IllegalStateException("Can't build the message", e);
        }
    }

    private static MimeBodyPart part(Attachment attachment, String disposition) throws MessagingException {
        MimeBodyPart part = new MimeBodyPart();
        String type = attachment.mimeType();
        if (attachment.charset() != null && type.startsWith("text/")) type += "; charset=" + attachment.charset();
        part.setDataHandler(new DataHandler(new ByteArrayDataSource(attachment.data(), type)));
        part.setFileName(attachment.filename());
        part.setDisposition(disposition);
        if (attachment.contentID() != null) part.setContentID("<" + attachment.contentID() + ">");
        return part;
    }
}
