/*
 * Drives the home news feed and the customise-news screen of a signed-in, synced demo account
 * through Robolectric, and checks both the UI and what the backend recorded. Each test starts from
 * signInAndSync, which waits until Realm holds the demo uni's posts and customise items, so the
 * screens have data to show. The helpers list, page and button find recycler views and follow
 * buttons among the visible fragments. Tests act by clicking views and opening deep links, then
 * poll with waitFor until the backend's user record, its received requests or Realm reflect the
 * action.
 */
package com.selnera.studo.home.news

import android.graphics.drawable.TransitionDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.tabs.TabLayout
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.app.openTab
import com.selnera.studo.app.rows
import com.selnera.studo.app.signInDemoAndSync
import com.selnera.studo.app.start
import com.selnera.studo.app.views
import com.selnera.studo.app.visible
import com.selnera.studo.app.waitFor
import com.selnera.studo.db.CustomizeNewsItem
import com.selnera.studo.db.OrganizationPostNewsFeedItem
import com.selnera.studo.home.HomeActivity
import com.selnera.studo.home.news.customizeNewsFeed.CustomizeNewsFeedAdapter
import com.selnera.studo.home.news.customizeNewsFeed.CustomizeNewsFeedTabsFragment
import com.selnera.studo.stubs.BackendStandIn
import com.selnera.studo.stubs.BackendStandIn.Companion.bool
import com.selnera.studo.stubs.StandInServers
import com.selnera.studo.sync.SyncState
import com.selnera.studo.util.mb.extensions.runRealm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The news feed of the synced demo uni, a link to one post, and customising the feed. */
@RunWith(RobolectricTestRunner::class)
class NewsTest {
    /**
     * The backend the app talks to in these tests; each entry in its received list is a pair whose
     * first item is the request path, which the tests count.
     */
    private val backend = StandInServers.running.backend
    /**
     * Set in signInAndSync; the tests read the user's reactions and follows from it to see what
     * the app sent.
     */
    private lateinit var user: BackendStandIn.User

    @Before
    fun signInAndSync() {
        user = signInDemoAndSync()
        // Waits until Realm holds exactly 2 feed posts and 6 customise items for demo-uni, so
        // every test starts with the whole demo feed stored; a false result fails setup rather
        // than letting a test race the sync.
        assertTrue(waitFor {
            runRealm { where(OrganizationPostNewsFeedItem::class.java).equalTo("uniId", "demo-uni").count() == 2L && where(CustomizeNewsItem::class.java).equalTo("uniId", "demo-uni").count() == 6L }
        })
    }

    /**
     * Returns null when the view has no recycler_view; page() drops such views, and views not yet
     * created, through mapNotNull.
     */
    private fun list(view: View) = view.findViewById<RecyclerView>(R.id.recycler_view)

    /** The customise screen's page of [type] that [home] shows. */
    private fun page(home: HomeActivity, type: CustomizeNewsItem.ViewType): RecyclerView? = visible(home).mapNotNull { it.view?.let(::list) }
        .firstOrNull { (it.adapter as? CustomizeNewsFeedAdapter)?.viewType == type }

    /** The follow button of the customise row named [name]. */
    private fun button(home: HomeActivity, type: CustomizeNewsItem.ViewType, name: String): View = rows(page(home, type)!!)
        .first { it.findViewById<TextView>(R.id.customizeNewsFeedItem_name)?.text?.toString() == name }
        .findViewById<ViewGroup>(R.id.customizeNewsFeedItem_followButtonLayout).getChildAt(0)

    @Test
    fun feedShowsThePostsTakesOneReactionAndFollowsAPublisher() {
        // openTab returns the home activity and the news fragment. post() reads the rows afresh on
        // every call, so each check sees the row as it is currently bound.
        val (home, news) = openTab<NewsFragment>("news")
        fun post(index: Int) = rows(list(news.requireView()))[index]
        // The first two rows must be the two demo posts in this order; take(2) ignores any further
        // rows the list holds.
        assertEquals(
            listOf("Welcome week starts on Monday with a campus tour.", "The reading room stays open until midnight during exams."),
            rows(list(news.requireView())).take(2).map { it.findViewById<TextView>(R.id.content).text.toString() },
        )

        // The post takes one reaction of the user: the second tap sends nothing
        val sent = backend.received.size
        // Two taps in a row. The counts taken after the baseline just above must show one reaction
        // for demo-news-1 and one /api/v1/news/react request, not two.
        post(0).findViewById<View>(R.id.reactionButton).performClick()
        post(0).findViewById<View>(R.id.reactionButton).performClick()
        assertTrue(waitFor { user.newsReactions["demo-news-1"] == 1 })
        // The button's label shows the emoji and the post's count after this user's single
        // reaction.
        assertEquals("👏 13", post(0).findViewById<TextView>(R.id.reactionButton).text.toString())
        assertEquals(1, backend.received.drop(sent).count { it.first == "/api/v1/news/react" })

        // Following the library sends it and hides the follow button of its posts
        post(1).findViewById<ViewGroup>(R.id.followButtonLayout).getChildAt(0).performClick()
        // bool reads the following flag from the backend's stored record for the library; the safe
        // call keeps the wait false until that record exists.
        assertTrue(waitFor { user.followedOrganizations["demo-org-library"]?.bool("following") == true })
        // Following removes the follow button view from this post's layout entirely, so the test
        // checks the child count rather than visibility.
        assertEquals(0, post(1).findViewById<ViewGroup>(R.id.followButtonLayout).childCount)

        // Customise shows the library followed, also after the next sync (and its post no follow button)
        App.performInAppDeeplinkWith(home, "com.selnera.studo://open?startScreen=customizeNewsFeed")
        // Counts as followed once the organisations page shows 3 rows and some view under the Demo
        // Library button carries the followed_topic_button text. It is a lambda so it can be run
        // again after the sync.
        val following = { waitFor { page(home, CustomizeNewsItem.ViewType.Organizations)?.let { rows(it).size } == 3 } &&
            views(button(home, CustomizeNewsItem.ViewType.Organizations, "Demo Library")).any { (it as? TextView)?.text == home.getString(R.string.followed_topic_button) } }
        assertTrue(following())
        // Baseline for the sync below. Waiting only for SyncState.Success could pass on the state
        // left by the earlier sync, so the wait also needs a new sync request to have reached the
        // parser.
        val syncs = StandInServers.running.parser.syncRequests.size
        App.syncManager.sync(forceFullSync = true, appIsInForeground = true, partial = false)
        assertTrue(waitFor(30) { StandInServers.running.parser.syncRequests.size > syncs && App.syncManager.getSyncState() is SyncState.Success })
        // The follow must survive the forced full sync on both the customise page and the feed.
        assertTrue(following())
        assertEquals(0, post(1).findViewById<ViewGroup>(R.id.followButtonLayout).childCount)
    }

    @Test
    fun aLinkToAPostNotStoredFetchesAndShowsIt() {
        val home = start(HomeActivity::class.java)
        // news-1 is not among the posts stored in setup, so the app has to fetch it before the
        // list can show it.
        App.performInAppDeeplinkWith(home, "com.selnera.studo://open?startScreen=news&newsId=news-1")

        // Collects the rows of every visible list whose NewsAdapter was opened for news-1; the
        // wait passes only when exactly one such row exists.
        val shown = { visible(home).mapNotNull { it.view?.let(::list) }.filter { (it.adapter as? NewsAdapter)?.newsId == "news-1" }.flatMap(::rows) }
        assertTrue(waitFor { shown().size == 1 })
        assertEquals("The library opens on Sundays from March on.", shown().single().findViewById<TextView>(R.id.content).text.toString())
    }

    @Test
    fun customisingFollowsAndUnfollowsAnOrganisationAndATopic() {
        val home = start(HomeActivity::class.java)
        App.performInAppDeeplinkWith(home, "com.selnera.studo://open?startScreen=customizeNewsFeed")
        // Local shorthands bound to this home activity; they shadow the class helpers of the same
        // names.
        fun page(type: CustomizeNewsItem.ViewType) = page(home, type)
        fun button(type: CustomizeNewsItem.ViewType, name: String) = button(home, type, name)
        // The organisations page shows 3 rows once its data is bound. Waiting first keeps button()
        // from failing on a null page.
        assertTrue(waitFor { page(CustomizeNewsItem.ViewType.Organizations)?.let { rows(it).size } == 3 })

        // The first tap on an unfollowed organisation follows it directly, with no dialog.
        button(CustomizeNewsItem.ViewType.Organizations, "Demo Library").performClick()
        assertTrue(waitFor { user.followedOrganizations["demo-org-library"]?.bool("following") == true })
        // A followed organisation offers its settings: unfollow there
        button(CustomizeNewsItem.ViewType.Organizations, "Demo Library").performClick()
        (ShadowDialog.getLatestDialog() as BottomSheetDialog).findViewById<View>(R.id.llDeleteFollow)!!.performClick()
        // After the unfollow, the backend record stays and its following flag becomes false, so
        // the check is == false and not a missing entry.
        assertTrue(waitFor { user.followedOrganizations["demo-org-library"]?.bool("following") == false })

        // Tab index 1 switches the customise screen to the topics page; single() fails if more
        // than one tabs fragment is visible.
        visible(home).filterIsInstance<CustomizeNewsFeedTabsFragment>().single().requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        assertTrue(waitFor { page(CustomizeNewsItem.ViewType.Topics)?.let { rows(it).size } == 3 })
        // Topics toggle on each tap: unlike organisations, the second tap unfollows without a
        // dialog.
        button(CustomizeNewsItem.ViewType.Topics, "Sports").performClick()
        assertTrue(waitFor { user.followedTopics["demo-topic-sports"] == true })
        button(CustomizeNewsItem.ViewType.Topics, "Sports").performClick()
        assertTrue(waitFor { user.followedTopics["demo-topic-sports"] == false })
        // Both items must also read as not followed in Realm, so the local copy matches the
        // backend after the follow and unfollow round trips.
        assertEquals(listOf(false, false), runRealm { where(CustomizeNewsItem::class.java).`in`("id", arrayOf("demo-org-library", "demo-topic-sports")).findAll().map { it.following } })
    }

    @Test
    fun aLinkToATopicOpensTheTopicsTabAndHighlightsIt() {
        val home = start(HomeActivity::class.java)
        // The link names both the tab and the item, so it must open the topics tab without a tab
        // switch and single out the Jobs and internships row.
        App.performInAppDeeplinkWith(home, "com.selnera.studo://open?startScreen=customizeNewsFeed&viewType=Topics&itemId=demo-topic-jobs")
        // Null until the topics page and the row are shown. The check below advances the main
        // looper by 100 ms per try, so the delayed highlight gets to run and set a
        // TransitionDrawable background.
        fun row() = page(home, CustomizeNewsItem.ViewType.Topics)?.let(::rows)?.firstOrNull { it.findViewById<TextView>(R.id.customizeNewsFeedItem_name)?.text?.toString() == "Jobs and internships" }
        // The highlight starts half a second later
        assertTrue(waitFor { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); row()?.background is TransitionDrawable })
    }
}
