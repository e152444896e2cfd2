package com.selnera.studo.home.settings.bookmarks

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.list.getRecyclerView
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.app.signInDemo
import com.selnera.studo.app.waitFor
import com.selnera.studo.db.NavigationItem
import com.selnera.studo.home.findEditTexts
import com.selnera.studo.home.settings.SettingsActivity
import com.selnera.studo.stubs.StandInServers
import com.selnera.studo.util.mb.MbActivity
import com.selnera.studo.util.mb.extensions.runRealm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** Job 23: adding and deleting a bookmark in the settings' bookmark list. */
@RunWith(RobolectricTestRunner::class)
class BookmarksOverviewFragmentTest {

    @Test
    fun addedBookmarkIsListedAndSavedThenDeleted() {
        signInDemo()
        val intent = Intent(RuntimeEnvironment.getApplication(), SettingsActivity::class.java)
            .putExtra(MbActivity.PARAMS, SettingsActivity.Params.Default)
        val activity = Robolectric.buildActivity(SettingsActivity::class.java, intent).setup().get()
        activity.findViewById<View>(R.id.bookmarks).performClick()
        ShadowLooper.idleMainLooper()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        fun rows() = list.also { it.measure(0, 0); it.layout(0, 0, 1000, 2000) }.let { l -> (0 until l.childCount).map { l.getChildAt(it) } }

        rows().first { it.findViewById<View>(R.id.addBookmarkButton) != null }.findViewById<View>(R.id.addBookmarkButton).performClick()
        val add = ShadowDialog.getLatestDialog() as MaterialDialog
        val inputs = add.window!!.decorView.findEditTexts()
        inputs[0].setText("Library")
        inputs[1].setText("https://library.example.org")
        add.getActionButton(WhichButton.POSITIVE).performClick()
        ShadowLooper.idleMainLooper()

        val user = StandInServers.running.backend.userBySession(App.settings.studoSessionToken)!!
        val id = runRealm { where(NavigationItem::class.java).equalTo("url", "https://library.example.org").findFirst()!!.id }
        assertTrue(waitFor { user.bookmarks[id]?.get("name")?.asString == "Library" })
        val row = rows().first { it.findViewById<View>(R.id.addBookmarkButton) == null && "Library" in it.textsInside() }

        row.performClick()
        val options = (ShadowDialog.getLatestDialog() as MaterialDialog).getRecyclerView()
        options.measure(0, 0); options.layout(0, 0, 1000, 1000)
        options.getChildAt(1).performClick()

        assertEquals(0L, runRealm { where(NavigationItem::class.java).equalTo("id", id).count() })
        assertTrue(waitFor { id !in user.bookmarks })
    }
}

private fun View.textsInside(): String = when (this) {
    is android.widget.TextView -> text.toString()
    is android.view.ViewGroup -> (0 until childCount).joinToString(" ") { getChildAt(it).textsInside() }
    else -> ""
}
