/*
 * Builds the item list for a calendar schedule screen, either every exam at once or a paged window
 * of weeks of events. In the event view, a start/end pair marks the loaded window and two limits
 * decide whether scrolling may page further. attachView fixes the mode, computes the limits, loads
 * the first window and scrolls. loadNextWeek and loadPreviousWeek grow the window by one week at
 * either edge. A realm change listener set up at construction and a preference listener both
 * rebuild the list through reloadCalendar, and detachView removes both.
 */
package com.selnera.studo.home.calendar.calendarSchedule

import android.content.SharedPreferences

import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.db.CalendarEvent
import com.selnera.studo.home.calendar.withRecurringEvents
import com.selnera.studo.util.Calendar as ValiDateCalendar
import com.selnera.studo.util.toValiDate
import com.selnera.studo.util.mb.MbLog
import com.selnera.studo.util.mb.extensions.dayDifferenceTo

import io.realm.OrderedRealmCollectionChangeListener
import io.realm.RealmResults

import java.util.Calendar
import java.util.Calendar.DATE
import java.util.Calendar.DAY_OF_MONTH
import java.util.Calendar.DAY_OF_WEEK
import java.util.Calendar.MONDAY
import java.util.Calendar.WEEK_OF_YEAR

import kotlin.math.max
import kotlin.math.min

/**
 * The model only supplies exams and events from the inherited realm. This presenter turns them
 * into sorted CalendarScheduleItem lists and tells the view when paging is allowed.
 */
class CalendarSchedulePresenter<V : CalendarScheduleContract.View, M : CalendarScheduleContract.Model>(model: M) :
    CalendarScheduleContract.Presenter<V, M>(model) {

    // True when the schedule shows exams instead of the regular events.
    private var isExamView = false

    // Ensures that we aren't loading new events after the end limit.
    private var endEventValiDateLimit: Int? = null
    // Ensures that we aren't loading new events before the start limit.
    private var startEventValiDateLimit: Int? = null

    /**
     * -1 means no window has been set yet. initialEventsInitialized stays false, and the checks in
     * loadNextWeek and loadPreviousWeek fail, until setInitialRangeForDate has stored real values.
     */
    private var currentStartValiDate = -1
    private var currentEndValiDate = -1

    /**
     * Setting the window end also decides downward paging whenever an end limit exists. Paging
     * stays on only for pro users while the limit is strictly after the new end. With a null limit
     * the view's paging state is left untouched.
     */
    private fun setCurrentEndValiDate(currentEndValiDate: Int) {
        this.currentEndValiDate = currentEndValiDate
        endEventValiDateLimit?.let {
            if (App.settings.isPro && it > this.currentEndValiDate) {
                view?.enableLoadOnScrollDownwards()
            } else {
                view?.disableLoadOnScrollDownwards()

                if (!App.settings.isPro)
                    MbLog.info("Disabled load on scroll downwards because user is not pro.")
                else
                    MbLog.info("Disabled load on scroll downwards because bottom was reached.")
            }
        }
    }

    /**
     * Works the same way as setCurrentEndValiDate for the top edge. Upward paging stays on only
     * while the start limit is strictly before the new start.
     */
    private fun setCurrentStartValiDate(currentStartValiDate: Int) {
        this.currentStartValiDate = currentStartValiDate
        startEventValiDateLimit?.let {
            if (App.settings.isPro && it < this.currentStartValiDate) {
                view?.enableLoadOnScrollUpwards()
            } else {
                view?.disableLoadOnScrollUpwards()

                if (!App.settings.isPro)
                    MbLog.info("Disabled load on scroll upwards because user is not pro.")
                else
                    MbLog.info("Disabled load on scroll upwards because top was reached.")
            }
        }
    }

    private val initialEventsInitialized
        get() = currentEndValiDate != -1 && currentStartValiDate != -1

    /**
     * Kept in a field so the very same instance is registered in attachView and unregistered in
     * detachView. A change of the watched key reloads the list only if the user is pro at that
     * moment.
     */
    private val sharedPreferencesListener =
        SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
            when (key) {
                "26" -> if (App.settings.isPro) reloadCalendar() // only reload calendar if user got pro
            }
        }

    fun attachView(
        view: V,
        isExamView: Boolean,
        valiDate: Int? = null,
    ) {
        super.attachView(view)

        this.isExamView = isExamView
        App.settings.registerOnSharedPreferenceChangeListener(sharedPreferencesListener)

        // Exam mode turns off paging in both directions, because loadExams returns every exam in
        // one list.
        if (isExamView) {
            view.disableLoadOnScrollDownwards()
            view.disableLoadOnScrollUpwards()
            view.submitListToAdapter(loadExams())
            view.scrollAdapterToToday()
        } else {
            // Limits must exist before any window is set, because the two setters read them to
            // switch paging on or off.
            calculateStartAndEndValiDateLimit()

            // A requested date centres the window on its week only for pro users. Everyone else
            // gets the current week's window first, and scrollToValiDate below reloads around the
            // date if it falls outside that window.
            val data = if (valiDate != null) {
                if (App.settings.isPro) {
                    val monday = ValiDateCalendar(valiDate, 0).apply {
                        set(DAY_OF_WEEK, MONDAY)
                    }
                    setInitialRangeForDate(monday)
                    loadRange(currentStartValiDate, currentEndValiDate)
                } else {
                    loadInitialEvents()
                }
            } else {
                loadInitialEvents()
            }

            view.submitListToAdapter(data)

            if (valiDate != null) {
                scrollToValiDate(valiDate)
            } else {
                scrollToToday()
            }
            // The scroll listener is attached only in the event view, after the first list has
            // been submitted.
            view.registerRecyclerViewOnScrollListener()
        }
    }

    /**
     * Removes the realm listener from init and the preference listener from attachView, so neither
     * can call reloadCalendar once the view is gone.
     */
    override fun detachView() {
        eventsNotification?.removeAllChangeListeners()
        eventsNotification = null
        App.settings.unregisterOnSharedPreferenceChangeListener(sharedPreferencesListener)
        super.detachView()
    }

    /**
     * Returns the complete exam list: one item per exam, a placeholder for today when no exam
     * falls on today, and a month header for every month covered. Everything is sorted by the same
     * key as loadRange.
     */
    override fun loadExams(): List<CalendarScheduleItem> {
        val exams = model.getExams(realm)

        val items = mutableListOf<CalendarScheduleItem>()

        // Display "No Exams" view
        if (exams.isEmpty()) {
            view?.showNoExamsView()
            return items
        } else {
            view?.hideNoExamsView()
        }

        // Calculate range of month headers
        val firstExamValiDate = exams.first().startDate
        val lastExamValiDate = exams.last().startDate
        val todayValiDate = Calendar.getInstance().toValiDate()

        items.addAll(
            exams.map { CalendarEventItem.createNormal(it) }.toList(),
        )

        // add no event info for today, if there are no events for today
        if (items.none { it.isToday }) {
            // Today always gets an item, either an exam or this placeholder, so
            // scrollAdapterToToday has a target.
            items.add(NoEventsDayItem(todayValiDate, App.instance.getString(R.string.calendar_no_exams_title)))
        }

        // Headers run from the earlier of first exam and today to the later of last exam and
        // today. Example: earliest day 15 of month 3 and latest day 2 of month 7 give headers on
        // the first of months 3 to 7. After month 7 the calendar reaches the first of month 8,
        // which is not before the max, so the loop stops.
        ValiDateCalendar(min(firstExamValiDate, todayValiDate), 0).apply {
            val maxCalendar = ValiDateCalendar(max(lastExamValiDate, todayValiDate), 0)
            do {
                // Calendar starts with day 1
                set(DAY_OF_MONTH, 1)
                items.add(MonthViewItem(toValiDate()))
                add(Calendar.MONTH, 1)
            } while (this < maxCalendar)
        }

        items.sortWith(compareBy<CalendarScheduleItem> { it.startDate }.thenBy { it.startMinute }.thenBy { it.endMinute })

        return items
    }

    /**
     * firstDayOfWeek is set before moving to MONDAY so that on a Sunday the calendar goes back to
     * the Monday six days earlier, not forward to the next day.
     */
    override fun loadInitialEvents(): List<CalendarScheduleItem> {
        val instance = Calendar.getInstance()
            .apply { firstDayOfWeek = MONDAY; set(DAY_OF_WEEK, MONDAY) }

        setInitialRangeForDate(instance)

        return loadRange(currentStartValiDate, currentEndValiDate)
    }

    /**
     * Appends the week after the current end. Example: an end on Sunday the 21st loads Monday the
     * 22nd through Sunday the 28th, then moves the end to the 28th.
     */
    override fun loadNextWeek() {
        check(initialEventsInitialized) { "Call loadInitialEvents on adapter initialization!" }

        val startOfRangeValiDate = ValiDateCalendar(currentEndValiDate, 0)
            .apply { add(DATE, 1) }
            .toValiDate()
        val endOfRangeValiDate = ValiDateCalendar(currentEndValiDate, 0).apply { add(WEEK_OF_YEAR, 1) }
            .toValiDate()

        val eventsInRange = loadRange(
            startOfRangeWeekMonday = startOfRangeValiDate,
            endValiDate = endOfRangeValiDate,
        )

        // The end moves only after loading, and the setter may then turn off downward paging once
        // the limit is reached.
        setCurrentEndValiDate(endOfRangeValiDate)

        view?.addToBottomOfAdapter(eventsInRange)
    }

    /**
     * Prepends the week before the current start. Example: a start on Monday the 8th loads the 1st
     * through the 7th, then moves the start to the 1st.
     */
    override fun loadPreviousWeek() {
        check(initialEventsInitialized) { "Call loadInitialEvents on adapter initialization!" }

        val endOfRangeValiDate = ValiDateCalendar(currentStartValiDate, 0)
            .apply { add(DATE, -1) }
            .toValiDate()
        val startOfRangeValiDate = ValiDateCalendar(currentStartValiDate, 0)
            .apply { add(WEEK_OF_YEAR, -1) }
            .toValiDate()

        val eventsInRange = loadRange(
            startOfRangeWeekMonday = startOfRangeValiDate,
            endValiDate = endOfRangeValiDate,
        )

        setCurrentStartValiDate(startOfRangeValiDate)

        view?.addToTopOfAdapter(eventsInRange)
    }

    /**
     * Builds items for every day from the start to the end date, both included. It adds event
     * items, a placeholder for each empty day, a week header on each Monday and, for non-pro
     * users, go-pro items, then sorts them.
     */
    override fun loadRange(
        startOfRangeWeekMonday: Int,
        endValiDate: Int,
    ): List<CalendarScheduleItem> {

        // load all events for current range
        val events = model.getEvents(realm, startOfRangeWeekMonday, endValiDate)

        // The current-time indicator is shown only when this range holds at least one event.
        if (events.isEmpty()) view?.disableCurrentTimeIndicator()
        else view?.enableCurrentTimeIndicator()

        val startCal = ValiDateCalendar(startOfRangeWeekMonday, 0)
        val endCal = ValiDateCalendar(endValiDate, 0)

        val items = mutableListOf<CalendarScheduleItem>()

        // For no events cards.
        val noEvents = mutableMapOf<Int, CalendarScheduleItem>()

        // apply week header at the first date of the week view
        val weekHeader = mutableListOf<WeekViewItem>()

        // One calendar per day, ends included. A window from a Monday to the Sunday after next
        // gives 14 entries.
        val cals = mutableListOf<Calendar>()
        cals.add(startCal.clone() as Calendar)

        // generate cals from start to end date
        while (startCal < endCal) {
            startCal.add(DATE, 1) // Next day.
            cals.add(startCal.clone() as Calendar)
        }

        // create "no event" for every day in this range
        cals.forEach { cal ->
            val valiDate = cal.toValiDate()
            // Every day starts with a placeholder keyed by its date. Any event placed on that day
            // removes it, so only empty days keep one.
            noEvents.put(valiDate, NoEventsDayItem(valiDate))
            // Week headers appear only for Mondays that fall inside the range.
            if (cal.get(DAY_OF_WEEK) == MONDAY)
                weekHeader.add(WeekViewItem(cal.toValiDate()))
        }

        // Recurring occurrences come in with the day they fall on. Normal events are placed here
        // by their own start and end dates.
        events
            .withRecurringEvents(
                daysInRange = cals,
                onRecurringEventAdd = { calendarEvent, date ->
                    noEvents.remove(date)
                    items.add(CalendarEventItem.createRecurring(calendarEvent, date))
                },
                onNormalEventAdd = {
                    if (it.startDate == it.endDate) { // normal event: show event period
                        noEvents.remove(it.startDate)
                        items.add(CalendarEventItem.createNormal(it))
                    } else { // multi day event
                        // A multi-day event gets one item per day of the range it covers. Days
                        // outside the range are skipped, but each item still carries the event's
                        // full day count.
                        val eventStartCal = ValiDateCalendar(it.startDate, 0)
                        val eventEndCal = ValiDateCalendar(it.endDate, 0)

                        // add one to include start date when calculating difference
                        val daysAmountOfEvent = eventStartCal.dayDifferenceTo(eventEndCal) + 1

                        // loop through all days and check if the event is on that day
                        cals.forEach { cal ->
                            val weekDayValiDate = cal.toValiDate()
                            // check if event is on that day
                            if (it.endDate >= weekDayValiDate && it.startDate <= weekDayValiDate) {
                                noEvents.remove(weekDayValiDate)

                                // calculate which day of the multi day event it actually is
                                val dayOfEvent = daysAmountOfEvent -
                                        // subtract amount of days at the end
                                        cal.dayDifferenceTo(eventEndCal)

                                // Only the first day starts at the event's own start minute, and
                                // only the last day ends at its end minute; the days between span
                                // 0 to 1439. Example: a start-to-end difference of 2 gives 3 days.
                                // On the middle day the difference to the end is 1, so dayOfEvent
                                // is 2 and the item covers the whole day.
                                val eventBegins = if (dayOfEvent == 1) it.startMinute else 0
                                val eventEnds = if (dayOfEvent == daysAmountOfEvent) it.endMinute else 24 * 60 - 1

                                items.add(
                                    CalendarEventItem.createMultiDay(
                                        calendarEvent = it,
                                        startTimestamp = weekDayValiDate,
                                        endTimestamp = weekDayValiDate,
                                        startMinute = eventBegins,
                                        endMinute = eventEnds,
                                        currentDay = dayOfEvent,
                                        totalDays = daysAmountOfEvent,
                                    )
                                )
                            }
                        }
                    }
                })

        // Placeholders and week headers are added unsorted; the final sort places them among the
        // events.
        items.addAll(noEvents.values)
        items.addAll(weekHeader)

        // add go pro items for users without pro
        if (!App.settings.isPro) {
            // add one day before and after the range to the go pro item.
            val goProItemStartCal = ValiDateCalendar(startOfRangeWeekMonday, 0).apply { add(DATE, -1) }
            val goProItemEndCal = ValiDateCalendar(endValiDate, 0).apply { add(DATE, 1) }
            // Both dates lie one day outside the range, so after sorting these two items come
            // first and last in the list.
            items.add(GoProItem(goProItemStartCal.toValiDate()))
            items.add(GoProItem(goProItemEndCal.toValiDate()))
        }

        // Sort by start date, start minute and end minute, so that the
        // earliest events are placed at the top of the schedule.
        items.sortWith(compareBy<CalendarScheduleItem> { it.startDate }.thenBy { it.startMinute }.thenBy { it.endMinute })

        return items
    }

    /**
     * Limits are recomputed first because the pro state may have changed. Pro users get the window
     * rebuilt around the week of the first fully visible item, so their position is kept; others
     * get the current week again.
     */
    override fun reloadCalendar() {
        calculateStartAndEndValiDateLimit()

        if (isExamView) {
            view?.submitListToAdapter(loadExams())
        } else if (App.settings.isPro) {
            // With no fully visible item, the list falls back to the current week's window and
            // then scrolls to today.
            val firstCompletelyVisibleItem = view?.firstCompletelyVisibleItem ?: run {
                // No completely visible item: load the initial range and scroll to today.
                view?.submitListToAdapter(loadInitialEvents())
                scrollToToday()
                return
            }

            val weekMonday = firstCompletelyVisibleItem.startCalendarInstance.apply {
                set(DAY_OF_WEEK, MONDAY)
            }

            setInitialRangeForDate(weekMonday)
            view?.submitListToAdapter(loadRange(currentStartValiDate, currentEndValiDate))
        } else {
            view?.submitListToAdapter(loadInitialEvents())
        }
    }

    /**
     * In the event view, if today lies outside the loaded window, the adapter is cleared and
     * refilled with the current week's window before scrolling. The exam view always scrolls
     * directly, since loadExams always includes an item for today.
     */
    override fun scrollToToday() {
        if (!isExamView) {
            val currentRange = currentStartValiDate..currentEndValiDate
            val todayValiDate = Calendar.getInstance().toValiDate()
            if (todayValiDate !in currentRange) {
                // today is outside the loaded range: reload the initial range
                val items = loadInitialEvents()
                view?.apply {
                    clearAdapter()
                    submitListToAdapter(items)
                }
                view?.scrollAdapterToToday()
                return
            }
        }

        // today is already loaded, just scroll to it
        view?.scrollAdapterToToday()
    }

    /**
     * If the date lies outside the window, the adapter is rebuilt around the date's week before
     * scrolling to it. This does not look at isExamView.
     */
    override fun scrollToValiDate(valiDate: Int) {
        val currentRange = currentStartValiDate..currentEndValiDate
        if (valiDate !in currentRange) {
            val monday = ValiDateCalendar(valiDate, 0)
                .apply { set(DAY_OF_WEEK, MONDAY) }

            setInitialRangeForDate(monday)
            val items = loadRange(currentStartValiDate, currentEndValiDate)
            view?.apply {
                clearAdapter()
                submitListToAdapter(items)
            }
            view?.scrollAdapterToValiDate(valiDate)
        } else {
            view?.scrollAdapterToValiDate(valiDate)
        }
    }

    /**
     * Sets start and end ValiDate for the current normal event range.
     *
     * The range starts one week earlier for pro users and ends on the
     * Sunday of the week after [thisMonday].
     */
    override fun setInitialRangeForDate(thisMonday: Calendar) {
        val firstWeekMonday = (thisMonday.clone() as Calendar).apply {
            add(WEEK_OF_YEAR, if (App.settings.isPro) -1 else 0)
        }
        // Adding 13 days to a Monday gives the Sunday of the following week. So pro users get 21
        // days (7 before plus 14) and others get 14.
        val secondWeekSunday = (thisMonday.clone() as Calendar).apply {
            add(DATE, 13)
        }

        setCurrentStartValiDate(firstWeekMonday.toValiDate())
        setCurrentEndValiDate(secondWeekSunday.toValiDate())
    }

    /**
     * For non-pro users, limits are set to this Monday and next Monday. Since the setters require
     * pro to keep paging on, both directions end up disabled. For pro users the limits are cleared
     * and paging is switched on here directly, but only once a window exists.
     */
    override fun calculateStartAndEndValiDateLimit() {
        val thisMonday = Calendar.getInstance()
            .apply { firstDayOfWeek = MONDAY; set(DAY_OF_WEEK, MONDAY) }

        if (!App.settings.isPro) {
            startEventValiDateLimit = thisMonday.toValiDate()
            endEventValiDateLimit = (thisMonday.clone() as Calendar)
                .apply { add(WEEK_OF_YEAR, 1) }
                .toValiDate()
        } else {
            startEventValiDateLimit = null
            endEventValiDateLimit = null

            if (initialEventsInitialized) {
                view?.enableLoadOnScrollUpwards()
                view?.enableLoadOnScrollDownwards()
            }
        }
    }

    // Kept so its change listener can be removed in detachView.
    private var eventsNotification: RealmResults<CalendarEvent>? = null

    /**
     * Any change to stored CalendarEvent objects rebuilds the list. The listener exists before any
     * view is attached, which is why reloadCalendar uses only null-safe view calls. The field is
     * declared above, and Kotlin runs initializers in source order, so its null initializer cannot
     * overwrite the value assigned here.
     */
    init {
        val eventsNotification = realm.where(CalendarEvent::class.java)
            .findAll()
            .also {
            it.addChangeListener(OrderedRealmCollectionChangeListener<RealmResults<CalendarEvent>> { _, _ ->
                reloadCalendar()
            })
        }
        this.eventsNotification = eventsNotification
    }
}
