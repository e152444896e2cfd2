// Stand-in for the native mail library's com.zalvafen API, which is not served here.
package com.zalvafen;

public class IMAPAppendMessageOperation extends IMAPOperation {

    private final IMAPSession session;
    private final String folder;
    private final byte[] data;
    private final int flags;
    private long createdUID;

    IMAPAppendMessageOperation(IMAPSession session, String folder, byte[] data, int flags) {
        this.session = session;
        this.folder = folder;
        this.data = data;
        this.flags = flags;
    }

    /** The UID of the stored message, 0 where the server doesn't tell it. */
    public long createdUID() {
        return createdUID;
    }

    @Override
    void run() throws MailException {
        session.perform(() -> createdUID = session.appendMessage(folder, data, flags));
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
