// Stand-in for the native mail library's com.zalvafen API, which is not served here: the message
// flags as bits, and their mapping to jakarta.mail flags.
package com.zalvafen;

import jakarta.mail.Flags;

public final class MessageFlag {
    public static final int MessageFlagSeen = 1 << 0;
    public static final int MessageFlagAnswered = 1 << 1;
    public static final int MessageFlagFlagged = 1 << 2;
    public static final int MessageFlagDeleted = 1 << 3;
    public static final int MessageFlagDraft = 1 << 4;
    public static final int MessageFlagForwarded = 1 << 6;

    private static final String FORWARDED = "$Forwarded";

    private MessageFlag() {
    }

    static int fromFlags(Flags flags) {
        int result = 0;
        if (flags.contains(Flags.Flag.SEEN)) result |= MessageFlagSeen;
        if (flags.contains(Flags.Flag.ANSWERED)) result |= MessageFlagAnswered;
        if (flags.contains(Flags.Flag.FLAGGED)) result |= MessageFlagFlagged;
        if (flags.contains(Flags.Flag.DELETED)) result |= MessageFlagDeleted;
        if (flags.contains(Flags.Flag.DRAFT)) result |= MessageFlagDraft;
        if (flags.contains(FORWARDED)) result |= MessageFlagForwarded;
        return result;
    }

    static Flags toFlags(int flags) {
        Flags result = new Flags();
        if ((flags & MessageFlagSeen) != 0) result.add(Flags.Flag.SEEN);
        if ((flags & MessageFlagAnswered) != 0) result.add(Flags.Flag.ANSWERED);
        if ((flags & MessageFlagFlagged) != 0) result.add(Flags.Flag.FLAGGED);
        if ((flags & MessageFlagDeleted) != 0) result.add(Flags.Flag.DELETED);
        if ((flags & MessageFlagDraft) != 0) result.add(Flags.Flag.DRAFT);
        if ((flags & MessageFlagForwarded) != 0) result.add(FORWARDED);
        return result;
    }
}
