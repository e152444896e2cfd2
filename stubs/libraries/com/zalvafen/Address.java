// Stand-in for the native mail library's com.zalvafen API, which is not served here.
package com.zalvafen;

import jakarta.mail.internet.InternetAddress;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class Address {

    private String displayName;
    private String mailbox;

    public static Address addressWithDisplayName(String displayName, String mailbox) {
        Address address = new Address();
        address.displayName = displayName;
        address.mailbox = mailbox;
        return address;
    }

    public static Address addressWithMailbox(String mailbox) {
        return addressWithDisplayName(null, mailbox);
    }

    public String displayName() {
        return displayName;
    }

    public String mailbox() {
        return mailbox;
    }

    InternetAddress toInternetAddress() throws UnsupportedEncodingException {
        return new InternetAddress(mailbox, displayName, "UTF-8");
    }

    static Address fromAddress(jakarta.mail.Address address) {
        if (address instanceof InternetAddress) {
            InternetAddress internetAddress = (InternetAddress) address;
            return addressWithDisplayName(internetAddress.getPersonal(), internetAddress.getAddress());
        }
        return addressWithMailbox(address.toString());
    }

    static List<Address> fromAddresses(jakarta.mail.Address[] addresses) {
        if (addresses == null) return null;
        List<Address> result = new ArrayList<>();
        for (jakarta.mail.Address address : addresses) {
            result.add(fromAddress(address));
        }
        return result;
    }

    static InternetAddress[] toInternetAddresses(List<Address> addresses) throws UnsupportedEncodingException {
        InternetAddress[] result = new InternetAddress[addresses.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = addresses.get(i).toInternetAddress();
        }
        return result;
    }
}
