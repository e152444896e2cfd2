/*
 * Stores a value of any type in a Bundle through the put method its run-time type selects.
 */
package com.selnera.studo.util.mb.extensions

import android.os.Bundle
import android.os.Parcelable
import java.io.Serializable

/**
 * Puts [value] with the put method of its type.
 */
fun Bundle.put(key: String, value: Any?) {
    // String precedes CharSequence and Parcelable precedes Serializable, so a value of both kinds
    // takes the earlier branch; any other type throws.
    when (value) {
        null -> putString(key, null)
        is Boolean -> putBoolean(key, value)
        is Int -> putInt(key, value)
        is Long -> putLong(key, value)
        is Float -> putFloat(key, value)
        is Double -> putDouble(key, value)
        is String -> putString(key, value)
        is CharSequence -> putCharSequence(key, value)
        is Parcelable -> putParcelable(key, value)
        is Serializable -> putSerializable(key, value)
        else -> throw IllegalArgumentException("Cannot put ${value::class.java.name} into a Bundle")
    }
}
