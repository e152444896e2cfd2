package com.selnera.studo.chat.util

import android.graphics.Typeface
import android.text.style.StyleSpan

/**
 * Marks an "@username" in a message text; [atMention] is the username without the "@". Clicks on
 * it reach LinkClickedHandlingMovementMethod.
 */
class ChatAtMentionSpan(val atMention: String) : StyleSpan(Typeface.BOLD)

/**
 * An at-mention is an "@" at the start or after a blank, followed by letters, digits, "_" and ".",
 * where a last "." ends the sentence rather than the name.
 */
private val atMentionRegex = Regex("(?<!\\S)@[\\p{L}\\p{N}_.]*[\\p{L}\\p{N}_]")

private fun Char.isAtMentionChar() = isLetterOrDigit() || this == '_' || this == '.'

/** The ranges (both ends included) of the at-mentions in this text, "@" included. */
fun String.getAtMentionRanges(): List<IntRange> = atMentionRegex.findAll(this).map { it.range }.toList()

/**
 * The range (both ends included) of the at-mention being typed before [position], from its "@" to
 * [position] - 1, or null if the text there is no at-mention. A lone "@" is one.
 */
fun String.getAtMentionRange(position: Int): IntRange? {
    if (position !in 1..length) return null
    var start = position - 1
    while (start >= 0 && this[start].isAtMentionChar()) start--
    if (start < 0 || this[start] != '@' || (start > 0 && !this[start - 1].isWhitespace())) return null
    return start until position
}

/** The at-mention being typed before [position] ("@" and the name so far), or null. */
fun String.getAtMentionSubstring(position: Int): String? = getAtMentionRange(position)?.let { substring(it) }
