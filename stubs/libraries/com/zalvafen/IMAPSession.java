// Stand-in for the native mail library's com.zalvafen API, which is not served here: IMAP over
// jakarta.mail's store. One connection per session, opened by the first operation; operations of a
// session run one at a time, each opening the folder it works on.
package com.zalvafen;

import org.eclipse.angus.mail.imap.AppendUID;
import org.eclipse.angus.mail.imap.IMAPStore;
import org.eclipse.angus.mail.imap.ResyncData;
import org.eclipse.angus.mail.imap.protocol.BASE64MailboxDecoder;
import org.eclipse.angus.mail.imap.protocol.BASE64MailboxEncoder;
import jakarta.mail.FetchProfile;
import jakarta.mail.Flags;
import jakarta.mail.Folder;
import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.Quota;
import jakarta.mail.UIDFolder;
import jakarta.mail.event.MailEvent;
import jakarta.mail.internet.MimeMessage;
import org.eclipse.angus.mail.imap.MessageVanishedEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IMAPSession extends MailSession {

    private IMAPStore store;

    /** Connects and logs in. */
    public IMAPOperation checkAccountOperation() {
        return new IMAPSessionOperation(this, this::store);
    }

    public IMAPFetchFoldersOperation fetchAllFoldersOperation() {
        return new IMAPFetchFoldersOperation(this);
    }

    /** Selects the folder: fails for a folder that can't be selected. */
    public IMAPFolderStatusOperation folderStatusOperation(String folder) {
        return new IMAPFolderStatusOperation(this, folder);
    }

    /** UIDs and flags, with withHeaders also headers and structure, of the messages with the UIDs. */
    public IMAPFetchMessagesOperation fetchMessagesByUIDOperation(String folder, IndexSet uids, boolean withHeaders) {
        return new IMAPFetchMessagesOperation(this, folder, uids, withHeaders, -1);
    }

    /**
     * The messages with the UIDs that changed since the mod sequence value (all of them for 0), and
     * the UIDs that vanished since (where the server has QRESYNC).
     */
    public IMAPFetchMessagesOperation syncMessagesByUIDOperation(String folder, IndexSet uids, long modSeq) {
        return new IMAPFetchMessagesOperation(this, folder, uids, true, modSeq);
    }

    /** The raw message. */
    public IMAPFetchContentOperation fetchMessageByUIDOperation(String folder, long uid) {
        return new IMAPFetchContentOperation(this, folder, uid);
    }

    /** Adds, removes or sets (IMAPStoreFlagsRequestKind) the flags of the messages. */
    public IMAPOperation storeFlagsByUIDOperation(String folder, IndexSet uids, int kind, int flags) {
        return new IMAPSessionOperation(this, () -> storeFlags(folder, uids, kind, flags));
    }

    public IMAPAppendMessageOperation appendMessageOperation(String folder, byte[] data, int flags) {
        return new IMAPAppendMessageOperation(this, folder, data, flags);
    }

    public IMAPOperation createFolderOperation(String folder) {
        return new IMAPSessionOperation(this, () -> createFolder(folder));
    }

    public IMAPOperation copyMessagesOperation(String folder, IndexSet uids, String destFolder) {
        return new IMAPSessionOperation(this, () -> copyMessages(folder, uids, destFolder));
    }

    /** Removes the messages with the deleted flag. */
    public IMAPOperation expungeOperation(String folder) {
        return new IMAPSessionOperation(this, () -> expunge(folder));
    }

    /** The storage quota of the INBOX's quota root. */
    public IMAPQuotaOperation quotaOperation() {
        return new IMAPQuotaOperation(this);
    }

    /** Closes the connection: running operations fail. */
    public void cancelAllOperations() {
        IMAPStore current;
        synchronized (this) {
            current = store;
            store = null;
        }
        if (current != null) {
            try {
                current.close();
            } catch (MessagingException ignored) {
                // closed anyway
            }
        }
    }

    interface Work {
        void run() throws MessagingException, IOException;
    }

    /** Runs work on this session's connection, one at a time. */
    void perform(Work work) throws MailException {
        synchronized (lock) {
            try {
                work.run();
            } catch (MessagingException | IOException e) {
                throw mailException(e);
            }
        }
    }

    private final Object lock = new Object();

    private synchronized IMAPStore store() throws MessagingException {
        if (store == null || !store.isConnected()) {
            IMAPStore newStore = (IMAPStore) session("imap", IMAP_MECHANISMS).getStore(protocol("imap"));
            newStore.connect(hostname(), port(), username(), secret());
            store = newStore;
        }
        return store;
    }

    private org.eclipse.angus.mail.imap.IMAPFolder folder(String path) throws MessagingException {
        return (org.eclipse.angus.mail.imap.IMAPFolder) store().getFolder(BASE64MailboxDecoder.decode(path));
    }

    private static void close(Folder folder, boolean expunge) {
        try {
            if (folder.isOpen()) folder.close(expunge);
        } catch (MessagingException ignored) {
            // the connection is gone anyway
        }
    }

    private static Message[] messages(org.eclipse.angus.mail.imap.IMAPFolder folder, IndexSet uids) throws MessagingException {
        List<Message> result = new ArrayList<>();
        for (Range range : uids.allRanges()) {
            long last = range.length == Long.MAX_VALUE ? UIDFolder.MAXUID : range.location + range.length;
            for (Message message : folder.getMessagesByUID(range.location, last)) {
                if (message != null) result.add(message);
            }
        }
        return result.toArray(new Message[0]);
    }

    List<IMAPFolder> fetchAllFolders() throws MessagingException {
        List<IMAPFolder> result = new ArrayList<>();
        for (Folder folder : store().getDefaultFolder().list("*")) {
            IMAPFolder imapFolder = new IMAPFolder();
            imapFolder.setPath(BASE64MailboxEncoder.encode(folder.getFullName()));
            imapFolder.setDelimiter(folder.getSeparator());
            List<String> attributes = Arrays.asList(((org.eclipse.angus.mail.imap.IMAPFolder) folder).getAttributes());
            int flags = 0;
            if (attributes.contains("\\Noselect") || attributes.contains("\\NonExistent")) flags |= IMAPFolderFlag.IMAPFolderFlagNoSelect;
            if (attributes.contains("\\Noinferiors")) flags |= IMAPFolderFlag.IMAPFolderFlagNoInferiors;
            if (folder.getFullName().equalsIgnoreCase("INBOX")) flags |= IMAPFolderFlag.IMAPFolderFlagInbox;
            if (attributes.contains("\\Sent")) flags |= IMAPFolderFlag.IMAPFolderFlagSentMail;
            if (attributes.contains("\\Trash")) flags |= IMAPFolderFlag.IMAPFolderFlagTrash;
            if (attributes.contains("\\Drafts")) flags |= IMAPFolderFlag.IMAPFolderFlagDrafts;
            if (attributes.contains("\\Junk")) flags |= IMAPFolderFlag.IMAPFolderFlagSpam;
            imapFolder.setFlags(flags);
            result.add(imapFolder);
        }
        return result;
    }

    IMAPFolderStatus folderStatus(String path) throws MessagingException {
        org.eclipse.angus.mail.imap.IMAPFolder folder = folder(path);
        folder.open(Folder.READ_ONLY);
        try {
            IMAPFolderStatus status = new IMAPFolderStatus();
            status.uidNext = folder.getUIDNext();
            status.uidValidity = folder.getUIDValidity();
            status.messageCount = folder.getMessageCount();
            status.highestModSeqValue = store().hasCapability("CONDSTORE") ? folder.getHighestModSeq() : 0;
            return status;
        } finally {
            close(folder, false);
        }
    }

    /** Fills messages, and vanished for a sync; modSeq -1 for a plain fetch. */
    void fetchMessages(String path, IndexSet uids, boolean withHeaders, long modSeq,
                       List<IMAPMessage> messages, IndexSet vanished) throws MessagingException {
        org.eclipse.angus.mail.imap.IMAPFolder folder = folder(path);
        boolean resync = modSeq > 0 && store().hasCapability("QRESYNC");
        List<MailEvent> events = resync
                ? folder.open(Folder.READ_ONLY, new ResyncData(folder.getUIDValidity(), modSeq))
                : null;
        if (!resync) folder.open(Folder.READ_ONLY);
        try {
            Message[] found;
            if (modSeq > 0 && store().hasCapability("CONDSTORE")) {
                found = folder.getMessagesByUIDChangedSince(1, UIDFolder.MAXUID, modSeq);
            } else {
                found = messages(folder, uids);
            }
            FetchProfile profile = new FetchProfile();
            profile.add(UIDFolder.FetchProfileItem.UID);
            profile.add(FetchProfile.Item.FLAGS);
            if (withHeaders) {
                profile.add(FetchProfile.Item.ENVELOPE);
                profile.add(FetchProfile.Item.CONTENT_INFO);
            }
            folder.fetch(found, profile);
            for (Message message : found) {
                messages.add(IMAPMessage.fromMessage(message, withHeaders));
            }
            if (events != null) {
                for (MailEvent event : events) {
                    if (event instanceof MessageVanishedEvent) {
                        for (long uid : ((MessageVanishedEvent) event).getUIDs()) vanished.addIndex(uid);
                    }
                }
            }
        } finally {
            close(folder, false);
        }
    }

    byte[] fetchMessage(String path, long uid) throws MessagingException, IOException {
        org.eclipse.angus.mail.imap.IMAPFolder folder = folder(path);
        folder.open(Folder.READ_ONLY);
        try {
            Message message = folder.getMessageByUID(uid);
            if (message == null) throw new MessagingException("No message with UID " + uid);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            message.writeTo(out);
            return out.toByteArray();
        } finally {
            close(folder, false);
        }
    }

    private void storeFlags(String path, IndexSet uids, int kind, int flags) throws MessagingException {
        org.eclipse.angus.mail.imap.IMAPFolder folder = folder(path);
        folder.open(Folder.READ_WRITE);
        try {
            Message[] found = messages(folder, uids);
            if (found.length == 0) return;
            Flags given = MessageFlag.toFlags(flags);
            if (kind == IMAPStoreFlagsRequestKind.IMAPStoreFlagsRequestKindRemove) {
                folder.setFlags(found, given, false);
            } else {
                folder.setFlags(found, given, true);
                if (kind == IMAPStoreFlagsRequestKind.IMAPStoreFlagsRequestKindSet) {
                    Flags others = MessageFlag.toFlags(~flags);
                    folder.setFlags(found, others, false);
                }
            }
        } finally {
            close(folder, false);
        }
    }

    long appendMessage(String path, byte[] data, int flags) throws MessagingException {
        org.eclipse.angus.mail.imap.IMAPFolder folder = folder(path);
        MimeMessage message = new MimeMessage(null, new ByteArrayInputStream(data));
        message.setFlags(MessageFlag.toFlags(flags), true);
        AppendUID[] uids = folder.appendUIDMessages(new Message[]{message});
        return uids.length > 0 && uids[0] != null ? uids[0].uid : 0;
    }

    private void createFolder(String path) throws MessagingException {
        if (!folder(path).create(Folder.HOLDS_MESSAGES)) {
            throw new MessagingException("Can't create folder " + path);
        }
    }

    private void copyMessages(String path, IndexSet uids, String destPath) throws MessagingException {
        org.eclipse.angus.mail.imap.IMAPFolder folder = folder(path);
        folder.open(Folder.READ_ONLY);
        try {
            Message[] found = messages(folder, uids);
            if (found.length > 0) folder.copyMessages(found, folder(destPath));
        } finally {
            close(folder, false);
        }
    }

    private void expunge(String path) throws MessagingException {
        org.eclipse.angus.mail.imap.IMAPFolder folder = folder(path);
        folder.open(Folder.READ_WRITE);
        try {
            folder.expunge();
        } finally {
            close(folder, false);
        }
    }

    /** Usage and limit of the storage, in KB; null where the server has no QUOTA. */
    long[] quota() throws MessagingException {
        if (!store().hasCapability("QUOTA")) return null;
        for (Quota quota : store().getQuota("INBOX")) {
            for (Quota.Resource resource : quota.resources) {
                if (resource.name.equalsIgnoreCase("STORAGE")) return new long[]{resource.usage, resource.limit};
            }
        }
        return null;
    }
}

/** An operation of an IMAP session without a result. */
class IMAPSessionOperation extends IMAPOperation {

    private final IMAPSession.Work work;
    private final IMAPSession session;

    IMAPSessionOperation(IMAPSession session, IMAPSession.Work work) {
        this.session = session;
        this.work = work;
    }

    @Override
    void run() throws MailException {
        session.perform(work);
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
