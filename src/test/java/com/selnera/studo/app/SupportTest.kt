package com.selnera.studo.app

import android.content.Intent
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem
import com.mikepenz.materialdrawer.widget.MaterialDrawerSliderView
import com.selnera.studo.R
import com.selnera.studo.home.HomeActivity
import com.selnera.studo.stubs.StandInServers
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 77: the drawer's Feedback opens the support chat's messenger; the app start reaches the backend's analytics. */
@RunWith(RobolectricTestRunner::class)
class SupportTest {

    @Test
    fun feedbackOpensTheMessengerAndTheAppStartIsReported() {
        signInDemo()
        val home = start(HomeActivity::class.java)
        val drawer = home.findViewById<MaterialDrawerSliderView>(R.id.homeSideDrawer)
        val position = (0 until drawer.adapter.itemCount)
            .first { (drawer.adapter.getItem(it) as? PrimaryDrawerItem)?.name?.textString?.toString() == "Feedback" }
        drawer.setSelectionAtPosition(position, true)

        var started: Intent? = null
        assertTrue(waitFor { (shadowOf(home).nextStartedActivity ?: shadowOf(App.instance).nextStartedActivity)?.also { started = it } != null })
        assertTrue(started!!.component!!.className.startsWith("io.intercom.android.sdk"))
        assertTrue(waitFor { StandInServers.running.backend.received.any { it.first == "/api/v1/analytics/appstart" } })
    }
}
