package com.selnera.studo.home.todo.tasks

import android.view.LayoutInflater
import android.widget.EditText
import android.widget.ImageButton
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.bottomsheets.expandBottomSheet
import com.afollestad.materialdialogs.customview.customView
import com.selnera.studo.R
import com.selnera.studo.db.ClientTodoList
import com.selnera.studo.db.ClientTodoTask
import com.selnera.studo.home.todo.TodoModel
import com.selnera.studo.home.todo.TodoTaskEventsView
import com.selnera.studo.util.DialogManager
import com.selnera.studo.util.extensions.setOnEnterClickedListener
import com.selnera.studo.util.mb.MbButton
import com.selnera.studo.util.mb.MbFragment
import com.selnera.studo.util.mb.MbRealm
import com.selnera.studo.util.mb.extensions.addOnTextChangeListener
import com.selnera.studo.util.mb.extensions.gone
import com.selnera.studo.util.mb.extensions.hideKeyboard
import com.selnera.studo.util.mb.extensions.isVisible
import com.selnera.studo.util.mb.extensions.showKeyboard
import com.selnera.studo.util.mb.extensions.visible
import com.selnera.studo.util.toast
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * A bottom sheet to edit a [ClientTodoTask]. This class's behaviour depends on the value of [mode].
 * If the [Mode.Create], the sheet allows to individually add multiple tasks to the specified todo list (passed as [Mode.Create.listId]).
 * If the [Mode.Edit], the sheet will allow to edit the task with the given [Mode.Edit.taskId].
 */
class TodoTaskEditBottomSheet(
    val fragment: MbFragment,
    val todoModel: TodoModel,
    val isTemporaryClientSideList: Boolean,
    val mode: Mode,
) {
    /**
     * Specifies the ids of the associated [ClientTodoList] in [Create] mode or the [Edit] mode for a specific task.
     * Based on the specified mode, the sheet's behaviour change in order to support editing or adding tasks.
     */
    sealed class Mode {
        class Create(val listId: String) : Mode()
        class Edit(val taskId: String) : Mode()
    }

    /**
     * Assigned only in show(). Any expand or dismiss call made before show() throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var dialog: MaterialDialog

    /**
     * Inflated once with no parent. The same view, with all its listeners and contents, is reused
     * for every task created while the sheet is open.
     */
    private val bottomSheetView = LayoutInflater.from(fragment.context)
        .inflate(R.layout.view_todo_bottom_sheet, null, false)
    private val taskDescriptionTextView = bottomSheetView.findViewById<EditText>(R.id.taskDescription)
    private val taskNoteTextView = bottomSheetView.findViewById<EditText>(R.id.taskNote)
    private val addTaskNoteButton = bottomSheetView.findViewById<ImageButton>(R.id.addNoteButton)
    private val addDeadlineButton = bottomSheetView.findViewById<ImageButton>(R.id.addDeadlineButton)
    private val addReminderButton = bottomSheetView.findViewById<ImageButton>(R.id.addReminderButton)
    private val deleteTaskButton = bottomSheetView.findViewById<MbButton>(R.id.deleteTaskButton)
    private val saveTaskButton = bottomSheetView.findViewById<MbButton>(R.id.saveTaskButton)
    private val todoEventView = bottomSheetView.findViewById<TodoTaskEventsView>(R.id.todoEventView)

    init {
        addTaskNoteButton.setOnClickListener {
            if (taskNoteTextView.isVisible()) {
                taskNoteTextView.clearFocus()
                // Saving reads the note field whether or not it is visible, so clearing it here
                // keeps a hidden note from being stored.
                taskNoteTextView.setText("")
                taskNoteTextView.gone()
                addTaskNoteButton.contentDescription = fragment.getString(R.string.todo_BottomSheet_addNote)
            } else {
                taskNoteTextView.visible()
                taskNoteTextView.requestFocus()
                addTaskNoteButton.contentDescription = fragment.getString(R.string.todo_BottomSheet_noteMessage)
            }
            // Expands the sheet again because showing or hiding the note field changes its height.
            dialog.expandBottomSheet()
        }

        addReminderButton.setOnClickListener {
            it.hideKeyboard()
            val initialDate = Calendar.getInstance()
            // -1 means no reminder date is set
            if (todoEventView.reminderDate != -1L) {
                initialDate.time = Date(todoEventView.reminderDate)
            }
            // The reminder flow is a date picker followed by a time picker, and only the time
            // picker's callback stores a value. Unlike the deadline picker, this one passes
            // minDateToday.
            DialogManager.showDatePicker(
                fragment,
                fragment.getString(R.string.todo_BottomSheet_selectReminderDate),
                initialDate,
                minDateToday = true,
                onSelectButtonClick = { day, month, year ->
                    showReminderTimePicker(this, day, month, year)
                }
            )
        }

        addDeadlineButton.setOnClickListener {
            it.hideKeyboard()
            val initialDate = Calendar.getInstance()
            // -1 means no deadline date is set
            if (todoEventView.deadlineDate != -1L) {
                initialDate.time = Date(todoEventView.deadlineDate)
            }
            // No minimum date is passed here, so the date picker is not limited to today or later
            // and may return an earlier date.
            DialogManager.showDatePicker(
                fragment,
                fragment.getString(R.string.todo_BottomSheet_selectDeadlineDate),
                initialDate,
                onSelectButtonClick = { day, month, year ->
                    onDeadlineDateSet(this, day, month, year)
                }
            )
        }

        taskDescriptionTextView.showKeyboard()

        saveTaskButton.text = fragment.requireContext().getString(R.string.save)
        deleteTaskButton.text = fragment.requireContext().getString(R.string.delete)
        taskDescriptionTextView.hint = fragment.requireContext().getString(R.string.todo_BottomSheet_nameTaskHint)
        taskNoteTextView.hint = fragment.requireContext().getString(R.string.todo_BottomSheet_taskNoteHint)

        // The button is enabled for any non-empty text, including whitespace only. createTodoTask
        // and saveTodoTask still return early when the text is blank.
        taskDescriptionTextView.addOnTextChangeListener { text, _, _, _ ->
            saveTaskButton.isEnabled = !text.isNullOrEmpty()
        }

        todoEventView.isEditable = true

        // Tapping an existing deadline or reminder entry reopens the matching picker, seeded with
        // the stored value.
        todoEventView.onDeadlineEventClick {
            addDeadlineButton.callOnClick()
        }

        todoEventView.onReminderEventClick {
            addReminderButton.callOnClick()
        }

        // Runs during construction, before show(), so the mode setup only configures views and
        // listeners and never touches the dialog.
        when (mode) {
            is Mode.Create -> initCreateMode(mode.listId)
            is Mode.Edit -> initEditMode(mode.taskId)
        }

    }

    /**
     * Called once from init and again after every created task. Each call re-registers the
     * listeners with the same listId and clears both text fields.
     */
    private fun initCreateMode(listId: String) {
        saveTaskButton.isEnabled = false
        taskNoteTextView.gone()
        deleteTaskButton.gone()

        // Resets the view state (the same view is reused for the next task).
        taskDescriptionTextView.text.clear()
        taskNoteTextView.text.clear()
        taskDescriptionTextView.showKeyboard()

        saveTaskButton.setOnClickListener {
            createTodoTask(listId)
        }

        // While the note field is visible, Enter in the description does not create a task.
        // Creation then comes from Enter in the note or from the save button.
        taskDescriptionTextView.setOnEnterClickedListener {
            if (!taskNoteTextView.isVisible()) {
                createTodoTask(listId)
            }
        }

        taskNoteTextView.setOnEnterClickedListener {
            createTodoTask(listId)
        }
    }

    /**
     * Creates a new task corresponding to what has been entered by the user.
     */
    private fun createTodoTask(listId: String) {
        // If the text in the task description is blank, do not register it.
        if (taskDescriptionTextView.text.isBlank()) return

        // The task count is checked before the new task is stored, so the temporary list is sent
        // to the API only when its first task is added.
        if (isTemporaryClientSideList && todoModel.getTodoListTasks(listId).isEmpty()) {
            val clientTempTodoList = todoModel.getTodoList(listId)
                ?: error("TodoList not found.")

            todoModel.sendClientSideTodoListToApi(clientTempTodoList)

            // Notify the user that the list has been sent.
            fragment.runOnUiThreadIfAttached { context ->
                context.getText(R.string.todo_createNewListBecauseOfTask)
                    .let { context.toast(it) }
            }
        }

        // Unset dates are copied as -1 from the events view. createdDate is the current time in
        // epoch milliseconds.
        ClientTodoTask().apply {
            id = MbRealm.generateObjectId()
            this.listId = listId
            taskDescription = taskDescriptionTextView.text.toString()
            note = taskNoteTextView.text.toString()
            createdDate = Date().time
            deadlineDate = todoEventView.deadlineDate
            reminderDate = todoEventView.reminderDate

            // The task is persisted before the reset below, because the reset clears the fields
            // these properties were read from.
            todoModel.createTodoTask(this)

            // Resets the view state (the same view is reused to create another task).
            initCreateMode(listId)

            // Shows the keyboard again.
            taskDescriptionTextView.showKeyboard()

            // Resets TodoTaskEventsView state.
            todoEventView.deadlineDate = -1L
            todoEventView.reminderDate = -1L
        }
    }

    private fun initEditMode(todoTaskId: String) {
        // Throws NullPointerException if the model has no task with this id.
        val todoTask = todoModel.getTodoTask(todoTaskId)!!

        taskDescriptionTextView.setText(todoTask.taskDescription)
        deleteTaskButton.visible()

        // The note field and the button's accessibility text follow whether the stored note is
        // empty.
        if (todoTask.note.isNotEmpty()) {
            taskNoteTextView.visible()
            taskNoteTextView.setText(todoTask.note)
            addTaskNoteButton.contentDescription = fragment.getString(R.string.todo_BottomSheet_noteMessage)
        } else {
            taskNoteTextView.gone()
            addTaskNoteButton.contentDescription = fragment.getString(R.string.todo_BottomSheet_addNote)
        }

        deleteTaskButton.setOnClickListener {
            todoModel.deleteTodoTask(todoTask.id)
            dialog.dismiss()
        }

        // Loads the stored dates into the events view; -1 means the date is unset. Saving writes
        // back whatever the view then holds.
        todoEventView.deadlineDate = todoTask.deadlineDate
        todoEventView.reminderDate = todoTask.reminderDate

        saveTaskButton.setOnClickListener {
            saveTodoTask(todoTask)
        }

        taskDescriptionTextView.setOnEnterClickedListener {
            if (!taskNoteTextView.isVisible()) {
                saveTodoTask(todoTask)
            }
        }

        taskNoteTextView.setOnEnterClickedListener {
            saveTodoTask(todoTask)
        }
    }

    /**
     * Unlike create mode, a successful save closes the sheet.
     */
    private fun saveTodoTask(todoTask: ClientTodoTask) {
        // In edit mode, we make sure the task description is not blank.
        if (taskDescriptionTextView.text.isBlank()) return

        // The lambda runs on the stored task and replaces its description, note and both dates.
        todoModel.updateTodoTask(todoTask.id) {
            taskDescription = taskDescriptionTextView.text.toString()
            note = taskNoteTextView.text.toString()
            deadlineDate = todoEventView.deadlineDate
            reminderDate = todoEventView.reminderDate
        }

        dialog.dismiss()

        // Resets TodoTaskEventsView state.
        todoEventView.deadlineDate = -1L
        todoEventView.reminderDate = -1L

    }

    /**
     * Finally shows the edit sheet, after it has been configured.
     */
    fun show() {
        // A new dialog is built on every call, wrapping the view that was inflated once in the
        // constructor.
        val bottomSheetDialog = MaterialDialog(
            fragment.requireContext(),
            BottomSheet(LayoutMode.WRAP_CONTENT)
        )
        bottomSheetDialog.customView(
            view = bottomSheetView,
            horizontalPadding = true
        )

        bottomSheetDialog.show()
        // Set after show() returns. User clicks can only arrive once the sheet is visible, so
        // handlers find this field initialized.
        dialog = bottomSheetDialog
    }

    companion object {
        /**
         * Turns the picked day into a deadline at 08:00:00.000 local time on that day and stores
         * it in milliseconds.
         */
        private fun onDeadlineDateSet(todoTaskEditBottomSheet: TodoTaskEditBottomSheet, day: Int, month: Int, year: Int) {
            val todoTaskEventView = todoTaskEditBottomSheet.todoEventView
            val calendar = Calendar.getInstance(Locale.getDefault())
            // Calendar.set counts months from 0. This call leaves the current hour, minute, second
            // and millisecond in place, and the next four lines overwrite them.
            calendar.set(year, month, day)
            calendar.set(Calendar.HOUR_OF_DAY, 8)
            calendar.set(Calendar.MINUTE, 0)
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MILLISECOND, 0)

            todoTaskEventView.deadlineDate = calendar.time.time

            // Expands the sheet so the newly shown deadline entry fits.
            todoTaskEditBottomSheet.dialog.expandBottomSheet()
        }

        /**
         * Combines the date from the date picker with the hour and minute from the time picker.
         * For example, hour 14 and minute 30 give 14:30:00.000 local time on the picked day.
         */
        private fun onReminderDateTimeSet(
            todoTaskEditBottomSheet: TodoTaskEditBottomSheet,
            year: Int,
            month: Int,
            day: Int,
            selectedHour: Int,
            selectedMinute: Int
        ) {
            val todoTaskEventView = todoTaskEditBottomSheet.todoEventView
            val calendar = Calendar.getInstance(Locale.getDefault())
            // This overload does not touch seconds or milliseconds, which still hold the current
            // time, so the next two lines zero them.
            calendar.set(year, month, day, selectedHour, selectedMinute)
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MILLISECOND, 0)

            todoTaskEventView.reminderDate = calendar.time.time

            todoTaskEditBottomSheet.dialog.expandBottomSheet()
        }

        /**
         * The picked day, month and year are held by the closure until the time is chosen. The
         * time picker starts at the existing reminder time, or at the current time when the
         * reminder is -1.
         */
        private fun showReminderTimePicker(todoTaskEditBottomSheet: TodoTaskEditBottomSheet, day: Int, month: Int, year: Int) {
            val context = todoTaskEditBottomSheet.fragment.requireContext()
            val date = Calendar.getInstance()
            if (todoTaskEditBottomSheet.todoEventView.reminderDate != -1L) {
                date.time = Date(todoTaskEditBottomSheet.todoEventView.reminderDate)
            }
            DialogManager.showTimePicker(context, date) { hour, minute ->
                onReminderDateTimeSet(todoTaskEditBottomSheet, year, month, day, hour, minute)
            }
        }
    }
}
