/*
 * An enum with a single constant, FIX; there is no other value.
 */
package com.selnera.studo.db

enum class CalendarFix {
    FIX
}
