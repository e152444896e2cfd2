/*
 * Shows the calendar as a vertical ViewPager2 of weeks, one page per week counted from the Monday
 * of the current week, and serves the parent CalendarFragment for scrolling, deeplinks and the
 * title. reloadViewPager sizes the pager from the pro setting, recomputes thisMonday and installs
 * a fresh adapter. getDateFromPosition and getPositionFromDate convert between page index and
 * date, with maxPastCalendarFragments as the index of the current week. Deeplinks and
 * initialValiDate that arrive before the view exists are applied in onViewCreated after the first
 * reload, and onResume reloads only when the day or the Event display flags changed.
 */
package com.selnera.studo.home.calendar.calendarWeek

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.Interpolator
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.app.CalendarMode
import com.selnera.studo.databinding.HomeCalendarFragmentBinding
import com.selnera.studo.db.CalendarEvent
import com.selnera.studo.home.HomeActivity
import com.selnera.studo.home.WebFragment
import com.selnera.studo.home.calendar.CalendarFragment
import com.selnera.studo.home.calendar.CalendarProBannerFragment
import com.selnera.studo.home.room.RoomFragment
import com.selnera.studo.util.Date
import com.selnera.studo.util.runOnUiThread
import com.selnera.studo.util.toValiDate
import com.selnera.studo.util.calendarview.Event
import com.selnera.studo.util.mb.MbActivity
import com.selnera.studo.util.mb.MbSysinfo
import com.selnera.studo.util.mb.binding.MbBindingFragment
import com.selnera.studo.util.mb.extensions.applyBottomNavigationBarMargin
import com.selnera.studo.util.mb.extensions.setTintColor
import com.selnera.studo.util.mb.extensions.toValiDate
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.TimeZone

class CalendarWeekFragment : MbBindingFragment<HomeCalendarFragmentBinding>(),
    CalendarFragment.CalendarView {
    /**
     * Date number of this week's Monday, read by getDateFromPosition as year * 10000 + month * 100
     * + day; refreshed on every reload.
     */
    private var thisMonday: Int = 0

    /**
     * Deeplink parked by handleDeeplink while the pager does not exist yet; cleared once
     * onViewCreated has handled it.
     */
    private var userInfosToHandle: Map<String, String>? = null
    private var viewPager: ViewPager2? = null
    private var swipeHint: ImageView? = null
    /**
     * Page index of the current week; together with maxFutureCalendarFragments it sets the page
     * count, recomputed in reloadViewPager.
     */
    private var maxPastCalendarFragments = 0
    private var maxFutureCalendarFragments = 0
    private var maxCalendarFragments = 0
    /**
     * Day of the last reload, compared in handleOnResume so that a new day rebuilds pages that are
     * relative to this Monday.
     */
    private var lastVisitDate = Date().toValiDate()

    override val binderInflater: (LayoutInflater, ViewGroup?, Boolean) -> HomeCalendarFragmentBinding =
        HomeCalendarFragmentBinding::inflate

    override val calendarViewType: CalendarMode
        get() = CalendarMode.Week

    override val analyticsScreenName: String
        get() = "Calendar"

    override val initialEventCreationValiDate: Int
        get() = currentlyDisplayedDate

    /**
     * Date to jump to once the view is created; it is read in onViewCreated but never cleared
     * there.
     */
    var initialValiDate: Int? = null

    private fun handleOnResume() {
        // The change flags must be taken before the settings are copied into the static Event
        // fields below, or they would always be false.
        val fulldayDetectionChanged = Event.fulldayDetection != App.settings.calendarFulldayDetection
        val stripedEventsChanged = Event.stripedEvents != App.settings.calendarStripedEvents

        Event.fulldayDetection = App.settings.calendarFulldayDetection
        Event.stripedEvents = App.settings.calendarStripedEvents

        // Reload the calendar if the day or the event display settings changed since the last visit.
        if (lastVisitDate == Date().toValiDate() && !stripedEventsChanged && !fulldayDetectionChanged)
            return // Do not reload

        lastVisitDate = Date().toValiDate()
        runOnUiThread { reloadViewPager() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Page count and banner pages depend on the pro state, so the whole pager is rebuilt.
     */
    override fun onProStateChanged() = reloadViewPager()

    override fun onResume() {
        super.onResume()

        handleOnResume()
    }

    private fun animateSwipeHint() {
        swipeHint!!.visibility = View.VISIBLE
        val density = requireActivity().resources.displayMetrics.density
        val animationSet = AnimationSet(false)

        // Fade in-out
        val fadeAnimation: Animation = AlphaAnimation(0.0f, 1.0f).apply {
            // With 20 repeats the 1500 ms cycle plays 21 times, about 31.5 seconds, before
            // onAnimationEnd hides the hint.
            this.repeatCount = 20
            // Alpha stays 0 for the first quarter of each cycle, rises to 1 by the half, holds
            // until 0.8 and then falls to 0 as input reaches 1.
            this.interpolator = Interpolator { input: Float ->
                if (input < 0.25f) 0.0f
                else if (input < 0.5f) (input - 0.25f) * 4f
                else if (input < 0.8f) 1.0f
                else (1 - input) * 10
            }
            this.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation) {}
                override fun onAnimationStart(animation: Animation) {}
                override fun onAnimationEnd(animation: Animation) {
                    swipeHint!!.visibility = View.GONE
                }
            })
            this.repeatMode = Animation.RESTART
            this.duration = 1500
        }

        // Move down
        val moveAnimation: Animation = TranslateAnimation(0f, 0f, 0f, density * 32).apply {
            this.repeatCount = 20
            this.repeatMode = Animation.RESTART
            this.duration = 1500
        }

        // The set was built with shareInterpolator false, so the fade keeps its custom
        // interpolator while the move keeps the default.
        animationSet.addAnimation(fadeAnimation)
        animationSet.addAnimation(moveAnimation)
        swipeHint!!.animation = animationSet
    }

    private fun initToday() {
        thisMonday = getThisMondayValiDate()
    }

    private fun getThisMondayValiDate(): Int {
        val calendar = Calendar.getInstance()
        // This moves within the current calendar week, taken as starting on Monday.
        calendar.firstDayOfWeek = Calendar.MONDAY
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)

        return calendar.toValiDate()
    }

    /**
     * Used as initialEventCreationValiDate, so new events default to today on the current week and
     * to that week's Monday on any other week.
     */
    override val currentlyDisplayedDate: Int
        get() {
            val viewPagerPosition = viewPager!!.currentItem
            val currentFragmentDate = getDateFromPosition(viewPagerPosition)

            // If today is inside the week, return today, not monday
            val today = Date(GregorianCalendar(TimeZone.getTimeZone("Europe/Vienna")).timeInMillis)
            return if (getPositionFromDate(today) == viewPagerPosition)
                today.toValiDate()
            else
                currentFragmentDate.toValiDate()
        }

    private fun createAdapter(): FragmentStateAdapter {
        return object : FragmentStateAdapter(this@CalendarWeekFragment) {
            override fun createFragment(position: Int): Fragment {
                // First fragment and last fragment show the pro banner for non-pro users
                return if (!App.settings.isPro && (position == 0 || position == maxCalendarFragments - 1))
                    CalendarProBannerFragment.newInstance()
                else {
                    val calendar = getDateFromPosition(position)
                    CalendarViewFragment.newInstance(calendar.toValiDate())
                }
            }

            override fun getItemCount() = maxCalendarFragments
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewPager = binding.homeCalendarFragmentPager
        swipeHint = binding.homeCalendarFragmentSwipeHint.apply {
            this.applyBottomNavigationBarMargin()
        }

        if (MbSysinfo.isAppDarkModeEnabled) {
            swipeHint?.setTintColor(Color.WHITE)
        } else {
            swipeHint?.setTintColor(Color.BLACK)
        }

        viewPager!!.orientation = ViewPager2.ORIENTATION_VERTICAL
        viewPager!!.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
                // Settling is taken as the first swipe: the hint is switched off for good in the
                // settings and faded out.
                if (state == ViewPager2.SCROLL_STATE_SETTLING) {
                    App.settings.isShowCalendarSwipeHint = false
                    swipeHint!!.animate().alpha(0f)
                }
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                val parent = mbActivity as? HomeActivity
                parent?.showAndUpdateStandardToolbar()

                updateTabTitle()
            }
        })

        // Must run before the deeplink and initialValiDate below, because both turn dates into
        // positions using the page counts and thisMonday set here.
        reloadViewPager()

        if (App.settings.isShowCalendarSwipeHint) {
            animateSwipeHint()
        }

        // Handle open calendar event by deeplink
        userInfosToHandle?.let {
            handleDeeplink(it)
            userInfosToHandle = null
        }

        // Handle initial valiDate handling
        initialValiDate?.let {
            scrollToValiDate(it)
        }
    }

    // Each position is one week, counted from this monday
    private fun getDateFromPosition(position: Int): Calendar {
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("Europe/Vienna"))
        val monday = thisMonday
        calendar.set(Calendar.MONTH, monday / 100 % 100 - 1)
        calendar.set(Calendar.YEAR, monday / 10000)
        calendar.set(Calendar.DAY_OF_MONTH, monday % 100 - (maxPastCalendarFragments - position) * 7)
        return calendar
    }

    /**
     * Uses WEEK_OF_YEAR with Monday as the first weekday, so any day in a week maps to that week's
     * page. Same-year example: today in week 10, date in week 12, maxPastCalendarFragments 40
     * gives 12 - 10 + 40 = 42.
     */
    private fun getPositionFromDate(date: Date): Int {
        val today = Calendar.getInstance().apply { this.firstDayOfWeek = Calendar.MONDAY }
        val givenDate = Calendar.getInstance().apply {
            this.firstDayOfWeek = Calendar.MONDAY
            this.timeInMillis = date.time
        }

        val todayYear: Int = today[Calendar.YEAR]
        val givenYear: Int = givenDate[Calendar.YEAR]
        var sign = 1

        if (todayYear == givenYear) {
            val todayWeek: Int = today[Calendar.WEEK_OF_YEAR]
            val givenWeek: Int = givenDate[Calendar.WEEK_OF_YEAR]
            return (givenWeek - todayWeek) + maxPastCalendarFragments
        }

        val min: Calendar
        val max: Calendar

        // Different years: count the weeks across the year boundary
        if (todayYear > givenYear) {
            sign = -1
            min = givenDate
            max = today
        } else {
            min = today
            max = givenDate
        }

        val lastWeekInMinYear: Int = min.getActualMaximum(Calendar.WEEK_OF_YEAR)
        val maxWeek: Int = max[Calendar.WEEK_OF_YEAR]
        val minWeek: Int = min[Calendar.WEEK_OF_YEAR]

        // Counts the rest of the earlier year plus the weeks into the later year. With today in week
        // 50 of a 52-week year and a date in week 2 of next year: (52 - 50) + 2 = 4, plus 40 gives
        // 44; a past date gets the negative sign.
        return sign * ((lastWeekInMinYear - minWeek) + maxWeek) + maxPastCalendarFragments
    }

    private fun reloadViewPager() {
        // Called from onResume and the pro callback, which may come before the view exists or
        // after the fragment is detached.
        if (viewPager == null || activity == null)
            return

        // Pro users get 40 weeks back and 40 ahead, 81 pages; others get 1 + 1 + 2 = 4 pages, with
        // the outer two showing the banner.
        maxPastCalendarFragments = if (App.settings.isPro) 40 else 1
        maxFutureCalendarFragments = if (App.settings.isPro) 40 else 2
        maxCalendarFragments = maxPastCalendarFragments + 1 + maxFutureCalendarFragments

        initToday()

        // Counts and thisMonday must be set before this, as the new adapter reads
        // maxCalendarFragments and getDateFromPosition lazily.
        viewPager!!.adapter = createAdapter()
        // Opens on the current week: index 40 for pro, index 1 for the 4-page non-pro pager.
        viewPager!!.setCurrentItem(if (App.settings.isPro) maxPastCalendarFragments else 1, false)

        updateTabTitle()
    }

    private fun updateTabTitle() {
        viewPager?.let {
            val currentFragmentDate = getDateFromPosition(it.currentItem)
            // Calendar.MONTH is zero-based and indexes the month-name array directly; the label
            // follows the page's Monday, so a week crossing two months shows the earlier one.
            val calendarMonthName = resources.getStringArray(R.array.all_month_names)[currentFragmentDate[Calendar.MONTH]]
            val calendarYear = currentFragmentDate[Calendar.YEAR]

            val label = "$calendarMonthName $calendarYear"
            (parentFragment as CalendarFragment).updateCalendarNavigationItemTitle(label)
        }
    }

    override fun scrollToToday() {
        // Animated scroll, unlike scrollToValiDate and the deeplink jump, which move without
        // animation.
        viewPager?.setCurrentItem(getPositionFromDate(Date()), true)
    }

    override fun scrollToValiDate(valiDate: Int) {
        viewPager?.setCurrentItem(getPositionFromDate(Date(valiDate, 0)), false)
    }

    override fun handleDeeplink(userInfos: Map<String, String>) {
        if (viewPager == null) {
            // View not created yet, the deeplink is handled in onViewCreated
            userInfosToHandle = userInfos
            return
        }

        // A deeplink without an id or with no matching stored event is ignored after the page
        // check.
        val eventId: String = userInfos["id"] ?: return
        val clickedEvent = realm.where(CalendarEvent::class.java).equalTo("id", eventId).findFirst() ?: return

        // Switches to the event's week first, so returning from the opened screen shows that week.
        viewPager!!.setCurrentItem(getPositionFromDate(Date(clickedEvent.startDate, clickedEvent.startMinute)), false)

        if (clickedEvent.isStudoEvent()) {
            // Opens the event description as a web page once the open-URL marker is stripped.
            WebFragment.open(requireContext(), clickedEvent.eventDescription.replace("__OPEN_URL=", ""), false)
        } else {
            val params = RoomFragment.Params.CalendarEventParams(
                clickedEvent.studoRoomId,
                clickedEvent.id,
                clickedEvent.startDate,
                clickedEvent.endDate
            )
            // RoomFragment receives the event's room, id and date range through the params
            // argument and replaces the current screen, with a back-stack entry so Back returns to
            // the calendar.
            val fragment = RoomFragment::class.java.getDeclaredConstructor().newInstance().apply {
                arguments = Bundle().apply { putParcelable("params", params) }
            }
            (activity as MbActivity).addFragment(
                fragment,
                addToBackStack = true,
                transactionMethod = MbActivity.FragmentTransactionMethod.Replace
            )
        }
    }
}
