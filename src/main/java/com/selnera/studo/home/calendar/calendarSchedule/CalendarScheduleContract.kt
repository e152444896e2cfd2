/*
 * Defines the parts of the calendar schedule list in a model-view-presenter split. The View shows
 * and scrolls the rows, turns loading at the list's top and bottom on and off, and toggles the
 * current-time indicator and the empty-exams view. The Model reads events and exams from a Realm
 * that the caller passes in. The Presenter holds the operations that load ranges of weeks and
 * scroll to dates given as Int vali dates.
 */
package com.selnera.studo.home.calendar.calendarSchedule

import com.selnera.studo.db.CalendarEvent
import com.selnera.studo.util.mb.MbMvpModel
import com.selnera.studo.util.mb.MbMvpPresenter
import com.selnera.studo.util.mb.MbMvpView
import io.realm.Realm
import java.util.Calendar

interface CalendarScheduleContract {

    interface View : MbMvpView {
        /**
         * The first row that is completely on screen, or null when none is.
         */
        val firstCompletelyVisibleItem: CalendarScheduleItem?

        fun submitListToAdapter(list: List<CalendarScheduleItem>)

        fun addToTopOfAdapter(list: List<CalendarScheduleItem>)

        fun addToBottomOfAdapter(list: List<CalendarScheduleItem>)

        fun clearAdapter()

        fun scrollAdapterToToday()

        fun scrollAdapterToValiDate(valiDate: Int)

        fun registerRecyclerViewOnScrollListener()

        fun enableLoadOnScrollUpwards()

        fun disableLoadOnScrollUpwards()

        fun enableLoadOnScrollDownwards()

        fun disableLoadOnScrollDownwards()

        fun enableCurrentTimeIndicator()

        fun disableCurrentTimeIndicator()

        fun invalidateCurrentTimeIndicator()

        fun showNoExamsView()

        fun hideNoExamsView()

        /**
         * Shows the month and year of [firstDayVisibleValiDate] as the calendar's title.
         */
        fun updateTabTitle(firstDayVisibleValiDate: Int)
    }

    /**
     * Each query takes the Realm as a parameter, so the caller decides which instance and thread
     * it runs on.
     */
    interface Model : MbMvpModel {
        /**
         * The visible events that fall on a day from [startValiDate] to [endValiDate], recurring ones included.
         */
        fun getEvents(realm: Realm, startValiDate: Int, endValiDate: Int): List<CalendarEvent>

        /**
         * All visible exams, earliest first.
         */
        fun getExams(realm: Realm): List<CalendarEvent>
    }

    abstract class Presenter<V : View, M : Model>(model: M) : MbMvpPresenter<V, M>(model) {

        abstract fun loadExams(): List<CalendarScheduleItem>

        abstract fun loadInitialEvents(): List<CalendarScheduleItem>

        abstract fun loadNextWeek()

        abstract fun loadPreviousWeek()

        /**
         * Unlike loadNextWeek and loadPreviousWeek, which return nothing, this returns the rows it
         * built. The caller decides whether to submit, prepend or append them.
         */
        abstract fun loadRange(startOfRangeWeekMonday: Int, endValiDate: Int): List<CalendarScheduleItem>

        abstract fun reloadCalendar()

        abstract fun scrollToToday()

        abstract fun scrollToValiDate(valiDate: Int)

        /**
         * This is the one method that takes a java.util Calendar for a Monday. Every other date in
         * the contract is an Int vali date.
         */
        abstract fun setInitialRangeForDate(thisMonday: Calendar)

        abstract fun calculateStartAndEndValiDateLimit()
    }
}
