/*
 * A stored host keyed by its name that rebuilds a visited Uri, keeping only whitelisted query
 * parameters.
 */
package com.selnera.studo.db

import android.net.Uri
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * A host whose visited links are reported, with only the whitelisted query parameters.
 */
open class WebViewTrackedHost : RealmObject(), MbRealmObject {
    override val primaryKey: String
        get() = host

    @PrimaryKey
    var host: String = ""
    var excludeRegex: String = ""
    var urlParamsWhitelistRaw: String = "" // "param1|param2"

    /**
     * Path and fragment stay; each kept parameter keeps all its values in order, e.g. "a|b" on
     * ?a=1&c=2&a=3 gives ?a=1&a=3.
     */
    fun getUriWithWhitelistedQueryParams(uri: Uri): Uri {
        // Blank pieces are dropped, so an empty whitelist removes the whole query.
        val whitelist = urlParamsWhitelistRaw.split("|").filter { it.isNotBlank() }
        val builder = uri.buildUpon().clearQuery()
        for (name in uri.queryParameterNames.filter { it in whitelist }) {
            uri.getQueryParameters(name).forEach { builder.appendQueryParameter(name, it) }
        }
        return builder.build()
    }
}
