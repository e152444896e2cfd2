/*
 * Shows a room's details (names, address, photo, indoor plan with a position dot, map link) and,
 * when opened for a calendar event, that event's date, type, notes and course above the room. The
 * caller's Params picks the mode: onCreate reads it, onViewLazilyCreated renders through updateUi,
 * and onStart re-reads the event and closes the screen if it has been removed. The toolbar's right
 * icon opens a menu for the event; hiding, deleting and editing change Realm first and then queue
 * a backend request. After an edit returns a result, onActivityResult replaces params with the
 * edited occurrence and renders again.
 */
package com.selnera.studo.home.room

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.AnimationSet
import android.view.animation.BounceInterpolator
import android.view.animation.LinearInterpolator
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import androidx.appcompat.widget.PopupMenu
import androidx.core.net.toUri
import androidx.core.view.isVisible
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.customListAdapter
import com.afollestad.materialdialogs.list.listItemsSingleChoice
import com.mikepenz.iconics.typeface.library.googlematerial.GoogleMaterial
import com.mikepenz.iconics.view.IconicsImageView
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.databinding.HomeRoomFragmentBinding
import com.selnera.studo.db.CalendarEvent
import com.selnera.studo.db.CalendarFeed
import com.selnera.studo.db.CalendarReoccurringEventFrequency
import com.selnera.studo.db.CalendarType
import com.selnera.studo.db.Course
import com.selnera.studo.db.Room
import com.selnera.studo.home.HomeActivity
import com.selnera.studo.home.HomeFragment
import com.selnera.studo.home.WebFragment
import com.selnera.studo.home.calendar.CalendarFragment
import com.selnera.studo.home.calendar.CalendarHelper
import com.selnera.studo.home.courses.CoursesDialogAdapter
import com.selnera.studo.home.room.RoomFragment.Params.CalendarEventParams
import com.selnera.studo.home.room.RoomFragment.Params.RoomParams
import com.selnera.studo.home.settings.calendar.CalendarGroupAdapter
import com.selnera.studo.util.FragmentHostActivity
import com.selnera.studo.util.LinkClickedHandlingMovementMethod
import com.selnera.studo.util.runAsync
import com.selnera.studo.util.toast
import com.selnera.studo.util.Date
import com.selnera.studo.util.applyMaterialDialogThemeColors
import com.selnera.studo.util.extensions.tryStartActivity
import com.selnera.studo.util.extensions.addLinkDetection
import com.selnera.studo.util.extensions.appendLine
import com.selnera.studo.util.mb.MbActivity
import com.selnera.studo.util.mb.MbLog
import com.selnera.studo.util.mb.MbSysinfo
import com.selnera.studo.util.mb.ad.MbAd
import com.selnera.studo.util.mb.extensions.addDays
import com.selnera.studo.util.mb.extensions.copyFromRealm
import com.selnera.studo.util.mb.extensions.darkenForDarkMode
import com.selnera.studo.util.mb.extensions.dpToPx
import com.selnera.studo.util.mb.extensions.getColor
import com.selnera.studo.util.mb.extensions.isToday
import com.selnera.studo.util.mb.extensions.isTomorrow
import com.selnera.studo.util.mb.extensions.isYesterday
import com.selnera.studo.util.mb.extensions.runRealmTransaction
import com.selnera.studo.util.mb.extensions.toIsoString
import com.selnera.studo.util.mb.extensions.toString
import com.selnera.studo.util.mb.extensions.toValiDate
import com.selnera.studo.util.mb.extensions.truncate
import com.selnera.studo.util.mb.extensions.visible
import com.selnera.studo.util.mb.extensions.gone
import com.selnera.studo.util.mb.extensions.setIsForceDarkAllowed
import com.selnera.studo.util.mb.extensions.applyBottomNavigationBarPadding
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import io.realm.kotlin.where
import java.math.BigInteger
import kotlin.properties.Delegates
import org.json.JSONArray
import org.json.JSONObject

/**
 * Every lookup goes through the fragment's `realm` by id, so what is shown always reflects the
 * database at the moment of the query, not the values in params.
 */
class RoomFragment : HomeFragment<HomeRoomFragmentBinding>() {

    override val binderInflater: (LayoutInflater, ViewGroup?, Boolean) -> HomeRoomFragmentBinding = HomeRoomFragmentBinding::inflate
    override val analyticsScreenName: String = "Room"

    /**
     * Set in onCreate and replaced in onActivityResult; reading it before onCreate throws
     * IllegalStateException from the notNull delegate, which title() relies on catching.
     */
    private var params: Params by Delegates.notNull()
    /**
     * RoomParams opens the room-only view and CalendarEventParams opens the event view; a plain
     * Params instance matches neither subclass, so title() logs an error for it and the event code
     * paths are skipped.
     */
    open class Params(open val studoRoomId: String): HomeParams(), Parcelable {
        class RoomParams(override val studoRoomId: String): Params(studoRoomId), Parcelable {
            override fun describeContents(): Int {
                return 0
            }

            override fun writeToParcel(p0: Parcel, p1: Int) {
                // Only the id is written, so the matching CREATOR must read exactly one string.
                p0.writeString(studoRoomId)
            }

            companion object {
                @JvmField
                val CREATOR = object : Parcelable.Creator<RoomParams> {
                    // The `!!` throws if a null string was read, so a parcel written without an id
                    // cannot be restored.
                    override fun createFromParcel(parcel: Parcel) = RoomParams(parcel.readString()!!)

                    override fun newArray(size: Int) = arrayOfNulls<RoomParams?>(size)
                }
            }
        }

        // rootCalendarEventId is the Realm id of the (possibly recurring) event, while the two
        // ValiDate ints locate the single occurrence being shown; they are combined with the
        // event's start and end minutes in setCalendarUi.
        class CalendarEventParams(override val studoRoomId: String, val rootCalendarEventId: String, val eventStartValiDate: Int, val eventEndValiDate: Int): Params(studoRoomId), Parcelable {
            override fun describeContents(): Int {
                return 0
            }

            override fun writeToParcel(p0: Parcel, p1: Int) {
                // Write order is id, event id, start, end; createFromParcel must read in this same
                // order or the fields will be swapped.
                p0.writeString(studoRoomId)
                p0.writeString(rootCalendarEventId)
                p0.writeInt(eventStartValiDate)
                p0.writeInt(eventEndValiDate)
            }

            companion object {
                @JvmField
                val CREATOR = object : Parcelable.Creator<CalendarEventParams> {
                    override fun createFromParcel(parcel: Parcel) = CalendarEventParams(
                        parcel.readString()!!, parcel.readString()!!, parcel.readInt(), parcel.readInt()
                    )

                    override fun newArray(size: Int) = arrayOfNulls<CalendarEventParams?>(size)
                }
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(p0: Parcel, p1: Int) {
            p0.writeString(studoRoomId)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<Params> {
                // Recreates only the base class, so a parcel restored through this creator loses
                // any subclass fields.
                override fun createFromParcel(parcel: Parcel) = Params(parcel.readString()!!)

                override fun newArray(size: Int) = arrayOfNulls<Params?>(size)
            }
        }
    }

    override fun title(): String {
        return try {
            // The catch below covers the case where the toolbar asks for a title before onCreate
            // has set params; an empty title is shown then.
            when (params) {
                is RoomParams -> getString(R.string.room_location)
                is CalendarEventParams -> getString(R.string.room_event)
                else -> {
                    MbLog.error("Unknown params type: $params")
                    ""
                }
            }
        } catch (e: IllegalStateException) {
            ""
        }
    }

    override fun iconLeftAction(): (() -> Unit)? {
        // The back icon pops this fragment from the hosting activity, or does nothing when
        // detached.
        return { mbActivity?.removeCurrentFragment() }
    }

    override fun iconRight(): IconAction? {
        // In room mode the id is empty, so the query is not expected to find an event and the
        // default icon from the parent class is used.
        val eventId = (params as? CalendarEventParams)?.rootCalendarEventId ?: ""
        val event = realm.where<CalendarEvent>().equalTo(CalendarEvent::id.name, eventId).findFirst()?.copyFromRealm()
        if (event != null) {
            // Custom events (created by the user) get the delete/duplicate/edit menu; other events
            // get the edit/hide menu.
            return if (!event.customEvent) {
                IconAction(GoogleMaterial.Icon.gmd_more_vert, R.string.more, R.color.md_white.getColor(), 20) {
                    runOnUiThreadIfAttached { context -> showCalendarEventMenu(context, event, eventId) }
                }
            } else {
                IconAction(GoogleMaterial.Icon.gmd_more_vert, R.string.more, R.color.md_white.getColor(), 20) {
                    context?.let { context -> showCustomCalendarEventMenu(context, event, eventId) }
                }
            }
        }
        return super.iconRight()
    }

    /**
     * Marks the single event hidden locally inside a transaction, then queues a request that sends
     * the whole event with hidden set to true.
     */
    private fun hideCalendarEvent(calendarEvent: CalendarEvent) {
        runRealmTransaction {
            where(CalendarEvent::class.java)
                .equalTo(CalendarEvent::id.name, calendarEvent.id)
                .findFirst()?.hidden = true
        }

        // Same field set as sendCalendarEventToBackend except that notifications and the
        // recurrence fields are omitted and hidden is fixed to true.
        val params = JSONObject()
            .put("clientCalendarId", calendarEvent.id)
            .put("title", calendarEvent.summary)
            .put("note", calendarEvent.note)
            .put("fromDate", Date(calendarEvent.startDate, calendarEvent.startMinute).toIsoString())
            .put("toDate", Date(calendarEvent.endDate, calendarEvent.endMinute).toIsoString())
            .put("color", calendarEvent.color)
            .put("attachedUniId", calendarEvent.uniId)
            .put("groupName", calendarEvent.groupName)
            .put("hidden", true)
            .put("feedId", calendarEvent.feedId)
        App.networkDispatcher.enqueueRaw(App.STUDO_BACKEND + "/api/v1/event/set", params)
    }

    /**
     * Hides every event whose summary equals this one, across all dates, and stores the summary in
     * the settings so the hidden state is tracked per course name as well as per event.
     */
    private fun hideAllCalendarEvents(calendarEvent: CalendarEvent) {
        runRealmTransaction {
            where(CalendarEvent::class.java)
                .equalTo(CalendarEvent::summary.name, calendarEvent.summary)
                .findAll()
                .forEach { event -> event.hidden = true }
        }
        // Reads the stored list, appends, and writes the whole list back; the setter is only
        // called once, after the add.
        val hiddenCourses = App.settings.hiddenCourseSummaries.toMutableList().apply {
            add(calendarEvent.summary)
        }
        App.settings.hiddenCourseSummaries = hiddenCourses

        val params = JSONObject()
            .put("courseName", calendarEvent.summary)
            .put("hidden", true)
        // The backend is told by course name, not by event id, matching the summary-based query
        // above.
        App.networkDispatcher.enqueueRaw(App.STUDO_BACKEND + "/api/v1/settings/calendarHidden", params)
    }

    private fun showCalendarEventMenu(context: Context, calendarEvent: CalendarEvent, clientCalendarId: String) {
        // The popup is anchored to the toolbar's right icon found in the activity's decor view;
        // `mbActivity!!` throws if the fragment has been detached.
        PopupMenu(context, mbActivity!!.window.decorView.findViewById<IconicsImageView>(R.id.icon_right), 0, 0, R.style.StudoPopupMenu).apply {
            menuInflater.inflate(R.menu.room_calendar_event, menu)
            setOnMenuItemClickListener { onCalendarEventMenuClick(calendarEvent, context, clientCalendarId, it) }
            show()
        }
    }

    /**
     * Returns true for items handled here (including an early exit when params is not
     * CalendarEventParams) and false for unknown items.
     */
    private fun onCalendarEventMenuClick(calendarEvent: CalendarEvent, context: Context, clientCalendarId: String, menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.edit -> {
                val calendarEventParams = params as? CalendarEventParams ?: return true
                mbActivity?.let {
                    // Unlike the edit action for custom events, this start does not request a
                    // result, so onActivityResult is not involved for this path.
                    it.startActivity(Intent(it, FragmentHostActivity::class.java).putExtra(
                        MbActivity.PARAMS, FragmentHostActivity.Params.EditEvent(
                            clientCalendarId, calendarEventParams.eventStartValiDate, calendarEventParams.eventEndValiDate
                        )
                    ), null)
                }
            }

            R.id.hide -> {
                // Hiding all events with this summary is offered only for non-exam events that do
                // not come from a feed.
                val isHideAllEventsAllowed = calendarEvent.type != CalendarType.EXAM && calendarEvent.feedId.isEmpty()
                val singleEvent = context.getString(R.string.event_single_hide_btn)
                val groupEvent = context.getString(R.string.event_group_hide_btn, calendarEvent.groupName)
                val allEvents = context.getString(R.string.event_all_events_hide_btn, calendarEvent.summary.truncate(20))
                // The single-event option is always first; e.g. a lecture in group "A" with no
                // feed gives three options, while an exam with no group gives only one.
                val options = mutableListOf(singleEvent).apply {
                    if (calendarEvent.groupName.isNotBlank()) add(groupEvent)
                    if (isHideAllEventsAllowed) add(allEvents)
                }

                dialog = MaterialDialog(context).show {
                    title(R.string.dialog_event_hide_title)
                    message(text = getString(R.string.dialog_event_hide_info, MbSysinfo.appName))
                    // With a positive button present, the selection callback runs when that button
                    // is pressed; the chosen option is matched by its displayed text.
                    listItemsSingleChoice(items = options, initialSelection = 0) { _, _, text ->
                        when (text) {
                            singleEvent -> hideCalendarEvent(calendarEvent)
                            // Hiding a group is delegated to the group adapter's course-group
                            // update with false as its flag.
                            groupEvent -> CalendarGroupAdapter.updateCourseGroup(calendarEvent.groupName, false)
                            allEvents -> hideAllCalendarEvents(calendarEvent)
                            else -> error("Unknown SingleChoiceOption detected: $text")
                        }
                        // A CalendarFragment in the same fragment manager, if there is one, offers
                        // a snackbar to re-enable hidden events; otherwise nothing is shown.
                        parentFragmentManager.fragments.filterIsInstance<CalendarFragment>().firstOrNull()?.showReenableEventsSnackbar()
                        // Closes the detail view because the shown event is now hidden.
                        closeFragment()
                    }
                    positiveButton(R.string.dialog_event_hide_title)
                    negativeButton(R.string.cancel)
                    applyMaterialDialogThemeColors()
                }
            }

            else -> return false
        }
        return true
    }

    private fun showCustomCalendarEventMenu(context: Context, calendarEvent: CalendarEvent, clientCalendarId: String) {
        PopupMenu(context, mbActivity!!.window.decorView.findViewById<IconicsImageView>(R.id.icon_right), 0, 0, R.style.StudoPopupMenu).apply {
            menuInflater.inflate(R.menu.room_custom_calendar_event, menu)
            setOnMenuItemClickListener { onCustomCalendarEventMenuClick(calendarEvent, clientCalendarId, it) }
            show()
        }
    }

    private fun onCustomCalendarEventMenuClick(calendarEvent: CalendarEvent, clientCalendarId: String, menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.delete -> {
                // A non-recurring event is removed entirely; a recurring one first asks whether to
                // drop only this occurrence or the rest of the series.
                if (calendarEvent.reoccurringFrequency == CalendarReoccurringEventFrequency.NONE) {
                    deleteNonReoccuringEvent(calendarEvent, clientCalendarId)
                } else {
                    deleteReoccuringEvent(clientCalendarId, calendarEvent)
                }
            }

            R.id.duplicate -> {
                // Duplicate and edit both need the occurrence dates, so they do nothing but report
                // the click as handled when params is not for an event.
                val calendarEventParams = params as? CalendarEventParams ?: return true
                mbActivity?.let {
                    it.startActivity(Intent(it, FragmentHostActivity::class.java).putExtra(
                        MbActivity.PARAMS, FragmentHostActivity.Params.DuplicateEvent(
                            clientCalendarId, calendarEventParams.eventStartValiDate, calendarEventParams.eventEndValiDate
                        )
                    ), null)
                }
            }

            R.id.edit -> {
                val calendarEventParams = params as? CalendarEventParams ?: return true
                val intent = Intent(requireContext(), FragmentHostActivity::class.java).putExtra(
                    MbActivity.PARAMS, FragmentHostActivity.Params.EditEvent(
                        clientCalendarId, calendarEventParams.eventStartValiDate, calendarEventParams.eventEndValiDate
                    )
                )
                // The request code lets onActivityResult recognise the edit's result and switch
                // params to the edited occurrence.
                startActivityForResult(intent, RECURRING_CUSTOM_EVENT_UPDATED, null)
            }

            else -> return false
        }
        return true
    }

    /**
     * Deletion is confirmed in a dialog; on confirm the backend request is queued, the local event
     * is deleted, and the screen closes since its event no longer exists.
     */
    private fun deleteNonReoccuringEvent(calendarEvent: CalendarEvent, clientCalendarId: String) {
        dialog = MaterialDialog(requireContext()).show {
            message(res = R.string.do_you_really_want_to_delete_the_event)
            negativeButton(R.string.cancel)
            positiveButton(res = R.string.delete) {
                App.networkDispatcher.enqueueRaw(App.STUDO_BACKEND + "/api/v1/event/delete", JSONObject()
                    .put("clientCalendarId", calendarEvent.id))
                realm.executeTransaction { realm.where<CalendarEvent>().equalTo(CalendarEvent::id.name, clientCalendarId).findFirst()?.deleteFromRealm() }
                toast(getString(R.string.calendar_event_deleted))
                closeFragment()
            }
            cancelable(true)
            applyMaterialDialogThemeColors()
        }
    }

    /**
     * The dialog's selection index picks the action: 0 removes only the current occurrence, any
     * other index ends the series before it.
     */
    private fun deleteReoccuringEvent(clientCalendarId: String, calendarEvent: CalendarEvent) {
        val optionThisEvent = getString(R.string.calendar_only_this_event_deleted)
        val optionThisAndFollowingEvents = getString(R.string.calendar_this_and_future_events_deleted)
        val options = listOf(optionThisEvent, optionThisAndFollowingEvents)
        dialog = MaterialDialog(requireContext()).show {
            title(R.string.delete)
            listItemsSingleChoice(items = options, initialSelection = 0) { _, index, _ ->
                if (index == 0)
                    deleteOnlyThisEvent(clientCalendarId, calendarEvent)
                else
                    deleteThisAndAllFollowingEvents(clientCalendarId)
            }
            positiveButton(R.string.delete)
            negativeButton(R.string.cancel)
            cancelable(true)
            applyMaterialDialogThemeColors()
        }
    }

    /**
     * Only this reoccurringEvent should be deleted.
     * Add the startDate of the event to the exception array (reoccurringExDates).
     */
    private fun deleteOnlyThisEvent(clientCalendarId: String, calendarEvent: CalendarEvent) {
        // The cast throws for RoomParams, but this path is reached only from the custom-event
        // menu, which iconRight builds only when an event was found for CalendarEventParams.
        val thisDate = (params as CalendarEventParams).eventStartValiDate
        val eventToEdit = realm.where<CalendarEvent>().equalTo(CalendarEvent::id.name, clientCalendarId).findFirst() ?: return
        realm.executeTransaction {
            // The new list is built from the event passed in from the menu plus this occurrence's
            // start date; e.g. exceptions [D1] and occurrence D2 give [D1, D2], so the series
            // skips D2 and keeps the others.
            eventToEdit.reoccurringExDates = calendarEvent.reoccurringExDates + thisDate
        }

        // The whole updated event, including the new exception list, is sent so the backend
        // receives the same recurrence state.
        sendCalendarEventToBackend(eventToEdit)

        toast(getString(R.string.calendar_event_deleted))
        closeFragment()
    }

    private fun deleteThisAndAllFollowingEvents(clientCalendarId: String) {
        // Ends the series on the day before this occurrence: for an occurrence on day D the until
        // value becomes D minus one day, so D and all later occurrences disappear while earlier
        // ones stay.
        val thisDate = (params as CalendarEventParams).eventStartValiDate
        val eventToEdit = realm.where<CalendarEvent>().equalTo(CalendarEvent::id.name, clientCalendarId).findFirst() ?: return
        realm.executeTransaction {
            eventToEdit.reoccurringUntil = Date(thisDate, 0).addDays(-1).toValiDate()
        }

        sendCalendarEventToBackend(eventToEdit)

        toast(getString(R.string.calendar_event_deleted))
        closeFragment()
    }

    /**
     * Serialises every editable field of the event, including notification offsets and recurrence
     * data, and queues it to the same endpoint used for hiding; the backend matches it by
     * clientCalendarId.
     */
    private fun sendCalendarEventToBackend(calendarEvent: CalendarEvent) {
        val params = JSONObject()
            .put("clientCalendarId", calendarEvent.id)
            .put("title", calendarEvent.summary)
            .put("note", calendarEvent.note)
            .put("fromDate", Date(calendarEvent.startDate, calendarEvent.startMinute).toIsoString())
            .put("toDate", Date(calendarEvent.endDate, calendarEvent.endMinute).toIsoString())
            .put("color", calendarEvent.color)
            .put("attachedUniId", calendarEvent.uniId)
            .put("groupName", calendarEvent.groupName)
            .put("hidden", calendarEvent.hidden)
            .put("notificationSeconds", JSONArray(calendarEvent.notificationSeconds))
            .put("reoccurringFrequency", calendarEvent.reoccurringFrequency.name)
            .put("reoccurringUntil", calendarEvent.reoccurringUntil)
            .put("reoccurringExDates", JSONArray(calendarEvent.reoccurringExDates))
            .put("feedId", calendarEvent.feedId)

        App.networkDispatcher.enqueueRaw(App.STUDO_BACKEND + "/api/v1/event/set", params)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // `!!` throws if the fragment was opened without params, so every other method can assume
        // params is set.
        params = getMbParams(Params::class.java)!!
    }

    /**
     * Runs on every start, so returning from the edit screen or from another screen that deleted
     * the event re-renders or closes this view.
     */
    override fun onStart() {
        super.onStart()
        val calendarEventParams = params as? CalendarEventParams
        if (calendarEventParams != null) {
            val calendarEvent = realm.where<CalendarEvent>().equalTo(CalendarEvent::id.name, calendarEventParams.rootCalendarEventId).findFirst()
            if (calendarEvent == null) {
                MbLog.info("Event ${calendarEventParams.rootCalendarEventId} was not found. Close detail view.")
                closeFragment()
                return
            }
            // Skipped while the view has not yet been created; the first render happens in
            // onViewLazilyCreated.
            view?.let { setCalendarUi(it, calendarEvent) }
        }
    }

    override fun onViewLazilyCreated(view: View, savedInstanceState: Bundle?) {
        updateUi(view)
    }

    @Deprecated("onActivityResult is deprecated")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a successful edit with extras is handled; other results fall through to the parent
        // class unchanged.
        if (requestCode == RECURRING_CUSTOM_EVENT_UPDATED && resultCode == Activity.RESULT_OK && data != null) {
            // The `!!` calls throw if the edit screen did not return these extras; missing dates
            // default to 0.
            val rootCalendarEventId = data.getStringExtra("eventId")!!
            val studoRoomId = data.getStringExtra("studoRoomId")!!
            val endDate = data.getIntExtra("endDate", 0)
            val startDate = data.getIntExtra("startDate", 0)
            // Points the screen at the occurrence returned by the edit, which may have a new id,
            // room or dates, then renders it again.
            params = CalendarEventParams(studoRoomId, rootCalendarEventId, startDate, endDate)
            view?.let { updateUi(it) }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Renders the event part (event mode only) and then the room part; a missing event closes the
     * screen, a missing room only hides the room section.
     */
    private fun updateUi(view: View) {
        if (params is CalendarEventParams) {
            val rootCalendarEventId = (params as CalendarEventParams).rootCalendarEventId
            val calendarEvent = realm.where<CalendarEvent>().equalTo(CalendarEvent::id.name, rootCalendarEventId).findFirst() ?: run {
                MbLog.info("Could not found event $rootCalendarEventId")
                closeFragment()
                return
            }

            setCalendarUi(view, calendarEvent)
            binding.eventLayout.visible()
        } else if (params is RoomParams) {
            (mbActivity as HomeActivity).setToolbarNavigationUpAction()
        }

        val room = realm.where<Room>().equalTo(Room::studoId.name, params.studoRoomId).findFirst()
        // An event may name a room that is not in the database, so only a missing room in room
        // mode is logged as an error.
        if (room == null) {
            if (params is RoomParams) {
                MbLog.info("Room not found with id: ${params.studoRoomId}")
                MbLog.error("Room not found")
            }
            binding.roomLayout.gone()
            return
        }

        binding.roomLayout.visible()
        binding.viewDetails.isVisible = room.infoUrl.isNotEmpty()

        binding.internalRoomId.text = room.nameInternal
        binding.roomName.text = room.namePublic
        binding.address.text = room.address

        // Held in a local so the click listener opens the URL read at bind time.
        val infoUrl = room.infoUrl
        binding.viewDetails.setOnClickListener {
            WebFragment.open(requireContext(), infoUrl, inTabs = true)
        }

        // Picks the map target: room coordinates first, then the event's coordinates, then a text
        // search on the address; a coordinate of 0.0 counts as unset, e.g. a room with latitude
        // 48.2 and longitude 0.0 falls back to the event.
        binding.outdoorImage.setOnClickListener {
            var latitude: Double?
            var longitude: Double?
            if (room.latitude == 0.0 || room.longitude == 0.0) {
                // coordinates not set from room properties -> try to get coordinates from selected event
                if (params is CalendarEventParams) {
                    val rootCalendarEventId = (params as CalendarEventParams).rootCalendarEventId
                    // `!!` throws if the event was deleted after the view was rendered.
                    val calendarEvent = realm.where<CalendarEvent>().equalTo(CalendarEvent::id.name, rootCalendarEventId).findFirst()!!
                    if (calendarEvent.latitude != 0.0 && calendarEvent.longitude != 0.0) {
                        latitude = calendarEvent.latitude
                        longitude = calendarEvent.longitude
                    } else {
                        latitude = null
                        longitude = null
                    }
                } else {
                    latitude = null
                    longitude = null
                }
            } else {
                latitude = room.latitude
                longitude = room.longitude
            }
            // With coordinates the geo URI queries the point and adds an encoded label of public
            // and internal name; otherwise it searches the encoded address.
            val geoUri: Uri = if (latitude != null && longitude != null) {
                val encodedUnivisLabel = Uri.encode("${room.namePublic} (${room.nameInternal})")
                "geo:0,0?q=${latitude},${longitude}($encodedUnivisLabel)".toUri()
            } else {
                "geo:0,0?q=${Uri.encode(room.address)}".toUri()
            }
            val mapIntent = Intent(Intent.ACTION_VIEW, geoUri)
            mapIntent.tryStartActivity(requireContext())
        }

        // The photo is made visible only after Picasso succeeds; bindingOrNull avoids a crash when
        // the view was destroyed before loading finished, and errors leave the view as it was.
        if (room.outdoorPhotoUrl.isNotEmpty()) {
            Picasso.get()
                .load(room.outdoorPhotoUrl)
                .fit()
                .centerCrop()
                .into(binding.outdoorPhoto, object : Callback {
                    override fun onSuccess() {
                        bindingOrNull?.outdoorPhoto?.visible()
                    }

                    override fun onError(e: Exception?) {}
                })
        } else {
            binding.outdoorPhoto.gone()
        }

        if (room.indoorImgUrl.isNotEmpty()) {
            // After the plan is scaled, the dot is placed by fractions of the rendered size,
            // centred on the point: width 750, left 0.4 and a 20 px dot give translationX 300 - 10
            // = 290.
            loadImageAndResize(room.indoorImgUrl, binding.indoorImage) { width, height ->
                binding.indoorImageLayout.visible()
                // A value of -1.0 in either coordinate means no dot is placed.
                if (room.indoorDotLeft != -1.0 && room.indoorDotTop != -1.0) {
                    binding.dot.apply {
                        translationX = (room.indoorDotLeft * width - binding.dot.width / 2).toFloat()
                        translationY = (room.indoorDotTop * height - binding.dot.height / 2).toFloat()
                        visible()
                        animateDot()
                    }
                }
            }
        } else {
            binding.indoorImageLayout.gone()
        }

        if (room.outdoorImgUrl.isNotEmpty()) {
            loadImageAndResize(room.outdoorImgUrl, binding.outdoorImage)
        } else {
            binding.outdoorImage.gone()
        }

        // Removes the bottom padding while a home ad is shown and restores the navigation bar
        // padding otherwise.
        MbAd.addChangeListener(this) {
            if (MbAd.isHomeAdAvailable()) {
                binding.scrollView.setPadding(binding.scrollView.paddingLeft, binding.scrollView.paddingTop, binding.scrollView.paddingRight, 0)
            } else {
                binding.scrollView.applyBottomNavigationBarPadding()
            }
        }

        // Keeps the system's force-dark mode from recolouring the photo and plan images.
        binding.indoorImage.setIsForceDarkAllowed(false)
        binding.outdoorImage.setIsForceDarkAllowed(false)
        binding.outdoorPhoto.setIsForceDarkAllowed(false)
    }

    private fun setCalendarUi(view: View, calendarEvent: CalendarEvent) {
        // Dates come from params (the occurrence being shown) while times come from the event, so
        // each occurrence of a recurring event shows its own day.
        val eventStartValiDate = (params as CalendarEventParams).eventStartValiDate
        val eventEndValiDate = (params as CalendarEventParams).eventEndValiDate

        val startDate = Date(eventStartValiDate, calendarEvent.startMinute)
        val endDate = Date(eventEndValiDate, calendarEvent.endMinute)

        // Start date shows relative words for yesterday, today and tomorrow and a day-month
        // pattern otherwise; the end date only checks for tomorrow.
        val startDateString = when {
            startDate.isYesterday() -> getString(R.string.yesterday)
            startDate.isToday() -> getString(R.string.today)
            startDate.isTomorrow() -> getString(R.string.tomorrow)
            else -> startDate.toString("d. MMMM")
        }

        val endDateString = when {
            endDate.isTomorrow() -> getString(R.string.tomorrow)
            else -> endDate.toString("d. MMMM")
        }

        // Equal ValiDate ints mean both ends fall on the same day, so only one date with a time
        // range is shown.
        binding.eventDate.text = if (eventStartValiDate == eventEndValiDate) {
            getString(R.string.same_day_event_date_time, startDateString, startDate.toString("HH:mm"), endDate.toString("HH:mm"))
        } else {
            getString(R.string.multiple_day_event_date_time, startDateString, startDate.toString("HH:mm"), endDateString, endDate.toString("HH:mm"))
        }
        if (calendarEvent.reoccurringFrequency != CalendarReoccurringEventFrequency.NONE) {
            val recurringText = CalendarHelper.getRecurringFrequencyText(calendarEvent.reoccurringFrequency, calendarEvent.reoccurringUntil)
            binding.eventDate.appendLine(getString(R.string.single_event_recurring_info, recurringText))
        }
        // Notification offsets are listed in ascending order, one line each.
        calendarEvent.notificationSeconds.sorted().forEach {
            binding.eventDate.appendLine(getString(R.string.event_notification_info, CalendarHelper.formatNotificationSeconds(it)))
        }
        // Checked in order: the holiday feed, any other feed (its name, or empty if the feed is
        // not stored), custom exam, custom event, and finally the type's own name.
        binding.eventType.text = when {
            calendarEvent.feedId == CalendarEvent.HOLIDAY_ID -> getString(R.string.calendar_type_holiday)
            calendarEvent.feedId != "" -> realm.where<CalendarFeed>().equalTo(CalendarFeed::id.name, calendarEvent.feedId).findFirst()?.name ?: ""
            calendarEvent.customEvent && calendarEvent.type == CalendarType.EXAM -> getString(R.string.custom_exam)
            calendarEvent.customEvent && calendarEvent.type != CalendarType.EXAM -> getString(R.string.custom_event)
            else -> "${calendarEvent.type}"
        }
        // The colour is a hex string; BigInteger keeps the low 32 bits, so "FF336699" becomes a
        // negative ARGB int. A non-hex string throws NumberFormatException.
        val color = BigInteger(calendarEvent.color, 16).toInt()
        (binding.colorView.background as GradientDrawable).setColor(color.darkenForDarkMode())
        binding.eventTitle.text = calendarEvent.summary
        binding.eventInfo.text = calendarEvent.eventDescription
        // Web links in the description open in a WebFragment instead of leaving the app.
        binding.eventInfo.movementMethod = LinkClickedHandlingMovementMethod({ WebFragment.open(requireContext(), it, inTabs = true) })
        Linkify.addLinks(binding.eventInfo, Linkify.WEB_URLS)

        if (calendarEvent.note.isNotEmpty()) {
            binding.eventNote.text = calendarEvent.note
            binding.eventNote.visible()
            binding.eventNote.addLinkDetection()
        } else {
            binding.eventNote.gone()
        }

        // Show location of calendar event under room location only if it is not already part of the room database.
        val room = realm.where<Room>().equalTo(Room::studoId.name, params.studoRoomId).findFirst()
        // When the room is in the database its own section shows the place; otherwise the event's
        // location text is added on a new line below the description.
        if (room == null) {
            binding.eventInfo.text = when {
                binding.eventInfo.text.toString().isEmpty() -> calendarEvent.location
                else -> "${binding.eventInfo.text}\n${calendarEvent.location}"
            }
        }
        // The description view is hidden when both description and fallback location are empty.
        binding.eventInfo.isVisible = binding.eventInfo.text.toString().isNotEmpty()
        binding.eventInfo.addLinkDetection()

        val course = realm.where<Course>().equalTo(Course::id.name, calendarEvent.studoCourseId).findFirst()
        // The course button is hidden when the event has no course id or that course is not
        // stored.
        if (calendarEvent.studoCourseId.isEmpty() || course == null) {
            binding.showCourseDetails.gone()
            return
        }
        binding.showCourseDetails.visible()
        // Values are read out of the Realm object now, so the click listener only needs these
        // plain values.
        val courseId = course.id
        val courseName = course.name
        val details: List<CoursesDialogAdapter.Detail> = course.infoActions.map { action ->
            CoursesDialogAdapter.Detail(action.text, action.url)
        }
        binding.showCourseDetails.setOnClickListener {
            dialog = MaterialDialog(requireContext())
                .show {
                    title(text = courseName)
                    customListAdapter(CoursesDialogAdapter(this@RoomFragment, courseId, details))
                    applyMaterialDialogThemeColors()
                }
        }
    }

    /**
     * Makes the dot fade in over 200 ms while it drops from 60 dp above its place with a bounce
     * over 800 ms; AnimationSet(false) lets each part keep its own interpolator.
     */
    private fun animateDot() {
        binding.dot.alpha = 1f
        val dp = resources.displayMetrics.density
        val animationSet = AnimationSet(false)
        val alphaAnimation = AlphaAnimation(0f, 1f).apply {
            duration = 200
            interpolator = LinearInterpolator()
        }
        val translateAnimation = TranslateAnimation(0f, 0f, -60 * dp, 0f).apply {
            duration = 800
            interpolator = BounceInterpolator()
        }
        animationSet.apply {
            addAnimation(alphaAnimation)
            addAnimation(translateAnimation)
        }
        binding.dot.animation = animationSet
    }

    /**
     * Downloads the image on a background thread, since Picasso's get() blocks, then sizes the
     * view to the screen width capped at 750 dp and scales the height by the image's aspect ratio.
     */
    private fun loadImageAndResize(imgUrl: String, imageView: ImageView, actionAfterResize: ((Int, Int) -> Unit)? = null) {
        runAsync {
            val maxWidthPixel = resources.displayMetrics.widthPixels.coerceAtMost(750.dpToPx())
            val bmp = try {
                Picasso.get().load(imgUrl).get()
            } catch (e: Exception) {
                // On a failed download a toast is shown and the method returns, so the view stays
                // as it was and the callback never runs.
                runOnUiThreadIfAttached { toast(getString(R.string.dialog_html_message_image_loading_error)) }
                MbLog.info("Failed to load image: $e (url: $imgUrl)")
                MbLog.warning("Failed to load image")
                return@runAsync
            }

            // E.g. a 1000 x 500 bitmap has ratio 2, so a 720 px wide view is given a height of 360
            // px.
            val ratio = bmp.width.toFloat() / bmp.height
            runOnUiThreadIfAttached {
                // Checked again because the fragment may have been removed while the download was
                // running.
                if (!isAdded) return@runOnUiThreadIfAttached
                imageView.layoutParams = imageView.layoutParams.apply {
                    width = maxWidthPixel
                    height = (maxWidthPixel / ratio).toInt()
                }
                // The bitmap is scaled to exactly the new layout size, without filtering, before
                // it is set.
                imageView.setImageBitmap(Bitmap.createScaledBitmap(bmp, imageView.layoutParams.width, imageView.layoutParams.height, false))
                imageView.visible()
                // The callback receives the final view size, which the indoor plan uses to place
                // the dot.
                actionAfterResize?.invoke(imageView.layoutParams.width, imageView.layoutParams.height)
            }
        }
    }

    companion object {
        /**
         * Request code for the custom-event edit started from the menu, checked in
         * onActivityResult.
         */
        const val RECURRING_CUSTOM_EVENT_UPDATED = 63259
    }
}
