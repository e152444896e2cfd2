// Stand-in for the native mail library's com.zalvafen API, which is not served here: a folder as
// the server lists it (path in IMAP's modified UTF-7, flags of IMAPFolderFlag).
package com.zalvafen;

public class IMAPFolder {

    private String path;
    private char delimiter = '/';
    private int flags;

    public String path() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public char delimiter() {
        return delimiter;
    }

    public void setDelimiter(char delimiter) {
        this.delimiter = delimiter;
    }

    public int flags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }
}
