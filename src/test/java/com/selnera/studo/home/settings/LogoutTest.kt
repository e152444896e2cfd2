/*
 * Logs out from the settings screen and from the home drawer, each time after confirming the
 * dialog. The first test also checks what logout clears: the session flag, the backend's session,
 * Realm's navigation items and the sync manager's unis. It also checks that the sign-in screen is
 * started.
 */
package com.selnera.studo.home.settings

import android.content.Intent
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.app.signInDemo
import com.selnera.studo.app.start
import com.selnera.studo.app.waitFor
import com.selnera.studo.auth.SignInActivity
import com.selnera.studo.db.NavigationItem
import com.selnera.studo.home.HomeActivity
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem
import com.mikepenz.materialdrawer.widget.MaterialDrawerSliderView
import com.selnera.studo.stubs.StandInServers
import com.selnera.studo.util.mb.MbActivity
import com.selnera.studo.util.mb.extensions.runRealm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Logout from the settings overview and from the drawer. */
@RunWith(RobolectricTestRunner::class)
class LogoutTest {

    @Test
    fun logoutEndsTheSessionWipesDataAndGoesToSignIn() {
        signInDemo()
        // The token is kept so the test can check afterwards that the backend no longer maps it to
        // a user.
        val token = App.settings.studoSessionToken!!
        val intent = Intent(RuntimeEnvironment.getApplication(), SettingsActivity::class.java)
            .putExtra(MbActivity.PARAMS, SettingsActivity.Params.Default)
        val activity = Robolectric.buildActivity(SettingsActivity::class.java, intent).setup().get()

        activity.findViewById<android.view.View>(R.id.logout).performClick()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()

        // peek waits without taking the intent off the queue, so a later line can still read it.
        assertTrue(waitFor { shadowOf(activity).peekNextStartedActivity() != null })
        assertFalse(App.session.isLoggedIn)
        assertEquals(SignInActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertNull(StandInServers.running.backend.userBySession(token))
        // No navigation items are left in Realm, and the sync manager finds no unis.
        assertEquals(0L, runRealm { where(NavigationItem::class.java).count() })
        assertFalse(runRealm { App.syncManager.hasUnis(this) })
    }

    @Test
    fun logoutFromTheDrawer() {
        signInDemo()
        val home = start(HomeActivity::class.java)
        val drawer = home.findViewById<MaterialDrawerSliderView>(R.id.homeSideDrawer)
        // Finds the position of the drawer item named Log out and selects it with its click
        // listener fired, as a tap would.
        drawer.setSelectionAtPosition((0 until drawer.adapter.itemCount)
            .first { (drawer.adapter.getItem(it) as? PrimaryDrawerItem)?.name?.textString?.toString() == "Log out" }, true)
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()

        // Waits for the sign-in screen to be the next started activity; peek leaves its intent
        // queued.
        assertTrue(waitFor { shadowOf(home).peekNextStartedActivity()?.component?.className == SignInActivity::class.java.name })
        assertFalse(App.session.isLoggedIn)
    }
}
