/*
 * Hands a bulk payload from the server straight to the socket handler that ChatManager registered,
 * then checks that its commands are stored in Realm. The payload carries an UpdateTabs command and
 * an UpdateTopics command, is compressed with MbEncoder.compress, and is passed to every listener
 * on the "command" event, reached by reflection on AbstractSocketManager's socket field. Storing
 * happens on other threads, so the test polls Realm until a topic appears and then reads back the
 * tab, the topic and the scroll state.
 */
package com.selnera.studo.chat

import com.selnera.studo.app.App
import com.selnera.studo.db.ClientChatScrollState
import com.selnera.studo.db.ClientTab
import com.selnera.studo.db.ClientTopic
import com.selnera.studo.sync.AbstractSocketManager
import com.selnera.studo.util.mb.MbEncoder
import io.realm.Realm
import io.socket.client.Socket
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ChatManagerCommandTest {

    /**
     * content goes in as a JSON string, not as a nested object.
     */
    private fun command(className: String, content: JSONObject) =
        JSONObject().put("className", className).put("content", content.toString())

    @Test
    fun commandPayloadFromTheServerIsStored() {
        val tab = JSONObject().put("id", "tab1").put("channelId", "channel1").put("title", "Questions").put("enableSearch", true)
        val topic = JSONObject().put("id", "topic1").put("tabId", "tab1").put("text", "Exam dates?").put("sortScore", 3.0)
        val payload = JSONObject().put(
            "commands", JSONArray()
                .put(command("UpdateTabs", JSONObject().put("tabs", JSONArray().put(tab))))
                .put(
                    command(
                        "UpdateTopics", JSONObject().put("topics", JSONArray().put(topic)).put("deleteOtherTopicsInTab", "tab1")
                            .put("loadOnScrollDownwardsTabs", JSONObject().put("tab1", true))
                    )
                )
        )

        // What the server sends on "command": the gzipped, Base64-encoded bulk payload, handed to
        // the handler that ChatManager registered on its socket.
        val socket = AbstractSocketManager::class.java.getDeclaredField("socket")
            .apply { isAccessible = true }.get(App.chatManager) as Socket
        socket.listeners("command").forEach { it.call(MbEncoder.compress(payload.toString())) }

        val realm = Realm.getDefaultInstance()
        val deadline = System.currentTimeMillis() + 10_000
        // Polls for up to 10 seconds; if nothing is stored by then, the lookups below fail on
        // findFirst()!!.
        while (realm.where(ClientTopic::class.java).count() == 0L && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
            // refresh moves this thread's Realm instance to the latest committed version, so
            // writes made on other threads become visible.
            realm.refresh()
        }

        val storedTab = realm.where(ClientTab::class.java).equalTo("id", "tab1").findFirst()!!
        assertEquals("channel1", storedTab.channelId)
        assertEquals("Questions", storedTab.title)
        assertTrue(storedTab.enableSearch)
        assertEquals("Exam dates?", realm.where(ClientTopic::class.java).equalTo("id", "topic1").findFirst()!!.text)
        // The entry tab1: true in loadOnScrollDownwardsTabs must become a ClientChatScrollState
        // with payloadId tab1.
        val scrollState = realm.where(ClientChatScrollState::class.java).equalTo("payloadId", "tab1").findFirst()!!
        assertTrue(scrollState.loadOnScrollDownwards)
        realm.close()
    }
}
