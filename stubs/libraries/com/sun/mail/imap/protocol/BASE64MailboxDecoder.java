// Stand-in for the decoder of IMAP folder names (modified UTF-7) that the app imports from
// com.sun.mail: the mail implementation here is Angus Mail (its classes are not under com.sun, which
// Robolectric leaves to the system class loader), whose own decoder does the work.
package com.sun.mail.imap.protocol;

public class BASE64MailboxDecoder {

    public static String decode(String original) {
        return org.eclipse.angus.mail.imap.protocol.BASE64MailboxDecoder.decode(original);
    }
}
