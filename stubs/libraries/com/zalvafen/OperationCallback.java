// Stand-in for the native mail library's com.zalvafen API, which is not served here.
package com.zalvafen;

public interface OperationCallback {
    void succeeded();

    void failed(MailException exception);
}
