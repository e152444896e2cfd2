/*
 * Drives the home screen under Robolectric after a demo sign-in before each test. The tests check
 * the tab titles and that drawer items either open a fragment in place or start another screen.
 * They also check that the mail tab shows its search and menu, that in-app deep links start the
 * named screen or switch tabs while unknown or web links do nothing, and that the webmail tab
 * loads the uni's address. Started screens are read through next(), which takes them off the queue
 * one at a time, so each assertion sees only what the step before it started.
 */
package com.selnera.studo.home

import android.view.View
import android.widget.ImageView
import com.google.android.material.tabs.TabLayout
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem
import com.mikepenz.materialdrawer.widget.MaterialDrawerSliderView
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.app.openTab
import com.selnera.studo.app.signInDemo
import com.selnera.studo.app.start
import com.selnera.studo.app.tapTab
import com.selnera.studo.app.visible
import com.selnera.studo.app.waitFor
import com.selnera.studo.home.mail.MailOverviewFragment
import com.selnera.studo.home.settings.SettingsActivity
import com.selnera.studo.home.settings.bookmarks.BookmarksOverviewFragment
import com.selnera.studo.home.todo.lists.TodoListsFragment
import com.selnera.studo.home.webmail.WebmailFragment
import com.selnera.studo.util.FragmentHostActivity
import com.selnera.studo.util.mb.MbActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** The home screen's tabs and drawer, the in-app deep-link router, and the webmail tab. */
@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {

    @Before
    fun signIn() {
        signInDemo()
    }

    /**
     * Looks in the activity's queue of started intents first, then the application's, because a
     * screen may be started from either context. nextStartedActivity removes the intent it
     * returns, so a later call gives the following one, or null when none is left.
     */
    private fun HomeActivity.next(): android.content.Intent? =
        shadowOf(this).nextStartedActivity ?: shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    @Test
    fun serverTabsAndEachKindOfDrawerItemOpenTheirScreens() {
        val home = start(HomeActivity::class.java)
        val tabs = home.findViewById<TabLayout>(R.id.tabLayout)
        // The titles are read in tab order, so this also fixes their positions: Grades is index 3,
        // which the deep-link test relies on.
        assertEquals(listOf("News", "Courses", "Calendar", "Grades", "Mail", "Webmail"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })

        val drawer = home.findViewById<MaterialDrawerSliderView>(R.id.homeSideDrawer)
        fun click(name: String) {
            // Finds the first adapter position holding a primary item with exactly this name; the
            // safe cast skips items of other kinds, and first throws, failing the test, when
            // nothing matches.
            val position = (0 until drawer.adapter.itemCount).first { (drawer.adapter.getItem(it) as? PrimaryDrawerItem)?.name?.textString?.toString() == name }
            // Passing true runs the item's click handling as a tap would, not just the selection
            // mark. Idling the main looper then lets posted fragment transactions and activity
            // starts happen.
            drawer.setSelectionAtPosition(position, true)
            ShadowLooper.idleMainLooper()
        }
        click("To-dos")
        // To-dos and Bookmarks swap content inside the home screen, while Settings and FAQ start
        // another activity that carries its params.
        assertTrue(visible(home).any { it is TodoListsFragment })
        click("Settings")
        val settings = home.next()!!
        // Settings must open on its default page, not on a sub-page.
        assertEquals(SettingsActivity.Params.Default, settings.getParcelableExtra<SettingsActivity.Params>(MbActivity.PARAMS))
        click("FAQ")
        assertEquals("https://help.example.org/faq", (home.next()!!.getParcelableExtra<FragmentHostActivity.Params>(MbActivity.PARAMS) as FragmentHostActivity.Params.Browser).url)
        click("Bookmarks")
        assertTrue(visible(home).any { it is BookmarksOverviewFragment })
    }

    @Test
    fun theMailTabTappedOnceShowsItsMenuAndSearch() {
        val home = start(HomeActivity::class.java)
        tapTab(home, "Mail")
        // The mail fragment must be resumed, not just added, before its search view and right icon
        // are checked.
        assertTrue(waitFor { visible(home).any { it is MailOverviewFragment && it.isResumed } })
        assertTrue(home.findViewById<View>(R.id.search_view_standard).isShown)
        val menu = home.findViewById<ImageView>(R.id.icon_right)
        // The icon passes only if it is shown, has an image, and is labelled with the menu string.
        assertTrue(menu.isShown && menu.drawable != null && menu.contentDescription == home.getString(R.string.menu))
    }

    @Test
    fun deepLinksOpenTheirScreensAndNothingElse() {
        val home = start(HomeActivity::class.java)
        App.performInAppDeeplinkWith(home, "com.selnera.studo://open?startScreen=settings&settings=manageUnis")
        assertEquals(SettingsActivity.Params.ManageLinkedUnis, home.next()!!.getParcelableExtra<SettingsActivity.Params>(MbActivity.PARAMS))
        App.performInAppDeeplinkWith(home, "com.selnera.studo://open?startScreen=todos")
        assertEquals(FragmentHostActivity.Params.TodoLists, home.next()!!.getParcelableExtra<FragmentHostActivity.Params>(MbActivity.PARAMS))

        // A value the router does not name goes to the navigation item of that type: here a tab
        App.performInAppDeeplinkWith(home, "com.selnera.studo://open?startScreen=grade&id=nav-grade")
        ShadowLooper.idleMainLooper()
        // Grades is the fourth title in the list checked in the first test, so the pager lands on
        // position 3.
        assertEquals(3, home.currentViewPagerPosition)

        // A web link and a screen nobody knows open nothing
        App.performInAppDeeplinkWith(home, "https://example.org/?startScreen=todos")
        App.performInAppDeeplinkWith(home, "com.selnera.studo://open?startScreen=nowhere")
        ShadowLooper.idleMainLooper()
        // Neither link queued a screen, and the pager is still on 3 from the earlier link, so no
        // tab switch happened either.
        assertNull(home.next())
        assertEquals(3, home.currentViewPagerPosition)
    }

    @Test
    fun aUniSignInLinkForAUniTheAppHasNoDescriptorOfOpensNothing() {
        val home = start(HomeActivity::class.java)
        // A uni the server offers since the app last fetched the unis
        App.performInAppDeeplinkWith(home, "com.selnera.studo://v1?startScreen=uniLogin&uniId=uni-westhafen")
        // The uniId is absent from the app's stored unis, so no sign-in screen starts and home
        // stays open instead of finishing.
        ShadowLooper.idleMainLooper()
        assertNull(home.next())
        assertFalse(home.isFinishing)
    }

    @Test
    fun webmailTabShowsTheUnisWebmail() {
        val (_, webmail) = openTab<WebmailFragment>("webmail")
        val webView = webmail.requireView().findViewById<android.webkit.WebView>(R.id.webView)
        // The first element of the pair, the home activity, is not needed; only the tab's web view
        // is checked for the demo uni's webmail address.
        assertTrue(waitFor { shadowOf(webView).lastLoadedUrl == "https://webmail.demo-uni.example/" })
    }
}
