package com.selnera.studo.home.calendar

import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.google.android.material.textfield.TextInputLayout
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.app.CalendarMode
import com.selnera.studo.app.openTab
import com.selnera.studo.app.pickPopupItem
import com.selnera.studo.app.rows
import com.selnera.studo.app.shownTexts
import com.selnera.studo.app.signInDemoAndSync
import com.selnera.studo.app.start
import com.selnera.studo.app.views
import com.selnera.studo.app.visible
import com.selnera.studo.app.waitFor
import com.selnera.studo.db.CalendarEvent
import com.selnera.studo.db.CalendarFeed
import com.selnera.studo.db.CalendarReoccurringEventFrequency
import com.selnera.studo.home.HomeActivity
import com.selnera.studo.home.calendar.calendarSchedule.CalendarScheduleFragment
import com.selnera.studo.home.calendar.calendarSchedule.CalendarScheduleItem
import com.selnera.studo.home.calendar.calendarSchedule.GoProItem
import com.selnera.studo.home.calendar.calendarSchedule.ScheduleAdapter
import com.selnera.studo.home.calendar.calendarWeek.CalendarViewFragment
import com.selnera.studo.home.calendar.calendarWeek.CalendarWeekFragment
import com.selnera.studo.home.room.RoomFragment
import com.selnera.studo.home.settings.SettingsActivity
import com.selnera.studo.home.settings.SettingsCalendarFragment
import com.selnera.studo.home.settings.calendarImport.CalendarImport
import com.selnera.studo.home.settings.calendarImport.CalendarImportCompletionHandler
import com.selnera.studo.home.settings.calendarImport.CalendarImportError
import com.selnera.studo.home.settings.calendarImport.FeedImportResponse
import com.selnera.studo.stubs.BackendStandIn
import com.selnera.studo.stubs.StandInServers
import com.selnera.studo.util.FragmentHostActivity
import com.selnera.studo.util.calendarview.Event
import com.selnera.studo.util.mb.MbActivity
import com.selnera.studo.util.mb.MbSysinfo
import com.selnera.studo.util.mb.extensions.runRealm
import com.selnera.studo.util.mb.extensions.runRealmTransaction
import com.selnera.studo.util.toValiDate
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.net.InetSocketAddress
import java.net.URLEncoder
import java.util.Calendar

/** Calendar after the demo sign-in's sync: the views, new events, an event's detail, the settings, feed import. */
@RunWith(RobolectricTestRunner::class)
class CalendarJobsTest {

    private val backend get() = StandInServers.running.backend
    /**
     * Set by setUp before each test; server-side checks read this user's events and settings.
     */
    private lateinit var user: BackendStandIn.User

    /** Today's lesson of the demo uni, as the sync brings it. */
    private val lesson = "demo-2-event-1-tutorial"

    @Before
    fun setUp() {
        // Each test starts signed in with the demo uni's data already synced.
        user = signInDemoAndSync()
    }

    /**
     * Counts requests to the path, so times = 2 waits until at least two have arrived; extra
     * requests still pass.
     */
    private fun sent(path: String, times: Int = 1) = waitFor { backend.received.count { it.first == path } >= times }

    /** The rows of the calendar's schedule, once it has some. */
    private fun schedule(home: HomeActivity): List<CalendarScheduleItem> {
        // The adapter is captured inside the condition, so the one found when rows first appear is
        // the one read below. It stays null until a visible schedule fragment's list has an
        // adapter of this type.
        var adapter: ScheduleAdapter? = null
        waitFor {
            adapter = visible(home).filterIsInstance<CalendarScheduleFragment>().firstOrNull()
                ?.view?.findViewById<RecyclerView>(R.id.recycler_view)?.adapter as? ScheduleAdapter
            (adapter?.itemCount ?: 0) > 0
        }
        // Positions whose item is null are dropped. If rows never appeared, the !! fails the test
        // here.
        return (0 until adapter!!.itemCount).mapNotNull { adapter!!.getItem(it) }
    }

    @Test
    fun weekAndScheduleShowTheSyncedEvents() {
        val (home, calendar) = openTab<CalendarFragment>("calendar")
        // The week view draws this week's events, today's lesson among them
        val events = com.selnera.studo.util.calendarview.CalendarView::class.java.getDeclaredField("events").apply { isAccessible = true }
        assertTrue(waitFor {
            visible(home).filterIsInstance<CalendarViewFragment>().any { page ->
                (page.view?.let { events.get(it) } as List<*>?).orEmpty().any { (it as Event).data.id == lesson }
            }
        })

        // The schedule, from the calendar's menu: the lesson, and go-pro rows where the free range ends
        calendar.iconRight()!!.onClickListener!!.invoke()
        pickPopupItem(home.getString(R.string.timetable_popup_schedule))
        val rows = schedule(home)
        // The lesson must keep the colour the sync gave it, and the end of the free range must
        // show as at least one go-pro row.
        assertTrue(rows.any { it.id == lesson && it.color == "ff1e88e5" })
        assertTrue(rows.any { it is GoProItem })
        // Switching views stores the chosen mode in settings.
        assertEquals(CalendarMode.Schedule, App.settings.selectedCalendarMode)
    }

    @Test
    fun theWeekViewsProBannerPastTheFreeWeeksShowsItsTextsAndItsButtonOpensTheProScreen() {
        val (home, _) = openTab<CalendarFragment>("calendar")
        // Swiped two weeks ahead
        val pager = visible(home).filterIsInstance<CalendarWeekFragment>().single().requireView().findViewById<ViewPager2>(R.id.home_calendar_fragment_pager)
        // Passing false moves the pager at once, and idling after each step lets the new page's
        // fragment be created before the next move.
        repeat(2) { pager.setCurrentItem(pager.currentItem + 1, false); ShadowLooper.idleMainLooper() }
        var banner: View? = null
        // Banner fragments can exist for several pages; only a resumed one is the page on screen.
        assertTrue(waitFor { banner = visible(home).filterIsInstance<CalendarProBannerFragment>().firstOrNull { it.isResumed }?.view; banner != null })
        assertTrue(shownTexts(banner!!).containsAll(listOf("Every week of the term with Pro", "Get Pro", "Invite friends: for each friend who joins you get a month of Pro.")))
        banner!!.findViewById<View>(R.id.button1).performClick()
        // The button starts the fragment host with GoPro params.
        assertEquals(FragmentHostActivity.Params.GoPro, shadowOf(home).nextStartedActivity.getParcelableExtra<FragmentHostActivity.Params>(MbActivity.PARAMS))
    }

    @Test
    fun newEventsNeedATitleAndAreSavedAndShown() {
        // Each call starts a fresh new-event screen, types the title and taps save. It returns the
        // activity so the caller can see whether it closed.
        fun add(title: String) = start(FragmentHostActivity::class.java, FragmentHostActivity.Params.NewEvent()).apply {
            findViewById<EditText>(R.id.title).setText(title)
            findViewById<View>(R.id.save).performClick()
        }
        // A title of just a space counts as empty: the screen shows a toast and stays open.
        val refused = add(" ")
        assertEquals(refused.getString(R.string.calendar_title_empty), ShadowToast.getTextOfLatestToast())
        assertFalse(refused.isFinishing)
        assertTrue(add("Study group").isFinishing)
        assertTrue(add("Reading circle").isFinishing)
        // Both saved events must reach the backend, checked as at least two set requests.
        assertTrue(sent("/api/v1/event/set", times = 2))

        // Set before the tab opens, so the calendar comes up in schedule view for schedule() to
        // read.
        App.settings.selectedCalendarMode = CalendarMode.Schedule
        val (home, _) = openTab<CalendarFragment>("calendar")
        assertTrue(waitFor { schedule(home).map { it.summary }.containsAll(listOf("Study group", "Reading circle")) })
    }

    @Test
    fun eventDetailOpensByIdAndHidesTheEvent() {
        App.settings.selectedCalendarMode = CalendarMode.Schedule
        val (home, _) = openTab<CalendarFragment>("calendar")
        fun room() = visible(home).filterIsInstance<RoomFragment>().firstOrNull()
        App.performInAppDeeplinkWith(home, "com.selnera.studo://open?startScreen=calendar&id=no-such-event")
        // The condition is never true, so this only lets time pass before checking that the
        // unknown id opened no event screen.
        waitFor(1) { false }
        assertEquals(null, room())

        // With the lesson's id, the deep link opens its detail as a RoomFragment inside home.
        App.performInAppDeeplinkWith(home, "com.selnera.studo://open?startScreen=calendar&id=$lesson")
        assertTrue(waitFor { room()?.view != null })
        room()!!.iconRight()!!.onClickListener!!.invoke()
        pickPopupItem(home.getString(R.string.menu_hide))
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()

        assertTrue(sent("/api/v1/event/set"))
        // Hiding is sent as an event update with hidden set to true, and the lesson then drops out
        // of the schedule.
        assertTrue(user.events[lesson]!!.get("hidden").asBoolean)
        assertTrue(waitFor { schedule(home).none { it.id == lesson } })
    }

    @Test
    fun anEventWithoutAColourOpenedForEditingClosesOnBackWhenUnchanged() {
        // The uni gives the lesson no colour
        runRealmTransaction { where(CalendarEvent::class.java).equalTo("id", lesson).findFirst()!!.color = "" }
        // Today's date as a ValiDate, used for both ends of the edited range.
        val today = Calendar.getInstance().toValiDate()
        // Opened as the event screen's Edit opens it, and left unchanged
        val edit = start(FragmentHostActivity::class.java, FragmentHostActivity.Params.EditEvent(lesson, today, today))
        // Back must close the editor. Idling first lets whatever back posts run, whether a dialog
        // or the finish, and isFinishing shows which one happened.
        edit.onBackPressed()
        ShadowLooper.idleMainLooper()
        assertTrue(edit.isFinishing)
    }

    @Test
    fun settingsFromTheCalendarMenuToggleStripedEvents() {
        val (home, calendar) = openTab<CalendarFragment>("calendar")
        calendar.iconRight()!!.onClickListener!!.invoke()
        pickPopupItem(home.getString(R.string.settings))
        // The settings entry starts SettingsActivity. Its intent is used to build that activity,
        // which shows the calendar settings fragment.
        val intent: Intent = shadowOf(home).nextStartedActivity
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, intent).setup().get().also { ShadowLooper.idleMainLooper() }
        val fragment = visible(settings).filterIsInstance<SettingsCalendarFragment>().single()

        val before = App.settings.calendarStripedEvents
        fragment.requireView().findViewById<View>(R.id.striped_events).performClick()
        // The tap flips the local setting whichever way it was, and the flipped value must then
        // reach the user's settings on the server.
        assertEquals(!before, App.settings.calendarStripedEvents)
        assertTrue(waitFor { user.settings.get("calendarStripedEvents")?.asBoolean == !before })
    }

    @Test
    fun importsAnIcsFeedAndRefusesAPageThatIsNone() {
        val today = Calendar.getInstance().toValiDate()
        // Two events today, each 45 minutes long: Choir rehearsal gets DTSTART <today>T180000 and
        // DTEND <today>T184500. X-WR-CALNAME gives the calendar the name Choir.
        val ics = listOf("BEGIN:VCALENDAR", "VERSION:2.0", "X-WR-CALNAME:Choir") +
            listOf("Choir rehearsal" to "18", "Choir concert" to "20").flatMap { (summary, hour) ->
                listOf("BEGIN:VEVENT", "UID:$hour@choir.test", "DTSTART:${today}T${hour}0000", "DTEND:${today}T${hour}4500", "SUMMARY:$summary", "END:VEVENT")
            } + "END:VCALENDAR"
        // Port 0 lets the system pick a free port, which is read back through server.address.port.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            // A response length of 0 makes the server send the body chunked, so its length need
            // not be known in advance.
            createContext("/choir.ics") { it.sendResponseHeaders(200, 0); it.responseBody.use { body -> body.write(ics.joinToString("\r\n").toByteArray()) } }
            createContext("/page.html") { it.sendResponseHeaders(200, 0); it.responseBody.use { body -> body.write("<html><body>Choir</body></html>".toByteArray()) } }
            start()
        }
        try {
            App.settings.selectedCalendarMode = CalendarMode.Schedule
            val (home, _) = openTab<CalendarFragment>("calendar")
            fun import(path: String) {
                // The feed address is URL-encoded so its colon, slashes and port travel as one
                // query parameter of the deep link.
                val url = URLEncoder.encode("http://127.0.0.1:${server.address.port}$path", "UTF-8")
                App.performInAppDeeplinkWith(home, "com.selnera.studo://open?startScreen=calendarImport&webcalImportUrl=$url")
                // The deep link first shows an explanatory prompt, and confirming it starts the
                // import.
                val prompt = ShadowDialog.getLatestDialog() as MaterialDialog
                assertTrue(shownTexts(prompt.window!!.decorView).any { it.startsWith("Import calendars from other services into ${MbSysinfo.appName}.") })
                prompt.getActionButton(WhichButton.POSITIVE).performClick()
            }
            import("/page.html")
            // An HTML page is not a calendar and is refused with the server-error toast.
            assertTrue(waitFor { ShadowToast.getTextOfLatestToast() == home.getString(R.string.import_error_server_error) })
            // From the calendar settings the address dialog shows it again, with the error at the field
            val settings = start(SettingsActivity::class.java, SettingsActivity.Params.CalendarSettings)
            settings.findViewById<View>(R.id.import_calendar).performClick()
            ShadowLooper.idleMainLooper()
            // The import screen's list holds the button that opens the address dialog, so its
            // rows' views are searched for it by id.
            rows(settings.findViewById(R.id.recycler_view)).flatMap { views(it) }.first { it.id == R.id.importCalendarButton }.performClick()
            val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
            val field = views(dialog.window!!.decorView).filterIsInstance<TextInputLayout>().single()
            field.editText!!.setText("http://127.0.0.1:${server.address.port}/page.html")
            dialog.getActionButton(WhichButton.POSITIVE).performClick()
            // On failure the dialog stays open and shows the error at the field instead of
            // closing.
            assertTrue(waitFor { dialog.isShowing && field.error == home.getString(R.string.import_error_server_error) })
            // Neither failed attempt stored a feed.
            assertEquals(0L, runRealm { where(CalendarFeed::class.java).count() })

            import("/choir.ics")
            assertTrue(waitFor { ShadowToast.getTextOfLatestToast() == home.getString(R.string.calendar_import_successful) })
            // The feed takes its name from X-WR-CALNAME, and both events are stored under the
            // feed's id.
            assertEquals("Choir", runRealm { where(CalendarFeed::class.java).findFirst()!!.name })
            assertEquals(2L, runRealm { where(CalendarEvent::class.java).equalTo("feedId", where(CalendarFeed::class.java).findFirst()!!.id).count() })
            assertTrue(waitFor { schedule(home).map { it.summary }.containsAll(listOf("Choir rehearsal", "Choir concert")) })
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun importedRulesKeepTheirWeekdaysWeeksAndCancelledOccurrences() {
        // Builds one VEVENT, with extra property lines such as RRULE placed between SUMMARY and
        // END.
        fun event(uid: String, summary: String, start: String, vararg more: String) =
            listOf("BEGIN:VEVENT", "UID:$uid", "DTSTART:$start", "SUMMARY:$summary", *more, "END:VEVENT")
        // All dates fall in 2026, where 3 January is a Saturday.
        val ics = listOf("BEGIN:VCALENDAR", "VERSION:2.0") +
            event("w", "Workdays", "20260103T090000", "RRULE:FREQ=DAILY;BYDAY=MO,TU,WE,TH,FR") +
            event("m", "Council", "20260113T180000", "RRULE:FREQ=MONTHLY;BYDAY=2TU;COUNT=3") +
            event("s", "Seminar", "20260107T100000", "RRULE:FREQ=WEEKLY;INTERVAL=2;BYDAY=MO,WE;COUNT=4") +
            event("c", "Choir", "20260108T190000", "RRULE:FREQ=WEEKLY;COUNT=3") +
            event("c", "Choir", "20260115T190000", "RECURRENCE-ID:20260115T190000", "STATUS:CANCELLED") + "END:VCALENDAR"
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/rules.ics") { it.sendResponseHeaders(200, 0); it.responseBody.use { body -> body.write(ics.joinToString("\r\n").toByteArray()) } }
            start()
        }
        var events = listOf<CalendarEvent>()
        try {
            // The server is stopped in finally right after this call and the assertions read
            // events afterwards, so they rely on onSuccess having run before fetchCalendarFeed
            // returns. On failure, events stays empty and every date list comes out empty.
            CalendarImport.fetchCalendarFeed("http://127.0.0.1:${server.address.port}/rules.ics", null, object : CalendarImportCompletionHandler {
                override fun onFailure(error: CalendarImportError, errorMessage: String?) = Unit
                override fun onSuccess(feedImportResponse: FeedImportResponse) { events = feedImportResponse.events }
            })
        } finally {
            server.stop(0)
        }
        fun dates(summary: String) = events.filter { it.summary == summary }.map { it.startDate }.sorted()
        // Workdays only: weekly on each of them from the first after the start
        assertEquals(listOf(20260105, 20260106, 20260107, 20260108, 20260109), dates("Workdays"))
        assertTrue(events.filter { it.summary == "Workdays" }.all { it.reoccurringFrequency == CalendarReoccurringEventFrequency.WEEKLY })
        // 2TU means the second Tuesday of each month: 13 January, 10 February and 10 March, three
        // as COUNT says.
        assertEquals(listOf(20260113, 20260210, 20260310), dates("Council"))
        // The rule starts Wednesday 7 January, so Monday 5 falls before it. Every second week then
        // gives Monday 19 and Wednesday 21, and Monday 2 February makes the fourth.
        assertEquals(listOf(20260107, 20260119, 20260121, 20260202), dates("Seminar"))
        // Weekly three times from Thursday 8 January gives 8, 15 and 22. The cancelled override
        // with RECURRENCE-ID 15 January removes that occurrence.
        assertEquals(listOf(20260108, 20260122), dates("Choir"))
    }
}
