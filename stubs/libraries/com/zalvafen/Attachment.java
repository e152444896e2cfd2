// Stand-in for the native mail library's com.zalvafen API, which is not served here: one MIME part
// of a message that is not its text body.
package com.zalvafen;

import jakarta.mail.MessagingException;
import jakarta.mail.Part;
import jakarta.mail.internet.ContentType;
import jakarta.mail.internet.MimePart;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

public class Attachment {

    private String filename;
    private String mimeType = "application/octet-stream";
    private String contentID;
    private String charset;
    private boolean inlineAttachment;
    private byte[] data;

    public static Attachment attachmentWithContentsOfFile(String path) {
        File file = new File(path);
        if (!file.isFile()) return null;
        Attachment attachment = new Attachment();
        try {
            attachment.data = Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            return null;
        }
        attachment.filename = file.getName();
        return attachment;
    }

    public String filename() {
        return filename;
    }

    public String mimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String contentID() {
        return contentID;
    }

    public void setContentID(String contentID) {
        this.contentID = contentID;
    }

    public String charset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public boolean isInlineAttachment() {
        return inlineAttachment;
    }

    public void setInlineAttachment(boolean inlineAttachment) {
        this.inlineAttachment = inlineAttachment;
    }

    /** The decoded contents; null for an attachment known only from a message's structure. */
    public byte[] data() {
        return data;
    }

    /** Describes a part; reads its contents only when withData is set. */
    static Attachment fromPart(Part part, boolean inline, boolean withData) throws MessagingException, IOException {
        Attachment attachment = new Attachment();
        attachment.filename = part.getFileName();
        ContentType contentType = new ContentType(part.getContentType());
        attachment.mimeType = contentType.getBaseType().toLowerCase();
        attachment.charset = contentType.getParameter("charset");
        if (part instanceof MimePart) {
            String contentID = ((MimePart) part).getContentID();
            if (contentID != null) {
                attachment.contentID = contentID.replaceAll("^<|>$", "");
            }
        }
        attachment.inlineAttachment = inline;
        if (withData) {
            try (InputStream in = part.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                attachment.data = out.toByteArray();
            }
        }
        return attachment;
    }
}
