// Stand-in for the native mail library's com.zalvafen API, which is not served here: the codes that
// MailException carries (the callers check 1, 4 and 5).
package com.zalvafen;

public final class ErrorCode {
    public static final int ErrorNone = 0;
    public static final int ErrorConnection = 1;
    public static final int ErrorParse = 3;
    public static final int ErrorCertificate = 4;
    public static final int ErrorAuthentication = 5;
    /** The server refused a command. */
    public static final int ErrorServer = 6;

    private ErrorCode() {
    }
}
