/*
 * Hashes bytes or text with SHA-256 or SHA-512 and renders the digest as uppercase hexadecimal.
 * Text is encoded as UTF-8, Kotlin's default, before hashing. Each call fetches a fresh
 * MessageDigest, so no digest state is shared between calls.
 */
package com.selnera.studo.util

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object Hashing {
    private val DIGITS_UPPER = charArrayOf(
        '0', '1', '2', '3', '4', '5', '6', '7', '8',
        '9', 'A', 'B', 'C', 'D', 'E', 'F'
    )

    private fun encodeHex(data: ByteArray): CharArray {
        return encodeHex(data, DIGITS_UPPER)
    }

    private fun encodeHex(data: ByteArray, toDigits: CharArray): CharArray {
        val dataLength = data.size
        // Two hex characters per byte, so a 32-byte SHA-256 digest becomes 64 characters.
        val out = CharArray(dataLength shl 1)
        var i = 0
        var j = 0
        while (i < dataLength) {
            // High nibble first: for byte 0xAB (-85 when signed), masking gives 0xA0, which shifts
            // to 10 and so 'A'; the low nibble 11 then gives 'B'. The mask also drops the sign
            // bits that toInt adds to negative bytes.
            out[j++] = toDigits[(0xF0 and data[i].toInt()) ushr 4]
            out[j++] = toDigits[0x0F and data[i].toInt()]
            i++
        }
        return out
    }

    fun sha256(data: ByteArray) = String(encodeHex(sha256Bytes(data)))
    fun sha512(data: ByteArray) = String(encodeHex(sha512Bytes(data)))

    fun sha256(text: String) = String(encodeHex(sha256Bytes(text.toByteArray())))
    fun sha512(text: String) = String(encodeHex(sha512Bytes(text.toByteArray())))

    // ---- Legacy functions ----

    @Deprecated("")
    private fun hash(text: String, messageDigest: MessageDigest): String {
        messageDigest.update(text.toByteArray())
        val outputBytes = messageDigest.digest()
        val stringBuilder = StringBuilder()

        for (outputByte in outputBytes) {
            stringBuilder.append(Integer.toHexString(0xff and outputByte.toInt()))
        }

        return stringBuilder.toString().uppercase()
    }

    fun sha256Bytes(data: ByteArray): ByteArray {
        return MessageDigest.getInstance("SHA-256").digest(data)
    }

    fun sha512Bytes(data: ByteArray): ByteArray {
        return MessageDigest.getInstance("SHA-512").digest(data)
    }

    /**
     * Use one of the other functions instead
     */
    @Deprecated("")
    fun sha512Nullable(string: String): String? {
        try {
            val digest = MessageDigest.getInstance("SHA-512")
            return hash(string, digest)
        } catch (e: NoSuchAlgorithmException) {
            // Returns null only when SHA-512 is unavailable; other failures propagate.
            return null
        }
    }
}
