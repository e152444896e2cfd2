// Stand-in for the native mail library's com.zalvafen API, which is not served here: the folder
// attributes of a LIST answer as bits.
package com.zalvafen;

public final class IMAPFolderFlag {
    public static final int IMAPFolderFlagNone = 0;
    public static final int IMAPFolderFlagNoSelect = 1 << 2;
    public static final int IMAPFolderFlagNoInferiors = 1 << 3;
    public static final int IMAPFolderFlagInbox = 1 << 4;
    public static final int IMAPFolderFlagSentMail = 1 << 5;
    public static final int IMAPFolderFlagTrash = 1 << 8;
    public static final int IMAPFolderFlagDrafts = 1 << 9;
    public static final int IMAPFolderFlagSpam = 1 << 10;

    private IMAPFolderFlag() {
    }
}
