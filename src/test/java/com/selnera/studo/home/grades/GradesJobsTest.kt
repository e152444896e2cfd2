/*
 * Runs Robolectric tests on the grades tab after the demo sign-in and sync: the stored and listed
 * grades with their distribution chart, the add screen's check for a missing grade, hiding a grade
 * and showing it again from the settings, and the semester filter. Each test opens the tab through
 * openTab and reaches grade rows through the GradesAdapter's items. It checks outcomes in both the
 * shown views and Realm. Screens the app starts are built by hand from the home activity's shadow.
 * Dialogs and popups are driven through ShadowDialog and pickPopupItem.
 */
package com.selnera.studo.home.grades

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.list.getRecyclerView
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.app.openTab
import com.selnera.studo.app.pickPopupItem
import com.selnera.studo.app.shownTexts
import com.selnera.studo.app.signInDemoAndSync
import com.selnera.studo.app.tapRow
import com.selnera.studo.app.visible
import com.selnera.studo.app.waitFor
import com.selnera.studo.db.ExamResult
import com.selnera.studo.db.FilterSection
import com.selnera.studo.home.settings.SettingsActivity
import com.selnera.studo.util.FragmentHostActivity
import com.selnera.studo.util.mb.extensions.runRealm
import com.selnera.studo.util.mb.extensions.runRealmTransaction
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

/** Grades after the demo sign-in's sync: the list and chart, a manual grade, hidden grades. */
@RunWith(RobolectricTestRunner::class)
class GradesJobsTest {

    @Before
    fun setUp() {
        // Gives every test a synced demo user. The grades read below come from this sync, except
        // those a test inserts itself.
        signInDemoAndSync()
    }

    /**
     * The grades list lives in the fragment's view, so this fails if the fragment has no view yet.
     */
    private fun gradesList(fragment: GradesFragment) = fragment.requireView().findViewById<RecyclerView>(R.id.recyclerView)

    @Test
    fun syncedGradesAreStoredAndListedWithTheirChart() {
        // Checks the database before any UI: sync must have stored both demo results with type
        // GRADE.
        assertTrue(runRealm { where(ExamResult::class.java).equalTo("type", "GRADE").findAll().map { it.name } }.containsAll(listOf("Demo Basics", "Demo Lab")))
        val (_, grades) = openTab<GradesFragment>("grade")
        val adapter = gradesList(grades).adapter as GradesAdapter
        // The adapter mixes row types, and at least one of them must be the grade distribution
        // chart.
        assertTrue(adapter.getItems().any { it is GradesAdapter.GradeDistributionChartItem })
        assertTrue(shownTexts(grades.requireView()).containsAll(listOf("Demo Basics", "Demo Lab")))
    }

    @Test
    fun manualGradeNeedsAGradeAndIsAddedToTheList() {
        val (home, grades) = openTab<GradesFragment>("grade")
        // The add button shows with the uni's grade scale
        grades.requireView().findViewById<View>(R.id.fab).performClick()
        // The add button only records an activity start, so the add screen is built from that
        // intent.
        val add = Robolectric.buildActivity(FragmentHostActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        ShadowLooper.idleMainLooper()
        add.findViewById<TextView>(R.id.name).text = "Statistics"
        add.findViewById<TextView>(R.id.date_text).text = "10.01.2027"
        add.findViewById<View>(R.id.save).performClick()
        // Saving without a grade shows the invalid-grade toast and keeps the screen open, which
        // the next line checks.
        assertEquals(add.getString(R.string.grades_grade_invalid), ShadowToast.getTextOfLatestToast())
        assertFalse(add.isFinishing)

        // With a grade entered, the same save finishes the screen and stores the result.
        add.findViewById<TextView>(R.id.grade_text).text = "5"
        add.findViewById<View>(R.id.save).performClick()
        assertTrue(add.isFinishing)
        // copyFromRealm gives a detached copy, so its fields can be read after the runRealm block
        // closes.
        val saved = runRealm { copyFromRealm(where(ExamResult::class.java).equalTo("name", "Statistics").findFirst()!!) }
        // The result stored with grade 5 is expected to count as not passed.
        assertEquals(false, saved.passed)
        // The list updates asynchronously after the save, so this polls for the new name.
        assertTrue(waitFor { "Statistics" in shownTexts(grades.requireView()) })
    }

    @Test
    fun hiddenGradeLeavesTheListAndIsShownAgainFromSettings() {
        val (home, grades) = openTab<GradesFragment>("grade")
        val adapter = gradesList(grades).adapter as GradesAdapter
        // indexOfFirst finds the adapter position of Demo Lab among the mixed items; the safe cast
        // skips chart and other non-result items.
        tapRow(gradesList(grades), adapter.getItems().indexOfFirst { (it as? ExamResult)?.name == "Demo Lab" })
        val choices = (ShadowDialog.getLatestDialog() as MaterialDialog).getRecyclerView()
        tapRow(choices, choices.adapter!!.itemCount - 1) // the grade's links, then "hide"
        // Hiding takes effect asynchronously; the row must disappear from the shown texts.
        assertTrue(waitFor { "Demo Lab" !in shownTexts(grades.requireView()) })

        // Listed in the settings, from the grades menu
        grades.iconRight()!!.onClickListener!!.invoke()
        // The popup entry for hidden grades starts SettingsActivity, which is built below from the
        // recorded intent.
        pickPopupItem(home.getString(R.string.grades_hideGrades))
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        ShadowLooper.idleMainLooper()
        // single() also asserts that exactly one HiddenGradesFragment is visible.
        val hidden = visible(settings).filterIsInstance<HiddenGradesFragment>().single().requireView().findViewById<RecyclerView>(R.id.recycler_view)
        // Only the grade hidden above is listed.
        assertEquals(1, hidden.adapter!!.itemCount)
        tapRow(hidden, 0)
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        // Showing a grade again must update both stores: the result's hidden flag and the id list
        // in App.settings.
        val grade = runRealm { copyFromRealm(where(ExamResult::class.java).equalTo("name", "Demo Lab").findFirst()!!) }
        assertFalse(grade.hidden)
        assertFalse(grade.id in App.settings.hiddenGradeIds)
    }

    @Test
    fun aSemesterFilterShowsThatSemestersGradesAndThoseWithoutOneButNoHiddenGradeOrUnknownType() {
        // The uni's results come with their semester, one of a type this version does not know; Demo Lab has none
        fun result(id: String, name: String, type: String, semester: String) = ExamResult().apply {
            // Every inserted result shares the demo uni id and a fixed date, so only its type and
            // semester differ.
            this.id = id; this.name = name; this.type = type; uniId = "demo-uni"; dateOrNull = 1738108800000
            // Each result gets one Semester filter section, which the semester filter matches on.
            filterSections.add(FilterSection().apply { uniId = "demo-uni"; sectionName = "Semester"; sectionValue = semester })
        }
        // Written straight into Realm inside one transaction, alongside the synced grades;
        // insertOrUpdate replaces any row with the same id.
        runRealmTransaction {
            // Two GRADE results in different semesters and one GRADE_TREND result, whose type the
            // app is not meant to list.
            insertOrUpdate(listOf(result("demo-1-grade-3", "Demo Seminar", "GRADE", "WS 2024"), result("demo-1-grade-4", "Demo Thesis", "GRADE", "SS 2025"),
                result("demo-1-grade-5", "Demo Trend", "GRADE_TREND", "WS 2024")))
        }
        val (home, grades) = openTab<GradesFragment>("grade")
        val adapter = gradesList(grades).adapter as GradesAdapter
        // Demo Lab hidden by the user
        tapRow(gradesList(grades), adapter.getItems().indexOfFirst { (it as? ExamResult)?.name == "Demo Lab" })
        val choices = (ShadowDialog.getLatestDialog() as MaterialDialog).getRecyclerView()
        tapRow(choices, choices.adapter!!.itemCount - 1)

        grades.iconRight()!!.onClickListener!!.invoke()
        // The popup label is the filterBy string formatted with the section name, so it must match
        // exactly.
        pickPopupItem(home.getString(R.string.grades_filterBy, "Semester"))
        val filter = ShadowDialog.getLatestDialog() as MaterialDialog
        // Position 1 picks WS 2024, since the choices are listed in the order the trailing comment
        // gives.
        tapRow(filter.getRecyclerView(), 1) // "SS 2025", "WS 2024"
        filter.getActionButton(WhichButton.POSITIVE).performClick()
        // Read right after the confirm click, so the filter is expected to apply at once. Demo
        // Seminar matches WS 2024 and Demo Basics stays. Demo Thesis (SS 2025), Demo Trend
        // (unknown type) and the hidden Demo Lab are left out, and the expected order is the
        // adapter's order.
        assertEquals(listOf("Demo Basics", "Demo Seminar"), adapter.getItems().filterIsInstance<ExamResult>().map { it.name })
    }
}
