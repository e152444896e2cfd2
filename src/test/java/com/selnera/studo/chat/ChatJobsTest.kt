/*
 * Drives the chat screens under Robolectric through the paths a user takes: the drawer's Chat
 * item, a chat link, or a push tap that builds ChatActivity. Each test waits for the fragment it
 * expects, acts on its views, then checks the rows shown and what the chat server from
 * StandInServers received or stored. All waiting goes through until, which advances the main
 * looper's clock and sleeps for real in alternating 50 ms steps, so replies from the socket's own
 * threads get posted and run. await finds the fragment, and rows lays a list out at a fixed tall
 * size so that its rows are bound before their texts are read.
 */
package com.selnera.studo.chat

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.input.getInputField
import com.afollestad.materialdialogs.list.getRecyclerView
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.app.signInDemo
import com.selnera.studo.app.start
import com.selnera.studo.app.visible
import com.selnera.studo.chat.abstract_messages.AbstractChatMessagesFragment
import com.selnera.studo.chat.channels.ChatChannelsFragment
import com.selnera.studo.chat.edit_wiki_message.EditWikiMessageFragment
import com.selnera.studo.chat.messages.ChatMessagesFragment
import com.selnera.studo.chat.new_topic.NewTopicFragment
import com.selnera.studo.chat.search.ChatSearchFragment
import com.selnera.studo.chat.set_username.ChatSetUsernameFragment
import com.selnera.studo.chat.tabs.ChatTabsFragment
import com.selnera.studo.chat.topics.ChatTopicsFragment
import com.selnera.studo.db.ClientMessage
import com.selnera.studo.db.NavigationItem
import com.selnera.studo.home.HomeActivity
import com.selnera.studo.home.NavigationSource
import com.selnera.studo.home.handleItemClick
import com.selnera.studo.stubs.StandInServers
import com.selnera.studo.util.FragmentHostActivity
import com.selnera.studo.util.mb.extensions.runRealm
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
import java.time.Duration

/** The chat jobs from where a user starts them (the drawer's Chat item, a chat link, a push tap), against the chat server stand-in. */
@RunWith(RobolectricTestRunner::class)
class ChatJobsTest {
    /**
     * Its commands list pairs each command the app sent with its class name in first; count reads
     * it, and the tests read topics, messages and usernames back from it.
     */
    private val chat = StandInServers.running.chat

    @Before
    fun signIn() {
        // Runs before every test, so each flow starts with the demo account signed in.
        signInDemo()
    }

    /** Runs the main looper, its clock going with the wall clock, until [done] holds. */
    private fun until(seconds: Int = 10, done: () -> Boolean) {
        // Twenty checks per second: with the default of ten seconds that is 200 checks, each
        // followed by a 50 ms pause, before the final assertion.
        repeat(seconds * 20) {
            // Returns at the first true check, so a condition that already holds costs no idling.
            if (done()) return
            pause(50)
        }
        // One last check after the final pause, so a condition that turns true during the last 50
        // ms still passes; otherwise the test fails here.
        assertTrue(done())
    }

    /**
     * Works in whole 50 ms steps: pause(1000) runs 20 steps, and anything under 50 ms runs none.
     */
    private fun pause(ms: Long) = repeat((ms / 50).toInt()) {
        // Advances the looper's virtual clock and then sleeps the same span, so delayed
        // main-thread tasks and work on background threads move forward together.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(50)
    }

    /** A second of the display's frames, in which the screen's animations (a pager's scroll) run to their end. */
    private fun frames(activity: Activity) = repeat(60) {
        // Sixty steps of 16 ms make roughly one second of frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        Thread.sleep(16)
        // Drawing the decor view into a 1×1 bitmap triggers a draw pass, during which views
        // compute their scroll; the bitmap itself is never read.
        activity.window.decorView.draw(Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)))
    }

    /** ChatActivity as a chat link (through Home's deep-link handler) or, with [pushTap], a push tap starts it while Home is not running. */
    private fun chat(userInfos: Map<String, String>, pushTap: Boolean = false) =
        start(ChatActivity::class.java, ChatActivity.Params.Channels(userInfos, shouldOpenHomeActivityOnBackPress = pushTap))

    /**
     * Puts startScreen=chat ahead of the given pairs; a later pair with the same key would replace
     * it, because mapOf keeps the last value.
     */
    private fun link(vararg userInfos: Pair<String, String>) = chat(mapOf("startScreen" to "chat", *userInfos))

    /** What [from] started next, an activity of [type]. */
    private fun started(from: Activity, type: Class<*>): Intent {
        // Captured inside the polling lambda, because nextStartedActivity removes the intent it
        // returns and a second read would give the next one or null.
        var intent: Intent? = null
        until { shadowOf(from).nextStartedActivity?.also { intent = it } != null }
        // Checking the component's class name makes an intent to a different activity fail here
        // rather than at build time.
        assertEquals(type.name, intent!!.component!!.className)
        return intent!!
    }

    /** The activity that [from] started, created as the system does. */
    private fun <A : Activity> next(from: Activity, type: Class<A>): A = Robolectric.buildActivity(type, started(from, type)).setup().get()

    /**
     * Takes the last fragment of type F in visible's order that is resumed and has a view; it
     * returns null until one exists, so callers can poll it.
     */
    private inline fun <reified F : Fragment> FragmentActivity.shown(): F? =
        visible(this).filterIsInstance<F>().lastOrNull { it.isResumed && it.view != null }

    /**
     * ready defaults to true, so the first shown F is returned; since ready runs inside the
     * polling lambda, conditions such as an adapter's item count are read again on every poll.
     */
    private inline fun <reified F : Fragment> FragmentActivity.await(crossinline ready: (F) -> Boolean = { true }): F {
        var fragment: F? = null
        until { shown<F>()?.takeIf(ready)?.also { fragment = it } != null }
        return fragment!!
    }

    /** The texts of each row of the list, laid out tall enough for all rows. */
    private fun RecyclerView.rows(): List<String> {
        // An exact size of 1080 by 8000 px gives the list room to bind all of its rows at once;
        // rows beyond 8000 px would not be laid out and so would not be read.
        measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(8000, MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 8000)
        // Each row becomes its visible, non-blank texts joined by " | ", for example "title |
        // header" for a row with two texts.
        return (0 until childCount).map { texts(getChildAt(it)).joinToString(" | ") }
    }

    /**
     * Returns the first laid-out row that contains text; with no match, indexOfFirst gives -1,
     * getChildAt returns null, and the non-null View return type throws.
     */
    private fun RecyclerView.row(text: String): View = getChildAt(rows().indexOfFirst { it.contains(text) })

    /**
     * Searches depth first for a TextView whose text equals text exactly; runCatching turns a miss
     * in one child into null so that the search moves on to the next child, and only a miss in the
     * whole tree reaches the caller as an AssertionError.
     */
    private fun withText(view: View, text: String): View = when (view) {
        is TextView -> view.takeIf { it.text.toString() == text }
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { runCatching { withText(view.getChildAt(it), text) }.getOrNull() }
        else -> null
    } ?: throw AssertionError("no \"$text\" in $view")

    /**
     * Views that are not VISIBLE are skipped together with all their children.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Laid-out row texts of a message list; throws if the fragment has no list yet.
     */
    private val AbstractChatMessagesFragment<*, *, *>.rows get() = recyclerView!!.rows()

    /**
     * Tests read this before acting and compare it afterwards, so commands sent earlier don't
     * affect the check.
     */
    private fun count(className: String) = chat.commands.count { it.first == className }

    /**
     * Clicks the row containing text in the latest dialog, which must be a MaterialDialog that has
     * a list.
     */
    private fun pick(text: String) = (ShadowDialog.getLatestDialog() as MaterialDialog).getRecyclerView().row(text).performClick()

    @Test
    fun channelsOverviewFromTheDrawerOpensCampusWithItsTabs() {
        val home = start(HomeActivity::class.java)
        // An unmanaged copy of the chat NavigationItem, taken out of Realm for the click handler.
        val item = runRealm { copyFromRealm(where(NavigationItem::class.java).equalTo("type", "chat").findFirst()!!) }
        // Home starts ChatActivity from the item; next picks up that intent and builds the
        // activity.
        handleItemClick(item, home, NavigationSource.SideDrawer)
        val activity = next(home, ChatActivity::class.java)

        // Two rows are expected, Campus and then Chat settings.
        val channels = activity.await<ChatChannelsFragment> { it.adapter?.itemCount == 2 }
        val rows = channels.binding.recyclerView.rows()
        assertTrue(rows.toString(), rows[0].contains("Campus") && rows[1].contains("Chat settings"))

        channels.binding.recyclerView.row("Campus").performClick()
        val tabs = activity.await<ChatTabsFragment>()
        // The pager's page titles give the three tabs in order.
        assertEquals(listOf("Questions", "Wiki", "Rules"), (0 until tabs.binding.viewPager.adapter!!.count).map { tabs.binding.viewPager.adapter!!.getPageTitle(it) })
        val topics = activity.await<ChatTopicsFragment> { (it.adapter?.itemCount ?: 0) >= 3 }
        assertTrue(topics.binding.recyclerView.rows().any { it.contains("When does the library open on Saturdays?") })

        // Page 1 is the Wiki tab, whose messages fragment must be inflated and hold its single
        // message.
        tabs.binding.viewPager.currentItem = 1
        val wiki = activity.await<ChatMessagesFragment> { it.isInflated && it.adapter?.itemCount == 1 }
        assertTrue(wiki.rows.single().contains("Library: Mon-Fri"))

        // A topic opened by hand shows its thread
        tabs.binding.viewPager.currentItem = 0
        topics.binding.recyclerView.row("When does the library open").performClick()
        // it !== wiki skips the Wiki page, which is also a ChatMessagesFragment, so only the
        // opened thread can match.
        val thread = activity.await<ChatMessagesFragment> { it !== wiki && (it.adapter?.itemCount ?: 0) >= 2 }
        assertTrue(thread.rows.any { it.contains("the reading room stays closed") })
    }

    @Test
    fun aSubscribesAnswerReachesItsCallbackOnceAndNoTimeoutFollows() {
        // The list is nullable, so a null reply passed to the callback would be recorded as an
        // entry too.
        val replies = mutableListOf<ServerCommand?>()
        App.chatManager.sendCommand(SubscribeChannel("campus")) { replies += it }
        until { replies.isNotEmpty() }
        // Moves the looper's clock 11 seconds ahead without sleeping, so every task delayed within
        // that span runs now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        // Exactly one reply, an UpdateTopics, must have arrived.
        assertEquals(listOf(UpdateTopics::class.java), replies.map { it?.javaClass })
    }

    @Test
    fun aQuickSwipeFromTheWikiShowsTheNextTabsTopic() {
        val activity = link("channel" to "campus", "tab" to "campus-wiki")
        // The tab parameter campus-wiki must leave the pager on page 1.
        val tabs = activity.await<ChatTabsFragment> { it.isResumed && it.binding.viewPager.currentItem == 1 }
        // Lets the opening scroll finish, so the swipe starts from a page that has come to rest.
        frames(activity)
        // A finger flicks the wiki page to the left
        val pager = tabs.binding.viewPager
        val down = SystemClock.uptimeMillis()
        // Six events 10 ms apart move the finger from x=300 to x=20 at a fixed y: 280 px in 50 ms,
        // a fast flick to the left.
        listOf(300f, 240f, 180f, 120f, 60f, 20f).forEachIndexed { i, x ->
            val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; 5 -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
            // Every event shares the same down time, and its event time grows by 10 ms per step.
            pager.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10L, action, x, 200f, 0))
        }
        // Runs frames so the pager can settle on the next page.
        frames(activity)
        val rules = activity.await<ChatMessagesFragment> { it.isInflated && (it.adapter?.itemCount ?: 0) > 0 }
        until { rules.rows.any { it.contains("Be kind, stay on topic") } }
    }

    @Test
    fun aChatLinkToATabListsItsTopicsAndTakesNewOnes() {
        val activity = link("channel" to "campus", "tab" to "campus-questions")
        val topics = activity.await<ChatTopicsFragment> { (it.adapter?.itemCount ?: 0) >= 3 }
        assertTrue(topics.binding.recyclerView.rows().any { it.contains("Tips for the statistics exam") })

        // Read before the loop; the loop creates two topics, so exactly two more NewTopic commands
        // are expected at the end.
        val sent = count("NewTopic")
        for ((type, text) in listOf("Question" to "Where can I print my thesis?", "Discussion" to "Study group for statistics?")) {
            topics.binding.fab.performClick()
            val newTopic = activity.await<NewTopicFragment>()
            val input = newTopic.requireView().findViewById<EditText>(R.id.message)
            // Sends a blank text first; the final count shows that this sent no command.
            input.setText("   ")
            newTopic.requireView().findViewById<View>(R.id.send).performClick()
            // Only the second round changes the type, to Discussion; the first keeps the form's
            // default, which must be Question.
            if (type == "Discussion") {
                newTopic.binding.topicTypeLayout.performClick()
                pick(type)
            }
            input.setText(text)
            newTopic.requireView().findViewById<View>(R.id.send).performClick()
            // The form must close and the new topic appear in the list before the next round
            // starts.
            until { activity.shown<NewTopicFragment>() == null && topics.binding.recyclerView.rows().any { it.contains(text) } }
        }
        assertEquals(sent + 2, count("NewTopic"))
        val created = chat.topics("campus-questions").filter { it["text"] == "Where can I print my thesis?" || it["text"] == "Study group for statistics?" }
        // substringAfter keeps what follows "· " in the header, so "x · Question" gives
        // "Question".
        assertEquals(listOf("Question", "Discussion"), created.map { (it["header"] as String).substringAfter("· ") })
    }

    @Test
    fun aPushTapOpensTheThreadWhichSendsAndVotes() {
        // pushTap sets shouldOpenHomeActivityOnBackPress, and the topic key opens the thread
        // directly.
        val activity = chat(mapOf("startScreen" to "chat", "channel" to "campus", "tab" to "campus-questions", "topic" to "topic-library"), pushTap = true)
        val thread = activity.await<ChatMessagesFragment> { (it.adapter?.itemCount ?: 0) >= 2 }
        assertTrue(thread.rows.any { it.contains("From 9 to 13 o'clock, the reading room stays closed.") })
        assertTrue(thread.rows.any { it.contains("Does that hold in the exam weeks too?") })

        val input = thread.requireView().findViewById<EditText>(R.id.message)
        val send = thread.requireView().findViewById<View>(R.id.send)
        val sent = count("NewMessage")
        // An empty send goes first; the count check below shows that it sent nothing.
        input.setText("")
        send.performClick()
        for (text in listOf("And on Sundays?", "And in the holidays?")) {
            input.setText(text)
            send.performClick()
            until { thread.rows.any { it.contains(text) } }
        }
        assertEquals(sent + 2, count("NewMessage"))
        // oldest to newest, the messages just sent at the bottom
        val order = listOf("reading room stays closed", "exam weeks", "And on Sundays?", "And in the holidays?")
            .map { text -> thread.rows.indexOfFirst { it.contains(text) } }
        // The four indexes must rise, with the messages just sent last.
        assertEquals(order.sorted(), order)
        assertEquals(thread.adapter!!.itemCount - 1, order.last())
        assertTrue(chat.messages("topic-library").map { it["text"] }.containsAll(listOf("And on Sundays?", "And in the holidays?")))

        // The server's vote counts before voting, keyed by message id.
        val votes = chat.messages("topic-library").associate { it["id"] to it["votes"] as Int }
        thread.recyclerView!!.row("reading room stays closed").findViewById<View>(R.id.upvoteTouchView).performClick()
        thread.recyclerView!!.row("exam weeks").findViewById<View>(R.id.downvoteTouchView).performClick()
        // Reads the votes of every stored ClientMessage with this id; comparing against a
        // one-element list also fails if the message is stored twice.
        fun stored(id: String) = runRealm { where(ClientMessage::class.java).equalTo("id", id).findAll().map { it.votes } }
        // Waits for one upvote and one downvote against the earlier counts; for example 5 becomes
        // 6 and 2 becomes 1.
        until { stored("msg-library-1") == listOf(votes["msg-library-1"]!! + 1) && stored("msg-library-2") == listOf(votes["msg-library-2"]!! - 1) }
        // The server's copy of the first message must show the upvote as well.
        assertEquals(votes["msg-library-1"]!! + 1, chat.messages("topic-library").first { it["id"] == "msg-library-1" }["votes"])
    }

    @Test
    fun searchFindsTheTabsMessagesAndOpensAHit() {
        val activity = link("channel" to "campus", "tab" to "campus-questions")
        val tabs = activity.await<ChatTabsFragment> { it.isResumed }
        activity.await<ChatTopicsFragment>()
        // iconRight1 in the tabs toolbar opens the search.
        tabs.requireView().findViewById<View>(R.id.iconRight1).performClick()
        val search = activity.await<ChatSearchFragment>()

        for ((term, hit) in listOf("exam" to "Do the old exams of the last two years", "reading room" to "the reading room stays closed")) {
            // submit is false; the hits must appear while the query is being typed.
            search.toolbar!!.searchView.setQuery(term, false)
            until { search.rows.any { it.contains(hit) } }
        }
        search.toolbar!!.searchView.setQuery("parking", false)
        // "parking" matches nothing, so the empty view must show and the adapter must be empty.
        until { search.binding.emptyView.visibility == View.VISIBLE && search.adapter!!.itemCount == 0 }
        assertEquals("No messages found", search.binding.emptyView.text.toString())

        search.toolbar!!.searchView.setQuery("reading room", false)
        until { search.rows.isNotEmpty() }
        search.recyclerView!!.row("reading room").performClick()
        val thread = activity.await<ChatMessagesFragment> { (it.adapter?.itemCount ?: 0) >= 2 }
        assertTrue(thread.rows.any { it.contains("From 9 to 13 o'clock, the reading room stays closed.") })
    }

    @Test
    fun theSettingsChannelsUsernameLinkRefusesEmptyAndTakenNamesAndSavesANewOne() {
        val settings = link("channel" to "settings_channel")
        val message = settings.await<ChatMessagesFragment> { it.isInflated && it.adapter?.itemCount == 1 }
        // Clicks the "Change username" text inside the settings message row.
        withText(message.recyclerView!!.row("Your username is shown"), "Change username").performClick()
        // The app's own link goes to Home, whose deep-link handler opens the chat with it
        val home = next(settings, HomeActivity::class.java)
        assertTrue(settings.isFinishing)
        // Home starts a ChatActivity, which starts a second ChatActivity that shows the username
        // screen; hence the two nested next calls.
        val activity = next(next(home, ChatActivity::class.java), ChatActivity::class.java)
        val screen = activity.await<ChatSetUsernameFragment>()
        val name = screen.binding.usernameTextView
        val checks = count("SetUsername")

        name.setText("")
        // After a second with an empty name, no SetUsername check may have gone out.
        pause(1000)
        assertEquals(checks, count("SetUsername"))
        assertFalse(screen.binding.saveButton.isEnabled)

        name.setText("tutor_anna")
        until { screen.binding.errorMessageTextView.text.isNotEmpty() }
        assertEquals("This username is already taken.", screen.binding.errorMessageTextView.text.toString())
        assertFalse(screen.binding.saveButton.isEnabled)

        // The server stores this display name as jana_berg, as read back below.
        name.setText("Jana Berg")
        until { screen.binding.saveButton.isEnabled }
        screen.binding.saveButton.performClick()
        until { activity.isFinishing }
        assertEquals("jana_berg", chat.username(App.session.studoSessionToken!!))
    }

    @Test
    fun theWikiTabsMessageIsEditedAndSaved() {
        val activity = link("channel" to "campus", "tab" to "campus-wiki")
        val wiki = activity.await<ChatMessagesFragment> { it.isInflated && it.adapter?.itemCount == 1 }
        // A long click opens a list dialog, from which "Edit wiki" is picked.
        wiki.recyclerView!!.row("Library: Mon-Fri").performLongClick()
        pick("Edit wiki")
        val host = next(activity, FragmentHostActivity::class.java)
        val editor = host.await<EditWikiMessageFragment>()
        // The editor starts with the server's current wiki text.
        assertEquals(chat.messages("campus-wiki-topic").single()["text"], editor.binding.wikiText.text.toString())

        editor.binding.wikiText.setText("Library: Mon-Fri 8-22, Sat 9-13.")
        // text_button_right opens a dialog that asks for a summary of the edit.
        editor.requireView().findViewById<View>(R.id.text_button_right).performClick()
        val summary = ShadowDialog.getLatestDialog() as MaterialDialog
        summary.getInputField().setText("longer hours")
        summary.getActionButton(WhichButton.POSITIVE).performClick()

        until { chat.messages("campus-wiki-topic").single()["text"] == "Library: Mon-Fri 8-22, Sat 9-13." }
        // The server's footer ends with ": " followed by the summary.
        assertTrue((chat.messages("campus-wiki-topic").single()["footer"] as String).endsWith(": longer hours"))
        until { wiki.rows.single().contains("Library: Mon-Fri 8-22, Sat 9-13.") }
    }
}
