package com.selnera.studo.util

import com.selnera.studo.app.App
import com.selnera.studo.db.Impression
import com.selnera.studo.util.mb.MbLog
import com.selnera.studo.util.mb.MbSysinfo
import com.selnera.studo.util.mb.extensions.runRealmTransaction

import org.json.JSONObject

/**
 * Reads every stored news impression into a JSON object that maps id to count, and deletes them in
 * the same Realm transaction, so each count is collected once. A repeated id overwrites the
 * earlier count.
 */
object ImpressionCollector {
    fun sendNewsImpressionsToBackend() {
        runAsync {
            val jsonNewsImpressions = JSONObject()
            runRealmTransaction {
                val impressions = where(Impression::class.java).findAll()
                impressions.forEach {
                    jsonNewsImpressions.put(it.id, it.count)
                }

                impressions.deleteAllFromRealm()
            }

            // Nothing is sent when no impressions were stored. In debug builds the impressions are
            // still deleted but are not sent. The payload has the shape {"news": {id: count}}.
            if (jsonNewsImpressions.keys().asSequence().count() > 0) {
                val jsonPayload = JSONObject().put("news", jsonNewsImpressions)

                if (MbSysinfo.isDebug()) {
                    MbLog.debug("Skip sending news impressions to the backend.")
                } else {
                    App.networkDispatcher.enqueueRaw("${App.STUDO_BACKEND}/api/v1/tracker/impressions", jsonPayload)
                }
            }
        }
    }
}
