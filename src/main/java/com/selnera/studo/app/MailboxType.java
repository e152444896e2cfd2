/*
 * Lists five mailbox kinds, each with a fixed int returned by getStringRes. The static block
 * builds one EnumEntries list of the constants, in declaration order, when the class loads, and
 * getEntries returns that same list.
 */
package com.selnera.studo.app;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum MailboxType {
    Received(2131953188),
    Sent(2131953198),
    Drafts(2131952083),
    Trash(2131953205),
    Spam(2131952093);
    private final int stringRes;
    private static final EnumEntries _Entries;

    private MailboxType(final int stringRes) {
        this.stringRes = stringRes;
    }

    public final int getStringRes() {
        return this.stringRes;
    }


    public static EnumEntries<MailboxType> getEntries() {
        return _Entries;
    }

    static {
        _Entries = EnumEntriesKt.enumEntries(values());
    }
}
