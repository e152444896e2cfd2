/*
 * Initializes MbRealm on a fresh store, checks that it reports itself ready and counts the start
 * as finished, and then checks that the default Realm accepts a write and reads it back.
 */
package com.selnera.studo.util.mb

import com.selnera.studo.db.RemoteConfig
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MbRealmTest {
    @Test
    fun initializeOnAFreshStoreOpensAUsableDatabase() {
        MbRealm.initialize(RuntimeEnvironment.getApplication(), 0)

        assertTrue(MbRealm.initialised)
        // the start counted as finished
        assertEquals(0, MbApp.mbSettings.unfinishedRealmInitCount)

        val realm = Realm.getDefaultInstance()
        realm.executeTransaction {
            it.insertOrUpdate(RemoteConfig().apply { id = "feature"; enabled = true; value = "on" })
        }
        assertEquals("on", realm.where(RemoteConfig::class.java).equalTo("id", "feature").findFirst()!!.value)
        realm.close()
    }
}
