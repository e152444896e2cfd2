package com.selnera.studo.home

import android.content.Intent
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem
import com.mikepenz.materialdrawer.widget.MaterialDrawerSliderView
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.app.signInDemo
import com.selnera.studo.home.settings.SettingsActivity
import com.selnera.studo.util.FragmentHostActivity
import com.selnera.studo.util.mb.MbActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** Jobs 21 and 22: the home screen's drawer and tabs, and the in-app deep-link router. */
@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {

    private lateinit var home: HomeActivity

    @Before
    fun startHome() {
        signInDemo()
        home = Robolectric.buildActivity(HomeActivity::class.java, Intent(RuntimeEnvironment.getApplication(), HomeActivity::class.java))
            .setup().get()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun drawerItemOpensItsScreen() {
        val drawer = home.findViewById<MaterialDrawerSliderView>(R.id.homeSideDrawer)
        val position = (0 until drawer.adapter.itemCount)
            .first { (drawer.adapter.getItem(it) as? PrimaryDrawerItem)?.name?.textString?.toString() == "To-dos" }
        drawer.setSelectionAtPosition(position, true)

        val next = shadowOf(home).nextStartedActivity
        assertEquals(FragmentHostActivity::class.java.name, next.component!!.className)
        assertEquals(FragmentHostActivity.Params.TodoLists, next.getParcelableExtra<FragmentHostActivity.Params>(MbActivity.PARAMS))
    }

    @Test
    fun deepLinksOpenSettingsOrTheNamedTab() {
        App.performInAppDeeplinkWith(home, "com.selnera.studo://open?startScreen=settings&settings=manageUnis")
        val next = shadowOf(home).nextStartedActivity
        assertEquals(SettingsActivity::class.java.name, next.component!!.className)
        assertEquals(SettingsActivity.Params.ManageLinkedUnis, next.getParcelableExtra<SettingsActivity.Params>(MbActivity.PARAMS))

        // A value the router does not name goes to the navigation item of that type: here a tab
        App.performInAppDeeplinkWith(home, "com.selnera.studo://open?startScreen=grade&id=nav-grade")
        ShadowLooper.idleMainLooper()
        assertEquals(3, home.currentViewPagerPosition)
    }
}
