package com.selnera.studo.util.mb

import android.util.Base64
import java.io.ByteArrayOutputStream
import java.util.zip.GZIPOutputStream

object MbEncoder {
    /** Gzips the UTF-8 bytes of [text] and gives them as Base64 (no line breaks). */
    fun compress(text: String): String {
        val bytes = ByteArrayOutputStream()
        GZIPOutputStream(bytes).use { it.write(text.toByteArray(Charsets.UTF_8)) }
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)
    }
}
