package com.selnera.studo.db

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import org.json.JSONObject

/**
 * Form values typed into a web page, put in again on the next visit. The maps go from input
 * name to value and are stored as JSON objects. Realm needs the no-argument constructor.
 */
open class WebViewCredential() : RealmObject(), MbRealmObject {
    override val primaryKey: String
        get() = domainAndPath

    @PrimaryKey
    var domainAndPath: String = ""
    var inputTextMapRaw: String = ""
    var inputPasswordMapRaw: String = ""
    var uniId: String = ""
    var source: String = ""
    var jsAfterFilling: String = ""

    var inputTextMap: Map<String, String>
        get() = parseMap(inputTextMapRaw)
        set(value) { inputTextMapRaw = JSONObject(value).toString() }
    var inputPasswordMap: Map<String, String>
        get() = parseMap(inputPasswordMapRaw)
        set(value) { inputPasswordMapRaw = JSONObject(value).toString() }

    constructor(domainAndPath: String, inputTextMap: Map<String, String>, inputPasswordMap: Map<String, String>, uniId: String) : this() {
        this.domainAndPath = domainAndPath
        this.inputTextMapRaw = JSONObject(inputTextMap).toString()
        this.inputPasswordMapRaw = JSONObject(inputPasswordMap).toString()
        this.uniId = uniId
    }

    private fun parseMap(raw: String): Map<String, String> {
        if (raw.isBlank()) return emptyMap()
        val json = JSONObject(raw)
        return json.keys().asSequence().associateWith { json.getString(it) }
    }
}
