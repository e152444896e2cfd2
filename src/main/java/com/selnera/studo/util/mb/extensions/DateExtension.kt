package com.selnera.studo.util.mb.extensions

import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.ZoneId
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * This date written with the [SimpleDateFormat] [pattern], in the default locale and time zone.
 */
fun Date.toString(pattern: String): String = SimpleDateFormat(pattern, Locale.getDefault()).format(this)

/**
 * ISO 8601 in UTC, e.g. "2024-01-31T09:30:00.000Z".
 */
fun Date.toIsoString(): String = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
    .apply { timeZone = TimeZone.getTimeZone("UTC") }
    .format(this)

private fun Date.plus(field: Int, amount: Int): Date =
    Calendar.getInstance().apply { time = this@plus; add(field, amount) }.time

fun Date.addDays(days: Int) = plus(Calendar.DAY_OF_MONTH, days)

fun Date.addMonths(months: Int) = plus(Calendar.MONTH, months)

fun Date.addMinutes(minutes: Int) = plus(Calendar.MINUTE, minutes)

fun Date.addSeconds(seconds: Int) = plus(Calendar.SECOND, seconds)

/**
 * The day as the Int yyyyMMdd, e.g. 20240131, in the default time zone.
 */
fun Date.toValiDate(): Int = toString("yyyyMMdd").toInt()

/**
 * The minutes after midnight, in the default time zone.
 */
fun Date.toValiMinutes(): Int = Calendar.getInstance().apply { time = this@toValiMinutes }
    .let { it.get(Calendar.HOUR_OF_DAY) * 60 + it.get(Calendar.MINUTE) }

private fun Date.toLocalDate(): LocalDate = toInstant().atZone(ZoneId.systemDefault()).toLocalDate()

fun Date.toEpochDay(): Double = toLocalDate().toEpochDay().toDouble()

fun Date.isToday() = toLocalDate() == LocalDate.now()

fun Date.isTomorrow() = toLocalDate() == LocalDate.now().plusDays(1)

fun Date.isYesterday() = toLocalDate() == LocalDate.now().minusDays(1)

/**
 * Whether this date falls in the current week, as the default locale counts weeks.
 */
fun Date.isCurrentWeek(): Boolean {
    val now = Calendar.getInstance()
    val date = Calendar.getInstance().apply { time = this@isCurrentWeek }
    return date.weekYear == now.weekYear &&
        date.get(Calendar.WEEK_OF_YEAR) == now.get(Calendar.WEEK_OF_YEAR)
}

fun Date.isCurrentYear() = toLocalDate().year == LocalDate.now().year

/**
 * Whole seconds from this date until now (negative for a date in the future).
 */
fun Date.getSecondsToNow(): Long = (System.currentTimeMillis() - time) / 1000

/**
 * Calendar days from this day to the day of [other]: 3 when [other] is three days later, whatever
 * the times of day.
 */
fun Calendar.dayDifferenceTo(other: Calendar): Int =
    (other.time.toLocalDate().toEpochDay() - time.toLocalDate().toEpochDay()).toInt()
