/*
 * Shows a to-do task's deadline and reminder as two chips inside this frame, built from one
 * inflated layout. Assigning deadlineDate or reminderDate (epoch milliseconds, -1 meaning unset)
 * redraws that chip at once through its setter, and assigning isEditable redraws both and switches
 * their remove buttons on or off. Pressing a chip's remove button sets its date back to -1, which
 * runs the same setter and hides the chip. Callers attach tap handlers through the two click
 * functions. Chip text prefers a relative-day phrase (today, tomorrow, yesterday) over a plain
 * formatted date.
 */
package com.selnera.studo.home.todo

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.selnera.studo.R
import com.selnera.studo.util.mb.MbChipView
import com.selnera.studo.util.mb.MbSysinfo
import com.selnera.studo.util.mb.extensions.dayDifferenceTo
import com.selnera.studo.util.mb.extensions.getColor
import com.selnera.studo.util.mb.extensions.gone
import com.selnera.studo.util.mb.extensions.isCurrentYear
import com.selnera.studo.util.mb.extensions.isToday
import com.selnera.studo.util.mb.extensions.isTomorrow
import com.selnera.studo.util.mb.extensions.isYesterday
import com.selnera.studo.util.mb.extensions.toString
import com.selnera.studo.util.mb.extensions.visible
import com.selnera.studo.util.mb.themeable.MbColorTheme
import java.util.Calendar
import java.util.Date

class TodoTaskEventsView : FrameLayout {
    private val DATE_FORMAT = "dd.MM.yyyy"
    private val DATE_FORMAT_WITHOUT_YEAR = "dd.MM"
    private val TIME_FORMAT_24H = "HH:mm"
    private lateinit var deadlineContainer: MbChipView
    private lateinit var reminderContainer: MbChipView

    var isEditable: Boolean = false
        set(value) {
            field = value
            updateView()
        }

    /**
     * -1 is the "no deadline" value; each assignment, even of an unchanged value, reruns
     * updateDeadline.
     */
    var deadlineDate = -1L
        set(value) {
            field = value
            updateDeadline()
        }

    var reminderDate = -1L
        set(value) {
            field = value
            updateReminder()
        }


    /**
     * All three constructors share the same body, so any setup change has to be made in each of
     * them. The layout is inflated with no parent and then added as the only child of this frame.
     * The remove callbacks assign through the property setters, so the chip is hidden as well as
     * cleared.
     */
    constructor(context: Context) : super(context) {
        val inflatedView = View.inflate(this.getContext(), R.layout.todo_event_container, null)
        deadlineContainer = inflatedView.findViewById<MbChipView>(R.id.deadline_container)
        reminderContainer = inflatedView.findViewById<MbChipView>(R.id.reminder_container)
        deadlineContainer.setPadding(5, 5, 5, 5)
        reminderContainer.setPadding(5, 5, 5, 5)
        deadlineContainer.onRemoveButtonClicked = { deadlineDate = -1 }
        reminderContainer.onRemoveButtonClicked = { reminderDate = -1 }
        // The theme is read once, at construction; the chip backgrounds do not change if dark mode
        // is switched later.
        if (MbSysinfo.isAppDarkModeEnabled()) {
            deadlineContainer.setBackgroundColor(R.color.darkElevation.getColor())
            reminderContainer.setBackgroundColor(R.color.darkElevation.getColor())
        } else {
            deadlineContainer.setBackgroundColor(Color.WHITE)
            reminderContainer.setBackgroundColor(Color.WHITE)
        }
        super.addView(inflatedView)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val inflatedView = View.inflate(this.getContext(), R.layout.todo_event_container, null)
        deadlineContainer = inflatedView.findViewById<MbChipView>(R.id.deadline_container)
        reminderContainer = inflatedView.findViewById<MbChipView>(R.id.reminder_container)
        deadlineContainer.setPadding(5, 5, 5, 5)
        reminderContainer.setPadding(5, 5, 5, 5)
        deadlineContainer.onRemoveButtonClicked = { deadlineDate = -1 }
        reminderContainer.onRemoveButtonClicked = { reminderDate = -1 }
        if (MbSysinfo.isAppDarkModeEnabled()) {
            deadlineContainer.setBackgroundColor(R.color.darkElevation.getColor())
            reminderContainer.setBackgroundColor(R.color.darkElevation.getColor())
        } else {
            deadlineContainer.setBackgroundColor(Color.WHITE)
            reminderContainer.setBackgroundColor(Color.WHITE)
        }
        super.addView(inflatedView)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val inflatedView = View.inflate(this.getContext(), R.layout.todo_event_container, null)
        deadlineContainer = inflatedView.findViewById<MbChipView>(R.id.deadline_container)
        reminderContainer = inflatedView.findViewById<MbChipView>(R.id.reminder_container)
        deadlineContainer.setPadding(5, 5, 5, 5)
        reminderContainer.setPadding(5, 5, 5, 5)
        deadlineContainer.onRemoveButtonClicked = { deadlineDate = -1 }
        reminderContainer.onRemoveButtonClicked = { reminderDate = -1 }
        if (MbSysinfo.isAppDarkModeEnabled()) {
            deadlineContainer.setBackgroundColor(R.color.darkElevation.getColor())
            reminderContainer.setBackgroundColor(R.color.darkElevation.getColor())
        } else {
            deadlineContainer.setBackgroundColor(Color.WHITE)
            reminderContainer.setBackgroundColor(Color.WHITE)
        }
        super.addView(inflatedView)
    }

    private fun updateDeadline() {
        if (deadlineDate == -1L) {
            deadlineContainer.gone()
            return
        }
        // A deadline at or before the current instant counts as overdue, so one due at exactly now
        // already qualifies.
        val overdue = System.currentTimeMillis() >= deadlineDate

        deadlineContainer.visible()
        this.visible()
        val deadlineDateString: String
        // The year is dropped for dates in the current year, giving "02.03" instead of the full
        // "02.03.yyyy" form.
        if (Date(deadlineDate).isCurrentYear()) {
            deadlineDateString = Date(deadlineDate).toString(DATE_FORMAT_WITHOUT_YEAR)
        } else {
            deadlineDateString = Date(deadlineDate).toString(DATE_FORMAT)
        }
        var text = String.format(context.getString(R.string.task_view_deadline), deadlineDateString)
        deadlineContainer.setText(text)
        // A past deadline gets the primary color and a days-overdue count from dayDifferenceTo in
        // place of the date. A deadline earlier today is left out here, so it keeps the normal
        // color and is given the today text below.
        if (overdue && !Date(deadlineDate).isToday()) {
            deadlineContainer.label.setTextColor(MbColorTheme.primaryColor)
            val deadlineDateCal: Calendar = Calendar.getInstance().apply { time = Date(deadlineDate) }
            val todayCal = Calendar.getInstance()
            val dayDifference = deadlineDateCal.dayDifferenceTo(todayCal)
            text = String.format(context.getString(R.string.task_view_days_overdue), dayDifference)
            deadlineContainer.setText(text)
        } else {
            deadlineContainer.label.setTextColor(ContextCompat.getColor(context, R.color.md_theme_onSecondary))
        }
        // These relative-day checks run last and overwrite any text set above. A deadline from
        // yesterday therefore shows the yesterday text, not a one-day overdue count, but keeps the
        // primary color because it is still overdue. A deadline tomorrow keeps the onSecondary
        // color.
        if (Date(deadlineDate).isToday()) {
            text = String.format(context.getString(R.string.task_view_deadline_today))
            deadlineContainer.setText(text)
        }
        if (Date(deadlineDate).isYesterday()) {
            text = String.format(context.getString(R.string.task_view_deadline_yesterday))
            deadlineContainer.setText(text)
        }
        if (Date(deadlineDate).isTomorrow()) {
            text = String.format(context.getString(R.string.task_view_deadline_tomorrow))
            deadlineContainer.setText(text)
        }
    }

    /**
     * Reminders have no overdue handling and no yesterday case, so a past reminder shows its plain
     * date and time.
     */
    private fun updateReminder() {
        if (reminderDate == -1L) {
            reminderContainer.gone()
            return
        }
        reminderContainer.visible()
        this.visible()
        val reminderDateString: String
        if (Date(reminderDate).isCurrentYear()) {
            reminderDateString = Date(reminderDate).toString(DATE_FORMAT_WITHOUT_YEAR)
        } else {
            reminderDateString = Date(reminderDate).toString(DATE_FORMAT)
        }
        val time: String = Date(reminderDate).toString(TIME_FORMAT_24H)
        // getString fills both format arguments directly, for example "02.03" and "14:05" for a
        // reminder later this year.
        var text: String = context.getString(R.string.todo_view_reminder, reminderDateString, time)
        reminderContainer.setText(text)
        if (Date(reminderDate).isToday()) {
            // Today and tomorrow keep only the time and replace the date-and-time text set just
            // above.
            text = String.format(context.getString(R.string.task_view_reminder_today), time)
            reminderContainer.setText(text)
        }
        if (Date(reminderDate).isTomorrow()) {
            text = String.format(context.getString(R.string.task_view_reminder_tomorrow), time)
            reminderContainer.setText(text)
        }
    }

    /**
     * Both chips are redrawn before their remove buttons are toggled, so changing editability also
     * refreshes their text and visibility.
     */
    private fun updateView() {
        updateDeadline()
        updateReminder()
        if (isEditable) {
            reminderContainer.isRemoveButtonEnabled = true
            deadlineContainer.isRemoveButtonEnabled = true
        } else {
            reminderContainer.isRemoveButtonEnabled = false
            deadlineContainer.isRemoveButtonEnabled = false
        }
    }

    /**
     * Each call installs a new listener that forwards the tapped view to the callback, replacing
     * any earlier one on that chip.
     */
    fun onDeadlineEventClick(onClick: (View) -> Unit) {
        deadlineContainer.setOnClickListener { onClick(it) }
    }

    fun onReminderEventClick(onClick: (View) -> Unit) {
        reminderContainer.setOnClickListener { onClick(it) }
    }
}
