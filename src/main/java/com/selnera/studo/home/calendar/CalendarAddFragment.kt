/*
 * Lets the user create, edit or duplicate a calendar event in a form, then writes the result to
 * Realm, queues JSON requests to the backend and finishes the activity. onCreate reads the Params
 * variant and the event id. onViewLazilyCreated loads any existing event into the working fields
 * (fromDate, toDate, color, notificationSeconds, repetition) and into a previous* snapshot, then
 * wires every widget listener. Pickers and dialogs only change those working fields and refresh
 * labels; nothing is saved until Save validates the input and calls the save function for the
 * Params variant and, for edits, for whether the stored event repeats. The save functions then
 * call the send* helpers, which compare against the snapshot to decide whether colors, initials or
 * the event itself are pushed to related events and the backend.
 */
package com.selnera.studo.home.calendar

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.callbacks.onCancel
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.afollestad.materialdialogs.list.listItems
import com.afollestad.materialdialogs.list.listItemsSingleChoice
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.typeface.library.googlematerial.GoogleMaterial
import com.mikepenz.iconics.utils.colorRes
import com.mikepenz.iconics.utils.paddingDp
import com.mikepenz.iconics.utils.sizeDp
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.databinding.HomeCalendarAddBinding
import com.selnera.studo.db.CalendarEvent
import com.selnera.studo.db.CalendarFeed
import com.selnera.studo.db.CalendarReoccurringEventFrequency
import com.selnera.studo.db.CalendarType
import com.selnera.studo.db.Course
import com.selnera.studo.home.HomeFragment
import com.selnera.studo.home.settings.calendar.CalendarColorAdapter
import com.selnera.studo.home.settings.calendar.CalendarColorDialogAdapter
import com.selnera.studo.util.Calendar
import com.selnera.studo.util.Date
import com.selnera.studo.util.DialogManager
import com.selnera.studo.util.KeyboardUtil
import com.selnera.studo.util.NotificationManager
import com.selnera.studo.util.applyMaterialDialogThemeColors
import com.selnera.studo.util.runDelayedOnUiThread
import com.selnera.studo.util.toast
import com.selnera.studo.util.toValiDate
import com.selnera.studo.util.toValiMinutes
import com.selnera.studo.util.mb.MbRealm
import com.selnera.studo.util.mb.extensions.addDays
import com.selnera.studo.util.mb.extensions.addSeconds
import com.selnera.studo.util.mb.extensions.darkenForDarkMode
import com.selnera.studo.util.mb.extensions.emptyToNull
import com.selnera.studo.util.mb.extensions.getColor
import com.selnera.studo.util.mb.extensions.runRealmTransaction
import com.selnera.studo.util.mb.extensions.setAccessibilityText
import com.selnera.studo.util.mb.extensions.setIsForceDarkAllowed
import com.selnera.studo.util.mb.extensions.toIsoString
import com.selnera.studo.util.mb.extensions.toString
import com.selnera.studo.util.mb.extensions.toValiDate
import com.selnera.studo.util.mb.extensions.toValiMinutes
import com.selnera.studo.util.mb.extensions.truncate
import com.selnera.studo.util.mb.extensions.applyBottomNavigationBarPadding
import com.selnera.studo.util.mb.extensions.gone
import com.selnera.studo.util.mb.extensions.visible
import com.selnera.studo.util.mb.themeable.MbColorTheme
import com.selnera.studo.utils.CalendarEventUtils

import io.intercom.android.sdk.utilities.SimpleTextWatcher

import java.math.BigInteger
import java.util.Calendar
import java.util.Locale

import kotlinx.parcelize.Parcelize

import org.json.JSONArray
import org.json.JSONObject

import kotlin.math.abs
import kotlin.properties.Delegates

/**
 * Form state lives in mutable fields rather than in the views, which only display it. The save
 * functions read those fields, except title, note and initials, which are read from the text
 * inputs when Save is pressed.
 */
class CalendarAddFragment : HomeFragment<HomeCalendarAddBinding>() {

    override val binderInflater: (LayoutInflater, ViewGroup?, Boolean) -> HomeCalendarAddBinding = HomeCalendarAddBinding::inflate
    override val analyticsScreenName = "Calendar Add"

    /**
     * Pattern for the date button labels. German locales put the day number before the month,
     * other locales put the month first. The choice is made once, when the fragment is
     * constructed.
     */
    private val DATE_FORMAT = if (Locale.getDefault().language == Locale.GERMAN.language) "E, d. MMM yyyy" else "E, MMM d, yyyy"
    /**
     * Fully spelled-out pattern passed to setAccessibilityText, so screen readers announce the
     * whole date instead of the abbreviated label.
     */
    private val ACCESSIBILITY_DATE_FORMAT = "EEEE, d MMMM yyyy"
    /**
     * 24-hour pattern with no leading zero on the hour, used for the from and to time labels.
     */
    private val TIME_FORMAT = "H:mm"

    /**
     * Set once the user confirms discarding, or when the event to edit cannot be found. The next
     * back press then skips the discard dialog and closes.
     */
    private var forceQuit = false
    /**
     * Id of the stored event to edit or duplicate. It is null for a new event, which makes the
     * loading block in onViewLazilyCreated skip.
     */
    private var calendarEventId: String? = null
    /**
     * All-day state of the loaded event, compared with the all-day switch in hasBeenModified.
     */
    private var previousIsFulldayEvent: Boolean = false
    /**
     * End of repetition as a vali date. 0 means no end date is set, and setupRepeatFrequency
     * clears it whenever it falls before the start date.
     */
    private var reoccurringEventUntilValiDate: Int = 0
    /**
     * Working event color as an ARGB int. Saves store it as a hex string via Integer.toHexString,
     * and updateEventColor parses such strings back into an int.
     */
    private var color: Int = MbColorTheme.primaryCalendarEventColor
    /**
     * Becomes true once the user types in the initials field. From then on, title changes stop
     * overwriting the initials.
     */
    private var userEditedInitials = false

    /**
     * Navigation arguments that set the form's mode. New opens an empty form, optionally with a
     * start vali date, a start minute or exam tagging. Edit and Duplicate name a stored event and
     * the vali dates of the opened occurrence, which matter when that event repeats.
     */
    @Parcelize
    open class Params : HomeFragment.HomeParams() {
        @Parcelize
        class New(
            val eventStartValiDate: Int? = null,
            val eventStartMinutes: Int?,
            val tagEventAsExam: Boolean = false
        ) : Params()
        @Parcelize
        class Edit(val calendarEventId: String, val eventStartValiDate: Int, val eventEndValiDate: Int) : Params()
        @Parcelize
        class Duplicate(val calendarEventId: String, val eventStartValiDate: Int, val eventEndValiDate: Int) : Params()
    }

    /**
     * Set in onCreate; because of the notNull delegate, reading it before then throws.
     */
    private var params by Delegates.notNull<Params>()
    /**
     * Start and end vali dates of the opened occurrence; they stay -1 for a new event. The start
     * serves as the occurrence date when a repeating series is split.
     */
    private var eventStartValiDate: Int = -1
    private var eventEndValiDate: Int = -1
    /**
     * Reminder offsets in seconds, kept in insertion order. The on-screen list is a sorted view of
     * it, and every edit replaces the whole list.
     */
    private var notificationSeconds = emptyList<Int>()
    private var reoccurringEventFrequency = CalendarReoccurringEventFrequency.NONE

    /**
     * Defaults to the next full hour: seconds, milliseconds and minutes are cleared, then one hour
     * is added. Opening the form at 14:37 gives a start of 15:00.
     */
    private var fromDate: Calendar = Calendar.getInstance(Locale.getDefault()).apply {
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
        set(Calendar.MINUTE, 0)
        add(Calendar.HOUR, 1)
    }
    /**
     * Default end is one hour after the default start, so the same 14:37 example gives 16:00.
     */
    private var toDate: Calendar = Calendar.getInstance(Locale.getDefault()).apply {
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
        set(Calendar.MINUTE, 0)
        add(Calendar.HOUR, 2)
    }

    /**
     * Becomes false only when a loaded event has customEvent false. Such events get a read-only
     * title, dates and times, and their colors, initials and notes go through the separate
     * non-custom sync paths.
     */
    private var isCustomEvent = true

    // Store previous values to detect changes in existing events
    private var previousTitle: String = ""
    private var previousNote: String = ""
    private var previousColor: String = ""
    private var previousNotificationSeconds: List<Int> = emptyList()
    private var previousReoccurringEventFrequency = CalendarReoccurringEventFrequency.NONE
    private var previousInitials: String = ""
    /**
     * Starts as the same object as fromDate. The edit path replaces both previous dates and clones
     * the working dates from them, so later set calls on fromDate never alter the snapshot.
     */
    private var previousFromDate = fromDate
    private var previousToDate = toDate
    /**
     * Location and description of the loaded event. They cannot be edited here but are fed into
     * the exam check.
     */
    private var location = ""
    private var eventDescription: String = ""

    //
    // Helper Functions
    //
    private fun generateCalendarInitials(s: String): String {
        // Keeps letters, digits and spaces, uppercased. A single word gives its first three
        // characters, so "Physics" gives "PHY". Several words give one letter each, capped at
        // four, so "Intro to data science lab" gives "ITDS". Repeated spaces make empty words that
        // add nothing, and an empty title gives an empty string.
        val cleaned = s.filter { it.isLetterOrDigit() || it == ' ' }.uppercase()
        val words = cleaned.split(" ")
        if (words.size == 1) {
            return words.first().take(3)
        }
        return words.joinToString("") { it.take(1) }.take(4)
    }

    private fun getNameOfColor(color: Int): String {
        // The theme's primary calendar color counts as the custom entry. Otherwise the first name
        // in the color map whose hex value parses to the same int is returned, and a color not in
        // the map gets the none label.
        if (color == MbColorTheme.primaryCalendarEventColor) return getString(R.string.calendar_item_color_custom)
        return CalendarColorAdapter.colorMap.filterValues { Color.parseColor(it) == color }.keys.firstOrNull()
            ?: getString(R.string.calendar_item_color_none)
    }

    /**
     * Runs the shared exam check on all four text fields of a stored or freshly built event.
     */
    private fun isCustomExam(event: CalendarEvent) = CalendarEventUtils.isExamEvent(event.eventDescription, event.summary, event.note, event.location)

    // Check if a new custom event should be tagged as an exam
    private fun markEventAsCustomExamIfNeeded(eventDescription: String, summary: String, note: String, location: String) {
        // Only a brand-new custom event is retagged live; edits are retagged at save time. While
        // the texts look like an exam, or the caller asked for exam tagging, the color picker is
        // locked and the configured exam color is applied, or the default exam color when none is
        // configured. When the texts stop matching, the picker unlocks but the exam color already
        // applied stays.
        if (params is Params.New && isCustomEvent) {
            // Check if the event is an exam event
            val isExam = CalendarEventUtils.isExamEvent(eventDescription, summary, note, location)

            // Or the user may have requested to always tag the event as an exam
            val alwaysMarkAsExam = (params as Params.New).tagEventAsExam
            if (isExam || alwaysMarkAsExam) {
                binding.colorItem.isEnabled = false
                binding.colorChangeHint.text = getString(R.string.calendar_item_hint_changeable_examColor)
                binding.colorChangeHint.visible()
                val colorExamHex: String = App.settings.calendarColors["exams"]
                    ?: Integer.toHexString(CalendarColorAdapter.defaultExamColor)
                updateEventColor(colorExamHex)
            } else {
                binding.colorChangeHint.gone()
                binding.colorItem.isEnabled = true
            }
        }
    }

    private fun showRepeatPickerDialog(
        context: Context,
        onFrequencySelected: (CalendarReoccurringEventFrequency) -> Unit,
        onDismissed: () -> Unit
    ) {
        // Offers the five frequencies in a fixed order. The tapped index maps straight back into
        // this list, so items and options must stay aligned. Cancelling reports through
        // onDismissed so the caller can refresh the repeat label.
        val options = listOf(
            CalendarReoccurringEventFrequency.NONE,
            CalendarReoccurringEventFrequency.DAILY,
            CalendarReoccurringEventFrequency.WEEKLY,
            CalendarReoccurringEventFrequency.MONTHLY,
            CalendarReoccurringEventFrequency.YEARLY,
        )

        MaterialDialog(context).show {
            title(R.string.calendar_reoccurring_title)
            listItems(items = options.map { it.toString() }) { _, index, _ ->
                onFrequencySelected(options[index])
            }
            cancelable(true)
            onCancel { onDismissed() }
            applyMaterialDialogThemeColors()
        }
    }

    private fun showUntilPickerDialog(
        context: Context,
        onForever: () -> Unit,
        onPickDate: () -> Unit,
        onCancelled: () -> Unit
    ) {
        // Index 0 means repeat without end and index 1 opens a date picker; the when below relies
        // on this order, and any other index does nothing.
        val options = listOf(
            context.getString(R.string.calendar_reoccurring_until_forever),
            context.getString(R.string.calendar_reoccurring_until_until)
        )

        MaterialDialog(context).show {
            title(R.string.calendar_reoccurring_until_title)
            listItems(items = options) { _, index, _ ->
                when (index) {
                    0 -> {
                        onForever()
                    }
                    1 -> {
                        onPickDate()
                    }
                }
            }
            cancelable(true)
            onCancel { onCancelled() }
            applyMaterialDialogThemeColors()
        }
    }

    private fun showUntilDatePickerDialog() {
        // Encodes the picked day as a vali date by concatenating the year, the one-based month and
        // the day, each padded to two digits. Month index 2 and day 5 give the year's digits
        // followed by 0305. Both selection and cancel end in setupRepeatFrequency, which drops an
        // end date earlier than the start.
        DialogManager.showDatePicker(
            fragment = this,
            title = getString(R.string.event_date_until_title),
            initialCalendar = fromDate,
            onSelectButtonClick = { day, month, year ->
                reoccurringEventUntilValiDate = (year.toString() + (month + 1).toString().padStart(2, '0') + day.toString().padStart(2, '0')).toInt()
                setupRepeatFrequency()
            },
            onCancelButtonClick = {
                setupRepeatFrequency()
            }
        )
    }

    private fun hasBeenModified(currentTitle: String, currentNote: String, currentInitials: String): Boolean {
        // For a new event only a non-blank title or note counts as a change, so changing dates or
        // color alone never brings up the discard dialog. For edits every tracked field is
        // compared with its snapshot. The stored color string is parsed with a leading #, and an
        // empty one stands for the primary calendar color, matching how onViewLazilyCreated sets
        // color.
        return if (params is Params.New) {
            currentTitle.isNotBlank() || currentNote.isNotBlank()
        } else {
            currentTitle != previousTitle ||
                    currentNote != previousNote ||
                    reoccurringEventFrequency != previousReoccurringEventFrequency ||
                    notificationSeconds != previousNotificationSeconds ||
                    fromDate != previousFromDate ||
                    toDate != previousToDate ||
                    color != (if (previousColor.isNotEmpty()) Color.parseColor("#$previousColor") else MbColorTheme.primaryCalendarEventColor) ||
                    currentInitials != previousInitials ||
                    binding.allDay.isChecked != previousIsFulldayEvent
        }
    }


    //
    // Save and send to backend
    //

    private fun saveDuplicateCalendarEvent(title: String, note: String, initials: String) {
        // The source event is read only for its excluded repetition dates. The non-null assertion
        // throws if it no longer exists.
        val event = realm.where(CalendarEvent::class.java).equalTo("id", calendarEventId).findFirst()!!

        // A fresh id makes the copy an independent custom event. It keeps the source's excluded
        // dates but takes every other value from the form. Empty initials fall back to ones
        // generated from the title.
        CalendarEvent().apply {
            id = MbRealm.generateObjectId()
            this.summary = title
            this.note = note
            this.initials = initials.emptyToNull() ?: generateCalendarInitials(title)
            startDate = fromDate.time.toValiDate()
            startMinute = fromDate.time.toValiMinutes()
            endDate = toDate.time.toValiDate()
            endMinute = toDate.time.toValiMinutes()
            customEvent = true
            color = Integer.toHexString(this@CalendarAddFragment.color)
            notificationSeconds = this@CalendarAddFragment.notificationSeconds
            reoccurringExDates = event.reoccurringExDates
            reoccurringFrequency = this@CalendarAddFragment.reoccurringEventFrequency
            reoccurringUntil = this@CalendarAddFragment.reoccurringEventUntilValiDate
        }.also { newEvent ->
            realm.executeTransaction { realm.insertOrUpdate(newEvent) }
            // The copy is always custom, so the color sync acts only if it is an exam; then the
            // full event is queued.
            sendColorForUniEventToBackendIfNecessary(newEvent)
            sendEventToBackendIfNecessary(newEvent)
        }

        mbActivity?.finish()
    }

    private fun saveEditCalendarEvent(title: String, note: String, initials: String) {
        // Shadows the int field with its hex string for the rest of this method, so every
        // comparison below uses the string form.
        val color = Integer.toHexString(color)

        val event = realm.where(CalendarEvent::class.java).equalTo("id", calendarEventId).findFirst()!!

        // Note, color, reminders and initials are saved for every event. Title, dates and
        // repetition are saved only for custom events, because those inputs are locked for the
        // rest.
        realm.executeTransaction {
            event.note = note
            event.color = color
            event.notificationSeconds = notificationSeconds

            event.initials = initials.emptyToNull() ?: generateCalendarInitials(title)

            if (isCustomEvent) {
                event.summary = title
                event.startDate = fromDate.time.toValiDate()
                event.startMinute = fromDate.time.toValiMinutes()
                event.endDate = toDate.time.toValiDate()
                event.endMinute = toDate.time.toValiMinutes()
                event.reoccurringFrequency = this@CalendarAddFragment.reoccurringEventFrequency
                event.reoccurringUntil = this@CalendarAddFragment.reoccurringEventUntilValiDate
            }
        }

        // Check if we can auto tag the current edited event as an exam
        realm.executeTransaction {
            // This second transaction retags an edited custom event as an exam once its texts pass
            // the exam check. In both branches the stored color ends up equal to the color chosen
            // in the form.
            if (isCustomExam(event) && event.customEvent) {
                event.type = CalendarType.EXAM

                val colorExamHex: String = App.settings.calendarColors["exams"]
                    ?: Integer.toHexString(CalendarColorAdapter.defaultExamColor)

                if (colorExamHex != color) {
                    event.color = color
                } else event.color = colorExamHex
            }
            realm.insertOrUpdate(event)
        }

        // Feed events spread their color to the whole feed. Other events go through the course and
        // exam path, which acts only on non-custom events and custom exams.
        if (event.feedId.isNotEmpty()) {
            sendColorForExternalCalendarEventToBackendIfNecessary(event)
        } else {
            sendColorForUniEventToBackendIfNecessary(event)
        }
        // Initials and the event itself are synced on every plain edit; each helper decides from
        // the snapshot whether anything is sent.
        sendInitialsForExternalCalendarEventToBackendIfNecessary(event)
        sendEventToBackendIfNecessary(event)
        mbActivity?.finish()
    }

    private fun saveEditReoccurringCalendarEvent(title: String, note: String, initials: String) {
        // Editing one occurrence of a series asks whether to change only it or it and all later
        // ones. Index 0 splits off this occurrence alone; any other index ends the series before
        // it and starts a new series.
        val editOptions = listOf(
            getString(R.string.calendar_edit_reoccurring_event_dialog_option1),
            getString(R.string.calendar_edit_reoccurring_event_dialog_option2)
        )

        dialog = MaterialDialog(requireContext()).show {
            title(R.string.calendar_edit_reoccurring_event_dialog_title)
            listItemsSingleChoice(items = editOptions, initialSelection = 0) { _, index, _ ->
                if (index == 0) {
                    saveOnlyThisEvent(initials, title, note)
                } else {
                    saveThisAndAllFollowingEvents(title, note, initials)
                }
            }
            positiveButton(R.string.calendar_edit_reoccurring_event_dialog_title)
            negativeButton(R.string.cancel)
            cancelable(true)
            applyMaterialDialogThemeColors()
        }
    }

    private fun saveOnlyThisEvent(initials: String, title: String, note: String) {
        // Turns the opened occurrence into a standalone event. The parent series gets this
        // occurrence's vali date added to its excluded dates, and a new non-repeating custom event
        // with the form's values takes its place.
        val event = realm.where(CalendarEvent::class.java).equalTo("id", calendarEventId).findFirst()!!

        CalendarEvent().apply {
            id = MbRealm.generateObjectId()
            this.summary = title
            this.note = note
            this.initials = initials.emptyToNull() ?: generateCalendarInitials(title)

            startDate = fromDate.time.toValiDate()
            startMinute = fromDate.time.toValiMinutes()

            endDate = toDate.time.toValiDate()
            endMinute = toDate.time.toValiMinutes()
            customEvent = true
            color = Integer.toHexString(this@CalendarAddFragment.color)
            notificationSeconds = this@CalendarAddFragment.notificationSeconds

            reoccurringExDates = emptyList()
            reoccurringFrequency = CalendarReoccurringEventFrequency.NONE
            reoccurringUntil = 0
        }.also { newEvent ->
            realm.executeTransaction {
                // Excludes the opened occurrence's own start vali date, not the form's possibly
                // moved start, so the exclusion matches a date the parent series actually
                // produces.
                event.reoccurringExDates = event.reoccurringExDates.toMutableList().apply { add(eventStartValiDate) }

                realm.insertOrUpdate(newEvent)
            }
            // Both the parent with its new exclusion and the replacement event are queued to the
            // backend.
            sendEventToBackendIfNecessary(event)
            sendEventToBackendIfNecessary(newEvent)
            // Reports the replacement's id, studo room id and start and end vali dates as the
            // activity result with RESULT_OK before finishing.
            mbActivity?.let { activity ->
                val returnIntent = Intent().apply {
                    putExtra("eventId", newEvent.id)
                    putExtra("studoRoomId", newEvent.studoRoomId)
                    putExtra("endDate", newEvent.endDate)
                    putExtra("startDate", newEvent.startDate)
                }
                activity.setResult(Activity.RESULT_OK, returnIntent)
            }
            mbActivity?.finish()
        }
    }

    private fun saveThisAndAllFollowingEvents(title: String, note: String, initials: String) {
        // Splits the series at the opened occurrence. The parent is cut to end on the day before
        // it, and a new series starting at the form's dates continues with the form's frequency
        // and end date, inheriting the parent's exclusions.
        val event = realm.where(CalendarEvent::class.java).equalTo("id", calendarEventId).findFirst()!!

        CalendarEvent().apply {
            id = MbRealm.generateObjectId()
            this.summary = title
            this.note = note
            this.initials = initials.emptyToNull() ?: generateCalendarInitials(title)

            startDate = fromDate.time.toValiDate()
            startMinute = fromDate.time.toValiMinutes()

            endDate = toDate.time.toValiDate()
            endMinute = toDate.time.toValiMinutes()
            customEvent = true
            color = Integer.toHexString(this@CalendarAddFragment.color)
            notificationSeconds = this@CalendarAddFragment.notificationSeconds

            reoccurringExDates = event.reoccurringExDates
            reoccurringFrequency = this@CalendarAddFragment.reoccurringEventFrequency
            reoccurringUntil = this@CalendarAddFragment.reoccurringEventUntilValiDate
        }.also { newEvent ->
            realm.executeTransaction {
                // Computed from midnight of the occurrence: an occurrence on vali date D gives the
                // parent an end of D minus one day.
                event.reoccurringUntil = (Date(eventStartValiDate, 0)).addDays(-1).toValiDate()
                realm.insertOrUpdate(newEvent)
            }
            sendEventToBackendIfNecessary(event)
            sendEventToBackendIfNecessary(newEvent)
        }
        mbActivity?.finish()
    }

    private fun saveNewCalendarEvent(title: String, note: String, initials: String) {
        // Builds the new custom event from the form. The exam check runs again on the final texts;
        // a match sets the exam type and replaces the chosen color with the configured exam color,
        // or the default exam color when none is configured.
        CalendarEvent().apply {
            id = MbRealm.generateObjectId()
            summary = title
            this.note = note
            this.initials = initials.emptyToNull() ?: generateCalendarInitials(title)
            startDate = fromDate.time.toValiDate()
            startMinute = fromDate.time.toValiMinutes()
            endDate = toDate.time.toValiDate()
            endMinute = toDate.time.toValiMinutes()
            customEvent = true
            color = Integer.toHexString(this@CalendarAddFragment.color)
            notificationSeconds = this@CalendarAddFragment.notificationSeconds
            reoccurringExDates = emptyList()
            reoccurringFrequency = this@CalendarAddFragment.reoccurringEventFrequency
            reoccurringUntil = this@CalendarAddFragment.reoccurringEventUntilValiDate

            if (isCustomExam(this)) {
                type = CalendarType.EXAM

                val colorExamHex: String = App.settings.calendarColors["exams"]
                    ?: Integer.toHexString(CalendarColorAdapter.defaultExamColor)
                color = colorExamHex
            }
        }.also { newEvent ->
            realm.executeTransaction {
                realm.insertOrUpdate(newEvent)
            }
            // A new event is custom, so the color sync acts only when the event became an exam.
            sendColorForUniEventToBackendIfNecessary(newEvent)
            sendEventToBackendIfNecessary(newEvent)
        }

        toast(this, getString(R.string.calendar_item_added))
        mbActivity?.finish()
    }

    private fun sendColorForExternalCalendarEventToBackendIfNecessary(event: CalendarEvent) {
        // Skips when the color equals the loaded one. Otherwise the new color is written to the
        // feed and to every stored event of that feed in one transaction, then queued to the
        // calendar colors endpoint with the feed id and a timestamp.
        if (event.color == previousColor)
            return

        val feedId = event.feedId

        val color: String = event.color

        realm.executeTransaction {
            realm.where(CalendarFeed::class.java).equalTo("id", feedId).findFirst()?.also {
                it.color = color
            }

            realm.where(CalendarEvent::class.java).equalTo("feedId", feedId).findAll().forEach {
                it.color = color
            }
        }

        JSONObject()
            .put("calendarFeedId", feedId)
            .put("color", event.color)
            .put("date", java.util.Date().toIsoString())
            .also {
                val url = App.STUDO_BACKEND + "/api/v1/settings/calendarColors"
                App.networkDispatcher.enqueueRaw(url, it)
            }
    }

    private fun sendColorForUniEventToBackendIfNecessary(event: CalendarEvent) {
        // Runs for non-custom events and for custom exams. A changed color is saved in settings
        // under "exams" for exams, or under the event title otherwise. It is then applied to all
        // stored exams, or to all non-exam events with the same title and no feed, and queued to
        // the backend under that same name.
        if (!isCustomEvent || (isCustomEvent && event.type == CalendarType.EXAM)) {
            if (event.color != previousColor) {
                val courseNameString = if (event.type == CalendarType.EXAM) "exams" else event.summary

                App.settings.calendarColors[courseNameString] = event.color

                realm.executeTransaction {
                    if (event.type == CalendarType.EXAM) {
                        // Assign this color to all other exams
                        realm.where(CalendarEvent::class.java)
                            .equalTo("typeRaw", CalendarType.EXAM.name)
                            .findAll()
                            .forEach { it.color = event.color }
                    } else {
                        // Assign this color to all other events with the same name
                        realm.where(CalendarEvent::class.java)
                            .equalTo("summary", event.summary)
                            .notEqualTo("typeRaw", CalendarType.EXAM.name)
                            .equalTo("feedId", "")
                            .findAll().forEach { it.color = event.color }
                    }
                }

                JSONObject()
                    .put("courseName", courseNameString)
                    .put("color", event.color)
                    .put("date", java.util.Date().toIsoString())
                    .also {
                        val url = App.STUDO_BACKEND + "/api/v1/settings/calendarColors"
                        App.networkDispatcher.enqueueRaw(url, it)
                    }
            }
        }
    }

    private fun sendEventToBackendIfNecessary(event: CalendarEvent) {
        // Non-custom events are sent only when their note or reminders changed; custom events are
        // always sent.
        val shouldSendCourseNote: Boolean = !isCustomEvent &&
                (event.note != previousNote || notificationSeconds != previousNotificationSeconds)

        if (isCustomEvent || shouldSendCourseNote) {
            // Looks the event up again by id and writes its note. Every caller has already
            // inserted or updated the event, so the lookup finds it; the non-null assertion would
            // throw otherwise.
            realm.executeTransaction {
                val eventToUpdate = realm.where(CalendarEvent::class.java).equalTo("id", event.id).findFirst()!!
                eventToUpdate.note = event.note
            }
            // The payload carries the whole event. Start and end are rebuilt from vali date plus
            // minute as ISO strings, and reminders and exclusions are sent as JSON arrays to the
            // event set endpoint.
            JSONObject()
                .put("clientCalendarId", event.id)
                .put("title", event.summary)
                .put("note", event.note)
                .put("fromDate", Date(event.startDate, event.startMinute).toIsoString())
                .put("toDate", Date(event.endDate, event.endMinute).toIsoString())
                .put("color", event.color)
                .put("attachedUniId", event.uniId)
                .put("groupName", event.groupName)
                .put("hidden", event.hidden)
                .put("notificationSeconds", JSONArray(event.notificationSeconds))
                .put("reoccurringFrequency", event.reoccurringFrequency.name)
                .put("reoccurringUntil", event.reoccurringUntil)
                .put("reoccurringExDates", JSONArray(event.reoccurringExDates))
                .put("feedId", event.feedId)
                .put("initials", event.initials)
                .put("eventDescription", event.eventDescription)
                .put("location", event.location)
                .also {
                    val url = App.STUDO_BACKEND + "/api/v1/event/set"
                    App.networkDispatcher.enqueueRaw(url, it)
                }
        }
    }

    private fun sendInitialsForExternalCalendarEventToBackendIfNecessary(event: CalendarEvent) {
        // Whether the initials were changed
        val isDifferentInitials = event.initials != previousInitials
        // Dont send initials if event is custom
        val isExternalEvent = !isCustomEvent
        // Only a non-custom event whose initials changed is synced. The initials go to all stored
        // events with its title and its uni id or, with no uni id, its feed id. With neither id,
        // error throws an IllegalStateException inside the transaction before anything is queued.
        if (isDifferentInitials && isExternalEvent) {
            val eventSummary = event.summary
            runRealmTransaction {
                if (event.uniId.isNotEmpty()) {
                    realm.where(CalendarEvent::class.java)
                        .equalTo("summary", eventSummary)
                        .and()
                        .equalTo("uniId", event.uniId)
                        .findAll()
                        .forEach { it.initials = event.initials }
                } else if (event.feedId.isNotEmpty()) {
                    realm.where(CalendarEvent::class.java)
                        .equalTo("summary", eventSummary)
                        .and()
                        .equalTo("feedId", event.feedId)
                        .findAll()
                        .forEach { it.initials = event.initials }
                } else {
                    error("Either uniId or feedId must be non-empty")
                }
            }

            // The queued payload names the same title, feed id and uni id that were used for the
            // local grouping.
            JSONObject()
                .put("eventTitle", eventSummary)
                .put("calendarFeedId", event.feedId)
                .put("uniId", event.uniId)
                .put("initials", event.initials)
                .also {
                    val url = App.STUDO_BACKEND + "/api/v1/settings/calendarInitials"
                    App.networkDispatcher.enqueueRaw(url, it)
                }
        }
    }

    //
    // Setter functions
    //

    private fun setDateText(button: AppCompatButton, calendar: Calendar) {
        // The visible label uses the short pattern, while the accessibility text carries the long
        // one.
        button.text = calendar.time.toString(DATE_FORMAT)
        button.setAccessibilityText(calendar.time.toString(ACCESSIBILITY_DATE_FORMAT))
    }

    private fun setupNotificationItems() {
        // Child 0 is the fixed first row. Removing at index 1 once per extra child deletes every
        // earlier reminder row before the rows are rebuilt from the current list.
        if (binding.notifications.childCount > 1) // Keep the first child, remove all notification items
            (1..binding.notifications.childCount - 1).forEach { _ -> binding.notifications.removeViewAt(1) }
        // Rows are drawn in ascending order. A tap looks its value up in the unsorted list, and
        // for duplicate values indexOf returns the first match, so tapping either duplicate edits
        // the same entry.
        notificationSeconds.sorted().forEach { seconds ->
            val notificationItem =
                LayoutInflater.from(context).inflate(R.layout.home_calendar_add_item_notification, binding.notifications, false) as TextView
            notificationItem.text = CalendarHelper.formatNotificationSeconds(seconds)
            // The items are sorted, so look up the position in the unsorted list
            notificationItem.setOnClickListener { showNotificationSecondsDialog(notificationSeconds.indexOf(seconds)) }
            binding.notifications.addView(notificationItem)
        }
    }

    private fun setupRepeatFrequency() {
        // An end date before the start's vali date clears both the end date and the frequency;
        // this includes 0, from a cancelled end picker, whenever the start's vali date is
        // positive. With no repetition a custom event gets its end date button back. Any
        // repetition locks that button and moves the end onto the start's day. An open-ended
        // repetition shows only the frequency name, while a dated end gets its text from
        // CalendarHelper.
        if (reoccurringEventUntilValiDate < fromDate.time.toValiDate()) {
            reoccurringEventUntilValiDate = 0
            reoccurringEventFrequency = CalendarReoccurringEventFrequency.NONE
        }

        val frequencyText = when {
            reoccurringEventFrequency == CalendarReoccurringEventFrequency.NONE -> {
                if (isCustomEvent) enableToDateButton()
                getString(R.string.calendar_reoccurring_none)
            }
            isCustomEvent && (reoccurringEventUntilValiDate == 0 || reoccurringEventUntilValiDate == CalendarHelper.REPEAT_FOREVER) -> {
                disableToDateButton()
                reoccurringEventFrequency.toString()
            }
            isCustomEvent -> {
                disableToDateButton()
                CalendarHelper.getRecurringFrequencyText(reoccurringEventFrequency, reoccurringEventUntilValiDate)
            }
            else -> {
                disableToDateButton()
                reoccurringEventFrequency.toString()
            }
        }
        binding.repeatText.text = frequencyText
        binding.repeatText.setAccessibilityText("${getString(R.string.calendar_reoccurring_title)} - $frequencyText")
    }

    private fun disableToDateButton() {
        // Repeating events span a single day here. The end takes the start's year, month and day
        // but keeps its own time: a start on day X at 10:00 and an end on day Y at 11:00 become
        // day X, 10:00 to 11:00. The button is disabled, recolored and relabeled.
        binding.toDateButton.isEnabled = false

        val colorEnabled = getColor(R.color.colorPrimary)
        binding.toDateButton.setTextColor(colorEnabled)

        toDate.set(Calendar.YEAR, fromDate.get(Calendar.YEAR))
        toDate.set(Calendar.MONTH, fromDate.get(Calendar.MONTH))
        toDate.set(Calendar.DAY_OF_MONTH, fromDate.get(Calendar.DAY_OF_MONTH))

        setDateText(binding.toDateButton, toDate)
    }

    private fun enableToDateButton() {
        // Re-enables the end date button; the end date itself is left unchanged.
        binding.toDateButton.isEnabled = true

        val colorEnabled = getColor(R.color.colorSecondary)
        binding.toDateButton.setTextColor(colorEnabled)
    }

    private fun setupTitleAutocomplete() {
        // Suggests titles from active course names and from stored event titles, excluding
        // holidays. Events are ordered by the absolute difference between their start vali date
        // and today's, so nearby ones come first. The union drops duplicates, keeps that order and
        // appends courses that are not already listed.
        val today = java.util.Date().toValiDate()

        // 1) Get all active courses
        val realmCourses = realm.where(Course::class.java)
            .equalTo("active", true)
            .findAll()
            .map { it.name }
            .toMutableList()

        // 2) Get all calendar events except holidays
        val realmEvents = realm.where(CalendarEvent::class.java)
            .notEqualTo("feedId", CalendarEvent.HOLIDAY_ID)
            .findAll()
            .sortedBy { abs(it.startDate - today) }
            .map { it.summary }

        val calendarEventAutocompleteEntries = (realmEvents union realmCourses).toTypedArray()

        val context = requireContext()
        val autocompleteAdapter = object : ArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line, calendarEventAutocompleteEntries) {}
        binding.title.setAdapter(autocompleteAdapter)
    }

    private fun showDiscardDialogIfNecessary(): Boolean {
        // Returns true when the discard dialog was shown, so callers must not close the screen
        // themselves. Confirming sets forceQuit and triggers another back press, which then goes
        // straight through.
        val title = binding.title.text.toString()
        val note = binding.note.text.toString()
        val initials = binding.initials.text.toString()

        if (!forceQuit && hasBeenModified(title, note, initials)) {
            dialog = MaterialDialog(requireContext()).show {
                message(R.string.calendar_cancel_dialog_message)
                negativeButton(R.string.calendar_cancel_dialog_negative)
                positiveButton(R.string.calendar_cancel_dialog_positive) {
                    forceQuit = true
                    mbActivity?.onBackPressed()
                }
                cancelable(true)
                applyMaterialDialogThemeColors()
            }
            return true
        }
        return false
    }

    @SuppressLint("InflateParams")
    private fun showNotificationSecondsDialog(existingIndex: Int?) {
        // When the notification helper reports that it showed its enable-notifications dialog,
        // this dialog does not open.
        if (context?.let { NotificationManager.showEnableNotificationsDialogIfNeeded(it, listOf(NotificationManager.Channel.MISC)) } == true)
            return

        val content = LayoutInflater.from(context).inflate(R.layout.home_calendar_add_dialog_notification_content, null, false)
        val number = content.findViewById<EditText>(R.id.number)
        number.requestFocus()

        if (existingIndex != null) {
            val existingSeconds = notificationSeconds[existingIndex]

            // An existing reminder is shown in the largest unit that divides it evenly. 172800
            // seconds is not a whole number of weeks but is 2 days, so the dialog shows 2 with
            // days selected. A value that is not a whole number of hours is shown in whole
            // minutes, dropping leftover seconds.
            val (display, radioId) = when {
                existingSeconds % (60 * 60 * 24 * 7) == 0 -> (existingSeconds / (60 * 60 * 24 * 7)) to R.id.weeks
                existingSeconds % (60 * 60 * 24) == 0 -> (existingSeconds / (60 * 60 * 24)) to R.id.days
                existingSeconds % (60 * 60) == 0 -> (existingSeconds / (60 * 60)) to R.id.hours
                else -> (existingSeconds / 60) to R.id.minutes
            }

            // Zero divides every unit and would select weeks, so a zero offset is shown as 0
            // minutes instead.
            if (existingSeconds == 0)
                content.findViewById<RadioButton>(R.id.minutes)?.isChecked = true
            else
                content.findViewById<RadioButton>(radioId)?.isChecked = true

            number.setText(display.toString())
        }

        dialog = MaterialDialog(requireContext()).show {
            title(R.string.calendar_notification_dialog_title)
            customView(view = content, scrollable = true)
            // The dialog stays open until a branch below dismisses it, so invalid input can be
            // corrected in place.
            noAutoDismiss()
            positiveButton(R.string.yes) {
                val contentView = it.getCustomView()
                val number = contentView.findViewById<EditText>(R.id.number)
                val radioGroup = contentView.findViewById<RadioGroup>(R.id.group)
                val selectedRadioButton = radioGroup.findViewById<RadioButton>(radioGroup.checkedRadioButtonId)
                // The remove option has no multiplier and maps to -1, which selects the removal
                // branch below.
                val multiplier = when (selectedRadioButton.id) {
                    R.id.minutes -> 60
                    R.id.hours -> 60 * 60
                    R.id.days -> 60 * 60 * 24
                    R.id.weeks -> 60 * 60 * 24 * 7
                    else -> -1
                }

                // A blank number is rejected by turning the hint into a prompt, unless the remove
                // option is selected, which needs no number.
                if (selectedRadioButton.id != R.id.remove && number.text.isBlank()) {
                    number.hint = getString(R.string.calendar_notification_dialog_please_enable)
                    number.setHintTextColor(MbColorTheme.primaryColor)
                } else {
                    val newNotificationSeconds: MutableList<Int>
                    if (multiplier < 0) {
                        // Remove existing notification
                        newNotificationSeconds = notificationSeconds.toMutableList()
                        // Removing while adding a new reminder leaves the list unchanged; for an
                        // existing reminder it drops exactly that entry.
                        if (existingIndex != null) newNotificationSeconds.removeAt(existingIndex)
                    } else {
                        // Add notification
                        val seconds = number.text.toString().toIntOrNull()
                        // The number must parse and be below 1000 in the chosen unit. For example,
                        // 15 with minutes stores 900 seconds, and 999 weeks gives 604195200
                        // seconds, still within Int.
                        if (seconds == null || seconds >= 1000) {
                            toast(this@CalendarAddFragment, getString(R.string.calendar_notification_wrong_value))
                            return@positiveButton
                        }

                        val newSeconds = seconds * multiplier
                        newNotificationSeconds = notificationSeconds.toMutableList().apply { add(newSeconds) }
                    }
                    // The whole list is replaced and the rows are rebuilt, then the keyboard
                    // opened by the focused number field is hidden.
                    notificationSeconds = newNotificationSeconds
                    setupNotificationItems()
                    it.dismiss()
                    mbActivity?.let { activity: Activity ->
                        KeyboardUtil.hideKeyboard(activity)
                    }
                }
            }
            negativeButton(R.string.cancel) {
                it.dismiss()
                mbActivity?.let { activity: Activity ->
                    KeyboardUtil.hideKeyboard(activity)
                }
            }
            applyMaterialDialogThemeColors()
        }
    }

    private fun updateEventColor(colorHexStr: String) {
        // Parses the unprefixed hex with BigInteger because an ARGB value with a high alpha byte,
        // such as ff followed by six digits, is above Int's positive range and Integer.parseInt
        // would reject it. toInt keeps the low 32 bits, which gives the negative ARGB int.
        val colorInt = BigInteger(colorHexStr, 16).toInt()
        binding.colorName.text = getNameOfColor(colorInt)
        val background = binding.colorColor.background as GradientDrawable
        background.setColor(colorInt.darkenForDarkMode())
        color = colorInt
    }

    private fun updateTimeVisibility(isGone: Boolean) {
        // Hides both time labels for all-day events; the stored times are only overwritten when
        // the event is saved.
        if (isGone) {
            binding.fromTime.gone()
            binding.toTime.gone()
        } else {
            binding.fromTime.visible()
            binding.toTime.visible()
        }
    }

    private fun validateEventDate() {
        // Shows the start in the error color while the end is before it. The save listener blocks
        // saving separately with the same comparison.
        if (toDate < fromDate) {
            binding.fromDateButton.setTextColor(getColor(R.color.colorError))
            binding.fromTime.setTextColor(getColor(R.color.colorError))
        } else {
            binding.fromDateButton.setTextColor(getColor(R.color.colorSecondary))
            binding.fromTime.setTextColor(getColor(R.color.colorSecondary))
        }
    }


    //
    // Lifecycle functions
    //

    override fun onBackPressed(): Boolean {
        // A shown discard dialog consumes the back press; the confirmed second press reaches the
        // superclass.
        if (showDiscardDialogIfNecessary())
            return true

        return super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Params are required, and the non-null assertion throws without them. Edit and Duplicate
        // supply the event id and the occurrence's vali dates; New leaves them null and -1.
        params = getMbParams<Params>()!!
        val paramsEdit = params as? Params.Edit
        calendarEventId = (paramsEdit?.calendarEventId ?: (params as? Params.Duplicate)?.calendarEventId)

        eventStartValiDate = (params as? Params.Edit)?.eventStartValiDate ?: (params as? Params.Duplicate)?.eventStartValiDate ?: -1
        eventEndValiDate = (params as? Params.Edit)?.eventEndValiDate ?: (params as? Params.Duplicate)?.eventEndValiDate ?: -1

    }

    /**
     * Loads the event if there is one, styles the form for custom or non-custom events, applies
     * New presets, wires all listeners, and finally derives the repeat, reminder, autocomplete and
     * exam state. Those closing setup calls must stay after loading, because they read fields that
     * the loading block sets.
     */
    override fun onViewLazilyCreated(view: android.view.View, savedInstanceState: Bundle?) {

        // Load the existing event when editing or duplicating
        calendarEventId?.also {
            val calendarEvent = realm.where(CalendarEvent::class.java)
                .equalTo("id", calendarEventId)
                .findFirst()

            // A missing event closes the form, and forceQuit skips the discard check on the way
            // out.
            if (calendarEvent == null) {
                forceQuit = true
                closeFragment()
                return
            }

            notificationSeconds = calendarEvent.notificationSeconds
            previousNotificationSeconds = calendarEvent.notificationSeconds
            isCustomEvent = calendarEvent.customEvent
            previousTitle = calendarEvent.summary
            previousNote = calendarEvent.note
            previousColor = calendarEvent.color
            previousReoccurringEventFrequency = calendarEvent.reoccurringFrequency
            previousInitials = calendarEvent.initials
            // The snapshot dates combine the opened occurrence's vali dates with the stored
            // minutes, so a repeating series shows that occurrence rather than its first one.
            previousFromDate = Calendar(eventStartValiDate, calendarEvent.startMinute)
            previousToDate = Calendar(eventEndValiDate, calendarEvent.endMinute)
            previousIsFulldayEvent = calendarEvent.isFullDayEvent()
            location = calendarEvent.location
            eventDescription = calendarEvent.eventDescription

            reoccurringEventFrequency = calendarEvent.reoccurringFrequency
            reoccurringEventUntilValiDate = calendarEvent.reoccurringUntil
            // Stored colors are hex without a leading #, so one is added before parsing; an empty
            // string means the primary calendar color.
            color = if (calendarEvent.color.isNotEmpty()) Color.parseColor("#${calendarEvent.color}") else MbColorTheme.primaryCalendarEventColor

            // Clones keep the working dates separate, so editing them leaves the snapshot intact
            // for hasBeenModified.
            fromDate = previousFromDate.clone() as Calendar
            toDate = previousToDate.clone() as Calendar

            binding.title.setText(calendarEvent.summary)
            binding.note.setText(calendarEvent.note)
            setDateText(binding.fromDateButton, fromDate)
            setDateText(binding.toDateButton, toDate)
            binding.fromTime.text = fromDate.time.toString(TIME_FORMAT)
            binding.toTime.text = toDate.time.toString(TIME_FORMAT)

            // Only custom events can change their repetition.
            if (!calendarEvent.customEvent) {
                binding.repeatItem.gone()
            }
            binding.initials.setText(calendarEvent.initials)

            // Check if the current event is an exam event
            if (calendarEvent.customEvent && calendarEvent.type != CalendarType.EXAM) {
                // Custom non-exam event, so no need to show color help text
                binding.colorChangeHint.gone()
            } else {
                // The hint says where a color change will spread: to all holidays, to the named
                // feed, to all exams, or to every event with this title, which is shortened to 25
                // characters.
                binding.colorChangeHint.visible()

                binding.colorChangeHint.text = when {
                    calendarEvent.feedId == CalendarEvent.HOLIDAY_ID -> {
                        requireContext().getString(R.string.calendar_item_hint_changeable_holidays)
                    }
                    calendarEvent.feedId.isNotEmpty() -> {
                        val feed = realm.where(CalendarFeed::class.java).equalTo("id", calendarEvent.feedId).findFirst()
                        val feedName = feed?.name ?: ""
                        requireContext().getString(R.string.calendar_item_hint_changeable_colorFeed, feedName)
                    }
                    calendarEvent.type == CalendarType.EXAM -> {
                        requireContext().getString(R.string.calendar_item_hint_changeable_exams)
                    }
                    else -> {
                        requireContext().getString(R.string.calendar_item_hint_changeable_colorName, calendarEvent.summary.truncate(25))
                    }
                }
            }
        }

        // When the event is a new exam it can have a predefined note
        if ((params as? Params.New)?.tagEventAsExam == true) {
            // Apart from this prefill, the tag flag itself makes markEventAsCustomExamIfNeeded
            // apply the exam color once setup ends.
            binding.note.setText(R.string.calendarEventNote_exam_prefill)
        }

        // Force uppercase initials
        binding.initials.filters += InputFilter.AllCaps()

        // Non-custom events get a surface-colored bar with muted title and save colors; custom
        // events get the theme's primary color.
        if (!isCustomEvent) {
            // Non-custom event style (no editing possible)
            binding.appBarLayout.setBackgroundColor(getColor(R.color.colorSurface))
            binding.title.setTextColor(getColor(R.color.colorPrimary))
            binding.save.setTextColor(getColor(R.color.colorSecondary))
            binding.close.setImageDrawable(
                IconicsDrawable(requireContext(), GoogleMaterial.Icon.gmd_close).apply {
                    colorRes = R.color.colorSecondary
                    sizeDp = 56
                    paddingDp = 20
                }
            )
        } else {
            binding.appBarLayout.setBackgroundColor(MbColorTheme.primaryColor)

            binding.close.setImageDrawable(
                IconicsDrawable(requireContext(), GoogleMaterial.Icon.gmd_close).apply {
                    colorRes = R.color.colorTextOnPrimary
                    sizeDp = 56
                    paddingDp = 20
                }
            )
        }

        // Autofocus title or save button
        if (params is Params.New) {
            // New events focus the title; existing events focus the save button instead.
            binding.title.requestFocus()

            (params as Params.New).also { newEvent ->
                // Set the initially set date
                newEvent.eventStartValiDate?.also { newEventDate ->
                    newEvent.eventStartMinutes?.also { newEventTime ->
                        // Initial date and time were set
                        fromDate = Calendar(newEventDate, newEventTime)
                        // With both a start vali date and minute the event lasts one hour: minute
                        // 600 gives 10:00, and 600 + 60 = 660 gives 11:00.
                        toDate = Calendar(fromDate.toValiDate(), fromDate.toValiMinutes() + 60) // Default to one-hour event
                    } ?: run {
                        // Only initial date was set
                        val initialDate = Calendar(newEventDate, 0)

                        // With only a date, the default next-hour start and end times are kept and
                        // moved onto that day.
                        fromDate.set(initialDate.get(Calendar.YEAR), initialDate.get(Calendar.MONTH), initialDate.get(Calendar.DAY_OF_MONTH))
                        toDate.set(initialDate.get(Calendar.YEAR), initialDate.get(Calendar.MONTH), initialDate.get(Calendar.DAY_OF_MONTH))
                    }
                }
            }
        } else {
            binding.save.requestFocus()
        }

        binding.title.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // For new events whose initials were not typed by hand, each title change
                // regenerates the initials. This setText does not mark them as hand-typed, because
                // the initials field is not focused while the title is being typed.
                if (params is Params.New && !userEditedInitials) {
                    binding.initials.setText(generateCalendarInitials(s.toString()))
                }

                // Each title change reruns the exam check with the current note, location and
                // description.
                markEventAsCustomExamIfNeeded(eventDescription, s.toString(), binding.note.text.toString(), location)
            }
        })

        binding.note.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Note edits rerun the same exam check with the current title.
                markEventAsCustomExamIfNeeded(eventDescription, binding.title.text.toString(), binding.note.text.toString(), location)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        binding.note.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                // The delay lets the keyboard open before the note's row is scrolled into view;
                // bindingOrNull returns nothing if the view is gone by then.
                runDelayedOnUiThread(100) {
                    bindingOrNull?.scrollView?.let { scrollView ->
                        scrollView.smoothScrollTo(0, (binding.note.parent as android.view.View).top)
                    }
                }
            }
        }

        binding.initials.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Only typing while the field has focus counts as a manual edit, so setText from
                // loading or from the title watcher leaves the flag false.
                if (binding.initials.isFocused) userEditedInitials = true
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        binding.initials.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                runDelayedOnUiThread(100) {
                    // Same delayed scroll, for the initials row.
                    binding.scrollView.smoothScrollTo(0, (binding.initials.parent as android.view.View).top)
                }
            }
        }

        // Closing goes through the same discard check as the back key.
        binding.close.setOnClickListener {
            if (!showDiscardDialogIfNecessary()) {
                mbActivity?.onBackPressed()
            }
        }

        binding.save.setOnClickListener {
            val title = binding.title.text.toString()
            val note = binding.note.text.toString()
            val initials = binding.initials.text.toString()

            // A blank title is rejected before anything is changed.
            if (title.isBlank()) {
                toast(this, getString(R.string.calendar_title_empty))
                return@setOnClickListener
            }

            // All-day is stored as 00:00 to 23:59 of the chosen days. This writes into the working
            // dates, so a rejected save leaves them at these times.
            if (binding.allDay.isChecked) {
                fromDate.set(Calendar.HOUR_OF_DAY, 0)
                fromDate.set(Calendar.MINUTE, 0)
                toDate.set(Calendar.HOUR_OF_DAY, 23)
                toDate.set(Calendar.MINUTE, 59)
            }

            // Checked after the all-day adjustment, so an all-day range on a single day always
            // passes.
            if (toDate < fromDate) {
                toast(this, getString(R.string.calendar_end_after_start_dialog_message))
                return@setOnClickListener
            }

            // The choice between the plain edit and the series edit depends on the stored
            // frequency, not the one chosen in the form. A single event that gets repetition
            // turned on is therefore saved directly.
            val hasReoccurringEvent = previousReoccurringEventFrequency != CalendarReoccurringEventFrequency.NONE

            when (params) {
                is Params.New -> {
                    saveNewCalendarEvent(title, note, initials)
                }
                is Params.Duplicate -> {
                    saveDuplicateCalendarEvent(title, note, initials)
                }
                is Params.Edit -> {
                    if (hasReoccurringEvent) {
                        saveEditReoccurringCalendarEvent(title, note, initials)
                    } else {
                        saveEditCalendarEvent(title, note, initials)
                    }
                }
            }
        }

        // Choosing NONE refreshes the label at once; any other frequency continues to the end
        // picker. Each exit from these dialogs shown here ends in setupRepeatFrequency.
        binding.repeatItem.setOnClickListener {
            showRepeatPickerDialog(
                context = requireContext(),
                onFrequencySelected = { freq ->
                    reoccurringEventFrequency = freq

                    when (freq) {
                        CalendarReoccurringEventFrequency.NONE -> {
                            setupRepeatFrequency()
                        }
                        else -> {
                            showUntilPickerDialog(
                                context = requireContext(),
                                onForever = {
                                    reoccurringEventUntilValiDate = CalendarHelper.REPEAT_FOREVER
                                    setupRepeatFrequency()
                                },
                                onPickDate = {
                                    showUntilDatePickerDialog()
                                },
                                onCancelled = {
                                    setupRepeatFrequency()
                                }
                            )
                        }
                    }
                },
                onDismissed = {
                    setupRepeatFrequency()
                }
            )
        }

        binding.noteItem.setOnClickListener {
            binding.note.requestFocus()
        }

        // The initial swatch and label show the default or loaded color. Forced dark mode is
        // switched off on the swatch, whose color is already passed through darkenForDarkMode.
        binding.colorName.text = getNameOfColor(color)
        val background = binding.colorColor.background as GradientDrawable
        background.setColor(color.darkenForDarkMode())
        binding.colorColor.setIsForceDarkAllowed(false)

        binding.colorItem.setOnClickListener {
            // Color choice is only for pro users; others see the upgrade dialog. Picking a preset
            // dismisses the dialog through the adapter callback, while the dialog's own callback
            // passes a color int that is converted to hex.
            if (!App.settings.isPro) {
                DialogManager.showGoProDialog(mbActivity!!)
            } else {
                val adapter = CalendarColorDialogAdapter(this, color)
                adapter.onColorSelected = { colorHexStr ->
                    dialog?.dismiss()
                    updateEventColor(colorHexStr)
                }
                dialog = DialogManager.showSelectColorDialog(mbActivity!!, color, adapter) { _, colorAlpha ->
                    updateEventColor(Integer.toHexString(colorAlpha))
                }
            }
        }


        setDateText(binding.fromDateButton, fromDate)
        setDateText(binding.toDateButton, toDate)
        binding.fromTime.text = fromDate.time.toString(TIME_FORMAT)
        binding.toTime.text = toDate.time.toString(TIME_FORMAT)

        // All-day starts checked when the span is at least 23 hours 59 minutes, so 00:00 to 23:59,
        // exactly 86340 seconds, counts.
        binding.allDay.isChecked = toDate.time >= fromDate.time.addSeconds(24 * 60 * 60 - 60)
        updateTimeVisibility(binding.allDay.isChecked)

        binding.allDay.setOnCheckedChangeListener { _, isChecked ->
            updateTimeVisibility(isChecked)
        }

        // Choosing a start day moves the end to the same day while both keep their times. The
        // repeat label is then rechecked, because the end date rule depends on the start.
        binding.fromDateButton.setOnClickListener {
            DialogManager.showDatePicker(
                fragment = this,
                title = getString(R.string.event_date_start_title),
                initialCalendar = fromDate,
                onSelectButtonClick = { day, month, year ->
                    fromDate.set(Calendar.YEAR, year)
                    fromDate.set(Calendar.MONTH, month)
                    fromDate.set(Calendar.DAY_OF_MONTH, day)
                    // Keep end date in sync with the start date
                    toDate.set(Calendar.YEAR, year)
                    toDate.set(Calendar.MONTH, month)
                    toDate.set(Calendar.DAY_OF_MONTH, day)
                    toDate.set(Calendar.HOUR_OF_DAY, toDate.get(Calendar.HOUR_OF_DAY))
                    toDate.set(Calendar.MINUTE, toDate.get(Calendar.MINUTE))

                    setDateText(binding.fromDateButton, fromDate)
                    setDateText(binding.toDateButton, toDate)
                    setupRepeatFrequency()
                }
            )
        }
        // The end day can be chosen freely; validateEventDate then marks an end that falls before
        // the start.
        binding.toDateButton.setOnClickListener {
            DialogManager.showDatePicker(
                fragment = this,
                title = getString(R.string.event_date_end_title),
                initialCalendar = toDate,
                onSelectButtonClick = { day, month, year ->
                    toDate.set(Calendar.YEAR, year)
                    toDate.set(Calendar.MONTH, month)
                    toDate.set(Calendar.DAY_OF_MONTH, day)
                    setDateText(binding.fromDateButton, fromDate)
                    setDateText(binding.toDateButton, toDate)
                    setupRepeatFrequency()
                    validateEventDate()
                }
            )
        }

        (listOf(binding.fromTime, binding.toTime)).forEach { textView ->
            textView.setOnClickListener {
                DialogManager.showTimePicker(requireContext(), if (textView == binding.fromTime) fromDate else toDate) { hour, minute ->
                    when (textView) {
                        binding.fromTime -> {
                            // If event was previously a 1-hour event, keep it one hour long after the start time change
                            val oldIntervalWasExactlyOneHour = (toDate.timeInMillis - fromDate.timeInMillis) == DateUtils.HOUR_IN_MILLIS

                            fromDate.set(Calendar.HOUR_OF_DAY, hour)
                            fromDate.set(Calendar.MINUTE, minute)

                            textView.text = fromDate.time.toString(TIME_FORMAT)

                            if (oldIntervalWasExactlyOneHour)
                                toDate = (fromDate.clone() as Calendar).apply { add(Calendar.HOUR, 1) }
                            binding.toTime.text = toDate.time.toString(TIME_FORMAT)
                            setDateText(binding.toDateButton, toDate)
                            validateEventDate()
                        }

                        binding.toTime -> {
                            toDate.set(Calendar.HOUR_OF_DAY, hour)
                            toDate.set(Calendar.MINUTE, minute)

                            textView.text = toDate.time.toString(TIME_FORMAT)
                            validateEventDate()
                        }
                    }
                }
            }
        }

        // Non-custom events keep title, all-day, dates and times read-only; note, color, reminders
        // and initials stay editable.
        if (!isCustomEvent) {
            binding.title.inputType = InputType.TYPE_NULL
            binding.allDay.isEnabled = false
            binding.fromDateButton.isEnabled = false
            binding.toDateButton.isEnabled = false
            binding.fromTime.isEnabled = false
            binding.toTime.isEnabled = false

            val colorDisabled = getColor(R.color.colorPrimary)
            binding.allDayText.setTextColor(colorDisabled)
            binding.fromDateButton.setTextColor(colorDisabled)
            binding.toDateButton.setTextColor(colorDisabled)
            binding.fromTime.setTextColor(colorDisabled)
            binding.toTime.setTextColor(colorDisabled)
        }

        binding.notificationItem.setOnClickListener { showNotificationSecondsDialog(null) }

        // These run once every field is final. The repeat check may pull the end onto the start's
        // day, and the exam check applies the exam color for New params tagged as exams before
        // anything is typed.
        setupRepeatFrequency()
        setupNotificationItems()
        setupTitleAutocomplete()
        markEventAsCustomExamIfNeeded(eventDescription, binding.title.text.toString(), binding.note.text.toString(), location)

        // Pads the bottom so the last items stay clear of the navigation bar.
        binding.itemsHolder.applyBottomNavigationBarPadding()
    }

    override fun title(): String {
        return getString(R.string.calendar_add)
    }
}
