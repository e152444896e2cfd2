package com.selnera.studo.sync

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import android.net.ConnectivityManager
import com.selnera.studo.app.App
import com.selnera.studo.app.CalendarMode
import com.selnera.studo.app.NavigationBarStyle
import com.selnera.studo.app.openTab
import com.selnera.studo.app.signInDemo
import com.selnera.studo.app.views
import com.selnera.studo.app.waitFor
import com.selnera.studo.home.courses.CoursesFragment
import com.selnera.studo.stubs.StandInServers
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The foreground sync from a pull, the background sync worker, settings the backend pushes down, and the offline queue. */
@RunWith(RobolectricTestRunner::class)
class SyncJobsTest {
    private val servers = StandInServers.running

    @Test
    fun pullToRefreshSyncsOnceAndBringsTheBackendsSettings() {
        val user = signInDemo()
        val (_, courses) = openTab<CoursesFragment>("courses")
        val refresh = views(courses.requireView()).filterIsInstance<SwipeRefreshLayout>().first()
        // SwipeRefreshLayout offers no getter for its listener, so the private mListener field is
        // read by reflection; calling it runs what a pull would, without simulating the gesture.
        val onRefresh = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(refresh) as SwipeRefreshLayout.OnRefreshListener
        // A change on the backend reaches the app with the next sync
        user.settings.addProperty("navigationBarStyle", "BOTTOM")
        val before = servers.parser.syncRequests.size

        // Two refreshes in a row, while the assert below expects exactly one more sync request, so
        // the second pull must not start a second sync.
        onRefresh.onRefresh()
        onRefresh.onRefresh()
        assertTrue(waitFor(20) { App.syncManager.getSyncState("demo-uni") is SyncState.Success })
        assertEquals(before + 1, servers.parser.syncRequests.size)
        // The BOTTOM style set on the user's settings above arrived with the sync and was applied.
        assertEquals(NavigationBarStyle.BOTTOM, App.settings.navigationBarStyle)
        // The refresh spinner must also stop once the sync ends.
        assertTrue(waitFor { !refresh.isRefreshing })
    }

    @Test
    fun backgroundWorkerSyncsAndReportsItsRun() {
        signInDemo()
        val before = servers.parser.syncRequests.size
        val seen = servers.backend.received.size
        // The report below is matched by the TEST task type this run carries.
        BackgroundSyncTask.testSchedule(App.instance)

        // A lambda, so that each poll reads the log anew: it gives the first body sent to the
        // backend since the marker that names the TEST task type, or null.
        val reported = { servers.backend.received.drop(seen).map { it.second }.firstOrNull { "\"taskType\":\"TEST\"" in it } }
        assertTrue(waitFor(30) { reported() != null })
        // A background run tells the parser that the app is not in the foreground.
        assertTrue(servers.parser.syncRequests.drop(before).any { it["appIsInForeground"] == false })
        val run = JSONObject(reported()!!)
        assertEquals("TEST", run.getString("taskType"))
        assertEquals("SUCCESS", run.getString("completionType"))
        assertTrue(run.getLong("endTimestamp") >= run.getLong("startTimestamp"))
        // Both phases must end inside the run; for example start 100, parser 140, mail 150 and end
        // 160 passes, while a mail time of 170 would fail.
        assertTrue(run.getLong("parserFinishedTimestamp") in run.getLong("startTimestamp")..run.getLong("endTimestamp"))
        assertTrue(run.getLong("mailFinishedTimestamp") in run.getLong("startTimestamp")..run.getLong("endTimestamp"))
    }

    @Test
    fun requestsQueuedOfflineAreSentOnceTheNetworkIsBack() {
        signInDemo()
        val connectivity = App.instance.getSystemService(ConnectivityManager::class.java)
        val network = connectivity.activeNetwork!!
        // The shadow exposes the registered network callbacks, so the test fakes the loss and
        // return of the network by calling them directly.
        val callbacks = shadowOf(connectivity).networkCallbacks
        val seen = servers.backend.received.size
        val sent = { servers.backend.received.drop(seen).filter { it.first == "/api/v1/settings/calendarMode" }.map { it.second } }

        // With the network reported lost, both setting changes must wait in the queue rather than
        // go out.
        callbacks.forEach { it.onLost(network) }
        App.settings.selectedCalendarMode = CalendarMode.Schedule
        App.settings.selectedCalendarMode = CalendarMode.Week
        assertFalse(waitFor(2) { sent().isNotEmpty() })

        callbacks.forEach { it.onAvailable(network) }
        // Both queued changes arrive, not just the latest; one body contains true and the other
        // does not, so neither change replaced the other.
        assertTrue(waitFor(20) { sent().size == 2 })
        assertEquals(setOf(true, false), sent().map { "true" in it }.toSet())
    }
}
