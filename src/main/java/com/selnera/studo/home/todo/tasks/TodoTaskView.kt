/*
 * Renders one to-do task row by inflating a row layout into itself and filling its checkbox,
 * description, note and event strip from a task. bind must run for every task shown. It sets
 * visibility, text, colour and strikethrough, and wires the checkbox so a tap asks the model to
 * flip the task's completed flag. onTaskClick is a separate call that routes taps on the text and
 * events to an action the caller supplies.
 */
package com.selnera.studo.home.todo.tasks

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.db.ClientTodoTask
import com.selnera.studo.home.todo.TodoModel
import com.selnera.studo.home.todo.TodoTaskEventsView
import com.selnera.studo.util.extensions.strikethrough
import com.selnera.studo.util.mb.extensions.dayDifferenceTo
import com.selnera.studo.util.mb.extensions.vibrate
import com.selnera.studo.util.mb.extensions.isToday
import com.selnera.studo.util.mb.extensions.isYesterday
import com.selnera.studo.util.mb.extensions.gone
import com.selnera.studo.util.mb.extensions.visible
import com.selnera.studo.util.mb.themeable.MbColorTheme
import java.util.Calendar
import java.util.Date

class TodoTaskView : RelativeLayout {
    private var checkBox: CheckBox
    private var taskDescription: TextView
    private var taskNote: TextView
    private var todoEventView: TodoTaskEventsView

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * The row layout is inflated without a parent and then added as this layout's only child. The
     * child views are looked up on the inflated root, so the fields are set before bind or
     * onTaskClick can use them.
     */
    init {
        val view = View.inflate(context, R.layout.todo_task_row, null)
        this.checkBox = view.findViewById(R.id.checkbox)
        this.taskDescription = view.findViewById(R.id.task_description)
        this.taskNote = view.findViewById(R.id.task_note)
        this.todoEventView = view.findViewById(R.id.event_view)
        super.addView(view)
    }

    /**
     * Visibility and description colour are set on every path, so a reused row does not keep the
     * previous task's state. The checkbox listener captures this task object, so its toggle is
     * based on the completed value at bind time.
     */
    fun bind(todoTask: ClientTodoTask, todoModel: TodoModel, areEventsReadonly: Boolean = false) {
        if (!areEventsReadonly) {
            todoEventView.isEditable = false

            todoEventView.deadlineDate = todoTask.deadlineDate
            todoEventView.reminderDate = todoTask.reminderDate

            // Completed tasks hide their deadline and reminder strip. Incomplete tasks show it.
            if (todoTask.completed) todoEventView.gone() else todoEventView.visible()
        } else {
            todoEventView.gone()
        }

        if (todoTask.note.isNotEmpty()) {
            taskNote.visible()
            taskNote.text = todoTask.note
        } else {
            taskNote.gone()
        }

        // A deadline counts as past only if it is at or before now and not on today's date. For
        // example, a deadline two hours ago that fell today is not treated as overdue.
        val isDeadlineInThePast = todoTask.deadlineDate <= System.currentTimeMillis() && !Date(todoTask.deadlineDate).isToday()

        /**
         * Display information about the overdue task in the home screen
         */
        if (areEventsReadonly && !todoTask.completed && isDeadlineInThePast) {
            taskDescription.setTextColor(MbColorTheme.primaryColor)
            // A deadline on yesterday's date uses a fixed label. An older deadline, such as three
            // days back, goes through the format string with the day difference between the
            // deadline's calendar and now.
            val tasksOverdueLabel = if (Date(todoTask.deadlineDate).isYesterday()) {
                context.getString(R.string.todo_home_screen_overdue_yesterday_deadline_label)
            } else {
                val tasksOverdueNumberOfDays = context.getString(R.string.todo_home_screen_overdue_x_days_ago_deadline_label)
                val tasksOverdueDeadline = Calendar.getInstance().apply {
                    this.time = Date(todoTask.deadlineDate)
                }
                String.format(tasksOverdueNumberOfDays, tasksOverdueDeadline.dayDifferenceTo(Calendar.getInstance()))
            }

            // The overdue label replaces the note line, with the note appended after a colon when
            // it has non-blank text. It also forces the note visible, even if it was hidden above
            // because the note was empty.
            taskNote.text = if (todoTask.note.isNotBlank()) "$tasksOverdueLabel: ${todoTask.note}" else tasksOverdueLabel

            taskNote.visible()
        } else {
            taskDescription.setTextColor(ContextCompat.getColor(context, R.color.textColorPrimary))
        }

        checkBox.isChecked = todoTask.completed
        // The accessibility text follows the completed flag, using strings from the application
        // instance rather than this view's context.
        checkBox.contentDescription = if (todoTask.completed) {
            App.instance.getString(R.string.add_edit_activity_checkbox_is_checked)
        } else {
            App.instance.getString(R.string.add_edit_activity_checkbox_is_not_checked)
        }
        taskDescription.text = todoTask.taskDescription

        // The completed flag is passed for both states, so the text style tracks completion each
        // time a row is bound.
        taskDescription.strikethrough(todoTask.completed)
        taskNote.strikethrough(todoTask.completed)

        checkBox.setOnClickListener {
            context.vibrate(100L)

            // The model receives the inverse of the completed value captured when the row was
            // bound, after a short vibration.
            todoModel.setTodoTaskCompleted(todoTask.id, !todoTask.completed)
        }
    }

    /**
     * All four tap targets call the same action. The checkbox is not among them, so tapping it
     * only toggles completion.
     */
    fun onTaskClick(onClick: () -> Unit) {
        todoEventView.onDeadlineEventClick { onClick() }
        todoEventView.onReminderEventClick { onClick() }
        taskDescription.setOnClickListener { onClick() }
        taskNote.setOnClickListener { onClick() }
    }
}
