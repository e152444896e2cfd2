// Stand-in for the native mail library's com.zalvafen API, which is not served here.
package com.zalvafen;

public class IMAPFolderStatus {

    long uidNext;
    long uidValidity;
    int messageCount;
    long highestModSeqValue;

    public long uidNext() {
        return uidNext;
    }

    public long uidValidity() {
        return uidValidity;
    }

    public int messageCount() {
        return messageCount;
    }

    /** 0 where the server has no CONDSTORE. */
    public long highestModSeqValue() {
        return highestModSeqValue;
    }
}
