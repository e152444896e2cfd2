/*
 * Checks how user infos, a string map that names a start screen and its arguments, travel between
 * screens: as the query of a v1 deep link or as a serialized extra on a notification intent, read
 * back by getUserInfos and removed by clearUserInfos.
 */
package com.selnera.studo.util

import android.content.Intent
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UserInfosTest {

    @Test
    fun deeplinkQueryBecomesDecodedUserInfos() {
        // the form that MailConnectionDiagnoseFragment passes to App.performInAppDeeplinkWith
        assertEquals(
            mapOf("startScreen" to "mail", "mailDiagnoseRunning" to "true"),
            getUserInfosFromDeeplink("moshbitstudo://v1?startScreen=mail&mailDiagnoseRunning=true"),
        )
        // Both the moshbitstudo and the com.selnera.studo schemes are read, and values are
        // percent-decoded, so %3A%2F%2F gives :// and %20 gives a space.
        assertEquals(
            mapOf("startScreen" to "web", "url" to "https://example.org/a?b=c d"),
            getUserInfosFromDeeplink("com.selnera.studo://v1?startScreen=web&url=https%3A%2F%2Fexample.org%2Fa%3Fb%3Dc%20d"),
        )
        // A link with no query gives an empty map, not null.
        assertEquals(emptyMap<String, String>(), getUserInfosFromDeeplink("moshbitstudo://v1"))
    }

    @Test
    fun intentCarriesUserInfosAsDeeplinkOrNotificationExtra() {
        // App.performInAppDeeplinkWith sets the deep link as the intent's data
        val deeplinkIntent = Intent().apply { data = Uri.parse("moshbitstudo://v1?startScreen=chat&channel=settings_channel") }
        assertEquals(mapOf("startScreen" to "chat", "channel" to "settings_channel"), deeplinkIntent.getUserInfos())

        // notifications put the serialized map as the "userInfos" extra
        val infos = mapOf("startScreen" to "mail", "mailId" to "a&b=c")
        // The mailId value holds & and =, so the round trip only matches if serialization keeps
        // them from splitting the map into extra keys.
        val notificationIntent = Intent().apply { putExtra("userInfos", infos.serializeUserInfos()) }
        assertEquals(infos, notificationIntent.getUserInfos())

        // HomeDeeplinkHandler clears them once handled
        deeplinkIntent.clearUserInfos()
        notificationIntent.clearUserInfos()
        // Once cleared, both intents give null, unlike a link with no query, which gives an empty
        // map.
        assertNull(deeplinkIntent.getUserInfos())
        assertNull(notificationIntent.getUserInfos())
    }
}
