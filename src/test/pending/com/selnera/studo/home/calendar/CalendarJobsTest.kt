package com.selnera.studo.home.calendar

import android.widget.EditText
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.app.CalendarMode
import com.selnera.studo.db.CalendarEvent
import com.selnera.studo.db.CalendarFeed
import com.selnera.studo.home.HomeActivity
import com.selnera.studo.home.HomeJobs
import com.selnera.studo.home.calendar.calendarSchedule.CalendarScheduleFragment
import com.selnera.studo.home.calendar.calendarSchedule.GoProItem
import com.selnera.studo.home.calendar.calendarSchedule.ScheduleAdapter
import com.selnera.studo.home.room.RoomFragment
import com.selnera.studo.home.settings.SettingsActivity
import com.selnera.studo.home.settings.SettingsCalendarFragment
import com.selnera.studo.home.settings.calendarImport.CalendarImport
import com.selnera.studo.stubs.StandInServers
import com.selnera.studo.util.FragmentHostActivity
import com.selnera.studo.util.mb.MbActivity
import com.selnera.studo.util.mb.extensions.runRealm
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetSocketAddress

/** Calendar (jobs 25-29): the views, adding an event, its detail, the settings and feed import. */
@RunWith(RobolectricTestRunner::class)
class CalendarJobsTest {

    private val backend get() = StandInServers.running.backend

    @Before
    fun setUp() = HomeJobs.signInDemo()

    private fun sentTo(path: String) = HomeJobs.waitFor { backend.received.any { it.first == path } }

    @Test
    fun nonProScheduleShowsGoProRows() {
        App.settings.selectedCalendarMode = CalendarMode.Schedule
        val (home, _) = HomeJobs.openTab<CalendarFragment>("calendar")
        var adapter: ScheduleAdapter? = null
        HomeJobs.waitFor {
            adapter = HomeJobs.visible(home).filterIsInstance<CalendarScheduleFragment>().firstOrNull()
                ?.view?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter as? ScheduleAdapter
            (adapter?.itemCount ?: 0) > 0
        }
        assertFalse(App.settings.isPro)
        assertTrue((0 until adapter!!.itemCount).any { adapter!!.getItem(it) is GoProItem })
    }

    @Test
    fun newEventIsStoredAndSent() {
        val host = HomeJobs.start(FragmentHostActivity::class.java, FragmentHostActivity.Params.NewEvent())
        HomeJobs.waitFor { host.findViewById<EditText>(R.id.title) != null }
        host.findViewById<EditText>(R.id.title).setText("Study group")
        host.findViewById<android.view.View>(R.id.save).performClick()

        val stored = runRealm { where(CalendarEvent::class.java).equalTo("summary", "Study group").findFirst()?.customEvent }
        assertEquals(true, stored)
        assertTrue(host.isFinishing)
        assertTrue(sentTo("/api/v1/event/set"))
    }

    @Test
    fun eventDetailHidesTheEvent() {
        val event = runRealm { where(CalendarEvent::class.java).equalTo("customEvent", false).findFirst()!!.let { copyFromRealm(it) } }
        val home = HomeJobs.start(HomeActivity::class.java)
        // As a schedule row opens it
        home.addFragment(RoomFragment().apply {
            arguments = bundleOf("params" to RoomFragment.Params.CalendarEventParams(event.studoRoomId, event.id, event.startDate, event.endDate))
        }, transactionMethod = MbActivity.FragmentTransactionMethod.Replace)
        var room: RoomFragment? = null
        HomeJobs.waitFor { room = HomeJobs.visible(home).filterIsInstance<RoomFragment>().firstOrNull(); room?.view != null }
        room!!.iconRight()!!.onClickListener!!.invoke()
        val menu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu()
        menu.menu.performIdentifierAction(R.id.hide, 0)
        HomeJobs.waitFor { runRealm { where(CalendarEvent::class.java).equalTo("id", event.id).findFirst()!!.hidden } }
        assertTrue(runRealm { where(CalendarEvent::class.java).equalTo("id", event.id).findFirst()!!.hidden })
    }

    @Test
    fun settingsToggleStripedEvents() {
        val settings = HomeJobs.start(SettingsActivity::class.java, SettingsActivity.Params.CalendarSettings)
        var fragment: SettingsCalendarFragment? = null
        HomeJobs.waitFor { fragment = HomeJobs.visible(settings).filterIsInstance<SettingsCalendarFragment>().firstOrNull(); fragment?.view != null }
        val before = App.settings.calendarStripedEvents
        fragment!!.requireView().findViewById<android.view.View>(R.id.stripedEvents).performClick()
        assertEquals(!before, App.settings.calendarStripedEvents)
        assertTrue(sentTo("/api/v1/settings/calendarStripedEvents"))
    }

    @Test
    fun importsAnIcsFeed() {
        val ics = """
            BEGIN:VCALENDAR
            VERSION:2.0
            X-WR-CALNAME:Choir
            BEGIN:VEVENT
            UID:choir-1@test
            DTSTART:20270110T180000Z
            DTEND:20270110T200000Z
            SUMMARY:Choir rehearsal
            END:VEVENT
            END:VCALENDAR
        """.trimIndent().replace("\n", "\r\n")
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/choir.ics") { it.sendResponseHeaders(200, 0); it.responseBody.use { b -> b.write(ics.toByteArray()) } }
            start()
        }
        try {
            val settings = HomeJobs.start(SettingsActivity::class.java, SettingsActivity.Params.CalendarSettings)
            CalendarImport.importFromUrl(settings, "http://127.0.0.1:${server.address.port}/choir.ics", null)
            HomeJobs.waitFor { runRealm { where(CalendarEvent::class.java).equalTo("summary", "Choir rehearsal").count() > 0 } }
            assertEquals(1L, runRealm { where(CalendarEvent::class.java).equalTo("summary", "Choir rehearsal").count() })
            assertEquals(1L, runRealm { where(CalendarFeed::class.java).count() })
        } finally {
            server.stop(0)
        }
    }
}
