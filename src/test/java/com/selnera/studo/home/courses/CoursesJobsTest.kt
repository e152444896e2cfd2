package com.selnera.studo.home.courses

import android.widget.SeekBar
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

/** Courses, studies and workload (jobs 33-35) after the demo sign-in's sync. */
@RunWith(RobolectricTestRunner::class)
class CoursesJobsTest {

    private lateinit var user: BackendStandIn.User

    @Before
    fun setUp() {
        user = signInDemoAndSync()
    }

    private val courseId get() = runRealm { where(Course::class.java).equalTo("name", "Introduction to Demo Studies").findFirst()!!.id }

    @Test
    fun coursesTabListsTheCoursesWithTheirLinks() {
        val (_, courses) = openTab<CoursesFragment>("courses")
        val list = courses.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(shownTexts(list).containsAll(listOf("Introduction to Demo Studies", "Demo Lab")))
        tapRow(list, (0 until list.adapter!!.itemCount).first { shownTexts(list.findViewHolderForAdapterPosition(it)!!.itemView).first() == "Introduction to Demo Studies" })
        assertTrue("Workload" in shownTexts((ShadowDialog.getLatestDialog() as MaterialDialog).window!!.decorView))
    }

    @Test
    fun studiesOpenFromTheDrawer() {
        val home = start(HomeActivity::class.java)
        openDrawerItem(home, "Study")
        var studies: StudiesFragment? = null
        assertTrue(waitFor { studies = visible(home).filterIsInstance<StudiesFragment>().firstOrNull(); studies?.view != null })
        assertTrue("Bachelor Demo Studies" in shownTexts(studies!!.requireView()))
    }

    @Test
    fun workloadFromTheCourseLinkIsStoredAndSent() {
        val home = start(HomeActivity::class.java)
        App.performInAppDeeplinkWith(home, "com.selnera.studo://open?startScreen=workload&workloadCourseId=$courseId")
        val workload = Robolectric.buildActivity(WorkloadActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        ShadowLooper.idleMainLooper()
        assertTrue("Introduction to Demo Studies" in shownTexts(workload.window.decorView))

        // 90 minutes of learning: the slider in steps of 15 minutes
        val slider = workload.findViewById<SeekBar>(R.id.learning_slider)
        shadowOf(slider).onSeekBarChangeListener.apply { onProgressChanged(slider, 6, true); onStopTrackingTouch(slider) }
        assertTrue(waitFor { user.workloadEntries.values.any { it.getAsJsonObject("workloadDuration").get("learning").asInt == 90 } })
        val entry = runRealm { where(ClientWorkloadUserEntry::class.java).equalTo("courseId", courseId).findFirst()!!.workloadDuration }
        assertEquals(mapOf("learning" to 90), entry)
        assertTrue(waitFor { workload.getString(R.string.workload_success_info) in shownTexts(workload.window.decorView) })
    }
}
