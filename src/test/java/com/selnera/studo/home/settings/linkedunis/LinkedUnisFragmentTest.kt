package com.selnera.studo.home.settings.linkedunis

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.getRecyclerView
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.app.shownTexts
import com.selnera.studo.app.signInDemo
import com.selnera.studo.app.tapRow
import com.selnera.studo.app.waitFor
import com.selnera.studo.auth.SignInActivity
import com.selnera.studo.home.settings.SettingsActivity
import com.selnera.studo.stubs.StandInServers
import com.selnera.studo.util.FragmentHostActivity
import com.selnera.studo.util.mb.MbActivity
import com.selnera.studo.util.mb.extensions.runRealm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** The linked unis list; its add row opens the uni selection; removing the only uni unlinks it on the server and returns to sign-in. */
@RunWith(RobolectricTestRunner::class)
class LinkedUnisFragmentTest {

    @Test
    fun listAddAndRemove() {
        signInDemo()
        // The intent carries ManageLinkedUnis as the activity's params, so the screen opens on the
        // linked unis list.
        val intent = Intent(RuntimeEnvironment.getApplication(), SettingsActivity::class.java)
            .putExtra(MbActivity.PARAMS, SettingsActivity.Params.ManageLinkedUnis)
        val activity = Robolectric.buildActivity(SettingsActivity::class.java, intent).setup().get()
        ShadowLooper.idleMainLooper()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        assertTrue("Demo University" in shownTexts(list))
        // Row 1, after the single uni, is the add row, which starts an activity with AddUni
        // params.
        tapRow(list, 1)
        assertTrue(shadowOf(activity).nextStartedActivity.getParcelableExtra<FragmentHostActivity.Params>(MbActivity.PARAMS) is FragmentHostActivity.Params.AddUni)

        val received = StandInServers.running.backend.received
        // Requests received before this point are skipped by drop(seen) below, so only those
        // caused by the removal count.
        val seen = received.size
        tapRow(list, 0)
        val menu = (ShadowDialog.getLatestDialog() as MaterialDialog).getRecyclerView()
        menu.measure(0, 0); menu.layout(0, 0, 1000, 1000)
        // The remove option is the last item of the row's menu.
        menu.getChildAt(menu.childCount - 1).performClick()

        // The activity is started some time after the click, so the test polls for it. Peeking
        // leaves the intent queued, and the next line takes it.
        assertTrue(waitFor { shadowOf(activity).peekNextStartedActivity() != null })
        assertEquals(SignInActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertFalse(runRealm { App.syncManager.hasUnis(this) })
        assertTrue(waitFor { received.drop(seen).any { it.first == "/api/v1/auth/unlink/uni" && "demo-uni" in it.second } })
    }
}
