// Stand-in for the native mail library's com.zalvafen API, which is not served here.
package com.zalvafen;

public class IMAPQuotaOperation extends IMAPOperation {

    private final IMAPSession session;
    private long usage;
    private long limit;

    IMAPQuotaOperation(IMAPSession session) {
        this.session = session;
    }

    /** In KB; 0 where the server has no quota. */
    public long usage() {
        return usage;
    }

    /** In KB; 0 where the server has no quota. */
    public long limit() {
        return limit;
    }

    @Override
    void run() throws MailException {
        session.perform(() -> {
            long[] quota = session.quota();
            usage = quota == null ? 0 : quota[0];
            limit = quota == null ? 0 : quota[1];
        });
    }

    @Override
    protected void callCallback() {
        report();
    }

    @Override
    public MailException exception() {
        return error;
    }
}
