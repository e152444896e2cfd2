/*
 * Shows one week of calendar events in a custom calendar view and sends taps and long presses on
 * to other screens. newInstance stores the first day in the arguments, and onCreate reads it back
 * before onCreateView runs. onCreateView builds the seven day entries and starts an async, sorted
 * query for that range. It redraws the view each time the results change. onDestroy and the next
 * onCreateView remove that listener, and ad availability decides the view's bottom padding.
 */
package com.selnera.studo.home.calendar.calendarWeek

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.updatePadding
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.app.NavigationBarStyle
import com.selnera.studo.db.CalendarEvent
import com.selnera.studo.home.WebFragment
import com.selnera.studo.home.calendar.CalendarModel
import com.selnera.studo.home.room.RoomFragment
import com.selnera.studo.util.Calendar
import com.selnera.studo.util.FragmentHostActivity
import com.selnera.studo.util.calendarview.CalendarView
import com.selnera.studo.util.calendarview.Event
import com.selnera.studo.util.mb.MbActivity
import com.selnera.studo.util.mb.MbFragment
import com.selnera.studo.util.mb.MbLog
import com.selnera.studo.util.mb.ad.MbAd
import com.selnera.studo.util.mb.extensions.applyBottomNavigationBarPadding
import com.selnera.studo.util.mb.extensions.setIsForceDarkAllowed
import com.selnera.studo.util.mb.extensions.toValiDate
import com.selnera.studo.util.mb.extensions.toValiMinutes
import com.selnera.studo.util.toValiDate
import io.realm.OrderedRealmCollectionChangeListener
import io.realm.RealmResults
import io.realm.Sort
import java.util.Calendar
import java.util.Date

class CalendarViewFragment : MbFragment(), CalendarView.OnItemClickListener, CalendarView.LongPressListener {

    private var calendarView: CalendarView? = null
    private var events: RealmResults<CalendarEvent>? = null

    /**
     * First shown day as read from the arguments; it stays 0 until onCreate runs.
     */
    private var startDate = 0

    companion object {

        /**
         * The "start_date" key must match the one onCreate reads, or requireArguments().getInt
         * returns 0.
         */
        fun newInstance(startDate: Int): CalendarViewFragment {
            return CalendarViewFragment().apply {
                this.arguments = Bundle().apply {
                    putInt("start_date", startDate)
                }
            }
        }

    }

    override val analyticsScreenName: Nothing?
        get() = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startDate = requireArguments().getInt("start_date")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // mbActivity!! throws if the fragment is not attached to an MbActivity when the view is
        // built.
        calendarView = CalendarView(mbActivity!!, null).apply {
            setOnItemClickListener(this@CalendarViewFragment)
            setLongPressListener(this@CalendarViewFragment)
            setBackgroundResource(R.color.backgroundColor)
            setIsForceDarkAllowed(false)
        }

        // Bottom navigation bar padding is applied only when the bar style is TOP and no home ad
        // is available; every other case resets the bottom padding to 0.
        MbAd.addChangeListener(this) {
            if (App.settings.navigationBarStyle == NavigationBarStyle.TOP && !MbAd.isHomeAdAvailable()) {
                calendarView!!.applyBottomNavigationBarPadding(false)
            } else {
                calendarView!!.updatePadding(bottom = 0)
            }
        }

        val date = Calendar(startDate, 0)

        // One entry per day of the week; date ends on the last shown day
        val days = mutableListOf(date.clone() as Calendar)
        // Six more days after the first entry give seven entries. Each entry is a clone because
        // add changes date in place, so without the clones all entries would be one shared object.
        // A week starting on a Monday yields Monday through Sunday, and date ends on Sunday.
        repeat(6) {
            date.add(Calendar.DAY_OF_MONTH, 1)
            days.add(date.clone() as Calendar)
        }

        // The last shown day becomes the upper bound passed to the query.
        val endDate = date.toValiDate()

        // A recreated view would otherwise leave the old query's listener drawing into a view that
        // is no longer in use.
        events?.removeAllChangeListeners()
        // Sorting is by start minute, then longer events first by end minute descending, then by
        // start date. findAllAsync returns before the rows are loaded, so the view is filled only
        // from the change listener.
        events = CalendarModel.getEventsQuery(realm, startDate, endDate).sort(
            arrayOf(
                "startMinute",
                "endMinute",
                "startDate"
            ), arrayOf(Sort.ASCENDING, Sort.DESCENDING, Sort.ASCENDING)
        ).findAllAsync()

        // Each change redraws from the full result together with the same days list.
        events!!.addChangeListener(OrderedRealmCollectionChangeListener { result, changeSet ->
            calendarView!!.setTableEvents(result, days)
        })
        return calendarView
    }


    /**
     * Listeners are dropped in onDestroy and when the view is recreated.
     */
    override fun onDestroy() {
        super.onDestroy()
        events?.removeAllChangeListeners()
        events = null
    }

    override fun onItemClick(event: Event) {
        try {
            // For Studo events, the text after the "__OPEN_URL=" marker in the description is
            // opened as a web page, and the room screen is skipped.
            if (event.data.isStudoEvent()) {
                WebFragment.open(requireContext(), event.data.eventDescription.replace("__OPEN_URL=", ""), false)
                return
            }

            // Carries the room id, the event id and the start and end of the tapped occurrence.
            val params = RoomFragment.Params.CalendarEventParams(
                studoRoomId = event.data.studoRoomId,
                rootCalendarEventId = event.data.id,
                eventStartValiDate = event.eventStartDate,
                eventEndValiDate = event.eventEndDate
            )
            val fragment: MbFragment = RoomFragment::class.java.getDeclaredConstructor().newInstance()
            fragment.arguments = Bundle().apply {
                putParcelable("params", params)
            }
            (activity as MbActivity).addFragment(
                fragment,
                addToBackStack = true,
                transactionMethod = MbActivity.FragmentTransactionMethod.Replace,
                sharedElements = emptyList()
            )
        } catch (e: IllegalStateException) {
            // Clicks handled after onSaveInstanceState was called are ignored
            if (e.message == "Can not perform this action after onSaveInstanceState")
                return
            // Any other IllegalStateException is logged and not rethrown.
            MbLog.error(e)
        }
    }

    /**
     * Opens the new event screen, prefilled with the day and minute of the pressed position.
     */
    override fun didLongPress(startDate: Date) {
        val context = requireActivity()
        val params = FragmentHostActivity.Params.NewEvent(
            startDate.toValiDate(),
            startDate.toValiMinutes()
        )
        val intent = Intent(context, FragmentHostActivity::class.java)
        intent.putExtra(MbActivity.PARAMS, params)

        context.startActivity(intent, null)
    }

    override fun onThemeChange() {
        super.onThemeChange()
        // The current-day paint is rebuilt so the highlight takes on the new theme's colours, and
        // invalidate redraws the view.
        calendarView?.setCurrentDayPaint()
        calendarView?.invalidate()
    }
}
