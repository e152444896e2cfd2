/*
 * The display style of a chat payload; ClientTopic stores it by name and defaults to STANDARD.
 */
package com.selnera.studo.db

enum class ChatPayloadStyle {
    STANDARD, SECTION_HEADER, BIG_HEADER
}
