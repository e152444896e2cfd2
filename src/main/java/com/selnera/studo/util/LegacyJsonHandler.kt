/*
 * Gson-backed helpers that turn objects into JSON strings or org.json values and parse JSON into
 * typed values.
 */
package com.selnera.studo.util

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

inline fun <reified T> fromJsonOrNull(json: String): T? {
    return try {
        // The anonymous TypeToken subclass keeps generic arguments such as List<Foo>. Only
        // malformed JSON yields null; other exceptions propagate.
        LegacyJsonHandler.gson.fromJson<T>(json, object : TypeToken<T>() {}.type)
    } catch (jsonException: JsonSyntaxException) {
        null
    }
}

@Throws(JSONException::class)
fun Iterable<Any>.toJSONArray(): JSONArray {
    return JSONArray(toJson())
}

@Throws(JSONException::class)
fun Any.toJSONObject(): JSONObject {
    // Throws JSONException when Gson's output is not a JSON object, such as for a plain string.
    return JSONObject(toJson())
}

fun Any.toJson(): String {
    return LegacyJsonHandler.gson.toJson(this)
}

/** The Gson instance behind the functions above and the app's older JSON payloads. */
object LegacyJsonHandler {
    val gson: Gson = Gson()
}
