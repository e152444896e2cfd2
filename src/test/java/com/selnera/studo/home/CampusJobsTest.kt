/*
 * Exercises the campus screens that Home's drawer reaches after signInDemoAndSync: room search,
 * lunch menus with the pro gate on favourites, the student card, and the cache of the card's
 * hologram image. Each test starts from the HomeActivity built in setUp, and shown polls
 * visible(home) through waitFor until the last fragment of a type has a view. Screens are read and
 * tapped through the shared helpers shownTexts, views, tapRow and tapTab, and requests are checked
 * against the backend from StandInServers. The hologram test runs its own local HTTP server, which
 * answers the hologram path with status 500, and checks that the cached file is left as it was.
 */
package com.selnera.studo.home

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.afollestad.materialdialogs.MaterialDialog
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.app.openDrawerItem
import com.selnera.studo.app.shownTexts
import com.selnera.studo.app.signInDemoAndSync
import com.selnera.studo.app.start
import com.selnera.studo.app.tapRow
import com.selnera.studo.app.tapTab
import com.selnera.studo.app.views
import com.selnera.studo.app.visible
import com.selnera.studo.app.waitFor
import com.selnera.studo.db.StudentCard
import com.selnera.studo.home.lunch.LunchAdapter
import com.selnera.studo.home.lunch.LunchFragment
import com.selnera.studo.home.mail.MailOverviewFragment
import com.selnera.studo.home.room.RoomFragment
import com.selnera.studo.home.room.RoomOverviewFragment
import com.selnera.studo.home.studentCard.StudentCardImageCacheHelper
import com.selnera.studo.home.studentCard.StudentCardsOverviewFragment
import com.selnera.studo.stubs.StandInServers
import com.selnera.studo.util.FragmentHostActivity
import com.sun.net.httpserver.HttpServer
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
import java.net.InetSocketAddress
import kotlin.concurrent.thread

/** Rooms, lunch and the student card from the drawer, after the demo sign-in's sync. */
@RunWith(RobolectricTestRunner::class)
class CampusJobsTest {

    private lateinit var home: HomeActivity

    @Before
    fun setUp() {
        signInDemoAndSync()
        home = start(HomeActivity::class.java)
    }

    /**
     * Takes the last fragment of type F among visible(home) and waits only for it to have a view;
     * it does not check that the fragment is resumed.
     */
    private inline fun <reified F : androidx.fragment.app.Fragment> shown(): F {
        var fragment: F? = null
        assertTrue(waitFor { fragment = visible(home).filterIsInstance<F>().lastOrNull(); fragment?.view != null })
        return fragment!!
    }

    @Test
    fun roomSearchFindsRoomsByNameAndOpensOne() {
        // Mail opens first, so its page is still added when Rooms opens, which the focus check
        // below depends on.
        tapTab(home, "Mail")
        shown<MailOverviewFragment>()
        openDrawerItem(home, "Rooms")
        val rooms = shown<RoomOverviewFragment>()
        // the Mail page stays added behind the rooms; the search is the rooms' alone
        home.findViewById<SearchView>(R.id.search_view_standard).requestFocus()
        ShadowLooper.idleMainLooper()
        // ?.isShowing == true counts a missing dialog as none showing.
        assertFalse(ShadowDialog.getLatestDialog()?.isShowing == true)
        val list = rooms.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        fun search(query: String): List<String> {
            // Sets the query on Home, runs the queued work, then reads the texts on the rooms
            // screen.
            home.setSearchQuery(query)
            ShadowLooper.idleMainLooper()
            return shownTexts(rooms.requireView())
        }
        // "Seminar" must match one room, shown with both its short and its full name.
        assertTrue(search("Seminar").containsAll(listOf("SR 3", "Seminar room 3")))
        assertEquals(1, list.adapter!!.itemCount)
        assertTrue(search("hs 2").contains("Lecture hall 2"))
        // With no match, the list shows the no-rooms text and the adapter is empty.
        assertTrue(search("Gym").contains(home.getString(R.string.no_rooms_available)))
        assertEquals(0, list.adapter!!.itemCount)

        search("Lecture hall 1")
        // Taps the first row of the list filtered to "Lecture hall 1".
        tapRow(list, 0)
        assertTrue("Lecture hall 1" in shownTexts(shown<RoomFragment>().requireView()))
        // Back from the room goes back to the list at once: the room hides the search, so Back leaves it as it is
        home.onBackPressed()
        assertTrue(waitFor { visible(home).none { it is RoomFragment } && "Lecture hall 1" in shownTexts(rooms.requireView()) })
    }

    @Test
    fun lunchShowsTheMenusOfADayAndFavouritesAreForPro() {
        openDrawerItem(home, "Lunch")
        val week = shown<LunchFragment>()
        val list = week.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        // Without a day: the paid restaurant's menus, the others behind "more"
        assertTrue(shownTexts(list).containsAll(listOf("Demo Mensa", "Schnitzel with potato salad", "Vegetable curry")))
        // "Soup of the day" stays hidden until "more" is tapped.
        assertFalse("Soup of the day" in shownTexts(list))
        // Finds the position of the MoreItem among the adapter's items and taps that row, which
        // opens the day's menus.
        tapRow(list, (list.adapter as LunchAdapter).getItems().indexOfFirst { it is LunchAdapter.Item.MoreItem })
        // shown takes the last LunchFragment, which is now the day screen above the week.
        val day = shown<LunchFragment>()
        assertTrue(shownTexts(day.requireView()).containsAll(listOf("Library Café", "Soup of the day")))

        // A favourite restaurant needs pro: the app offers it and keeps the favourites as they were
        val dayList = day.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        // Taps the favourite button on the row at adapter position 1.
        dayList.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.favourite).performClick()
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        assertTrue(home.getString(R.string.go_pro_lunch_favourites) in shownTexts(dialog.window!!.decorView))
        // Local favourites stay empty, and the backend received no request for lunchFavourites.
        assertTrue(App.settings.lunchFavourites.isEmpty())
        assertFalse(StandInServers.running.backend.received.any { it.first == "/api/v1/settings/lunchFavourites" })
    }

    @Test
    fun studentCardShowsItsDataFromTheDrawerAndItsPurchaseButtonBuysNothing() {
        openDrawerItem(home, "Student card")
        // The drawer item starts FragmentHostActivity; its intent is taken from Home's started
        // activities.
        val host = Robolectric.buildActivity(FragmentHostActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        ShadowLooper.idleMainLooper()
        var card: StudentCardsOverviewFragment? = null
        assertTrue(waitFor { card = visible(host).filterIsInstance<StudentCardsOverviewFragment>().firstOrNull(); card?.view != null })
        val texts = shownTexts(card!!.requireView())
        assertTrue(texts.containsAll(listOf("Demo Student", "Library number", "L-00000001")))
        // The card's face: its page and QR code at a readable size, valid today
        val pager = card!!.requireView().findViewById<ViewPager2>(R.id.studentCardViewPager)
        // views walks the pager's view tree to find the validity banner, which must read valid.
        assertEquals(home.getString(R.string.studentCard_validity_valid), views(pager).first { it.id == R.id.validityBannerTextLeft }.let { (it as TextView).text.toString() })
        val qr = card!!.requireView().findViewById<ImageView>(R.id.qrCodeImageView)
        // Polls until the QR bitmap is at least 150 px wide.
        assertTrue(waitFor { ((qr.drawable as? BitmapDrawable)?.bitmap?.width ?: 0) >= 150 })
        assertTrue(pager.height >= 250)
        // Its purchase button with the store's price; the store's purchase screen is left unpaid
        assertTrue(waitFor { "Order a printed card for €4.99" in shownTexts(card!!.requireView()) })
        card!!.requireView().findViewById<View>(R.id.actionButton).performClick()
        // After the click, waits for the progress bar to be hidden.
        assertTrue(waitFor { !card!!.requireView().findViewById<View>(R.id.actionButtonProgressBar).isShown })
        // Nothing was paid, so pro stays off.
        assertFalse(App.settings.isPro)
    }

    @Test
    fun aHologramThatFailsTwiceLeavesItsCachedCopy() {
        // Port 0 lets the system pick a free port, read back through server.address.port.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            // Each request for the hologram gets status 500 with the body ERROR.
            createContext("/hologram.gif") { it.sendResponseHeaders(500, 0); it.responseBody.use { body -> body.write("ERROR".toByteArray()) } }
            start()
        }
        try {
            // The card's hologram URL points at the local server.
            val card = StudentCard().apply { id = "demo-1-card"; uniId = "demo-uni"; cardImageHologramUrl = "http://127.0.0.1:${server.address.port}/hologram.gif" }
            // Writes a cached copy with known content before the download is tried.
            val cached = StudentCardImageCacheHelper.getStudentCardImageHologramFile(card).apply { writeText("GIF89a") }
            // join waits for the caching call on its own thread to finish before the file is
            // checked.
            thread { StudentCardImageCacheHelper.cacheStudentCardImages(card) }.join()
            // The failed download must leave the cached content unchanged.
            assertEquals("GIF89a", cached.readText())
        } finally {
            server.stop(0)
        }
    }
}
