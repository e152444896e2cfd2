// Stand-in for the native mail library's com.zalvafen API, which is not served here: an operation
// does its work over jakarta.mail on a worker thread and then reports to its callback there.
package com.zalvafen;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class Operation {

    private static final ExecutorService WORKERS = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "zalvafen-operation");
        thread.setDaemon(true);
        return thread;
    });

    protected OperationCallback callback;

    /** The failure of the last run, null after a success. */
    MailException error;

    public void start(OperationCallback callback) {
        this.callback = callback;
        WORKERS.execute(() -> {
            try {
                run();
                error = null;
            } catch (MailException e) {
                error = e;
            } catch (RuntimeException e) {
                error = new MailException(String.valueOf(e), ErrorCode.ErrorConnection);
            }
            callCallback();
        });
    }

    /** The work of the operation. */
    void run() throws MailException {
    }

    /** What the subclasses' callCallback does, as the native error code is not there. */
    final void report() {
        if (callback != null) {
            if (error == null) {
                callback.succeeded();
            } else {
                callback.failed(error);
            }
        }
    }

    public abstract MailException exception();

    protected abstract void callCallback();
}
