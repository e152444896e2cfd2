package com.selnera.studo.auth

import android.view.MenuItem
import android.view.View
import android.widget.ListView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.input.getInputField
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.app.dialogText
import com.selnera.studo.app.views
import com.selnera.studo.app.visible
import com.selnera.studo.app.waitFor
import com.selnera.studo.db.CalendarEvent
import com.selnera.studo.db.Course
import com.selnera.studo.db.ExamResult
import com.selnera.studo.db.OrganizationPostNewsFeedItem
import com.selnera.studo.home.HomeActivity
import com.selnera.studo.stubs.StandInServers
import com.selnera.studo.sync.SyncState
import com.selnera.studo.util.mb.extensions.runRealm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The demo code from the sign-in screen's menu signs in to the demo uni and syncs it. */
@RunWith(RobolectricTestRunner::class)
class DemoSignInTest {

    private fun enterDemoCode(signIn: SignInActivity, code: String) {
        val options = signIn.getString(R.string.options)
        views(visible(signIn).first { it is AuthOverviewFragment }.requireView()).first { it.contentDescription?.toString() == options }.performClick()
        // The popup window shown last is the options menu just opened; its first ListView holds
        // the items.
        val menu = views(shadowOf(signIn.application).latestPopupWindow.contentView).filterIsInstance<ListView>().first()
        // The item is picked by its menu id, and its position is passed on; no item view is given.
        menu.performItemClick(null, (0 until menu.adapter.count).first { (menu.adapter.getItem(it) as MenuItem).itemId == R.id.miDemoCode }, 0)
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        dialog.getInputField().setText(code)
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
    }

    @Test
    fun demoCodeSignsInAndSyncsTheDemoUni() {
        val signIn = Robolectric.buildActivity(SignInActivity::class.java).setup().get()
        enterDemoCode(signIn, "DEMO-1999")
        // The code check goes through the backend asynchronously, so the dialog text is polled for
        // up to 15 seconds.
        assertTrue(waitFor(15) { signIn.getString(R.string.dialogManager_demoLogin_invalid) in dialogText() })
        assertFalse(App.session.isLoggedIn)
        // Closes the invalid-code dialog so that the next code's input dialog is the latest one.
        ShadowDialog.getLatestDialog().dismiss()

        enterDemoCode(signIn, "DEMO-2026")
        // Both must hold together: the progress screen is shown and the demo uni's sync has
        // succeeded.
        assertTrue(waitFor(30) { visible(signIn).any { it is SignInUniProgressFragment } && App.syncManager.getSyncState("demo-uni") is SyncState.Success })
        // The parser's last sync request must carry the demo account's username.
        assertEquals("demousername", StandInServers.running.parser.syncRequests.last()["username"])
        // Each of the four tables needs at least one row for demo-uni; the type's name labels the
        // failing one.
        listOf(Course::class.java, CalendarEvent::class.java, ExamResult::class.java, OrganizationPostNewsFeedItem::class.java)
            .forEach { type -> assertTrue(type.simpleName, runRealm { where(type).equalTo("uniId", "demo-uni").count() } > 0) }
        signIn.findViewById<View>(R.id.letsGo).performClick()
        assertEquals(HomeActivity::class.java.name, shadowOf(signIn).nextStartedActivity.component!!.className)
    }
}
