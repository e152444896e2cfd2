// Stand-in for the native mail library's com.zalvafen API, which is not served here.
package com.zalvafen;

public class MailException extends Exception {

    private final int errorCode;

    public MailException(int errorCode) {
        this("Mail error " + errorCode, errorCode);
    }

    public MailException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int errorCode() {
        return errorCode;
    }
}
