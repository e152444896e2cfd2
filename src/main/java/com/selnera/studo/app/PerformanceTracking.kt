/*
 * Records three one-shot app-start milestones as absolute millisecond timestamps and posts them,
 * together with the construction time and device details, to the appStartPerformance endpoint.
 * Each track method fills its slot only while it is null and then calls dispatchIfNeeded under the
 * instance lock. Only the call that fills the last slot can therefore send, at most once per
 * instance. Setting enabled never dispatches by itself, so it must already be true when the last
 * milestone arrives.
 */
package com.selnera.studo.app

import com.selnera.studo.util.mb.MbSysinfo
import com.selnera.studo.util.mb.ad.AdProvider
import com.selnera.studo.util.runDelayedOnUiThread
import org.json.JSONObject

class PerformanceTracking {
    private val instantiated = System.currentTimeMillis()
    private var newsImpression: Long? = null
    private var socketConnection: Long? = null
    private var newsResults: Long? = null
    var enabled = false

    private fun dispatchIfNeeded() {
        // Debug builds never report.
        if (MbSysinfo.isDebug || newsImpression == null || socketConnection == null || newsResults == null || !enabled) {
            return
        }

        // Ad and foreground state are read inside the block passed to runDelayedOnUiThread with
        // zero delay, so they reflect the moment the block runs.
        runDelayedOnUiThread(0) {
            App.networkDispatcher.enqueueRaw(
                App.STUDO_BACKEND + "/api/v1/analytics/appStartPerformance",
                JSONObject(
                    mapOf(
                        "instantiated" to instantiated,
                        "newsImpression" to newsImpression!!,
                        "socketConnection" to socketConnection!!,
                        "newsResults" to newsResults!!,
                        "adsInitialized" to AdProvider.getProviders().any { it.adsInitialized },
                        "deviceName" to MbSysinfo.deviceName,
                        "osVersion" to MbSysinfo.osVersion,
                        "appIsInForeground" to !MbSysinfo.isInBackground,
                    )
                )
            )
        }
    }

    fun trackNewsImpression() {
        synchronized(this) {
            if (newsImpression == null) {
                newsImpression = System.currentTimeMillis()
                dispatchIfNeeded()
            }
        }
    }

    fun trackSocketConnection() {
        synchronized(this) {
            if (socketConnection == null) {
                socketConnection = System.currentTimeMillis()
                dispatchIfNeeded()
            }
        }
    }

    fun trackNewsResults() {
        synchronized(this) {
            if (newsResults == null) {
                newsResults = System.currentTimeMillis()
                dispatchIfNeeded()
            }
        }
    }
}
