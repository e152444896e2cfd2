/*
 * Gson helpers built on JsonHandler.gson: a reified parse that returns null on malformed JSON,
 * plus serializers to string, JSONObject or JSONArray.
 */
package com.selnera.studo.util

import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import org.json.JSONArray
import org.json.JSONObject

inline fun <reified T> fromJsonOrNull(json: String): T? {
    return try {
        // The anonymous TypeToken subclass keeps T's generic arguments, so types like List<Foo>
        // parse correctly.
        JsonHandler.gson.fromJson<T>(json, object : TypeToken<T>() {}.type)
    } catch (e: JsonSyntaxException) {
        null
    }
}

fun Iterable<Any>.toJSONArray(): JSONArray = JSONArray(toJson())
fun Any.toJSONObject(): JSONObject = JSONObject(toJson())
fun Any.toJson(): String {
    return JsonHandler.gson.toJson(this)
}
