// Stand-in for the native mail library's com.zalvafen API, which is not served here.
package com.zalvafen;

import java.util.List;

public class IMAPFetchFoldersOperation extends IMAPOperation {

    private final IMAPSession session;
    private List<IMAPFolder> folders;

    IMAPFetchFoldersOperation(IMAPSession session) {
        this.session = session;
    }

    public List<IMAPFolder> folders() {
        return folders;
    }

    @Override
    void run() throws MailException {
        session.perform(() -> folders = session.fetchAllFolders());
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
