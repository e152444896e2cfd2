package com.selnera.studo.home.calendar.calendarSchedule

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.app.CalendarMode
import com.selnera.studo.chat.util.SimpleAnimationsLinearLayoutManager
import com.selnera.studo.databinding.RecyclerViewBinding
import com.selnera.studo.db.CalendarEvent
import com.selnera.studo.home.WebFragment
import com.selnera.studo.home.calendar.CalendarFragment
import com.selnera.studo.home.room.RoomFragment
import com.selnera.studo.util.mb.MbActivity
import com.selnera.studo.util.mb.MbFragment
import com.selnera.studo.util.mb.MbSysinfo
import com.selnera.studo.util.mb.binding.MbBindingFragment
import com.selnera.studo.util.mb.extensions.applyBottomNavigationBarPadding
import com.selnera.studo.util.mb.extensions.gone
import com.selnera.studo.util.mb.extensions.toValiDate
import com.selnera.studo.util.mb.extensions.visible
import com.selnera.studo.util.Calendar
import com.selnera.studo.util.toValiDate
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

class CalendarScheduleFragment : MbBindingFragment<RecyclerViewBinding>(), CalendarFragment.CalendarView,
    CalendarScheduleContract.View {
    val presenter = CalendarSchedulePresenter<CalendarScheduleFragment, CalendarScheduleModel>(
        object : CalendarScheduleModel() {}
    )

    private var adapter: ScheduleAdapter? = null
    private var layoutManager: LinearLayoutManager? = null
    private var deeplinkToHandle: Map<String, String>? = null

    /**
     * The disable methods set the thresholds to -1 and the enable methods restore this value. The
     * scroll listener treats -1 as "do not load".
     */
    private val DEFAULT_LOAD_ON_SCROLL_THRESHOLD = 10
    private var loadOnScrollThresholdUpwards = DEFAULT_LOAD_ON_SCROLL_THRESHOLD
    private var loadOnScrollThresholdDownwards = DEFAULT_LOAD_ON_SCROLL_THRESHOLD
    private var lastValiDate = Date().toValiDate()

    var initialValiDate: Int? = null
    var params: Params? = null

    /**
     * The only field is written as an int: 1 for true, 0 for false. Any nonzero value reads back
     * as true.
     */
    class Params(val isExamView: Boolean) : MbFragment.AbstractMbParams(), Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(if (isExamView) 1 else 0)
        }

        override fun describeContents() = 0

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<Params> {
                override fun createFromParcel(parcel: Parcel) = Params(parcel.readInt() != 0)

                override fun newArray(size: Int) = arrayOfNulls<Params>(size)
            }
        }
    }

    override val binderInflater: (LayoutInflater, ViewGroup?, Boolean) -> RecyclerViewBinding =
        RecyclerViewBinding::inflate

    private val onScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(
            recyclerView: androidx.recyclerview.widget.RecyclerView,
            dx: Int,
            dy: Int
        ) {
            val adapter = adapter ?: return
            val layoutManager = layoutManager ?: return
            val lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition()
            val lastItem = adapter.itemCount - 1

            // A threshold of -1 turns the check off. Otherwise the next week loads once the last
            // fully visible row is within the threshold of the end. For example, with 50 rows
            // (last index 49) and a threshold of 10, it loads when the last fully visible index
            // reaches 39.
            if (loadOnScrollThresholdDownwards > -1 && lastVisibleItem >= lastItem - loadOnScrollThresholdDownwards) {
                presenter.loadNextWeek()
            }

            val firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition()

            // This mirrors the downward check. The previous week loads when the first fully
            // visible row is at index 10 or lower, unless the threshold is -1.
            if (loadOnScrollThresholdUpwards > -1 && firstVisibleItem <= loadOnScrollThresholdUpwards) {
                presenter.loadPreviousWeek()
            }
        }
    }

    override val analyticsScreenName get() = "Calendar schedule"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        params = getMbParams(Params::class.java)
    }

    /**
     * The presenter is detached before the adapter is dropped. Once the adapter is null, every
     * adapter-forwarding view method becomes a no-op.
     */
    override fun onDestroyView() {
        presenter.detachView()
        adapter = null
        super.onDestroyView()
    }

    override fun onProStateChanged() {
        // The static setting is refreshed before the reload so that the rebuilt items use the new
        // value.
        CalendarScheduleItem.stripedEvents = App.settings.calendarStripedEvents
        presenter.reloadCalendar()
    }

    override fun onResume() {
        super.onResume()
        val todayValiDate = Date().toValiDate()
        if (lastValiDate != todayValiDate) {
            lastValiDate = todayValiDate
            if (adapter != null && adapter!!.getIndexOfTodayItem() == -1) {
                // 'Today' entry not found in Adapter -> Adapter is out of date (probably user was in the background
                // overnight)
                presenter.reloadCalendar()
            } else {
                // The day changed but the adapter still contains today's row. Rebinding every row
                // is enough to move the "today" state without reloading data.
                adapter?.notifyDataSetChanged()
            }
        }
        invalidateCurrentTimeIndicator()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.root.background = ContextCompat.getDrawable(requireContext(), R.drawable.home_background_tile_horizontal)

        // Pull-to-refresh is turned off; new weeks load through scrolling instead.
        binding.refreshLayout.isEnabled = false

        adapter = ScheduleAdapter(fragment = this, recyclerView = binding.recyclerView)
        layoutManager = SimpleAnimationsLinearLayoutManager(requireContext())
        binding.recyclerView.adapter = adapter
        binding.recyclerView.layoutManager = layoutManager
        binding.recyclerView.applyBottomNavigationBarPadding()

        // The vertical scrollbar is shown only in debug builds.
        if (!MbSysinfo.isDebug()) {
            binding.recyclerView.isVerticalScrollBarEnabled = false
        }

        presenter.attachView(
            this,
            isExamView = params?.isExamView ?: false,
            valiDate = initialValiDate
        )

        handleDeeplinkIfNecessary()
    }

    private fun handleDeeplinkIfNecessary() {
        deeplinkToHandle?.let { deeplink ->
            handleDeeplink(deeplink)
            // This is cleared so a queued deeplink is handled only once.
            deeplinkToHandle = null
        }
    }

    private fun isTodayItemVisible(): Boolean {
        val layoutManager = layoutManager ?: return false
        val adapter = adapter ?: return false

        val todayItemIndex = adapter.getIndexOfTodayItem()

        // These use partially visible positions, so a today row cut off at either edge still
        // counts as visible.
        return todayItemIndex >= layoutManager.findFirstVisibleItemPosition() &&
                todayItemIndex <= layoutManager.findLastVisibleItemPosition()
    }

    override fun handleDeeplink(userInfos: Map<String, String>) {
        if (context == null) {
            // Not attached yet, the deeplink gets handled in onViewCreated()
            deeplinkToHandle = userInfos
            return
        }

        // If the "id" key is missing, or no stored event has that id, the deeplink is ignored.
        val eventId = userInfos["id"] ?: return
        val event = realm.where(CalendarEvent::class.java).equalTo("id", eventId).findFirst() ?: return
        // Scrolling happens before opening the link or room, so the schedule already shows the
        // event's date when the user returns.
        presenter.scrollToValiDate(event.startDate)

        if (event.isStudoEvent()) {
            // Studo event => open link in app
            WebFragment.open(
                requireContext(),
                event.eventDescription.replace("__OPEN_URL=", ""),
                false,
            )
            return
        }

        // Otherwise open the RoomFragment of the event
        val params = RoomFragment.Params.CalendarEventParams(
            studoRoomId = event.studoRoomId,
            rootCalendarEventId = event.id,
            eventStartValiDate = event.startDate,
            eventEndValiDate = event.endDate,
        )
        // The room fragment is built through its no-argument constructor and receives its params
        // under the "params" key.
        val fragment = RoomFragment::class.java.getDeclaredConstructor().newInstance() as MbFragment
        fragment.arguments = Bundle().apply { putParcelable("params", params) }
        (activity as MbActivity).addFragment(
            fragment,
            addToBackStack = true,
            transactionMethod = MbActivity.FragmentTransactionMethod.Replace,
            sharedElements = emptyList(),
        )
    }

    override fun addToBottomOfAdapter(list: List<CalendarScheduleItem>) {
        adapter?.addToBottom(list)
    }

    override fun addToTopOfAdapter(list: List<CalendarScheduleItem>) {
        adapter?.addToTop(list)
    }

    override fun clearAdapter() {
        adapter?.clearList()
    }

    override fun disableCurrentTimeIndicator() {
        adapter?.disableCurrentTimeIndicator()
        // The invalidation is deferred to run after the adapter change. By then the view may be
        // destroyed, hence bindingOrNull.
        binding.recyclerView.post {
            bindingOrNull?.recyclerView?.invalidateItemDecorations()
        }
    }

    override fun disableLoadOnScrollDownwards() {
        loadOnScrollThresholdDownwards = -1
    }

    override fun disableLoadOnScrollUpwards() {
        loadOnScrollThresholdUpwards = -1
    }

    override fun enableCurrentTimeIndicator() {
        adapter?.enableCurrentTimeIndicator()
        binding.recyclerView.post {
            bindingOrNull?.recyclerView?.invalidateItemDecorations()
        }
    }

    override fun enableLoadOnScrollDownwards() {
        loadOnScrollThresholdDownwards = DEFAULT_LOAD_ON_SCROLL_THRESHOLD
    }

    override fun enableLoadOnScrollUpwards() {
        loadOnScrollThresholdUpwards = DEFAULT_LOAD_ON_SCROLL_THRESHOLD
    }

    override fun getCalendarViewType(): CalendarMode {
        return if (params?.isExamView == true) CalendarMode.Exams else CalendarMode.Schedule
    }

    override fun getCurrentlyDisplayedDate(): Int {
        return if (params?.isExamView == true) {
            // For the exam view return the current date
            val calendar = Calendar.getInstance(TimeZone.getTimeZone("Europe/Vienna"))
            calendar.toValiDate()
        } else {
            if (isTodayItemVisible()) {
                Date().toValiDate()
            } else {
                // Return the date of the currently visible item
                adapter!!.getValiDateForTopFirstVisibleItem()
            }
        }
    }

    override fun getFirstCompletelyVisibleItem(): CalendarScheduleItem? {
        return adapter?.getItem(layoutManager?.findFirstCompletelyVisibleItemPosition() ?: -1)
    }

    override fun getInitialEventCreationValiDate(): Int {
        val today = Date().toValiDate()
        if (adapter == null) {
            return today
        } else {
            return if (isTodayItemVisible()) {
                today
            } else {
                // Events default to today while today's row is on screen, and otherwise to the day
                // at the top.
                adapter!!.getValiDateForTopFirstVisibleItem()
            }
        }
    }

    override fun hideNoExamsView() {
        binding.emptyView.gone()
    }

    override fun invalidateCurrentTimeIndicator() {
        adapter?.calculateCurrentTimePosition()
    }

    override fun registerRecyclerViewOnScrollListener() {
        binding.recyclerView.addOnScrollListener(onScrollListener)
    }

    override fun scrollAdapterToToday() {
        adapter?.scrollToToday()
    }

    override fun scrollAdapterToValiDate(valiDate: Int) {
        adapter?.scrollToValiDate(valiDate)
    }

    override fun scrollToToday() {
        presenter.scrollToToday()
    }

    override fun scrollToValiDate(valiDate: Int) {
        presenter.scrollToValiDate(valiDate)
    }

    override fun showNoExamsView() {
        binding.emptyView.text = getString(R.string.calendar_no_exams_found)
        binding.emptyView.visible()
    }

    override fun submitListToAdapter(list: List<CalendarScheduleItem>) {
        adapter?.submitList(list)
    }

    override fun updateTabTitle(firstDayVisibleValiDate: Int) {
        val firstDayVisibleCalendar = Calendar(firstDayVisibleValiDate, 0)

        val dateText =
            "${resources.getStringArray(R.array.monthsWithSemesterBreak)[firstDayVisibleCalendar.get(Calendar.MONTH)]} ${
                firstDayVisibleCalendar.get(Calendar.YEAR)
            }"

        (parentFragment as CalendarFragment).updateCalendarNavigationItemTitle(dateText)
    }
}
