// Stand-in for the native mail library's com.zalvafen API, which is not served here.
package com.zalvafen;

public final class ConnectionType {
    public static final int ConnectionTypeClear = 1 << 0;
    public static final int ConnectionTypeStartTLS = 1 << 1;
    public static final int ConnectionTypeTLS = 1 << 2;

    private ConnectionType() {
    }
}
