// Stand-in for the native mail library's com.zalvafen API, which is not served here.
package com.zalvafen;

import java.util.ArrayList;
import java.util.List;

public class IMAPFetchMessagesOperation extends IMAPOperation {

    private final IMAPSession session;
    private final String folder;
    private final IndexSet uids;
    private final boolean withHeaders;
    private final long modSeq;
    private List<IMAPMessage> messages;
    private IndexSet vanishedMessages;

    IMAPFetchMessagesOperation(IMAPSession session, String folder, IndexSet uids, boolean withHeaders, long modSeq) {
        this.session = session;
        this.folder = folder;
        this.uids = uids;
        this.withHeaders = withHeaders;
        this.modSeq = modSeq;
    }

    public List<IMAPMessage> messages() {
        return messages;
    }

    /** For a sync: the UIDs that vanished, null where the server can't tell. */
    public IndexSet vanishedMessages() {
        return vanishedMessages;
    }

    @Override
    void run() throws MailException {
        session.perform(() -> {
            List<IMAPMessage> found = new ArrayList<>();
            IndexSet vanished = new IndexSet();
            session.fetchMessages(folder, uids, withHeaders, modSeq, found, vanished);
            messages = found;
            vanishedMessages = modSeq >= 0 && vanished.count() > 0 ? vanished : null;
        });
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
