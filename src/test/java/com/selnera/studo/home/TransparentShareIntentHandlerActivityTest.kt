package com.selnera.studo.home

import android.content.Intent
import android.widget.EditText
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.selnera.studo.app.App
import com.selnera.studo.app.signInDemo
import com.selnera.studo.app.waitFor
import com.selnera.studo.db.NavigationItem
import com.selnera.studo.stubs.StandInServers
import com.selnera.studo.util.mb.extensions.runRealm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** Another app shares a link, and the user saves it as a bookmark or cancels. */
@RunWith(RobolectricTestRunner::class)
class TransparentShareIntentHandlerActivityTest {

    @Test
    fun sharedLinkBecomesABookmarkOnTheServer() {
        signInDemo()
        // setup runs the activity through create, start and resume, so its dialog is already
        // showing when share returns.
        fun share(text: String) = Robolectric.buildActivity(TransparentShareIntentHandlerActivity::class.java,
            Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)).setup().get()
        val cancelled = share("https://example.org/not-kept")
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.NEGATIVE).performClick()
        assertTrue(cancelled.isFinishing)

        val activity = share("https://example.org/shared")

        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        val inputs = dialog.window!!.decorView.findEditTexts()
        // The second field is prefilled with the shared text; the first field takes the title.
        assertEquals("https://example.org/shared", inputs[1].text.toString())
        inputs[0].setText("Shared page")
        dialog.getActionButton(WhichButton.POSITIVE).performClick()

        assertTrue(activity.isFinishing)
        // copyFromRealm gives an unmanaged copy whose fields stay readable outside the query. The
        // !! fails the test if no item has this URL.
        val saved = runRealm { where(NavigationItem::class.java).equalTo("url", "https://example.org/shared").findFirst()?.let { copyFromRealm(it) } }!!
        assertEquals("Shared page", saved.localizedName)
        assertTrue(saved.editable && saved.showAsSideDrawerItem)
        val user = StandInServers.running.backend.userBySession(App.settings.studoSessionToken)!!
        // The server keys bookmarks by the local item's id. The user holding exactly one bookmark
        // shows the cancelled link was not uploaded alongside it.
        assertTrue(waitFor { user.bookmarks[saved.id]?.get("url")?.asString == "https://example.org/shared" })
        assertEquals(1, user.bookmarks.size)
    }
}

/**
 * Walks the view tree depth first in child order, so fields come out in the order they are laid
 * out. Views that are neither an EditText nor a group add nothing.
 */
fun android.view.View.findEditTexts(): List<EditText> = when (this) {
    is EditText -> listOf(this)
    is android.view.ViewGroup -> (0 until childCount).flatMap { getChildAt(it).findEditTexts() }
    else -> emptyList()
}
