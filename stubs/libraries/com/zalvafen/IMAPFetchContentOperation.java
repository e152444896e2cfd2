// Stand-in for the native mail library's com.zalvafen API, which is not served here.
package com.zalvafen;

public class IMAPFetchContentOperation extends IMAPOperation {

    private final IMAPSession session;
    private final String folder;
    private final long uid;
    private byte[] data;

    IMAPFetchContentOperation(IMAPSession session, String folder, long uid) {
        this.session = session;
        this.folder = folder;
        this.uid = uid;
    }

    /** The raw message. */
    public byte[] data() {
        return data;
    }

    @Override
    void run() throws MailException {
        session.perform(() -> data = session.fetchMessage(folder, uid));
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
