package com.selnera.studo.chat

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.selnera.studo.app.App
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.input.getInputField
import com.selnera.studo.R
import com.selnera.studo.chat.messages.ChatMessagesFragment
import com.selnera.studo.chat.new_topic.NewTopicFragment
import com.selnera.studo.chat.search.ChatSearchFragment
import com.selnera.studo.chat.set_username.ChatSetUsernameFragment
import com.selnera.studo.chat.tabs.ChatTabsFragment
import com.selnera.studo.chat.topics.ChatTopicsFragment
import com.selnera.studo.db.ClientMessage
import com.selnera.studo.db.ClientTopic
import com.selnera.studo.db.VoteType
import com.selnera.studo.util.FragmentHostActivity
import com.selnera.studo.util.mb.extensions.runRealm
import android.widget.EditText
import org.robolectric.shadows.ShadowDialog
import com.selnera.studo.stubs.StandInServers
import com.selnera.studo.util.mb.MbActivity
import com.selnera.studo.util.toValueMap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import kotlin.concurrent.thread

/** The chat screens against the chat server stand-in, as a user signed in with the demo code. */
@RunWith(RobolectricTestRunner::class)
class ChatJobsTest {

    private val chat = StandInServers.running.chat

    @Before
    fun signIn() {
        val url = App.STUDO_BACKEND + "/api/v1/auth/demoLogin"
        thread {
            App.networkDispatcher.verifyResponse(App.networkManager.getRaw(url, mapOf("code" to "DEMO-2026").toValueMap()), url)
        }.join()
        ShadowLooper.idleMainLooper()
    }

    private fun waitFor(what: String, condition: () -> Boolean) {
        for (i in 0 until 200) {
            ShadowLooper.idleMainLooper()
            if (condition()) return
            Thread.sleep(25)
        }
        throw AssertionError("Timed out waiting for $what")
    }

    private fun start(params: ChatActivity.Params): ChatActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), ChatActivity::class.java).putExtra(MbActivity.PARAMS, params)
        return Robolectric.buildActivity(ChatActivity::class.java, intent).setup().get()
    }

    /** Loads a channel's tabs and topics (and a topic's messages) into the store, as a tap on it does. */
    private fun load(channelId: String, topicId: String? = null) {
        App.chatManager.sendCommand(SubscribeChannel(channelId))
        waitFor("topics of $channelId") { runRealm { where(ClientTopic::class.java).count() > 0 } }
        if (topicId != null) {
            runRealm { App.chatManager.sendCommand(SubscribeTopicWithClick(topicId, this)) }
            waitFor("messages of $topicId") { runRealm { where(ClientMessage::class.java).equalTo("topicId", topicId).count() > 0 } }
        }
    }

    private fun Fragment.list(): RecyclerView = find(requireView())!!

    private fun find(view: View): RecyclerView? = when (view) {
        is RecyclerView -> view
        is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
        else -> null
    }

    private inline fun <reified F : Fragment> ChatActivity.shown(): F? =
        supportFragmentManager.fragments.filterIsInstance<F>().firstOrNull { it.isVisible }

    /** The texts of the rows that a list shows. */
    private fun RecyclerView.texts(): List<String> {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 4000)
        return (0 until childCount).flatMap { texts(getChildAt(it)) }
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun channelsOverviewShowsTheServersChannelsAndOpensTheirTabs() {
        val activity = start(ChatActivity.Params.Channels(emptyMap()))
        val list = activity.findViewById<RecyclerView>(com.selnera.studo.R.id.recyclerView)
        waitFor("channels") { (list.adapter?.itemCount ?: 0) == 2 }
        val rows = list.texts()
        assertTrue(rows.containsAll(listOf("Campus", "Chat settings")))
        assertTrue(rows.indexOf("Campus") < rows.indexOf("Chat settings"))

        list.getChildAt(0).performClick()
        waitFor("tabs") { activity.shown<ChatTabsFragment>() != null }
        assertTrue(chat.commands.any { it.first == "SubscribeChannel" && it.second["channelId"] == "campus" })
    }

    @Test
    fun topicsOfATabAndANewTopic() {
        val activity = start(ChatActivity.Params.Tabs("campus", null, false))
        waitFor("topics") { activity.shown<ChatTopicsFragment>()?.list()?.adapter?.itemCount?.let { it >= 3 } == true }
        assertTrue(activity.shown<ChatTopicsFragment>()!!.list().texts().contains("When does the library open on Saturdays?"))

        activity.findViewById<View>(R.id.fab).performClick()
        waitFor("new topic screen") { activity.shown<NewTopicFragment>() != null }
        activity.findViewById<EditText>(R.id.message).setText("Where can I print?")
        activity.findViewById<View>(R.id.send).performClick()
        waitFor("the new topic") { chat.topics("campus-questions").any { it["text"] == "Where can I print?" } }
        waitFor("back to the topics") { activity.shown<NewTopicFragment>() == null }
        assertEquals("question", chat.commands.last { it.first == "NewTopic" }.second["topicTypeId"])
    }

    @Test
    fun messageThreadShowsSendsAndVotes() {
        load("campus", "topic-library")
        val activity = start(ChatActivity.Params.Messages("topic-library", null))
        val fragment = activity.shown<ChatMessagesFragment>()!!
        waitFor("messages") { (fragment.list().adapter?.itemCount ?: 0) >= 2 }
        assertTrue(fragment.list().texts().contains("From 9 to 13 o'clock, the reading room stays closed."))

        activity.findViewById<EditText>(R.id.message).setText("And on Sundays?")
        activity.findViewById<View>(R.id.send).performClick()
        waitFor("the sent message") { chat.messages("topic-library").any { it["text"] == "And on Sundays?" } }
        waitFor("the sent message shown") { fragment.list().texts().contains("And on Sundays?") }

        fragment.onVote(VoteType.UP, runRealm { copyFromRealm(where(ClientMessage::class.java).equalTo("id", "msg-library-1").findFirst()!!) })
        waitFor("the vote") { chat.messages("topic-library").first { it["id"] == "msg-library-1" }["votes"] == 4 }
    }

    @Test
    fun searchShowsTheMessagesOfTheTab() {
        load("campus")
        val activity = start(ChatActivity.Params.Tabs("campus", null, false))
        val search = ChatSearchFragment().apply { arguments = android.os.Bundle().apply { putParcelable("params", ChatSearchFragment.Params("campus-questions")) } }
        activity.addFragment(search, addToBackStack = true, transactionMethod = MbActivity.FragmentTransactionMethod.Replace)
        ShadowLooper.idleMainLooper()
        activity.onQueryChange("exam")
        waitFor("results") { (search.list().adapter?.itemCount ?: 0) > 0 }
        val rows = search.list().texts()
        assertTrue(rows.any { it.contains("Do the old exams of the last two years") })
        assertTrue(rows.none { it.contains("reading room") })
    }

    @Test
    fun setUsernameChecksAndSavesTheName() {
        val activity = start(ChatActivity.Params.SetUsername(false))
        val fragment = activity.shown<ChatSetUsernameFragment>()!!
        val save = activity.findViewById<View>(R.id.saveButton)
        activity.findViewById<EditText>(R.id.usernameTextView).setText("tutor_anna")
        waitFor("the check") { activity.findViewById<TextView>(R.id.errorMessageTextView).text.isNotEmpty() }
        assertTrue(!save.isEnabled)

        activity.findViewById<EditText>(R.id.usernameTextView).setText("Jana Berg")
        waitFor("the check") { save.isEnabled }
        save.performClick()
        waitFor("the name set") { chat.username(App.session.studoSessionToken!!) == "jana_berg" }
        waitFor("closed") { !fragment.isAdded || activity.isFinishing }
    }

    @Test
    fun editWikiMessageSavesTheTextWithASummary() {
        load("campus", "campus-wiki-topic")
        val intent = Intent(RuntimeEnvironment.getApplication(), FragmentHostActivity::class.java)
            .putExtra(MbActivity.PARAMS, FragmentHostActivity.Params.EditWikiMessage("msg-wiki"))
        val activity = Robolectric.buildActivity(FragmentHostActivity::class.java, intent).setup().get()
        val text = activity.findViewById<EditText>(R.id.wikiText)
        assertTrue(text.text.startsWith("Library: Mon-Fri 8-20"))
        text.setText("Library: Mon-Fri 8-22, Sat 9-13.")
        activity.findViewById<View>(R.id.textButtonRight).performClick()
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        dialog.getInputField().setText("longer hours")
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        waitFor("the edit") { chat.messages("campus-wiki-topic").first()["text"] == "Library: Mon-Fri 8-22, Sat 9-13." }
        assertTrue((chat.messages("campus-wiki-topic").first()["footer"] as String).endsWith(": longer hours"))
    }
}
