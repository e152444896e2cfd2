/*
 * Draws a scrollable-style week grid of up to seven day columns and lets the user tap events or
 * long-press an empty hour slot. setTableEvents expands calendar entries into Event elements, and
 * setEvents lays them out by assigning overlap indexes and full-day rows and measuring the header.
 * updateLayoutValues turns the view size into pixel factors that the draw and hit-test methods all
 * share: weekdayPos for columns, yFactor for minutes, and headerHeight for the top offset. onDraw
 * paints the layers in a fixed order. onTouchEvent picks selection or creation handling once per
 * gesture and calls the registered listeners.
 */
package com.selnera.studo.util.calendarview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Paint.Align
import android.graphics.PointF
import android.graphics.RectF
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.db.CalendarEvent
import com.selnera.studo.db.CalendarType
import com.selnera.studo.home.calendar.withRecurringEvents
import com.selnera.studo.util.ColorAlgorithm
import com.selnera.studo.util.toValiDate
import com.selnera.studo.util.toast
import com.selnera.studo.util.mb.MbLog
import com.selnera.studo.util.mb.MbSysinfo
import com.selnera.studo.util.mb.MbToggleableStripedPatternView
import com.selnera.studo.util.mb.extensions.addMinutes
import com.selnera.studo.util.mb.extensions.darkenForDarkMode
import com.selnera.studo.util.mb.extensions.getColor
import com.selnera.studo.util.mb.extensions.vibrate
import com.selnera.studo.util.mb.extensions.MbVibrationEffect
import com.selnera.studo.util.mb.themeable.MbColorTheme
import java.util.Calendar
import java.util.Date
import java.util.LinkedList
import java.util.TimeZone
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

class CalendarView : View {

    /**
     * One date value per visible column, in column order; setEvents fills it, and it is used to
     * test for today and to turn a touched column back into a date.
     */
    private val valiDates: MutableList<Int> = ArrayList(DAYS_IN_WEEK)
    /**
     * Day-of-month captions for the header, one per column; a null entry suppresses that column's
     * caption.
     */
    private val dates: Array<String?> = arrayOfNulls(DAYS_IN_WEEK)
    private var events: List<Event>? = null
    private lateinit var captionPaint: Paint
    private lateinit var currentTimePaint: Paint
    private lateinit var currentDayPaint: Paint
    private lateinit var backgroundPaint: Paint
    private lateinit var eventPaint: Paint
    private var eventTextPaint: Paint? = null
    private lateinit var longPressEventPaint: Paint
    private lateinit var linePaint: Paint
    private lateinit var eventBackgroundPaint: Paint
    private var headerTextHeight = 0f
    private var fullDayHeaderHeight = 0f
    private var yFactor = 0f
    private var weekdays: Array<String>? = null
    private var backgroundLineVisibility = true
    private var backgroundLineCaptionVisibility = true
    /**
     * Highest overlap index used by timed events; drawEvents iterates 0..maxEventIndex and
     * Event.getLeft uses it to split a column's width.
     */
    private var maxEventIndex = 0
    /**
     * True when any event starts or ends on column 5 or 6; it switches drawBackground between
     * seven equal columns and five wide columns with two half-width weekend columns.
     */
    private var weekendEvents = false
    /**
     * Eight x coordinates holding the left edge of each column plus the right edge of the last;
     * drawBackground writes them, and drawing and hit-testing read them.
     */
    private val weekdayPos = FloatArray(DAYS_IN_WEEK + 1)
    private var viewTop = 0
    private var viewBottom = 0
    private var viewLeft = 0
    private var viewRight = 0
    private var viewHeight = 0
    private var viewWidth = 0
    private var longPressListener: LongPressListener? = null
    private val dp: Float
    /**
     * Gap in pixels between an event's outer rectangle and its colored fill, at least one pixel;
     * for density 3, 0.5 * 3 = 1.5 rounds to 2.
     */
    private val eventPadding: Float

    /**
     * First visible hour.
     *
     * May be 0-23, depending on currently visible events.
     */
    private var startTime: Int = 7

    private var touchMode: TouchMode = TouchMode.EVENT_CREATION

    /**
     * Hour slot under the finger while long pressing.
     */
    private var previewRect: RectF? = null
    private val longPressHandler = Handler(Looper.getMainLooper())
    private var isLongPressing = false
    /**
     * Fires after the system long-press timeout. It marks the gesture as a long press, stops the
     * parent from intercepting further moves, vibrates, and redraws so onDraw starts showing
     * previewRect.
     */
    private val longPressedRunnable = Runnable {
        isLongPressing = true
        parent.requestDisallowInterceptTouchEvent(true)
        context?.vibrate(MbVibrationEffect.CLICK)

        invalidate()
    }

    private var onItemClickListener: OnItemClickListener? = null
    private var colors: Map<String, Int> = mutableMapOf()

    /**
     * Both constructors must set dp before init, because init builds paints and, in edit mode,
     * computes layout values that depend on it.
     */
    constructor(context: Context) : super(context) {
        dp = context.resources.displayMetrics.density
        eventPadding = max(1f, 0.5f * dp).roundToInt().toFloat()
        init(context, null)
    }

    constructor(context: Context, set: AttributeSet?) : super(context, set) {
        dp = context.resources.displayMetrics.density
        eventPadding = max(1f, 0.5f * dp).roundToInt().toFloat()
        init(context, set)
    }

    /**
     * Paints the background, the vertical column lines with weekday captions, and the horizontal
     * hour lines with time captions, storing each column boundary into weekdayPos as it goes.
     */
    private fun drawBackground(canvas: Canvas) {
        canvas.drawPaint(backgroundPaint)

        captionPaint.textAlign = Align.CENTER
        // Set only on the first pass, where i = 0 gives 22dp, which is never zero; so it ends up
        // as the left edge of the first column, and the time captions are right-aligned against
        // it.
        var weekdayPosSat = 0f
        for (i in 0..DAYS_IN_WEEK) {
            val dayPos: Float
            val buffer: Float
            // With weekend events, column i starts at 6i/7 units of one sixth of the width, giving
            // seven equal columns. The caption offset of 0.08 places text near the column centre:
            // 0.5 - 0.08 = 0.42, against an exact 3/7.
            if (weekendEvents) {
                dayPos = i / 7f
                buffer = dayPos - 0.08f
            } else {
                // Without weekend events, boundaries 0..5 sit at whole sixths, boundary 6 at 5.5
                // and boundary 7 at 6. Saturday and Sunday therefore each get half a column, and
                // their captions sit at 5.25 and 5.75, the centres of those halves.
                if (i == 6) {
                    // Saturday column will be smaller
                    dayPos = 0.5f
                    buffer = 0.25f
                } else if (i == DAYS_IN_WEEK) {
                    dayPos = 1f
                    buffer = 0.75f
                } else {
                    dayPos = 0f
                    buffer = 0f
                }
            }
            val startPos = 22 * dp + (i - dayPos) * (viewWidth - 20 * dp) / (DAYS_IN_WEEK - 1)
            weekdayPos[i] = startPos
            val textPos =
                22 * dp + (i - buffer - 0.5f) * (viewWidth - 20 * dp) / (DAYS_IN_WEEK - 1)
            if (weekdayPosSat == 0f) weekdayPosSat = startPos
            if (backgroundLineVisibility) canvas.drawLine(
                startPos,
                headerTextHeight,
                startPos,
                viewHeight.toFloat(), linePaint
            )
            // Draw names of weekdays in header
            if (!backgroundLineCaptionVisibility || i <= 0 || dates[i - 1] == null) continue
            // Captions for the five weekdays, and for all days when weekend columns are full
            // width, include the day of month; narrow weekend columns show only the name.
            if (weekendEvents || i <= 5) {
                canvas.drawText(
                    weekdays!![i - 1] + " " + dates[i - 1],
                    textPos,
                    4 * dp + captionPaint.textSize,
                    captionPaint
                )
            } else {
                canvas.drawText(
                    weekdays!![i - 1],
                    textPos,
                    4 * dp + captionPaint.textSize,
                    captionPaint
                )
            }
        }

        captionPaint.textAlign = Align.RIGHT

        // draw Y-Axis with times and background lines
        val increment = if (viewHeight - headerHeight > 300 * dp) 1 else 2
        for (i in startTime..END_TIME step increment) {
            // Hour lines are spread evenly over the height below the header. For example, with
            // startTime 7 the 17 visible hours share that height, and hour 9 sits 2/17 of the way
            // down.
            val buffer = (i - startTime) * (viewHeight - headerHeight) / (END_TIME - startTime)
            val lineY = headerHeight + buffer
            if (backgroundLineVisibility) canvas.drawLine(0f, lineY, width.toFloat(), lineY, linePaint)
            if (!backgroundLineCaptionVisibility) continue
            var time = i.toString()
            if (time.length == 1) time = "0$time"
            // The line for END_TIME is still drawn as the grid's bottom edge, but it gets no
            // caption.
            if (i >= END_TIME) continue
            // Draw caption for time axis
            canvas.drawText(
                time,
                weekdayPosSat - 2 * dp,
                lineY + 2 * dp + captionPaint.textSize,
                captionPaint
            )
        }
    }

    /**
     * Draws a horizontal line across today's column at the current minute, but only when today is
     * one of the shown dates and its hour is at or after startTime. The clock is read in a fixed
     * time zone rather than the device's.
     */
    private fun drawCurrentTime(canvas: Canvas) {
        val now = Calendar.getInstance(TimeZone.getTimeZone("Europe/Vienna"))

        if (valiDates.contains(now.toValiDate())) {
            // Converts the current time to a y offset with the same minutes-to-pixels factor the
            // events use; 9:30 with startTime 7 gives 150 * yFactor below the header.
            val y = headerHeight + (now[Calendar.HOUR_OF_DAY] - startTime) * 60 * yFactor +
                    now[Calendar.MINUTE] * yFactor
            // The column is chosen from the weekday with Monday as column 0, so this matches
            // valiDates only when the first shown date is a Monday.
            val day = when (now[Calendar.DAY_OF_WEEK]) {
                Calendar.MONDAY -> 0
                Calendar.TUESDAY -> 1
                Calendar.WEDNESDAY -> 2
                Calendar.THURSDAY -> 3
                Calendar.FRIDAY -> 4
                Calendar.SATURDAY -> 5
                else -> 6 // (Calendar.SUNDAY)
            }
            if (startTime <= now[Calendar.HOUR_OF_DAY] && now[Calendar.HOUR_OF_DAY] < END_TIME + 1) {
                canvas.drawLine(
                    weekdayPos[day],
                    y,
                    weekdayPos[day + 1],
                    y,
                    currentTimePaint
                )
            }
        }
    }

    /**
     * Draws the hour slot under the finger in the same two-layer style as events: a background
     * rectangle and a highlighted fill inset by eventPadding.
     */
    private fun drawEventPreviewRect(canvas: Canvas) {
        previewRect?.let {
            canvas.drawRect(it, eventBackgroundPaint)
            val previewRectContent = RectF(it)
            previewRectContent.inset(eventPadding, eventPadding)
            canvas.drawRect(previewRectContent, longPressEventPaint)
        }
    }

    /**
     * Draws timed events one day and one overlap index at a time, from index 0 up to
     * maxEventIndex, so higher-index events paint over lower ones in the same column.
     */
    private fun drawEvents(canvas: Canvas) {
        for (dayIndex in valiDates.indices) {
            // This check is always true after setEvents because maxEventIndex starts at 4 there;
            // the do-while then runs at least once per day.
            if (maxEventIndex >= 0) {
                var integer = 0
                do {
                    val overlappingEvents = events!!.filter { event ->
                        event.eventStartWeekday == dayIndex &&
                                event.eventIndex == integer &&
                                !event.isFullDayEvent
                    }

                    for (overlappingEvent in overlappingEvents) {
                        drawEvent(canvas, overlappingEvent)
                    }

                    integer++

                    if (integer > maxEventIndex) break
                } while (true)
            }
        }

        // Full-day events are drawn after all other events
        for (event in events!!.filter { it.isFullDayEvent }) {
            drawEvent(canvas, event)
        }
    }

    /**
     * Computes the event's rectangle from the shared layout values, fills it with the event's
     * color, and writes its initials in a text color chosen for contrast. Invalid events are
     * logged and skipped unless they are dummy events.
     */
    private fun drawEvent(canvas: Canvas, event: Event) {
        if (!event.data.isValid() && !event.isDummyEvent) {
            MbLog.info("Event invalid " + event.initials + " + " + event.end + " + " + event.eventIndex)
            MbLog.warning("Event invalid")
            return
        }
        val left = event.getLeft(weekdayPos, maxEventIndex)
        val top = event.getTop(yFactor, headerTextHeight, fullDayHeaderHeight, dp)
        val right = event.getRight(weekdayPos)
        val bottom = event.getBottom(yFactor, headerTextHeight, fullDayHeaderHeight, dp)

        // Draw background
        eventPaint.color =
            if (event.data.color.isNotEmpty()) Color.parseColor("#" + event.data.color)
            else MbColorTheme.primaryCalendarEventColor

        // The highlight is derived before dark-mode darkening and is used as the stripe's second
        // color for remote events.
        val highlight = ColorAlgorithm.highlightColor(eventPaint.color)
        eventPaint.color = eventPaint.color.darkenForDarkMode()

        // highlight pressed events
        if (event.isPressed) {
            // Pressed events are shown by highlighting the already-darkened color.
            eventPaint.color = ColorAlgorithm.highlightColor(eventPaint.color)
        }

        // If event comes from external calendar, draw it striped
        if (event.remote && Event.stripedEvents) {
            eventPaint.shader = MbToggleableStripedPatternView.getStripedShader(context, eventPaint.color, highlight)
        }

        canvas.drawRect(left, top, right, bottom, eventBackgroundPaint)
        canvas.drawRect(
            left + eventPadding,
            top + eventPadding,
            right - eventPadding,
            bottom - eventPadding,
            eventPaint
        )
        // eventPaint is shared by all events, so the stripe shader must be cleared or the next
        // local event would also be drawn striped.
        eventPaint.shader = null

        // Full-day rows get an extra 3dp of top margin for their text.
        val space = if (event.isFullDayEvent) 3 * dp else 0f

        // Text color follows the final fill color: dark standard text on light fills, white
        // otherwise.
        eventTextPaint!!.color =
            if (ColorAlgorithm.isColorLight(eventPaint.color)) R.color.standardTextColor.getColor()
            else Color.WHITE

        // Draw initials
        canvas.drawText(
            event.initials,
            left + eventPadding + 2 * dp,
            top + eventTextPaint!!.textSize + 1 * dp + space,
            eventTextPaint!!
        )
    }

    /**
     * Highlight current day if visible.
     */
    private fun drawTodayIndicator(canvas: Canvas) {
        // The today check uses the same fixed time zone as drawCurrentTime, so the tinted column
        // and the time line always agree.
        val today = Calendar.getInstance(TimeZone.getTimeZone("Europe/Vienna"))

        if (valiDates.contains(today.toValiDate())) {
            val day = when (today[Calendar.DAY_OF_WEEK]) {
                Calendar.MONDAY -> 0
                Calendar.TUESDAY -> 1
                Calendar.WEDNESDAY -> 2
                Calendar.THURSDAY -> 3
                Calendar.FRIDAY -> 4
                Calendar.SATURDAY -> 5
                else -> 6 // (Calendar.SUNDAY)
            }
            // Tints the column from below the header to the bottom of the padded view area, so the
            // full-day rows are left unshaded.
            canvas.drawRect(
                weekdayPos[day],
                headerHeight,
                weekdayPos[day + 1],
                viewBottom.toFloat(),
                currentDayPaint
            )
        }
    }

    /**
     * @return Clicked event or null if no event is clicked
     */
    private fun getClickedEvent(x: Float, y: Float): Event? {
        // Hit-tests every event with the same rectangle math used for drawing and returns the
        // match with the highest eventIndex; with equal indexes, the last matching event in the
        // list wins.
        events ?: return null
        var event: Event? = null

        for (iterationEvent in events!!) {
            val left = iterationEvent.getLeft(weekdayPos, maxEventIndex)
            var top = iterationEvent.getTop(yFactor, headerTextHeight, fullDayHeaderHeight, dp)
            val right = iterationEvent.getRight(weekdayPos)
            var bottom = iterationEvent.getBottom(yFactor, headerTextHeight, fullDayHeaderHeight, dp)

            // Short events get a taller hit area: anything under 22dp high is extended 7dp up and
            // 7dp down, so a 15dp event becomes touchable over 29dp.
            if (bottom - top < 22 * dp) {
                bottom += 7 * dp
                top -= 7 * dp
            }

            // Select event which has a higher event index (display space) if two events overlap
            if ((left < x) && (top < y) && (right > x) && (bottom > y) &&
                (event?.eventIndex ?: 0) <= iterationEvent.eventIndex) {
                event = iterationEvent
            }
        }
        return event
    }

    /**
     * Maps an x coordinate to the date of the first column whose right boundary lies beyond it; x
     * left of the grid maps to the first column, and x past the last boundary yields null.
     */
    private fun getDateOfHorizontalLocation(x: Float): Date? {
        for (d in 1 until weekdayPos.size) {
            if (x < weekdayPos[d]) {
                // Location is between two adjacent weekdays (e.g. between Tuesday and Wednesday)
                // Find out the exact date using the valid dates
                return com.selnera.studo.util.Calendar(valiDates[d - 1], 0).time
            }
        }

        // This should never happen
        MbLog.error("No weekday for horizontal location $x found in weekdayPositions: $weekdayPos")
        return null
    }

    /**
     * Converts a touch point to a date and time. For example, a point 90 minutes' worth of pixels
     * below the header with startTime 7 gives 90 + 420 = 510 minutes, which is 08:30 on that
     * column's date.
     */
    private fun getDateOfLocation(point: PointF): Date? {
        if (point.y < headerHeight) return null

        val minutes = (point.y - headerHeight) / yFactor + startTime * 60

        // The fractional minute is truncated by toInt before it is added to the column's date.
        return getDateOfHorizontalLocation(point.x)?.addMinutes(minutes.toInt())
    }

    /**
     * @return [headerTextHeight] + [fullDayHeaderHeight]
     */
    private val headerHeight: Float get() = headerTextHeight + fullDayHeaderHeight

    /**
     * Returns the one-hour rectangle under the point, snapped to the column edges and to whole
     * hours counted from startTime, or null when the point is above the grid or right of the last
     * column.
     */
    private fun getPreviewBoundariesOfLocation(point: PointF): RectF? {
        var leftBoundary: Float? = null
        var rightBoundary: Float? = null

        for (d in 1 until weekdayPos.size) {
            if (point.x < weekdayPos[d]) {
                leftBoundary = weekdayPos[d - 1]
                rightBoundary = weekdayPos[d]
                break
            }
        }

        val minute = (point.y - headerHeight) / yFactor
        if (minute < 0) return null // Above top board
        if (leftBoundary == null || rightBoundary == null) return null // left/right boundary could not be computed

        // Snap to 60 minutes
        val topBoundary = (minute - minute % 60) * yFactor + headerHeight
        val bottomBoundary = topBoundary + 60 * yFactor

        return RectF(leftBoundary, topBoundary, rightBoundary, bottomBoundary)
    }

    /**
     * @return number of visible minutes (might be between 0 and 24 hours)
     */
    private fun getVisibleMinutes(): Int {
        // The visible range runs from startTime to END_TIME, so startTime 7 gives 1020 minutes;
        // updateLayoutValues divides the grid height by this value.
        return (END_TIME - startTime) * 60
    }

    /**
     * Set selection state to true (pressed) for all clicked events and receive the click
     * by [OnItemClickListener].
     */
    private fun handleClickEvent(event: MotionEvent) {
        // All pressed flags are cleared first, so at most one event is pressed at a time. On
        // ACTION_UP the event stays unpressed, which removes the highlight as the click is
        // delivered.
        val x = event.x
        val y = event.y

        // Reset all events to isPressed = false
        for (iterationEvent in events!!) {
            iterationEvent.isPressed = false
        }

        val currentEvent = getClickedEvent(x, y)
        if (currentEvent != null) {
            val maskedAction = event.action

            if (maskedAction == MotionEvent.ACTION_DOWN) {
                currentEvent.isPressed = true

            } else if (maskedAction == MotionEvent.ACTION_MOVE) {
                currentEvent.isPressed = true

            } else if (maskedAction == MotionEvent.ACTION_UP) {
                // Pass click to listener
                onItemClickListener?.onItemClick(currentEvent)
            }
        }
        invalidate()
    }

    /**
     * Handle long press, drag and drop.
     * Shows the [previewRect] under the finger and passes its date to
     * [LongPressListener.didLongPress] when the finger is lifted.
     *
     * @return true if motion event is handled
     */
    private fun handleEventCreationTouchEvent(event: MotionEvent): Boolean {
        val x = event.x
        val y = event.y
        val touchPoint = PointF(x, y)
        val maskedAction = event.action

        when (maskedAction) {
            MotionEvent.ACTION_DOWN -> {
                // Start long press timer
                longPressHandler.postDelayed(longPressedRunnable, ViewConfiguration.getLongPressTimeout().toLong())

                previewRect = getPreviewBoundariesOfLocation(touchPoint)
                invalidate()
            }

            MotionEvent.ACTION_MOVE -> {
                // Ignore moves until the long press has happened
                if (!isLongPressing) return super.onTouchEvent(event)

                // On long press and drag, update event preview rectangle
                val newPreviewRect = getPreviewBoundariesOfLocation(touchPoint)
                // RectF equality compares coordinates, so the tick vibration and redraw happen
                // only when the finger crosses into a different snapped slot.
                if (newPreviewRect != previewRect) {
                    previewRect = newPreviewRect
                    context?.vibrate(MbVibrationEffect.TICK)
                    invalidate()
                }
            }

            MotionEvent.ACTION_UP -> {
                // Lifting the finger cancels a pending long press and gives touch interception
                // back to the parent.
                longPressHandler.removeCallbacks(longPressedRunnable)
                parent.requestDisallowInterceptTouchEvent(false)

                if (!isLongPressing) {
                    // Show the long press hint at most three times
                    with (App.settings){
                        if (calendarWeekViewLongPressHintShowCounter < 3) {
                            if (context != null) {
                                toast(context!!, R.string.long_press_hint_month_week_view)
                            }
                            calendarWeekViewLongPressHintShowCounter += 1
                        }
                    }
                    return super.onTouchEvent(event)
                }

                isLongPressing = false

                val previewRect = previewRect ?: return super.onTouchEvent(event)
                // The reported start time comes from the slot's top-left corner, so it always
                // falls on a whole hour.
                var clickPoint = PointF(previewRect.left, previewRect.top)
                val startDate = getDateOfLocation(clickPoint)

                if (startDate != null) {
                    context?.vibrate(MbVibrationEffect.CLICK)
                    longPressListener?.didLongPress(startDate)
                    this.previewRect = null
                }
            }

            else -> {
                // Any other action, such as ACTION_CANCEL, abandons the long press and hides the
                // preview.
                longPressHandler.removeCallbacks(longPressedRunnable)
                parent.requestDisallowInterceptTouchEvent(false)
                isLongPressing = false
                previewRect = null
                invalidate()
            }
        }

        return true
    }

    /**
     * Handle touches that started on an event element.
     *
     * @return true if motion event is handled
     */
    private fun handleEventSelectionTouchEvent(event: MotionEvent): Boolean {
        if (events != null) {
            val maskedAction = event.action

            // DOWN, MOVE and UP all go through handleClickEvent, which updates the pressed state
            // and, on UP, notifies the click listener.
            if (maskedAction == MotionEvent.ACTION_DOWN) {
                handleClickEvent(event)
                return true
            } else if (maskedAction == MotionEvent.ACTION_MOVE ||
                    maskedAction == MotionEvent.ACTION_UP) {
                handleClickEvent(event)
                return true
            } else if (maskedAction == MotionEvent.ACTION_CANCEL) {
                // Reset all events to isPressed = false
                for (iterationEvent in events!!) {
                    iterationEvent.isPressed = false
                }

                invalidate()
            }
        }

        return super.onTouchEvent(event)
    }

    /**
     * Read attributes from [set] and set up the paints.
     *
     * Receives [weekdays] sorted by order of current locale if available.
     */
    private fun init(context: Context, set: AttributeSet?) {
        if (set != null) {
            // Reads two booleans by styleable index, both defaulting to true; onDraw skips
            // drawBackground only when both are false.
            val typedArray = context.obtainStyledAttributes(set, R.styleable.CalendarView)
            backgroundLineVisibility = typedArray.getBoolean(1, true)
            backgroundLineCaptionVisibility = typedArray.getBoolean(0, true)
            typedArray.recycle()
        }

        // Paints must exist before the edit-mode branch below, because setTableEvents reaches
        // updateLayoutValues, which sets text sizes on captionPaint and eventTextPaint.
        setPaints()

        captionPaint = Paint()
        captionPaint.color = 0xFF777777.toInt()
        captionPaint.isAntiAlias = true

        currentTimePaint = Paint()
        currentTimePaint.color = if (MbSysinfo.isAppDarkModeEnabled()) Color.WHITE else Color.BLACK
        currentTimePaint.strokeWidth = (1 * dp)
        currentTimePaint.style = Paint.Style.FILL

        setCurrentDayPaint()

        // In the layout editor there are no resources or data, so a fixed sample event and English
        // weekday abbreviations are used instead.
        weekdays = if (isInEditMode) {
            val calendarEvents: MutableList<CalendarEvent> = LinkedList()
            calendarEvents.add(
                CalendarEvent().dummyInit(
                    "Systemnahe Programmierung KU, Standardgruppe",
                    "", 20141125, 20141125, 420, 720, CalendarType.STANDARD
                )
            )

            setTableEvents(calendarEvents, listOf(Calendar.getInstance().apply { set(2014, Calendar.NOVEMBER, 25) }))

            arrayOf("MON", "TUE", "WED", "THU", "FRI", "SAT", "SUN")
        } else {
            context.resources.getStringArray(R.array.weekdays)
        }
    }

    /**
     * Rebuilds every layout value that depends on the event set: the seven column dates, the
     * overlap indexes of timed events, the full-day rows and header height, and the weekend flag.
     * It then recomputes pixel factors and redraws.
     */
    private fun setEvents(events: List<Event>, firstWeekDayToShow: Int) {
        // set validDates and caption
        val cal = Calendar.getInstance()
        // firstWeekDayToShow is decoded as year * 10000 + month * 100 + day; 20141125 gives day
        // 25, month 11 (stored as 10, since Calendar months start at 0) and year 2014. The
        // following six days come from incrementing the day field, which Calendar rolls over into
        // the next month.
        cal[Calendar.DAY_OF_MONTH] = firstWeekDayToShow % 100
        cal[Calendar.MONTH] = firstWeekDayToShow / 100 % 100 - 1
        cal[Calendar.YEAR] = firstWeekDayToShow / 10000
        valiDates.clear()
        for (x in 0 until DAYS_IN_WEEK) {
            valiDates.add(cal.toValiDate())
            dates[x] = cal[Calendar.DAY_OF_MONTH].toString()
            cal[Calendar.DAY_OF_MONTH] = cal[Calendar.DAY_OF_MONTH] + 1
        }

        // compute maxEventIndex for non-full day events
        maxEventIndex = 5 - 1

        for (weekDay in 0 until DAYS_IN_WEEK) {
            // Samples each column every 15 minutes of the visible range and collects timed events
            // running at that sample.
            for (minutes in 0 until getVisibleMinutes() step 15) {
                val sameMinuteEvents: MutableList<Event> = ArrayList()
                val maxEventIndexList: MutableList<Int> = ArrayList()

                // get all events that are at the same time
                for (event in events) {
                    if (!event.isFullDayEvent && event.eventStartWeekday == weekDay && event.start <= minutes && event.end > minutes) {
                        sameMinuteEvents.add(event)
                        maxEventIndexList.add(event.eventIndex)
                    }
                }

                var eventIndex = 0

                // if two or more events are at the same time
                if (sameMinuteEvents.size > 1) {
                    // find one with unset event index
                    for (event in sameMinuteEvents) {
                        // Only events still at index 0 are reassigned. For example, two events
                        // both at 0 give the list [0, 0]: the first keeps 0 and the counter moves
                        // to 1, and the second gets 1 and the counter moves to 2. The counter then
                        // only raises maxEventIndex if it exceeds 4.
                        if (event.eventIndex == 0) {
                            // find next available event index
                            event.eventIndex = eventIndex
                            while (maxEventIndexList.contains(eventIndex)) {
                                eventIndex++
                            }
                            maxEventIndexList.add(eventIndex)
                        }
                    }
                }

                // only store biggest needed eventIndex
                if (eventIndex > maxEventIndex) {
                    maxEventIndex = eventIndex
                }
            }
        }

        // Compute maxEventIndex for full day events
        fullDayHeaderHeight = 0f
        run {
            val fullDayEvents: MutableList<Event> = ArrayList()
            for (event in events) {
                if (event.isFullDayEvent) fullDayEvents.add(event)
            }

            if (fullDayEvents.isNotEmpty()) {
                // set full day event indexes to -1 (unassigned)
                for (event in fullDayEvents) {
                    event.eventIndex = -1
                }

                // One row of free or used flags per column, with as many slots as there are
                // full-day events, so each event can find a row.
                val freeEventIndexes = Array(DAYS_IN_WEEK) { BooleanArray(fullDayEvents.size) }
                var iteratorDayIndex = 0
                // Greedy assignment from the first column to the last: events already placed keep
                // their row on every later day they span, and new events take the lowest row still
                // free on that day.
                for (i in freeEventIndexes) {
                    // for every day that is rendered
                    val dayIndex = iteratorDayIndex++

                    // get events that are visible at that day that have already been assigned event indexes
                    val eventsWithEventIndex = fullDayEvents.filter { event ->
                        event.eventIndex != -1 &&
                                event.eventStartWeekday <= dayIndex &&
                                event.eventEndWeekday >= dayIndex
                    }

                    for (event in eventsWithEventIndex) i[event.eventIndex] = true

                    // Get events that are visible at that day that have not been assigned
                    // event indexes yet
                    val eventsWithoutEventIndex = fullDayEvents.filter { event ->
                        event.eventIndex == -1 &&
                                event.eventStartWeekday <= dayIndex &&
                                event.eventEndWeekday >= dayIndex
                    }

                    // Create and propose new event index for those events
                    for (event in eventsWithoutEventIndex) {
                        var assignableEventIndex = i.indexOf(false)
                        i[assignableEventIndex] = true
                        event.eventIndex = assignableEventIndex
                    }
                }

                // one of the events has no event index assigned
                if (fullDayEvents.any { event -> event.eventIndex == -1 }) {
                    MbLog.error("Could not generate full day event index!!!")
                }

                // generate max event index
                val maxFullDayEventIndex = fullDayEvents.maxOf { event ->  event.eventIndex } + 1

                // available height
                fullDayHeaderHeight = FULL_DAY_EVENT_HEIGHT * maxFullDayEventIndex * dp
            }
        }
        this.events = events
        weekendEvents = false
        if (this.events!!.isNotEmpty()) {
            for (event in this.events!!) {
                // Weekday indexes 5 and 6 are the last two columns; touching either one switches
                // drawBackground to seven equal-width columns.
                if (event.eventStartWeekday >= DAYS_IN_WEEK - 2 ||
                    event.eventEndWeekday >= DAYS_IN_WEEK - 2) {
                    weekendEvents = true
                    break
                }
            }
        }
        updateLayoutValues()
        invalidate()
    }

    /**
     * Creates every paint except captionPaint, currentTimePaint and currentDayPaint, which init
     * sets up itself. Theme and resource colors are skipped in edit mode, where they are not
     * available.
     */
    private fun setPaints() {
        val settings = App.settings

        eventPaint = Paint()
        eventPaint.style = Paint.Style.FILL

        longPressEventPaint = Paint()
        longPressEventPaint.style = Paint.Style.FILL
        longPressEventPaint.color =
            ColorAlgorithm.highlightColor(MbColorTheme.primaryCalendarEventColor)

        eventBackgroundPaint = Paint()
        if (!isInEditMode) eventBackgroundPaint.color =
            R.color.calendarBackgroundColorLighter.getColor()
        eventBackgroundPaint.style = Paint.Style.FILL

        // store old text size to prevent undesired resets
        val oldSize = eventTextPaint?.textSize ?: 1f

        eventTextPaint = Paint()
        if (!isInEditMode) eventTextPaint!!.color = settings.colorCalendarHeaderText
        eventTextPaint!!.textAlign = Align.LEFT
        eventTextPaint!!.isAntiAlias = true

        // update text size
        eventTextPaint!!.textSize = oldSize

        linePaint = Paint()
        linePaint.color = if (MbSysinfo.isAppDarkModeEnabled()) 0xFF555555.toInt() else Color.LTGRAY
        linePaint.strokeWidth = 1f
        linePaint.style = Paint.Style.FILL

        backgroundPaint = Paint()
        backgroundPaint.color = R.color.calendarBackgroundColorDark.getColor()
    }

    /**
     * Calculate various layout values on following triggers:
     * - [onLayout] when view gets rendered
     * - [setEvents] when events are added/removed
     */
    private fun updateLayoutValues() {
        // Text size depends on display size
        val textSize = min(resources.displayMetrics.widthPixels, resources.displayMetrics.heightPixels) / 30f
        val coercedTextSize = textSize.coerceIn(10 * dp, 14 * dp)

        viewLeft = paddingLeft
        viewTop = paddingTop
        viewRight = width - paddingRight
        viewBottom = height - paddingBottom
        viewHeight = viewBottom - viewTop
        viewWidth = viewRight - viewLeft

        // Adapt text size
        captionPaint.textSize = coercedTextSize
        // Event initials use text 2dp smaller than the header captions.
        eventTextPaint!!.textSize = coercedTextSize - (2 * dp)

        // Height for day labels
        headerTextHeight = coercedTextSize + (8 * dp)

        // Derived values
        yFactor = (viewHeight - headerHeight) / getVisibleMinutes()
    }

    /**
     * Calculate start time to show in view (might be
     * between 0 (00:00) and [END_TIME] (24:00))
     */
    private fun updateStartTime(calendarEvent: CalendarEvent) {
        // Full-day events do not affect the time axis; for timed events, startTime can only move
        // earlier. For example, a start minute of 390 lowers it to hour 6.
        if (calendarEvent.isFullDayEvent()) return

        startTime = min(startTime, calendarEvent.startMinute/60)
    }

    /**
     * Layers are painted back to front: the grid, then today's tint, then events, then the current
     * time line, then the long-press preview on top.
     */
    override fun onDraw(canvas: Canvas) {
        // Show column delimiters and times on the left side only if
        // the respective attribute is set
        if (backgroundLineVisibility || backgroundLineCaptionVisibility) {
            drawBackground(canvas)
        }

        // mark current day
        // events
        // current time line
        drawTodayIndicator(canvas)

        if (events != null) drawEvents(canvas)

        drawCurrentTime(canvas)

        // selection box
        if (isLongPressing) drawEventPreviewRect(canvas)
    }

    /**
     * Layout values depend on the final width and height, so they are recomputed after every
     * layout pass.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        updateLayoutValues()
    }

    /**
     * Set touchMode depending on where first click event occurred.
     * Then, pass event to respective handler based on that touchMode.
     *
     * @return true if motion event is handled
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Disable completely when view is not enabled
        if (!isEnabled) return super.onTouchEvent(event)

        // Check if first event clicked inside event borders (EVENT_SELECTION)
        // or not (EVENT_CREATION)
        if (event.action == MotionEvent.ACTION_DOWN) {
            // The mode is chosen only on ACTION_DOWN and kept for the rest of the gesture, so a
            // drag that starts on an event never turns into event creation.
            touchMode =
                if (getClickedEvent(event.x, event.y) != null) TouchMode.EVENT_SELECTION
                else TouchMode.EVENT_CREATION
        }

        return when (touchMode) {
            TouchMode.EVENT_SELECTION -> handleEventSelectionTouchEvent(event)
            TouchMode.EVENT_CREATION -> handleEventCreationTouchEvent(event)
        }
    }

    /**
     * Set color of paint that highlights current day.
     */
    fun setCurrentDayPaint() {
        this.currentDayPaint = Paint()
        this.currentDayPaint.color = MbColorTheme.primaryColor
        // Alpha out of 255 lets the grid show through the tint; dark mode uses a stronger tint.
        this.currentDayPaint.alpha = if (MbSysinfo.isAppDarkModeEnabled()) 64 else 32
        this.currentDayPaint.style = Paint.Style.FILL
    }

    fun setLongPressListener(listener: LongPressListener) {
        this.longPressListener = listener
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.onItemClickListener = listener
    }

    /**
     * Show a list of [CalendarEvent]s in the calendar view. To handle the
     * contained recurrences, provide a [calendarWeekDays] list of calendar days
     *
     * Each recurrence generates a separate [Event] calendar view element
     *
     * @throws NoSuchElementException if [calendarWeekDays] is empty
     */
    fun setTableEvents(tableEvents: List<CalendarEvent>, calendarWeekDays: List<Calendar>) {
        // Expands the given entries into Event elements for the shown days and sends them to
        // setEvents. The first and last days set the visible date range, and the first day is also
        // passed as the date setEvents decodes.
        val events = mutableListOf<Event>()

        val startDate = calendarWeekDays.first().toValiDate()
        val endDate = calendarWeekDays.last().toValiDate()

        // Resets the first visible hour to 7 so that only this call's events can lower it.
        startTime = 7
        // Event creation waits until startTime is final, so all events use the same first hour.
        val pendingEvents = mutableListOf<() -> Unit>()
        // A recurring occurrence gets its own date as both start and end, while a non-recurring
        // entry keeps its stored start and end dates.
        val consumeRecurringEvent: (CalendarEvent, Int) -> Unit = { calendarEvent, valiDate ->
            updateStartTime(calendarEvent)
            pendingEvents.add {
                events.add(
                    Event(
                        calendarEvent,
                        valiDate,
                        valiDate,
                        startDate,
                        endDate,
                        startTime
                    )
                )
            }
        }
        val consumeNonRecurringEvent: (CalendarEvent) -> Unit = { calendarEvent ->
            updateStartTime(calendarEvent)
            pendingEvents.add {
                events.add(
                    Event(
                        calendarEvent,
                        calendarEvent.startDate,
                        calendarEvent.endDate,
                        startDate,
                        endDate,
                        startTime
                    )
                )
            }
        }

        tableEvents.withRecurringEvents(calendarWeekDays, consumeRecurringEvent, consumeNonRecurringEvent)
        // Events are created only now, after every updateStartTime call, so they are all built
        // with the final startTime.
        pendingEvents.forEach { it() }

        setEvents(events, startDate)
    }

    fun interface OnItemClickListener {
        fun onItemClick(event: Event)
    }

    fun interface LongPressListener {
        fun didLongPress(date: Date)
    }

    enum class TouchMode {
        /**
         * Used when clicking inside an event element
         */
        EVENT_SELECTION,

        /**
         * Used when clicking outside an event element
         */
        EVENT_CREATION
    }

    companion object {
        /**
         * Height of one full-day row, in dp.
         */
        const val FULL_DAY_EVENT_HEIGHT = 24

        /**
         * Number of day columns.
         */
        const val DAYS_IN_WEEK = 7

        /**
         * Hour at which the time axis ends.
         */
        const val END_TIME = 24
    }
}
