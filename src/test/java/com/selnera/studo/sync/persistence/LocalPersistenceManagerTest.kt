/*
 * Checks that LocalPersistenceManager.setResults, given JSON rows and a Realm class name, writes
 * them into that class's table and removes the old rows of the named uni only.
 */
package com.selnera.studo.sync.persistence

import com.selnera.studo.db.ParsedUrl
import io.realm.Realm
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LocalPersistenceManagerTest {
    /**
     * An unmanaged row whose url is derived from its id, so each row's url can be checked
     * separately.
     */
    private fun parsedUrl(id: String, uniId: String) = ParsedUrl().apply { this.id = id; this.uniId = uniId; url = "https://$id.test/" }

    @Test
    fun setResultsStoresTheTypeByNameAndReplacesOnlyThatUnisRows() {
        val realm = Realm.getDefaultInstance()
        realm.executeTransaction {
            it.insertOrUpdate(listOf(parsedUrl("a-old", "uniA"), parsedUrl("b-old", "uniB")))
        }

        val result = JSONObject().put("id", "a-new").put("uniId", "uniA").put("url", "https://a-new.test/").put("source", "parser")
        // a-old of uniA must go and b-old of uniB must stay, although the new row never names
        // a-old.
        LocalPersistenceManager().setResults(listOf(result), "ParsedUrl", "uniA", false, emptyMap())

        // refresh moves this instance to the latest version, so that writes made through another
        // instance can be seen.
        realm.refresh()
        val stored = realm.where(ParsedUrl::class.java).findAll().associate { it.id to it.uniId }
        assertEquals(mapOf("a-new" to "uniA", "b-old" to "uniB"), stored)
        assertEquals("https://a-new.test/", realm.where(ParsedUrl::class.java).equalTo("id", "a-new").findFirst()!!.url)
        realm.close()
    }
}
