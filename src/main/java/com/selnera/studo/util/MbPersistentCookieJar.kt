/*
 * Keeps OkHttp cookies in an in-memory cache backed by a persistor, and can copy them into the
 * WebView's CookieManager. Construction purges expired cookies from storage and refills the cache
 * from the rest. Writes go to the persistor and then the cache, while requests read only the
 * cache. Every public method is synchronized on the jar, so both stores change together.
 */
package com.selnera.studo.util

import android.webkit.CookieManager
import com.franmontiel.persistentcookiejar.ClearableCookieJar
import com.franmontiel.persistentcookiejar.cache.CookieCache
import com.franmontiel.persistentcookiejar.persistence.CookiePersistor
import okhttp3.Cookie
import okhttp3.HttpUrl

class MbPersistentCookieJar(
    private val cookieCache: CookieCache,
    private val cookiePersistor: CookiePersistor,
) : ClearableCookieJar {

    init {
        rebuildCache()
    }

    private fun Cookie.isExpired(): Boolean {
        // expiresAt is in epoch milliseconds, the same unit as currentTimeMillis.
        return expiresAt < System.currentTimeMillis()
    }

    private fun rebuildCache() {
        // partition puts expired cookies in the first list and valid ones in the second.
        val (cookiesToDelete, cookiesToAdd) = cookiePersistor.loadAll()
            .partition { it.isExpired() }
        if (cookiesToDelete.isNotEmpty()) {
            cookiePersistor.removeAll(cookiesToDelete)
        }
        cookieCache.clear()
        cookieCache.addAll(cookiesToAdd)
    }

    @Synchronized
    fun addCookie(cookie: Cookie) {
        addCookies(listOf(cookie))
    }

    @Synchronized
    fun addCookies(cookies: List<Cookie>) {
        if (cookies.isEmpty()) return

        cookiePersistor.saveAll(cookies)
        cookieCache.addAll(cookies)
    }

    @Synchronized
    override fun clear() {
        cookieCache.clear()
        cookiePersistor.clear()
    }

    @Synchronized
    override fun clearSession() {
        throw IllegalStateException("Concept of session cookies does not exist")
    }

    @Synchronized
    fun deleteCookies(domain: String): Int {
        // Suffix match: "example.org" also removes cookies of "sub.example.org". The cache is
        // rebuilt from storage, which purges expired cookies too, and the returned count covers
        // only the domain matches.
        val cookies = cookiePersistor.loadAll().filter {
            it.domain.endsWith(domain)
        }
        cookiePersistor.removeAll(cookies)
        rebuildCache()
        return cookies.size
    }

    @Synchronized
    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        // Cookies that expired since the last rebuild remain cached but are filtered out here.
        return cookieCache.filter { cookie ->
            cookie.matches(url)
        }.filterNot { cookie ->
            cookie.isExpired()
        }
    }

    @Synchronized
    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        addCookies(cookies)
    }

    @Synchronized
    fun transferCookiesToWebView(cookieManager: CookieManager) {
        cookieCache.forEach { cookie ->
            val url = (if (cookie.secure) "https://" else "") + cookie.domain
            cookieManager.setCookie(url, cookie.toString())
        }
    }
}
