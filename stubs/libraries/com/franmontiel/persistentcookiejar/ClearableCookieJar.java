// Stand-in for the PersistentCookieJar library, which is not served here: an OkHttp cookie jar that
// can be cleared.
package com.franmontiel.persistentcookiejar;

import okhttp3.CookieJar;

public interface ClearableCookieJar extends CookieJar {

    /** Drops the session cookies, keeping the persistent ones. */
    void clearSession();

    /** Drops every cookie, kept or not. */
    void clear();
}
