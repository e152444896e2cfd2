// Stand-in for the native mail library's com.zalvafen API, which is not served here.
package com.zalvafen;

import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import java.util.Date;
import java.util.List;

public class MessageHeader {

    private Address from;
    private List<Address> to;
    private List<Address> cc;
    private String subject;
    private Date date;

    public Address from() {
        return from;
    }

    public void setFrom(Address from) {
        this.from = from;
    }

    public List<Address> to() {
        return to;
    }

    public void setTo(List<Address> to) {
        this.to = to;
    }

    public List<Address> cc() {
        return cc;
    }

    public void setCc(List<Address> cc) {
        this.cc = cc;
    }

    public String subject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public Date date() {
        return date;
    }

    static MessageHeader fromMessage(Message message) throws MessagingException {
        MessageHeader header = new MessageHeader();
        jakarta.mail.Address[] from = message.getFrom();
        header.from = from == null || from.length == 0 ? null : Address.fromAddress(from[0]);
        header.to = Address.fromAddresses(message.getRecipients(Message.RecipientType.TO));
        header.cc = Address.fromAddresses(message.getRecipients(Message.RecipientType.CC));
        header.subject = message.getSubject();
        header.date = message.getSentDate() != null ? message.getSentDate() : message.getReceivedDate();
        return header;
    }
}
