// Stand-in for the PersistentCookieJar library, which is not served here: keeps cookies in a
// SharedPreferences file, one entry a cookie, stored in Set-Cookie form and parsed back on load.
package com.franmontiel.persistentcookiejar.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class SharedPrefsCookiePersistor implements CookiePersistor {

    private final SharedPreferences preferences;

    public SharedPrefsCookiePersistor(Context context) {
        this(context.getSharedPreferences("CookiePersistence", Context.MODE_PRIVATE));
    }

    public SharedPrefsCookiePersistor(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * The library's key has no hostOnly suffix; here it is added, so a host-only and a domain
     * cookie of the same name, domain and path are stored apart.
     */
    private static String key(Cookie cookie) {
        return (cookie.secure() ? "https" : "http") + "://" + cookie.domain() + cookie.path() + "|" + cookie.name()
                + (cookie.hostOnly() ? "|hostOnly" : "");
    }

    /** The stored form: the Set-Cookie text, parsed against a URL on the cookie's own domain. */
    private static Cookie decode(String key, String setCookie) {
        String domain = key.substring(key.indexOf("://") + 3);
        int end = domain.indexOf('/');
        if (end >= 0) domain = domain.substring(0, end);
        HttpUrl url = HttpUrl.parse((key.startsWith("https") ? "https://" : "http://") + domain + "/");
        return url == null ? null : Cookie.parse(url, setCookie);
    }

    @Override
    public List<Cookie> loadAll() {
        List<Cookie> cookies = new ArrayList<>();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            if (!(entry.getValue() instanceof String)) continue;
            Cookie cookie = decode(entry.getKey(), (String) entry.getValue());
            if (cookie != null) cookies.add(cookie);
        }
        return cookies;
    }

    @Override
    public void saveAll(Collection<Cookie> cookies) {
        SharedPreferences.Editor editor = preferences.edit();
        for (Cookie cookie : cookies) {
            // The library stores each cookie serialized and Base64-encoded; here the Set-Cookie
            // text is stored, and decode parses it back.
            editor.putString(key(cookie), cookie.toString());
        }
        editor.commit();
    }

    @Override
    public void removeAll(Collection<Cookie> cookies) {
        SharedPreferences.Editor editor = preferences.edit();
        for (Cookie cookie : cookies) {
            editor.remove(key(cookie));
        }
        editor.commit();
    }

    @Override
    public void clear() {
        preferences.edit().clear().commit();
    }
}
