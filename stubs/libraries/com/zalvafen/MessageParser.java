// Stand-in for the native mail library's com.zalvafen API, which is not served here: reads a raw
// RFC 822 message with jakarta.mail.
package com.zalvafen;

import jakarta.mail.BodyPart;
import jakarta.mail.MessagingException;
import jakarta.mail.Multipart;
import jakarta.mail.Part;
import jakarta.mail.Session;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimePart;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

public class MessageParser {

    private MessageHeader header;
    private final StringBuilder html = new StringBuilder();
    private final List<Attachment> attachments = new ArrayList<>();
    private final List<Attachment> htmlInlineAttachments = new ArrayList<>();

    /** A message that can't be read gives a parser without header or body. */
    public static MessageParser messageParserWithData(byte[] data) {
        MessageParser parser = new MessageParser();
        try {
            MimeMessage message = new MimeMessage(Session.getInstance(new Properties()), new ByteArrayInputStream(data));
            parser.header = MessageHeader.fromMessage(message);
            List<String> bodies = new ArrayList<>();
            walk(message, bodies, parser.attachments, parser.htmlInlineAttachments);
            for (String body : bodies) {
                parser.html.append(body);
            }
        } catch (MessagingException | IOException e) {
            parser.header = null;
        }
        return parser;
    }

    public MessageHeader header() {
        return header;
    }

    /** The text body as HTML. */
    public String htmlBodyRendering() {
        return header == null ? null : html.toString();
    }

    /** The text body as HTML, then a line "- name, size" for each attachment. */
    public String htmlRendering() {
        if (header == null) return null;
        StringBuilder result = new StringBuilder(html);
        for (Attachment attachment : attachments) {
            String name = attachment.filename() == null ? "Untitled" : attachment.filename();
            result.append("<div>- ").append(escape(name)).append(", ").append(size(attachment.data().length)).append("</div>");
        }
        return result.toString();
    }

    public List<Attachment> attachments() {
        return attachments;
    }

    public List<Attachment> htmlInlineAttachments() {
        return htmlInlineAttachments;
    }

    /**
     * Sorts the parts of a message into text bodies (as HTML), attachments and inline parts. With
     * bodies null, only the structure is read: no text and no attachment contents.
     */
    static void walk(Part part, List<String> bodies, List<Attachment> attachments, List<Attachment> inline)
            throws MessagingException, IOException {
        if (part.isMimeType("multipart/*")) {
            Multipart multipart = (Multipart) part.getContent();
            if (part.isMimeType("multipart/alternative") && multipart.getCount() > 0) {
                BodyPart chosen = multipart.getBodyPart(multipart.getCount() - 1);
                for (int i = 0; i < multipart.getCount(); i++) {
                    if (multipart.getBodyPart(i).isMimeType("text/html")) chosen = multipart.getBodyPart(i);
                }
                walk(chosen, bodies, attachments, inline);
            } else {
                for (int i = 0; i < multipart.getCount(); i++) {
                    walk(multipart.getBodyPart(i), bodies, attachments, inline);
                }
            }
            return;
        }
        String disposition = part.getDisposition();
        boolean text = part.isMimeType("text/plain") || part.isMimeType("text/html");
        if (text && !Part.ATTACHMENT.equalsIgnoreCase(disposition) && part.getFileName() == null) {
            if (bodies != null) {
                String content = String.valueOf(part.getContent());
                bodies.add(part.isMimeType("text/html") ? content : "<div>" + escape(content).replace("\n", "<br/>") + "</div>");
            }
            return;
        }
        boolean isInline = Part.INLINE.equalsIgnoreCase(disposition)
                || disposition == null && part instanceof MimePart && ((MimePart) part).getContentID() != null;
        (isInline ? inline : attachments).add(Attachment.fromPart(part, isInline, bodies != null));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String size(long bytes) {
        if (bytes < 1024) return bytes + " bytes";
        if (bytes < 1024 * 1024) return String.format(Locale.ROOT, "%.1f KB", bytes / 1024.0);
        return String.format(Locale.ROOT, "%.1f MB", bytes / (1024.0 * 1024.0));
    }
}
