/*
 * An enum with a single constant, CONFIRMED; there is no other value.
 */
package com.selnera.studo.db

enum class CalendarState {
    CONFIRMED
}
