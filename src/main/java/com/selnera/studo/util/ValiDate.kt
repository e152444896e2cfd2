package com.selnera.studo.util

import java.util.Calendar

/*
 * A "vali date" is a day written as the Int yyyyMMdd (20240131), and a time of that day is given
 * in minutes after midnight (0..1439), as the calendar events store them.
 */

/**
 * The calendar of the day [valiDate] at [minute] minutes after midnight, in the default time zone.
 */
fun Calendar(valiDate: Int, minute: Int): Calendar = Calendar.getInstance().apply {
    clear()
    set(valiDate / 10000, valiDate / 100 % 100 - 1, valiDate % 100, 0, 0, 0)
    add(Calendar.MINUTE, minute)
}

/**
 * The moment of [minute] minutes after midnight of the day [valiDate].
 */
fun Date(valiDate: Int, minute: Int): java.util.Date = Calendar(valiDate, minute).time

fun Calendar.toValiDate(): Int = get(Calendar.YEAR) * 10000 + (get(Calendar.MONTH) + 1) * 100 + get(Calendar.DAY_OF_MONTH)

fun Calendar.toValiMinutes(): Int = get(Calendar.HOUR_OF_DAY) * 60 + get(Calendar.MINUTE)
