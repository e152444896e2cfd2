// Stand-in for the native mail library's com.zalvafen API, which is not served here: a message as
// fetched from a folder (its UID and flags, and with its header also its structure).
package com.zalvafen;

import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.UIDFolder;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class IMAPMessage {

    private long uid;
    private int flags;
    private MessageHeader header;
    private List<Attachment> attachments;
    private List<Attachment> htmlInlineAttachments;

    public long uid() {
        return uid;
    }

    public int flags() {
        return flags;
    }

    public MessageHeader header() {
        return header;
    }

    public List<Attachment> attachments() {
        return attachments;
    }

    public List<Attachment> htmlInlineAttachments() {
        return htmlInlineAttachments;
    }

    static IMAPMessage fromMessage(Message message, boolean withHeader) throws MessagingException {
        IMAPMessage result = new IMAPMessage();
        result.uid = ((UIDFolder) message.getFolder()).getUID(message);
        result.flags = MessageFlag.fromFlags(message.getFlags());
        if (withHeader) {
            result.header = MessageHeader.fromMessage(message);
            result.attachments = new ArrayList<>();
            result.htmlInlineAttachments = new ArrayList<>();
            try {
                MessageParser.walk(message, null, result.attachments, result.htmlInlineAttachments);
            } catch (IOException e) {
                throw new MessagingException("Can't read the message structure", e);
            }
        }
        return result;
    }
}
