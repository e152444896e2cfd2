/*
 * Backs the calendar schedule RecyclerView with an AsyncListDiffer over a mixed list of week,
 * month, event, no-event-day and GoPro items. The constructor attaches two decorations. One asks
 * the adapter where day sections start and reports month changes to the fragment; the other reads
 * the shared currentTimePosition. Callers replace or extend the list through submitList, addToTop
 * and addToBottom, and every diff callback forwards the change to RecyclerView and then recomputes
 * the current-time marker. Scroll helpers find items by start date and align them using the day
 * decorator's top offset.
 */
package com.selnera.studo.home.calendar.calendarSchedule

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.AsyncDifferConfig
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListUpdateCallback
import androidx.recyclerview.widget.RecyclerView
import com.selnera.studo.R
import com.selnera.studo.util.mb.extensions.toValiDate
import java.util.Calendar
import java.util.Date

class ScheduleAdapter(val fragment: CalendarScheduleFragment, val recyclerView: RecyclerView) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    init {
        // Kotlin runs this block before the property initializers declared below it, so these
        // overrides read items and currentTimePosition only when they are invoked, not here.
        val dayDecorator = object : CalendarScheduleDayItemDecorator() {
            override fun isFirstEventItemOfDay(position: Int): Boolean {
                return this@ScheduleAdapter.isFirstEventItemOfDay(position)
            }

            override fun onMonthChanged(position: Int) {
                fragment.updateTabTitle(position)
            }

            // getOrNull returns null for a position past either end instead of throwing.
            override fun getSectionValiDate(position: Int): Int? {
                return items.currentList.getOrNull(position)?.startDate
            }

            override fun isWeekItem(position: Int): Boolean {
                return getItem(position) is WeekViewItem
            }

            override fun isMonthItem(position: Int): Boolean {
                return getItem(position) is MonthViewItem
            }

            override fun isGoProItem(position: Int): Boolean {
                return getItem(position) is GoProItem
            }
        }

        val currentTimeDecorator = object : CalendarScheduleCurrentTimeDecorator() {
            // The getter reads the adapter's field on every draw, so changes made in place by
            // calculateCurrentTimePosition are picked up without reattaching the decoration.
            override val currentTimeIndicatorPosition: CurrentTimePosition
                get() = currentTimePosition
        }

        recyclerView.addItemDecoration(dayDecorator)
        recyclerView.addItemDecoration(currentTimeDecorator)
    }

    /**
     * Both checks use equals, so an item whose equality changes is reported as a removal plus an
     * insertion rather than through onChanged.
     */
    private val diffCallback = object : DiffUtil.ItemCallback<CalendarScheduleItem>() {
        override fun areItemsTheSame(oldItem: CalendarScheduleItem, newItem: CalendarScheduleItem): Boolean {
            return oldItem == newItem
        }

        override fun areContentsTheSame(oldItem: CalendarScheduleItem, newItem: CalendarScheduleItem): Boolean {
            return oldItem == newItem
        }
    }
    private val adapterListUpdateCallback = object : ListUpdateCallback {
        override fun onChanged(position: Int, count: Int, payload: Any?) {
            notifyItemRangeChanged(position, count)
            calculateCurrentTimePosition()
        }

        override fun onInserted(position: Int, count: Int) {
            // If a new day event was inserted, we need to refresh all visible items to recalculate the day offsets
            if (isFirstEventItemOfDay(position) && count == 1) {
                refreshVisibleRange()
            }

            notifyItemRangeInserted(position, count)
            calculateCurrentTimePosition()
        }

        override fun onMoved(fromPosition: Int, toPosition: Int) {
            notifyItemMoved(fromPosition, toPosition)
            calculateCurrentTimePosition()
        }

        override fun onRemoved(position: Int, count: Int) {
            // If a day event was removed, we need to refresh all visible items to recalculate the day offsets
            if (isFirstEventItemOfDay(position) && count == 1) {
                refreshVisibleRange()
            }

            notifyItemRangeRemoved(position, count)
            calculateCurrentTimePosition()
        }
    }

    /**
     * By the time the differ calls the update callback it has already swapped currentList, so
     * lookups inside the callback see the new list.
     */
    private val items = AsyncListDiffer(adapterListUpdateCallback, AsyncDifferConfig.Builder(diffCallback).build())
    private var isCurrentTimeIndicatorEnabled = true
    /**
     * This one object is shared with the current-time decoration and is mutated in place, never
     * replaced.
     */
    private var currentTimePosition = CurrentTimePosition()

    /**
     * Example: for [Month, Event(d5), Event(d5), NoEvents(d6)], position 1 is true because the
     * previous item is a month, 2 is false because it has the same date, and 3 is true. Any event
     * at position 0 is true because it has no predecessor.
     */
    fun isFirstEventItemOfDay(position: Int): Boolean {
        // For WeekViewItem, MonthViewItem and GoProItem, false is returned instantly
        if (items.currentList.getOrNull(position) is WeekViewItem) return false
        if (items.currentList.getOrNull(position) is MonthViewItem) return false
        if (items.currentList.getOrNull(position) is GoProItem) return false

        // An out-of-range position, including the -1 that indexOfFirst returns when nothing
        // matches, yields false here.
        val startDate = items.currentList.getOrNull(position)?.startDate ?: return false
        val prevItem = items.currentList.getOrNull(position - 1) ?: return true
        // WeekViewItems and MonthViewItems can be ignored, since they are not part of day sections
        if (prevItem is WeekViewItem || prevItem is MonthViewItem || prevItem is GoProItem) return true
        return startDate != prevItem.startDate
    }

    override fun getItemCount(): Int {
        return items.currentList.size
    }

    override fun getItemViewType(position: Int): Int {
        // The when has no else branch, so it compiles only because these five cases cover every
        // CalendarScheduleItem subtype; the numbers must match those in onCreateViewHolder.
        return when (items.currentList[position]) {
            is WeekViewItem -> 0
            is MonthViewItem -> 1
            is CalendarEventItem -> 2
            is NoEventsDayItem -> 3
            is GoProItem -> 4
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // Week and month holders inflate the same calendar_month_item layout.
            0 -> CalendarWeekHolder(LayoutInflater.from(parent.context).inflate(R.layout.calendar_month_item, parent, false), fragment)
            1 -> CalendarMonthHolder(LayoutInflater.from(parent.context).inflate(R.layout.calendar_month_item, parent, false))
            2 -> CalendarEventHolder(LayoutInflater.from(parent.context).inflate(R.layout.calendar_schedule_item, parent, false), fragment)
            3 -> NoEventsDayHolder(LayoutInflater.from(parent.context).inflate(R.layout.calendar_schedule_day_item, parent, false), fragment)
            4 -> GoProHolder(LayoutInflater.from(parent.context).inflate(R.layout.calendar_schedule_go_pro_item, parent, false), fragment)
            else -> throw IllegalStateException("Unknown Item type ($viewType)")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is CalendarWeekHolder -> holder.bind(items.currentList[position] as WeekViewItem)
            is CalendarMonthHolder -> holder.bind(items.currentList[position] as MonthViewItem)
            is CalendarEventHolder -> holder.bind(items.currentList[position], isFirstEventItemOfDay(position))
            is NoEventsDayHolder -> holder.bind(items.currentList[position] as NoEventsDayItem)
            is GoProHolder -> holder.bind()
        }
    }

    fun refreshVisibleRange() {
        // Only completely visible items count. For example, first 3 and last 7 rebind the five
        // items 3 to 7.
        val firstVisibleItem = (recyclerView.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()
        notifyItemRangeChanged(
            firstVisibleItem,
            (recyclerView.layoutManager as LinearLayoutManager).findLastCompletelyVisibleItemPosition() - firstVisibleItem + 1
        )
    }

    fun submitList(events: List<CalendarScheduleItem>) {
        // currentItemsState is updated at once, while the differ's currentList changes only after
        // its background diff finishes.
        currentItemsState.clear()
        currentItemsState.addAll(events)
        items.submitList(events)
    }

    private val currentItemsState = mutableListOf<CalendarScheduleItem>()

    fun addToBottom(events: List<CalendarScheduleItem>) {
        // Building from currentItemsState lets calls stack before earlier diffs finish; for
        // example, state [A, B] with addToBottom([C]) submits [A, B, C].
        submitList(currentItemsState + events)
    }

    fun addToTop(events: List<CalendarScheduleItem>) {
        submitList(events + currentItemsState)
    }

    fun clearList() {
        currentItemsState.clear()
        // Submitting null makes the differ report every current item as removed.
        items.submitList(null)
    }

    fun scrollToToday() {
        recyclerView.stopScroll()
        // When no item is for today this index is -1.
        val todayIndex = getIndexOfTodayItem()
        (recyclerView.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(todayIndex, -CalendarScheduleDayItemDecorator.topOffset)
        // The title uses today's date rather than the date of the item scrolled to.
        fragment.updateTabTitle(Date().toValiDate())
    }

    fun enableCurrentTimeIndicator() {
        this.isCurrentTimeIndicatorEnabled = true
        calculateCurrentTimePosition()
    }

    fun disableCurrentTimeIndicator() {
        this.isCurrentTimeIndicatorEnabled = false
        calculateCurrentTimePosition()
    }

    fun getIndexOfTodayItem(): Int {
        // Returns the first item whose isToday is true, or -1 when none is.
        for ((i, item) in items.currentList.withIndex()) {
            if (item.isToday) {
                return i
            }
        }
        return -1
    }

    fun getValiDateForTopFirstVisibleItem(): Int {
        // There must be at least one completely visible item; otherwise this index is -1 and the
        // lookup below throws.
        val firstCompletelyVisibleItemPosition = (recyclerView.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()
        return items.currentList[firstCompletelyVisibleItemPosition].startDate
    }

    fun getItem(position: Int): CalendarScheduleItem? {
        return items.currentList.getOrNull(position)
    }

    fun scrollToValiDate(valiDate: Int) {
        recyclerView.stopScroll()
        // Matches only an item whose startDate equals valiDate exactly; with no match the index is
        // -1, so isFirstEventItemOfDay gives false and the offset is 0.
        val dateIndex = items.currentList.indexOfFirst { it.startDate == valiDate }
        // Only an item that starts a day section is shifted up by the section offset.
        val offset = if (isFirstEventItemOfDay(dateIndex)) {
            -CalendarScheduleDayItemDecorator.topOffset
        } else {
            0
        }

        (recyclerView.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(dateIndex, offset)
        fragment.updateTabTitle(valiDate)
    }

    fun calculateCurrentTimePosition() {
        if (isCurrentTimeIndicatorEnabled) {
            val calendarNow = Calendar.getInstance()

            // First pass: picks the first timed event of today that has not started or is still
            // running, and marks the line above it. Example: at 10:30, with events 9–10, 10–11 and
            // 12–13, the 10–11 event is chosen. A time exactly equal to an event's start passes
            // neither comparison.
            currentTimePosition.positionInAdapter = items.currentList.indexOfFirst {
                if (it !is CalendarEventItem) {
                    return@indexOfFirst false
                }

                if (!it.isToday) {
                    return@indexOfFirst false
                }

                if (it.isFullDayEvent) {
                    return@indexOfFirst false
                }

                // If the event starts afterwards or the current event is ongoing, the position is right
                if (calendarNow < it.startCalendarInstance || (calendarNow > it.startCalendarInstance && calendarNow < it.endCalendarInstance)) {
                    currentTimePosition.positionInCanvas = CurrentTimePosition.Position.Above
                    return@indexOfFirst true
                }

                return@indexOfFirst false
            }

            if (!currentTimePosition.isValidPositionInAdapter) {
                // Fallback when today has no upcoming or running timed event: take the last item
                // of today that is not a no-events day and draw below it. For example, at 14:00
                // that is the 12–13 event. With no such item the index stays -1 and
                // positionInCanvas is left unchanged.
                currentTimePosition.positionInAdapter = items.currentList.indexOfLast {
                    if (!it.isToday) {
                        return@indexOfLast false
                    }

                    // If the current item is a NoEvents item day, skip it (a NoEvents day can only occur once a day and therefore drawing current time on top of it is useless)
                    if (it is NoEventsDayItem) {
                        return@indexOfLast false
                    }

                    return@indexOfLast true
                }

                if (currentTimePosition.isValidPositionInAdapter) {
                    currentTimePosition.positionInCanvas = CurrentTimePosition.Position.Below
                }
            }
        } else {
            // -1 leaves the adapter position invalid while the indicator is disabled.
            currentTimePosition.positionInAdapter = -1
        }

        // RecyclerView refuses to invalidate item decorations during a layout or scroll, so this
        // call is posted to run later on the main thread.
        recyclerView.post {
            recyclerView.invalidateItemDecorations()
        }
    }
}
