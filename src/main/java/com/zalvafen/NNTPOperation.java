/*
 * Reports an operation's outcome to its callback from a native error code, where 0 means success.
 * Any other code is passed to the callback as a MailException. With no callback set, nothing is
 * read.
 */
package com.zalvafen;

public class NNTPOperation extends Operation {

    public NNTPOperation() {
    }

    private native int errorCode();

    @Override
    protected void callCallback() {
        if (this.callback != null) {
            int errorCode = errorCode();
            if (errorCode == 0) {
                this.callback.succeeded();
            } else {
                this.callback.failed(exception());
            }
        }
    }

    /**
     * Reads the native code again on every call; 0 gives null, and any other value gives a new
     * MailException built from it.
     */
    public MailException exception() {
        int errorCode = errorCode();
        return errorCode == 0 ? null : new MailException(errorCode);
    }
}
