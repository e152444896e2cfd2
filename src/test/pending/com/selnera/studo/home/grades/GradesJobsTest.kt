package com.selnera.studo.home.grades

import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.selnera.studo.app.App
import com.selnera.studo.home.grades.gradesAdd.GradesModel
import com.selnera.studo.util.mb.MbRealm
import com.selnera.studo.util.mb.extensions.runRealmTransaction
import org.junit.Assert.assertFalse
import org.robolectric.shadows.ShadowDialog
import androidx.recyclerview.widget.RecyclerView
import com.selnera.studo.R
import com.selnera.studo.db.ExamResult
import com.selnera.studo.home.HomeJobs
import com.selnera.studo.home.settings.SettingsActivity
import com.selnera.studo.util.FragmentHostActivity
import com.selnera.studo.util.mb.extensions.runRealm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Grades (jobs 30-32): the list and chart, a manual grade, hidden grades. */
@RunWith(RobolectricTestRunner::class)
class GradesJobsTest {

    @Before
    fun setUp() {
        HomeJobs.signInDemo()
        HomeJobs.waitFor { runRealm { where(ExamResult::class.java).count() > 0 } }
        // The grade scale, as the parser sends it with a uni's grades
        runRealmTransaction {
            copyToRealmOrUpdate(ExamResult().apply {
                id = "chart"; type = "GRADE_DISTRIBUTION_CHART"
                config = """{"barNames":[{"name":"1","gradeValue":1.0},{"name":"2","gradeValue":2.0},{"name":"5","gradeValue":5.0,"passed":false}],"footerHtml":"","newGradeInfoHtml":""}"""
            })
        }
    }

    @Test
    fun gradesTabListsTheSyncedGrades() {
        val (_, grades) = HomeJobs.openTab<GradesFragment>("grade")
        val list = grades.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(list.adapter!!.itemCount > 1)
    }

    @Test
    fun newGradeIsStoredOnTheScale() {
        val host = HomeJobs.start(FragmentHostActivity::class.java, FragmentHostActivity.Params.NewGrade)
        HomeJobs.waitFor { host.findViewById<TextView>(R.id.gradeText) != null }
        host.findViewById<TextView>(R.id.name).text = "Statistics"
        host.findViewById<TextView>(R.id.gradeText).text = "5"
        host.findViewById<TextView>(R.id.dateText).text = "10.01.2027"
        host.findViewById<android.view.View>(R.id.save).performClick()

        val saved = runRealm { copyFromRealm(where(ExamResult::class.java).equalTo("name", "Statistics").findFirst()!!) }
        assertEquals("GRADE", saved.type)
        assertEquals(5.0, saved.gradeChartUnweightedValue, 0.0)
        assertEquals(false, saved.passed)
        assertEquals("10.01.27", saved.dateString)
        assertTrue(host.isFinishing)
    }

    @Test
    fun hiddenGradeIsListedAndUnhidden() {
        val grade = runRealm { where(ExamResult::class.java).equalTo("type", "GRADE").findFirst()!!.id }
        GradesModel(MbRealm.instance()).setGradeVisibility(grade, true)
        val settings = HomeJobs.start(SettingsActivity::class.java, SettingsActivity.Params.ManageHiddenGrades)
        var list: RecyclerView? = null
        HomeJobs.waitFor {
            list = HomeJobs.visible(settings).filterIsInstance<HiddenGradesFragment>().firstOrNull()?.view?.findViewById(R.id.recyclerView)
            list?.let { it.measure(0, 0); it.layout(0, 0, 1000, 2000); it.childCount > 0 } == true
        }
        assertEquals(1, list!!.adapter!!.itemCount)
        list!!.getChildAt(0).performClick()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        assertFalse(runRealm { where(ExamResult::class.java).equalTo("id", grade).findFirst()!!.hidden })
        assertFalse(grade in App.settings.hiddenGradeIds)
    }
}
