/*
 * A plain enum with three cases and no fields or behaviour of its own.
 */
package com.selnera.studo.db

enum class MessageDelimiter {
    NONE, FIRST, ALL
}
