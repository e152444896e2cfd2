/*
 * Converts org.json values into Kotlin collections.
 */
package com.selnera.studo.util.mb.extensions

import org.json.JSONArray
import org.json.JSONObject

/**
 * Each value as its string.
 */
fun JSONObject.toMapOfStringToString(): Map<String, String> = keys().asSequence().associateWith { getString(it) }

/**
 * Elements in index order, as get returns them.
 */
fun JSONArray.toList(): List<Any> = (0 until length()).map { get(it) }
