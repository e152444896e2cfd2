package com.selnera.studo.home.settings.bookmarks

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.list.getRecyclerView
import com.selnera.studo.R
import com.selnera.studo.app.signInDemo
import com.selnera.studo.app.start
import com.selnera.studo.app.waitFor
import com.selnera.studo.home.findEditTexts
import com.selnera.studo.home.settings.SettingsActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** The settings' bookmark list: a bookmark needs a title; added, edited and deleted ones reach the server. */
@RunWith(RobolectricTestRunner::class)
class BookmarksOverviewFragmentTest {

    @Test
    fun bookmarksAreAddedEditedAndDeletedOnTheServer() {
        val user = signInDemo()
        val activity = start(SettingsActivity::class.java, SettingsActivity.Params.Default)
        activity.findViewById<View>(R.id.bookmarks).performClick()
        ShadowLooper.idleMainLooper()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        // The list has no child views until measured and laid out; rows are read again after every
        // change.
        fun rows() = list.apply { measure(0, 0); layout(0, 0, 1000, 2000) }.let { l -> (0 until l.childCount).map { l.getChildAt(it) } }
        // The add row has no title view, hence the safe call.
        fun row(title: String) = rows().first { it.findViewById<TextView>(R.id.titleTextView)?.text == title }
        fun dialog() = ShadowDialog.getLatestDialog() as MaterialDialog
        fun fill(title: String, url: String? = null) {
            // The first input is the title and the second the URL; a null url leaves the URL as it
            // was, which the edit step relies on.
            dialog().window!!.decorView.findEditTexts().let { inputs -> inputs[0].setText(title); url?.let { inputs[1].setText(it) } }
            dialog().getActionButton(WhichButton.POSITIVE).performClick()
            ShadowLooper.idleMainLooper()
        }
        fun add(title: String, url: String) {
            rows().first { it.findViewById<View>(R.id.addBookmarkButton) != null }.findViewById<View>(R.id.addBookmarkButton).performClick()
            fill(title, url)
        }
        fun option(index: Int) {
            dialog().getRecyclerView().apply { measure(0, 0); layout(0, 0, 1000, 1000) }.getChildAt(index).performClick()
            ShadowLooper.idleMainLooper()
        }

        // An empty title keeps the dialog open, so it is dismissed by hand.
        add("", "https://library.example.org")
        assertTrue(dialog().isShowing)
        dialog().dismiss()
        add("Library", "https://library.example.org")
        add("Cafeteria", "https://food.example.org")
        // Sorted because the stored order is not checked.
        assertTrue(waitFor { user.bookmarks.values.map { it.get("name").asString }.sorted() == listOf("Cafeteria", "Library") })

        row("Library").performClick()
        // Option 0 edits; the asserts expect the URL kept when only the title changes.
        option(0)
        fill("City library")
        assertTrue(waitFor { user.bookmarks.values.any { it.get("name").asString == "City library" && it.get("url").asString == "https://library.example.org" } })

        row("Cafeteria").performClick()
        // Option 1 deletes, leaving one bookmark on the server and no row titled Cafeteria in the
        // list.
        option(1)
        assertTrue(waitFor { user.bookmarks.size == 1 })
        val titles = rows().mapNotNull { it.findViewById<TextView>(R.id.titleTextView)?.text?.toString() }
        assertTrue("City library" in titles && "Cafeteria" !in titles)
    }
}
