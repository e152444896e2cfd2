package com.selnera.studo.home.calendar.calendarSchedule

import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.selnera.studo.util.mb.extensions.dpToPx

/**
 * Leaves a gap above the first row of each day and reports the month of the topmost visible row
 * whenever it changes. The subclass answers what the rows are.
 */
abstract class CalendarScheduleDayItemDecorator : RecyclerView.ItemDecoration() {

    companion object {
        /**
         * The gap above the first row of a day, in pixels.
         */
        val topOffset: Int
            get() = 12.dpToPx()
    }

    private var lastReportedMonth: Int? = null

    abstract fun isFirstEventItemOfDay(position: Int): Boolean

    /**
     * Called with the vali date of the topmost visible row when its month differs from the last one reported.
     */
    abstract fun onMonthChanged(position: Int)

    abstract fun getSectionValiDate(position: Int): Int?

    abstract fun isWeekItem(position: Int): Boolean

    abstract fun isMonthItem(position: Int): Boolean

    abstract fun isGoProItem(position: Int): Boolean

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)

        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return

        if (isFirstEventItemOfDay(position)) {
            outRect.top = topOffset
        }
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)

        // The topmost child whose bottom is still on screen decides the month shown.
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (child.bottom <= 0) continue
            val position = parent.getChildAdapterPosition(child)
            if (position == RecyclerView.NO_POSITION) continue

            val valiDate = getSectionValiDate(position) ?: return
            val month = valiDate / 100
            if (month != lastReportedMonth) {
                lastReportedMonth = month
                onMonthChanged(valiDate)
            }
            return
        }
    }
}
