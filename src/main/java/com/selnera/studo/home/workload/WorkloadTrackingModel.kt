/*
 * Supplies the workload slider's settings from remote config with fixed fallbacks, and reads a
 * course's calendar time and saved workload entry for one date from a Realm instance the caller
 * passes in. getCalendarMinutes removes duplicate events for that date by their start and end
 * minutes and adds up their lengths. It turns the total into display text and decides whether the
 * slider is enabled, using remote flags when the total is zero. getWorkloadEntry finds the stored
 * entry through an id built from the course and the date.
 */
package com.selnera.studo.home.workload

import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.db.CalendarEvent
import com.selnera.studo.db.ClientWorkloadUserEntry
import io.realm.Realm

interface WorkloadTrackingModel : WorkloadTrackingContract.Model {
    /**
     * Falls back to 360 when the remote value is missing or not an integer, and likewise to 15 and
     * 7 below.
     */
    override fun getSliderMaxValue(): Int = (App.getRemoteConfigValue("workloadSliderMaxValue")?.toIntOrNull() ?: 360)

    override fun getSliderStepSize(): Int = (App.getRemoteConfigValue("workloadSliderStepSize")?.toIntOrNull() ?: 15)

    override fun getMaxPreviousDays(): Int = (App.getRemoteConfigValue("workloadMaxPreviousDasys")?.toIntOrNull() ?: 7)

    override fun getCalendarMinutes(realm: Realm, courseId: String, date: Int): WorkloadTrackingContract.Model.CalendarMinutes {
        val uniqueEvents = realm.where(CalendarEvent::class.java)
            .equalTo("studoCourseId", courseId)
            .equalTo("startDate", date)
            .findAll().let { calendarEvents ->
                val uniqueKeys = HashSet<Int>()
                val uniqueEvents = ArrayList<CalendarEvent>()
                calendarEvents.forEach {
                    // Example: start 600 and end 690 give key 6_000_690; two pairs map to the same
                    // key only when endMinute is 10,000 or more.
                    val key = it.startMinute * 10_000 + it.endMinute // ensure unique key for each start and end minute combination
                    // HashSet.add returns false for a key already seen, so only the first event
                    // with each start and end pair is counted.
                    if (uniqueKeys.add(key)) uniqueEvents.add(it)
                }
                uniqueEvents
            }

        // Example: events 600–690 and 720–765 give 90 + 45 = 135 minutes.
        val calendarMinutes = uniqueEvents.sumOf { calendarEvent -> calendarEvent.endMinute - calendarEvent.startMinute }

        // check remoteconfig value to determine if the slider should be disabled in case workduration is 0 minutes
        if (calendarMinutes == 0) {
            // Checked only for a zero total: it looks for any event of this course on a later
            // date.
            val thereAreMoreCalendarEvents = realm.where(CalendarEvent::class.java)
                .equalTo("studoCourseId", courseId)
                .greaterThan("startDate", date)
                .count() > 0

            if (!thereAreMoreCalendarEvents) {
                // no future events for this course
                return WorkloadTrackingContract.Model.CalendarMinutes(
                    durationText = App.instance.getString(R.string.workload_tracking_no_upcoming_lectures),
                    isSliderEnabled = App.isRemoteConfigEnabled("enableLectureAfterLastCalendarEntry")
                )
            }
        }

        // Example: 135 minutes gives "2h 15m".
        val durationInHoursAndMinutes =
            "${calendarMinutes / 60}h ${calendarMinutes % 60}m"

        return WorkloadTrackingContract.Model.CalendarMinutes(
            durationText = durationInHoursAndMinutes,
            isSliderEnabled = calendarMinutes > 0 || App.isRemoteConfigEnabled("workloadEnableLectureOnZeroCalendarMinutes")
        )
    }

    /**
     * Returns null when no entry has the id courseId + "/" + date.
     */
    override fun getWorkloadEntry(realm: Realm, courseId: String, date: Int): ClientWorkloadUserEntry? =
        realm.where(ClientWorkloadUserEntry::class.java)
            .equalTo("id", "$courseId/$date")
            .findFirst()
}
