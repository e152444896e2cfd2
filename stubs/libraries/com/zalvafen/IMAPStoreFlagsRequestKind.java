// Stand-in for the native mail library's com.zalvafen API, which is not served here.
package com.zalvafen;

public final class IMAPStoreFlagsRequestKind {
    public static final int IMAPStoreFlagsRequestKindAdd = 0;
    public static final int IMAPStoreFlagsRequestKindRemove = 1;
    public static final int IMAPStoreFlagsRequestKindSet = 2;

    private IMAPStoreFlagsRequestKind() {
    }
}
