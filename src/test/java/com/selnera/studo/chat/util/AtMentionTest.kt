/*
 * Checks the String extensions that find @mentions: every mention in a text, and the mention that
 * ends at a cursor position.
 */
package com.selnera.studo.chat.util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class AtMentionTest {

    @Test
    fun findsTheMentionsOfAMessageText() {
        val text = "@anna_berg see mail@uni.example and ask @max.mustermann."

        val ranges = text.getAtMentionRanges()

        assertEquals(listOf(0..9, 40..54), ranges)
        assertEquals(listOf("@anna_berg", "@max.mustermann"), ranges.map { text.substring(it) })
    }

    @Test
    fun findsTheMentionBeingTypedBeforeTheCursor() {
        val text = "hi @ma"

        // Cursor 6 is the end of "hi @ma", and the range 3..5 covers "@ma".
        assertEquals(3..5, text.getAtMentionRange(6))
        assertEquals("@ma", text.getAtMentionSubstring(6))
        assertEquals("@", text.getAtMentionSubstring(4))
        // Cursor 2 comes before the @, so it gives null.
        assertNull(text.getAtMentionSubstring(2))
        assertNull("mail@un".getAtMentionSubstring(7))
        assertNull(text.getAtMentionRange(7))
    }
}
