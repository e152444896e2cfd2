package com.selnera.studo.util.mb.extensions

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.text.Spanned
import android.util.Base64
import androidx.core.text.HtmlCompat
import com.selnera.studo.app.App
import java.io.ByteArrayInputStream
import java.net.URLEncoder
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.util.Date
import java.util.zip.GZIPInputStream

/**
 * Null for null or "".
 */
fun String?.emptyToNull(): String? = if (isNullOrEmpty()) null else this

/**
 * At most [maxLength] characters; a cut text ends with "…".
 */
fun String.truncate(maxLength: Int): String = if (length <= maxLength) this else take(maxLength) + "…"

/**
 * Percent-encoded like JavaScript's encodeURIComponent: a space becomes "%20", and letters, digits
 * and - _ . ! ~ * ' ( ) stay as they are.
 */
fun String.encodeAsURIComponent(): String = URLEncoder.encode(this, "UTF-8")
    .replace("+", "%20")
    .replace("%21", "!")
    .replace("%27", "'")
    .replace("%28", "(")
    .replace("%29", ")")
    .replace("%7E", "~")

/**
 * German umlauts and ß in their two-letter forms: "Müßig" gives "Muessig".
 */
fun String.replaceUmlauts(): String = this
    .replace("ä", "ae").replace("ö", "oe").replace("ü", "ue")
    .replace("Ä", "Ae").replace("Ö", "Oe").replace("Ü", "Ue")
    .replace("ß", "ss")

fun CharSequence.firstLetterLowercase(): String = toString().replaceFirstChar { it.lowercase() }

fun String.htmlToSpanned(): Spanned = HtmlCompat.fromHtml(this, HtmlCompat.FROM_HTML_MODE_LEGACY)

fun Spanned.toHtml(): String = HtmlCompat.toHtml(this, HtmlCompat.TO_HTML_PARAGRAPH_LINES_CONSECUTIVE)

fun String.removeTrailingOccurencesOf(chars: List<Char>): String = trimEnd { it in chars }

/**
 * Line breaks removed, so the value cannot start another header line.
 */
fun String.sanitizeMailHeader(): String = replace("\r", "").replace("\n", " ")

/**
 * An ISO 8601 date ("2024-01-31"), local date-time ("2024-01-31T09:30:00") or date-time with an offset
 * ("2024-01-31T09:30:00Z"); local ones in the default time zone. Null when it is none of these.
 */
fun String.toDateFromIsoString(): Date? {
    val instant = runCatching { OffsetDateTime.parse(this).toInstant() }.getOrNull()
        ?: runCatching { LocalDateTime.parse(this).atZone(ZoneId.systemDefault()).toInstant() }.getOrNull()
        ?: runCatching { LocalDate.parse(this).atStartOfDay(ZoneId.systemDefault()).toInstant() }.getOrNull()
    return instant?.let { Date.from(it) }
}

/**
 * The text of a Base64 string of gzip-compressed UTF-8 bytes.
 */
fun String.gzipDecompress(): String =
    GZIPInputStream(ByteArrayInputStream(Base64.decode(this, Base64.DEFAULT))).use { it.readBytes() }.toString(Charsets.UTF_8)

fun copyToClipboard(text: String) {
    val clipboard = App.instance.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    clipboard.setPrimaryClip(ClipData.newPlainText(text, text))
}
