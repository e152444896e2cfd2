package com.selnera.studo.home.settings.calendarImport

import android.content.Context
import android.webkit.CookieManager
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.db.CalendarEvent
import com.selnera.studo.db.CalendarFeed
import com.selnera.studo.db.CalendarReoccurringEventFrequency
import com.selnera.studo.home.calendar.CalendarHelper
import com.selnera.studo.util.DialogManager
import com.selnera.studo.util.mb.MbLog
import com.selnera.studo.util.mb.extensions.getColor
import com.selnera.studo.util.mb.extensions.runRealm
import com.selnera.studo.util.runAsync
import com.selnera.studo.util.runOnUiThread
import com.selnera.studo.util.toValiDate
import com.selnera.studo.util.toValiMinutes
import com.selnera.studo.util.toast
import okhttp3.Request
import java.io.IOException
import java.util.Calendar
import java.util.TimeZone
import java.util.UUID

/**
 * Imports an iCalendar feed (an http(s) or webcal address of an .ics file): fetches it, turns its
 * events into [CalendarEvent]s of one [CalendarFeed] and stores them.
 */
object CalendarImport {

    /**
     * How far rules that the stored events cannot express are expanded into single events.
     */
    private const val MAX_EXPANDED_OCCURRENCES = 500
    private const val EXPANSION_YEARS = 2

    /**
     * Imports the feed at [importUrl] with a progress dialog and tells the user how it went.
     * [currentUrl] is the page the link was found on; the web view's cookies are then sent along.
     */
    fun importFromUrl(context: Context, importUrl: String, currentUrl: String?) {
        val loadingDialog = DialogManager.showCalendarImportingDialog(context)
        runAsync {
            fetchCalendarFeed(importUrl, currentUrl, object : CalendarImportCompletionHandler {
                override fun onFailure(error: CalendarImportError, errorMessage: String?) {
                    runOnUiThread {
                        loadingDialog.dismiss()
                        toast(context, when (error) {
                            CalendarImportError.NO_CONNECTION -> context.getString(R.string.conection_error_no_network)
                            CalendarImportError.SERVER_ERROR -> errorMessage ?: context.getString(R.string.import_error_server_error)
                            CalendarImportError.UNKNOWN_ERROR -> context.getString(R.string.general_error_unknown)
                        })
                    }
                }

                override fun onSuccess(feedImportResponse: FeedImportResponse) {
                    runOnUiThread {
                        loadingDialog.dismiss()
                        runRealm { realm ->
                            CalendarImportModel().insertOrUpdateCalendarFeed(realm, feedImportResponse.calendarFeed!!, feedImportResponse.events)
                        }
                        toast(context, R.string.calendar_import_successful)
                    }
                }
            })
        }
    }

    /**
     * Fetches and reads the feed at [importUrl] on the calling thread and hands the result to
     * [completionHandler]. A feed imported again keeps its id, so its events are updated.
     */
    fun fetchCalendarFeed(importUrl: String, currentUrl: String? = null, completionHandler: CalendarImportCompletionHandler) {
        val url = importUrl.trim().replaceFirst(Regex("^webcals?:(//)?", RegexOption.IGNORE_CASE), "https://")
        val request = try {
            Request.Builder().url(url).apply {
                if (currentUrl != null) {
                    CookieManager.getInstance().getCookie(url)?.let { header("Cookie", it) }
                    header("Referer", currentUrl)
                }
            }.build()
        } catch (e: IllegalArgumentException) {
            completionHandler.onFailure(CalendarImportError.SERVER_ERROR, null)
            return
        }

        val body = try {
            App.networkManager.client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    completionHandler.onFailure(CalendarImportError.SERVER_ERROR, "HTTP ${response.code}")
                    return
                }
                response.body?.string() ?: ""
            }
        } catch (e: IOException) {
            MbLog.error("Calendar feed could not be fetched: $e")
            completionHandler.onFailure(CalendarImportError.NO_CONNECTION, null)
            return
        }

        if (!body.trimStart().startsWith("BEGIN:VCALENDAR")) {
            completionHandler.onFailure(CalendarImportError.SERVER_ERROR, null)
            return
        }

        val response = try {
            parse(body, url)
        } catch (e: Exception) {
            MbLog.error("Calendar feed could not be read: $e")
            completionHandler.onFailure(CalendarImportError.UNKNOWN_ERROR, e.message)
            return
        }
        completionHandler.onSuccess(response)
    }

    /**
     * One content line: NAME;PARAM=VALUE:value.
     */
    private class Property(val name: String, val params: Map<String, String>, val value: String)

    private fun parseLine(line: String): Property? {
        // The value starts at the first colon outside a quoted parameter value.
        var quoted = false
        var colon = -1
        for ((i, c) in line.withIndex()) {
            if (c == '"') quoted = !quoted
            else if (c == ':' && !quoted) {
                colon = i
                break
            }
        }
        if (colon < 0) return null
        val nameAndParams = line.substring(0, colon).split(';')
        val params = nameAndParams.drop(1).associate {
            it.substringBefore('=').uppercase() to it.substringAfter('=').trim('"')
        }
        return Property(nameAndParams[0].uppercase(), params, line.substring(colon + 1))
    }

    private fun unescape(text: String) = text
        .replace("\\n", "\n").replace("\\N", "\n").replace("\\,", ",").replace("\\;", ";").replace("\\\\", "\\")

    /**
     * A DATE or DATE-TIME value in the device's time zone; the second value tells a whole day.
     */
    private fun parseDate(property: Property): Pair<Calendar, Boolean> {
        val value = property.value.trim()
        val date = value.take(8)
        val calendar = Calendar.getInstance()
        if (value.length == 8 || property.params["VALUE"] == "DATE") {
            calendar.clear()
            calendar.set(date.substring(0, 4).toInt(), date.substring(4, 6).toInt() - 1, date.substring(6, 8).toInt())
            return calendar to true
        }
        val timeZone = when {
            value.endsWith("Z") -> TimeZone.getTimeZone("UTC")
            property.params["TZID"] != null -> TimeZone.getTimeZone(property.params["TZID"])
            else -> TimeZone.getDefault()
        }
        val time = value.substring(9).trimEnd('Z')
        val zoned = Calendar.getInstance(timeZone).apply {
            clear()
            set(date.substring(0, 4).toInt(), date.substring(4, 6).toInt() - 1, date.substring(6, 8).toInt(),
                time.substring(0, 2).toInt(), time.substring(2, 4).toInt(), time.substring(4, 6).toInt())
        }
        calendar.timeInMillis = zoned.timeInMillis
        return calendar to false
    }

    /**
     * Adds an ISO 8601 duration such as P1D or PT1H30M.
     */
    private fun addDuration(calendar: Calendar, duration: String) {
        val sign = if (duration.startsWith("-")) -1 else 1
        Regex("(\\d+)([WDHMS])").findAll(duration.substringAfter('P')).forEach {
            val amount = it.groupValues[1].toInt() * sign
            when (it.groupValues[2]) {
                "W" -> calendar.add(Calendar.DATE, amount * 7)
                "D" -> calendar.add(Calendar.DATE, amount)
                "H" -> calendar.add(Calendar.HOUR_OF_DAY, amount)
                "M" -> calendar.add(Calendar.MINUTE, amount)
                "S" -> calendar.add(Calendar.SECOND, amount)
            }
        }
    }

    private val weekdays = mapOf(
        "SU" to Calendar.SUNDAY, "MO" to Calendar.MONDAY, "TU" to Calendar.TUESDAY, "WE" to Calendar.WEDNESDAY,
        "TH" to Calendar.THURSDAY, "FR" to Calendar.FRIDAY, "SA" to Calendar.SATURDAY
    )

    private fun parse(ics: String, url: String): FeedImportResponse {
        // Lines that start with a space or tab continue the line before.
        val lines = ics.replace("\r\n", "\n").replace("\n ", "").replace("\n\t", "").split('\n')

        val feedId = UUID.nameUUIDFromBytes(url.toByteArray()).toString()
        // The default of CalendarColorAdapter.defaultImportedFeedColor, read here as that companion's
        // set-up (the theme's colours) needs the main thread and this runs off it.
        val color = App.settings.calendarColors[feedId] ?: Integer.toHexString(R.color.md_grey_500.getColor())
        var feedName: String? = null

        val vevents = mutableListOf<List<Property>>()
        var current: MutableList<Property>? = null
        var nestedDepth = 0
        for (line in lines) {
            val property = parseLine(line) ?: continue
            when {
                property.name == "BEGIN" && property.value == "VEVENT" -> current = mutableListOf()
                property.name == "END" && property.value == "VEVENT" -> {
                    current?.let { vevents.add(it) }
                    current = null
                }
                // Alarms and other parts inside an event are skipped.
                property.name == "BEGIN" && current != null -> nestedDepth++
                property.name == "END" && current != null -> nestedDepth--
                current != null && nestedDepth == 0 -> current.add(property)
                current == null && property.name == "X-WR-CALNAME" -> feedName = unescape(property.value)
            }
        }

        val events = mutableListOf<CalendarEvent>()
        // Occurrences that another event replaces, by UID.
        val replacedDates = mutableMapOf<String, MutableList<Int>>()
        val recurringByUid = mutableMapOf<String, MutableList<CalendarEvent>>()

        for (vevent in vevents) {
            val properties = vevent.groupBy { it.name }
            fun first(name: String) = properties[name]?.firstOrNull()

            val dtStart = first("DTSTART") ?: continue
            val uid = first("UID")?.value ?: UUID.randomUUID().toString()

            val (start, isWholeDay) = parseDate(dtStart)
            val end = when {
                first("DTEND") != null -> parseDate(first("DTEND")!!).first
                first("DURATION") != null -> (start.clone() as Calendar).also { addDuration(it, first("DURATION")!!.value) }
                isWholeDay -> (start.clone() as Calendar).also { it.add(Calendar.DATE, 1) }
                else -> start.clone() as Calendar
            }
            // An end at midnight (always so for whole days) belongs to the day before.
            if (end.after(start) && end.toValiMinutes() == 0 && end.get(Calendar.SECOND) == 0) {
                end.add(Calendar.MINUTE, -1)
            }

            val recurrenceId = first("RECURRENCE-ID")
            if (recurrenceId != null) {
                replacedDates.getOrPut(uid) { mutableListOf() }.add(parseDate(recurrenceId).first.toValiDate())
            }
            // A cancelled occurrence only leaves its recurring event (above).
            if (first("STATUS")?.value?.uppercase() == "CANCELLED") continue

            val event = CalendarEvent().apply {
                id = "$feedId-$uid" + (recurrenceId?.let { "-" + it.value } ?: "")
                this.feedId = feedId
                source = "import"
                summary = unescape(first("SUMMARY")?.value ?: "")
                eventDescription = unescape(first("DESCRIPTION")?.value ?: "")
                location = unescape(first("LOCATION")?.value ?: "")
                this.url = first("URL")?.value ?: ""
                this.color = color
                startDate = start.toValiDate()
                startMinute = if (isWholeDay) 0 else start.toValiMinutes()
                endDate = end.toValiDate()
                endMinute = if (isWholeDay) 24 * 60 - 1 else end.toValiMinutes()
                reoccurringExDates = properties["EXDATE"].orEmpty().flatMap { exDate ->
                    exDate.value.split(',').map { parseDate(Property(exDate.name, exDate.params, it)).first.toValiDate() }
                }
            }

            val rrule = first("RRULE")
            if (rrule == null || recurrenceId != null) {
                events.add(event)
            } else {
                val recurring = applyRule(event, start, rrule)
                events.addAll(recurring)
                recurringByUid.getOrPut(uid) { mutableListOf() }.addAll(recurring)
            }
        }

        // Occurrences replaced by their own event are left out of the recurring one.
        replacedDates.forEach { (uid, dates) ->
            recurringByUid[uid]?.forEach { event ->
                if (event.reoccurringFrequency != CalendarReoccurringEventFrequency.NONE) {
                    event.reoccurringExDates = event.reoccurringExDates + dates
                } else if (event.startDate in dates) {
                    events.remove(event)
                }
            }
        }

        val calendarFeed = CalendarFeed().apply {
            id = feedId
            name = feedName?.takeIf { it.isNotBlank() } ?: (Regex("^https?://([^/]+)").find(url)?.groupValues?.get(1) ?: url)
            this.color = color
            source = url
            valid = true
        }
        return FeedImportResponse(calendarFeed, events)
    }

    /**
     * The events for a repeating [event]: itself as a recurring event where the rule is one the
     * stored events can express (every day, week, month or year, weekly or daily on several days), and
     * otherwise its occurrences one by one.
     */
    private fun applyRule(event: CalendarEvent, start: Calendar, rrule: Property): List<CalendarEvent> {
        val parts = rrule.value.split(';').associate { it.substringBefore('=').uppercase() to it.substringAfter('=') }
        val frequency = when (parts["FREQ"]?.uppercase()) {
            "DAILY" -> CalendarReoccurringEventFrequency.DAILY
            "WEEKLY" -> CalendarReoccurringEventFrequency.WEEKLY
            "MONTHLY" -> CalendarReoccurringEventFrequency.MONTHLY
            "YEARLY" -> CalendarReoccurringEventFrequency.YEARLY
            else -> return listOf(event)
        }
        val field = when (frequency) {
            CalendarReoccurringEventFrequency.DAILY -> Calendar.DATE
            CalendarReoccurringEventFrequency.WEEKLY -> Calendar.WEEK_OF_YEAR
            CalendarReoccurringEventFrequency.MONTHLY -> Calendar.MONTH
            else -> Calendar.YEAR
        }
        val interval = parts["INTERVAL"]?.toIntOrNull() ?: 1
        val count = parts["COUNT"]?.toIntOrNull()
        val until = parts["UNTIL"]?.let { parseDate(Property("UNTIL", mapOf(), it)).first.toValiDate() }
        // Each weekday with its number in the month, if any (2TU: the second Tuesday, -1FR: the last Friday).
        val byDays = parts["BYDAY"]?.split(',')?.mapNotNull { day ->
            weekdays[day.takeLast(2).uppercase()]?.let { it to day.dropLast(2).toIntOrNull() }
        }?.distinct().orEmpty()
        val days = byDays.takeIf { frequency == CalendarReoccurringEventFrequency.WEEKLY || frequency == CalendarReoccurringEventFrequency.DAILY }
            .orEmpty().map { it.first }.distinct().ifEmpty { listOf(start.get(Calendar.DAY_OF_WEEK)) }
        val duration = com.selnera.studo.util.Calendar(event.endDate, event.endMinute).timeInMillis -
                com.selnera.studo.util.Calendar(event.startDate, event.startMinute).timeInMillis

        // Daily on some weekdays is weekly on each of them; monthly on weekdays is written out.
        val daysOnly = frequency == CalendarReoccurringEventFrequency.DAILY && byDays.isNotEmpty()
        val monthDays = frequency == CalendarReoccurringEventFrequency.MONTHLY && byDays.isNotEmpty()
        if (interval == 1 && count == null && !monthDays) {
            // One recurring event per weekday, each starting on its first occurrence.
            return days.map { day ->
                val first = (start.clone() as Calendar).apply {
                    while (get(Calendar.DAY_OF_WEEK) != day) add(Calendar.DATE, 1)
                }
                copyOf(event, if (days.size > 1) "-$day" else "", first, duration).apply {
                    reoccurringFrequency = if (daysOnly) CalendarReoccurringEventFrequency.WEEKLY else frequency
                    reoccurringUntil = until ?: CalendarHelper.REPEAT_FOREVER
                    reoccurringExDates = event.reoccurringExDates
                }
            }
        }

        // Every other rule is written out occurrence by occurrence.
        val limit = until ?: (start.clone() as Calendar).apply { add(Calendar.YEAR, EXPANSION_YEARS) }.toValiDate()
        val occurrences = mutableListOf<CalendarEvent>()
        val period = (start.clone() as Calendar)
        var produced = 0
        while (produced < (count ?: MAX_EXPANDED_OCCURRENCES) && period.toValiDate() <= limit) {
            // In date order, none before the start (the period itself never is)
            val candidates = when {
                // The days of the period's week, which starts on Monday
                frequency == CalendarReoccurringEventFrequency.WEEKLY -> days.map { day ->
                    (period.clone() as Calendar).apply {
                        while (get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) add(Calendar.DATE, -1)
                        while (get(Calendar.DAY_OF_WEEK) != day) add(Calendar.DATE, 1)
                    }
                }
                daysOnly -> listOf(period.clone() as Calendar).filter { it.get(Calendar.DAY_OF_WEEK) in days }
                // The period's month's days of each weekday, or the numbered one of them
                monthDays -> byDays.flatMap { (day, number) ->
                    val inMonth = (1..period.getActualMaximum(Calendar.DAY_OF_MONTH))
                        .map { (period.clone() as Calendar).apply { set(Calendar.DAY_OF_MONTH, it) } }
                        .filter { it.get(Calendar.DAY_OF_WEEK) == day }
                    if (number == null) inMonth else listOfNotNull(inMonth.getOrNull(if (number > 0) number - 1 else inMonth.size + number))
                }
                else -> listOf(period.clone() as Calendar)
            }.filter { !it.before(start) }.sortedBy { it.timeInMillis }
            for (occurrence in candidates) {
                if (produced >= (count ?: MAX_EXPANDED_OCCURRENCES) || occurrence.toValiDate() > limit) break
                produced++
                if (occurrence.toValiDate() !in event.reoccurringExDates) {
                    occurrences.add(copyOf(event, "-" + occurrence.toValiDate(), occurrence, duration))
                }
            }
            period.add(field, interval)
        }
        return occurrences
    }

    private fun copyOf(event: CalendarEvent, idSuffix: String, start: Calendar, durationMillis: Long): CalendarEvent {
        val end = (start.clone() as Calendar).apply { timeInMillis += durationMillis }
        return CalendarEvent().apply {
            id = event.id + idSuffix
            feedId = event.feedId
            source = event.source
            summary = event.summary
            eventDescription = event.eventDescription
            location = event.location
            url = event.url
            color = event.color
            startDate = start.toValiDate()
            startMinute = event.startMinute
            endDate = end.toValiDate()
            endMinute = event.endMinute
        }
    }
}
