package com.selnera.studo.util

import com.selnera.studo.util.mb.MbApp
import com.selnera.studo.util.mb.MbFragment

/** Counts the opening of screens as analytics events ("open_" and the screen's name). */
object ActionTracking {
    /** The event for opening [fragment], or null for screens without an analytics name. */
    fun getOpenAction(fragment: MbFragment): String? =
        fragment.analyticsScreenName?.let { name ->
            "open_" + name.lowercase().replace(Regex("[^a-z0-9]+"), "_").trim('_')
        }

    fun track(action: String) {
        MbApp.mbAnalytics.trackEvent(action)
    }
}
