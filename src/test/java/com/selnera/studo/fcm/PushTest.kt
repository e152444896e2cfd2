/*
 * Drives FcmService directly: a service built by Robolectric receives a new token and pushes made
 * by the backend from StandInServers, and the tests read posted notifications from the shadow
 * NotificationManager. One test checks that the token reaches the signed-in user, that a push
 * sealed with a different key posts nothing while one with the default key is shown, and that
 * tapping it opens Home on the grade tab. The other checks that a chat push for
 * App.currentlyVisibleTopicId is dropped, and that once that field is cleared the same push is
 * shown and its tap opens the topic.
 */
package com.selnera.studo.fcm

import android.app.Notification
import android.app.NotificationManager
import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage
import com.selnera.studo.app.App
import com.selnera.studo.app.signInDemo
import com.selnera.studo.app.visible
import com.selnera.studo.app.waitFor
import com.selnera.studo.chat.ChatActivity
import com.selnera.studo.chat.messages.ChatMessagesFragment
import com.selnera.studo.db.NavigationItem
import com.selnera.studo.home.HomeActivity
import com.selnera.studo.stubs.StandInServers
import com.selnera.studo.util.mb.extensions.runRealm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Base64

/** The device's token reaches the backend; the backend's sealed pushes are shown, opened, or dropped. */
@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val backend = StandInServers.running.backend
    /**
     * lazy builds and creates the service on first use, which in both tests comes after
     * signInDemo.
     */
    private val service by lazy { Robolectric.buildService(FcmService::class.java).create().get() }

    /** FCM hands the service a push with this data. */
    private fun receive(data: Map<String, String>) =
        service.onMessageReceived(RemoteMessage(Bundle().apply { data.forEach { (k, v) -> putString(k, v) } }))

    /**
     * Read from the shadow of the app's NotificationManager.
     */
    private fun shown(): List<Notification> = shadowOf(App.instance.getSystemService(NotificationManager::class.java)).allNotifications

    @Test
    fun tokenIsRegisteredAndASealedPushIsShownAndOpensItsTab() {
        val user = signInDemo()
        service.onNewToken("device-token-1")
        // Polls until the token appears among the user's registered tokens.
        assertTrue(waitFor { "device-token-1" in user.fcmTokens })

        val grade = mapOf("startScreen" to "grade", "id" to "nav-grade")
        // A 32-byte key holding the bytes 0 through 31, Base64 encoded and passed in place of
        // pushData's default key.
        val otherKey = Base64.getEncoder().encodeToString(ByteArray(32) { it.toByte() })
        receive(backend.pushData(user, "New grade", "Mechanics I: 2", grade, key = otherKey))
        assertEquals(0, shown().size)
        receive(backend.pushData(user, "New grade", "Mechanics I: 2", grade))
        // single fails unless exactly one notification was posted, the one with the default key.
        val push = shown().single()
        assertEquals("New grade", push.extras.getString(Notification.EXTRA_TITLE))

        // The tap starts Home on the grades tab
        val home = Robolectric.buildActivity(HomeActivity::class.java, shadowOf(push.contentIntent).savedIntent).setup().get()
        val item = runRealm { copyFromRealm(where(NavigationItem::class.java).equalTo("id", "nav-grade").findFirst()!!) }
        // Home must settle on the tab position of the item whose id, nav-grade, the push carries.
        assertTrue(waitFor { home.currentViewPagerPosition == home.tabPosition(item) })
    }

    @Test
    fun chatPushForTheOpenTopicIsNotShownAndATapOpensItsTopic() {
        val user = signInDemo()
        val topic = mapOf("startScreen" to "chat", "channel" to "campus", "tab" to "campus-questions", "topic" to "topic-library", "message" to "msg-library-2")
        // With the push's topic marked as the one on screen, the push must not be shown.
        App.currentlyVisibleTopicId = "topic-library"
        receive(backend.pushData(user, "ben.k", "Thanks!", topic))
        assertEquals(0, shown().size)
        App.currentlyVisibleTopicId = null
        receive(backend.pushData(user, "ben.k", "Thanks!", topic))

        // Builds ChatActivity from the intent saved in the notification's PendingIntent.
        val chat = Robolectric.buildActivity(ChatActivity::class.java, shadowOf(shown().single().contentIntent).savedIntent).setup().get()
        // Allows up to 15 seconds for the thread's messages fragment to resume.
        assertTrue(waitFor(15) { visible(chat).any { it is ChatMessagesFragment && it.isResumed } })
    }
}
