package com.selnera.studo.util

import android.content.Intent
import org.json.JSONObject
import java.net.URLDecoder

private const val USER_INFOS_EXTRA = "userInfos"

/**
 * The key-value pairs that say which screen to open: the "userInfos" extra that notifications put on
 * their intent, or else the query of the deep link in the intent's data. Null when there are neither.
 */
fun Intent.getUserInfos(): Map<String, String>? {
    getStringExtra(USER_INFOS_EXTRA)?.let { serialized ->
        val json = JSONObject(serialized)
        return json.keys().asSequence().associateWith { json.getString(it) }
    }
    return dataString?.let { getUserInfosFromDeeplink(it) }
}

/**
 * Removes the user infos, so a recreated activity does not handle them again.
 */
fun Intent.clearUserInfos() {
    removeExtra(USER_INFOS_EXTRA)
    data = null
}

/**
 * The query parameters of a deep link, decoded: "moshbitstudo://v1?startScreen=mail&mailId=a%2Fb"
 * gives {startScreen=mail, mailId=a/b}. A key without "=" gets an empty value; a repeated key keeps its
 * last value.
 */
fun getUserInfosFromDeeplink(deeplinkUrl: String): Map<String, String> {
    val query = deeplinkUrl.substringAfter('?', "").substringBefore('#')
    return query.split('&')
        .filter { it.isNotEmpty() }
        .associate { parameter ->
            val key = parameter.substringBefore('=')
            val value = parameter.substringAfter('=', "")
            URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }
}

/**
 * The form that [getUserInfos] reads back from the "userInfos" extra.
 */
fun Map<String, String>.serializeUserInfos(): String = JSONObject(this).toString()

/**
 * Each value as a one-element list, the form that form bodies and request parameters take.
 */
fun Map<String, String>.toValueMap(): Map<String, List<String>> = mapValues { listOf(it.value) }
