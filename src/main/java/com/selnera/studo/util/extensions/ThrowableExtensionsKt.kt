package com.selnera.studo.util.extensions

import android.util.Base64

/**
 * This throwable followed by its causes, outermost first.
 */
val Throwable.exceptionAndAllCauses: List<Throwable>
    get() = generateSequence(this) { it.cause?.takeIf { cause -> cause !== it } }.toList()

/**
 * [toString], or the class name when that throws.
 */
fun Throwable.toStringSafe(): String = try {
    toString()
} catch (e: Throwable) {
    javaClass.name
}

/**
 * Base64 without line breaks.
 */
fun ByteArray.encodeBase64(): String = Base64.encodeToString(this, Base64.NO_WRAP)
