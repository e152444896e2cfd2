// Stand-in for the native mail library's com.zalvafen API, which is not served here.
package com.zalvafen;

public class IMAPFolderStatusOperation extends IMAPOperation {

    private final IMAPSession session;
    private final String folder;
    private IMAPFolderStatus status;

    IMAPFolderStatusOperation(IMAPSession session, String folder) {
        this.session = session;
        this.folder = folder;
    }

    public IMAPFolderStatus status() {
        return status;
    }

    @Override
    void run() throws MailException {
        session.perform(() -> status = session.folderStatus(folder));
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
