package com.selnera.studo.home.courses

import android.graphics.Insets
import android.view.View
import android.view.WindowInsets
import android.widget.SeekBar
import androidx.core.view.marginBottom
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.app.openDrawerItem
import com.selnera.studo.app.openTab
import com.selnera.studo.app.shownTexts
import com.selnera.studo.app.signInDemoAndSync
import com.selnera.studo.app.start
import com.selnera.studo.app.tapRow
import com.selnera.studo.app.visible
import com.selnera.studo.app.waitFor
import com.selnera.studo.db.ClientWorkloadUserEntry
import com.selnera.studo.db.Course
import com.selnera.studo.home.HomeActivity
import com.selnera.studo.home.studies.StudiesFragment
import com.selnera.studo.home.workload.WorkloadActivity
import com.selnera.studo.stubs.BackendStandIn
import com.selnera.studo.util.mb.extensions.runRealm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** Courses, studies and workload after the demo sign-in's sync. */
@RunWith(RobolectricTestRunner::class)
class CoursesJobsTest {

    private lateinit var user: BackendStandIn.User

    @Before
    fun setUp() {
        // Runs before every test, so each test begins signed in and with the synced courses,
        // studies and grades in place.
        user = signInDemoAndSync()
    }

    /**
     * Looks up a synced course's id by name in Realm. The !! fails the test at once if sync did
     * not store that course. The default name is the course the workload test logs first.
     */
    private fun courseId(name: String = "Introduction to Demo Studies") = runRealm { where(Course::class.java).equalTo("name", name).findFirst()!!.id }

    @Test
    fun coursesTabListsTheCoursesWithTheirLinks() {
        // openTab returns the host activity and the fragment; only the fragment is needed here.
        val (_, courses) = openTab<CoursesFragment>("courses")
        val list = courses.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(shownTexts(list).containsAll(listOf("Introduction to Demo Studies", "Demo Lab")))
        // Searches the adapter positions for the row whose first shown text is the course name,
        // then taps it. first throws if no row matches, so a missing row fails the test here.
        tapRow(list, (0 until list.adapter!!.itemCount).first { shownTexts(list.findViewHolderForAdapterPosition(it)!!.itemView).first() == "Introduction to Demo Studies" })
        // Tapping a course opens a MaterialDialog with the course's links, and the Workload entry
        // must be among them.
        assertTrue("Workload" in shownTexts((ShadowDialog.getLatestDialog() as MaterialDialog).window!!.decorView))
    }

    @Test
    fun studiesOpenFromTheDrawer() {
        val home = start(HomeActivity::class.java)
        openDrawerItem(home, "Study")
        var studies: StudiesFragment? = null
        // waitFor re-runs the block, catching the fragment each time, until its view exists. The
        // later !! depends on this.
        assertTrue(waitFor { studies = visible(home).filterIsInstance<StudiesFragment>().firstOrNull(); studies?.view != null })
        assertTrue("Bachelor Demo Studies" in shownTexts(studies!!.requireView()))
    }

    @Test
    fun workloadFromTheCourseLinkIsStoredAndSentForEachCourse() {
        val home = start(HomeActivity::class.java)
        // Opens the course's workload screen by its link and logs steps of 15 minutes of learning
        fun log(course: String, steps: Int): WorkloadActivity {
            // The in-app deep link names the workload start screen and the course id; it only
            // records an activity start on the home shadow.
            App.performInAppDeeplinkWith(home, "com.selnera.studo://open?startScreen=workload&workloadCourseId=${courseId(course)}")
            // Builds the started WorkloadActivity from the intent the deep link produced, since
            // Robolectric does not launch it itself.
            val workload = Robolectric.buildActivity(WorkloadActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
            // Runs the work posted during setup before the screen's texts are read.
            ShadowLooper.idleMainLooper()
            assertTrue(course in shownTexts(workload.window.decorView))
            val slider = workload.findViewById<SeekBar>(R.id.learning_slider)
            // Acts like a user drag: a progress change flagged as from the user, followed by the
            // end of the touch.
            shadowOf(slider).onSeekBarChangeListener.apply { onProgressChanged(slider, steps, true); onStopTrackingTouch(slider) }
            return workload
        }

        val workload = log("Introduction to Demo Studies", 6)
        // The upload is asynchronous, so this polls until an uploaded entry's workloadDuration
        // JSON has learning equal to 90.
        assertTrue(waitFor { user.workloadEntries.values.any { it.getAsJsonObject("workloadDuration").get("learning").asInt == 90 } })
        // With no argument, courseId() is the first course, so this reads the locally stored entry
        // that was logged for it.
        val entry = runRealm { where(ClientWorkloadUserEntry::class.java).equalTo("courseId", courseId()).findFirst()!!.workloadDuration }
        assertEquals(mapOf("learning" to 90), entry)
        assertTrue(waitFor { workload.getString(R.string.workload_success_info) in shownTexts(workload.window.decorView) })

        // A second course on the same day: its own entry beside the first
        log("Demo Lab", 2)
        // The part of each entry key before '/' is a course id. Both ids being present means the
        // second course got its own entry rather than replacing the first.
        assertTrue(waitFor { user.workloadEntries.keys.map { it.substringBefore('/') }.containsAll(listOf(courseId(), courseId("Demo Lab"))) })

        // Recreated (a rotation), its tab bar still keeps clear of the system's navigation bar
        val recreated = Robolectric.buildActivity(WorkloadActivity::class.java, workload.intent).setup().recreate().get()
        val tabBar = recreated.findViewById<View>(R.id.bottom_navigation_holder)
        // Sends system-bar insets with 48 at the bottom; the tab bar is expected to take that
        // exact value as its bottom margin.
        tabBar.dispatchApplyWindowInsets(WindowInsets.Builder().setInsets(WindowInsets.Type.systemBars(), Insets.of(0, 0, 0, 48)).build())
        assertEquals(48, tabBar.marginBottom)
    }
}
