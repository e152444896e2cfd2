/*
 * Draws a current-time marker beside one schedule row, whose adapter position and side (above or
 * below) the subclass supplies. getItemOffsets opens an itemOffset gap on that side of the row.
 * onDrawOver measures one inflated indicator view and draws it into that gap. Both callbacks store
 * the parent first, because the lazy view and the measuring code read recyclerView.
 */
package com.selnera.studo.home.calendar.calendarSchedule

import android.graphics.Canvas
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.selnera.studo.R
import com.selnera.studo.util.mb.extensions.dpToPx

abstract class CalendarScheduleCurrentTimeDecorator : RecyclerView.ItemDecoration() {
    /**
     * Must be set before currentTimeIndicator or calculateLayoutSize is used; each override
     * assigns it on entry.
     */
    private lateinit var recyclerView: RecyclerView

    /**
     * Inflated once with the list as parent so it gets layout params, but it is never attached;
     * the same view is drawn each frame.
     */
    private val currentTimeIndicator: View by lazy {
        val inflater = LayoutInflater.from(recyclerView.context)
        inflater.inflate(R.layout.calendar_day_current_time_indicator, recyclerView, false)
    }

    private val itemOffset = 8.dpToPx()

    abstract val currentTimeIndicatorPosition: CurrentTimePosition

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        recyclerView = parent

        super.getItemOffsets(outRect, view, parent, state)

        val adapterPosition = parent.getChildAdapterPosition(view)
        // Read once so the position check and the chosen side use the same value.
        val currentTimePosition = currentTimeIndicatorPosition

        if (adapterPosition != currentTimePosition.positionInAdapter) return

        when (currentTimePosition.positionInCanvas) {
            CurrentTimePosition.Position.Above -> {
                outRect.top = itemOffset
            }

            CurrentTimePosition.Position.Below -> {
                outRect.bottom = itemOffset
            }

            CurrentTimePosition.Position.None -> return
        }
    }

    override fun onDrawOver(
        c: Canvas,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        recyclerView = parent

        super.onDrawOver(c, parent, state)

        val currentTimePosition = currentTimeIndicatorPosition
        if (!currentTimePosition.isValidPositionInAdapter) return

        // Only attached children are scanned, so nothing is drawn while the target row is off
        // screen.
        for (i in 0..<parent.childCount) {
            val child = parent.getChildAt(i)
            val adapterPosition = parent.getChildAdapterPosition(child)

            if (adapterPosition != currentTimePosition.positionInAdapter) continue
            if (currentTimePosition.positionInCanvas == CurrentTimePosition.Position.None) continue

            // Measured on every draw, so a change in list width is picked up.
            calculateLayoutSize(currentTimeIndicator)
            drawCurrentTime(c, child, currentTimeIndicator, currentTimePosition.positionInCanvas)
        }
    }

    /**
     * With match_parent, the width is the list width minus horizontal padding. The height is left
     * unspecified, so a wrap_content indicator takes its natural height. Layout is done at 0,0
     * because placement comes from translating the canvas.
     */
    private fun calculateLayoutSize(view: View) {
        val widthMeasureSpec =
            View.MeasureSpec.makeMeasureSpec(recyclerView.width, View.MeasureSpec.EXACTLY)
        val heightMeasureSpec =
            View.MeasureSpec.makeMeasureSpec(recyclerView.height, View.MeasureSpec.UNSPECIFIED)

        view.measure(
            ViewGroup.getChildMeasureSpec(
                widthMeasureSpec,
                recyclerView.paddingLeft + recyclerView.paddingRight,
                view.layoutParams.width
            ),
            ViewGroup.getChildMeasureSpec(
                heightMeasureSpec,
                recyclerView.paddingTop + recyclerView.paddingBottom,
                view.layoutParams.height
            )
        )

        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
    }

    private fun drawCurrentTime(
        canvas: Canvas,
        view: View,
        currentTimeIndicator: View,
        position: CurrentTimePosition.Position
    ) {
        // save and restore keep the translation from reaching later drawing. Above draws from
        // view.top minus itemOffset, e.g. a row top of 200px with an 8dp offset of 24px starts at
        // y 176. x stays 0.
        canvas.save()
        when (position) {
            CurrentTimePosition.Position.Above -> {
                canvas.translate(0f, (view.top - itemOffset).toFloat())
            }

            CurrentTimePosition.Position.Below -> {
                canvas.translate(0f, view.bottom.toFloat())
            }

            CurrentTimePosition.Position.None -> {
                // This function should only be called for Above or Below
            }
        }
        currentTimeIndicator.draw(canvas)
        canvas.restore()
    }
}
