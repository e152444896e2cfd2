/*
 * Follows lifecycle events to keep the app-wide current activity up to date. Resume stores the
 * activity if it is an MbActivity. Pause clears the field only when the pausing activity is the
 * one stored. Resuming any other kind of activity leaves the field unchanged, and the remaining
 * callbacks do nothing.
 */
package com.selnera.studo.app

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.selnera.studo.util.mb.MbActivity

/**
 * Keeps [App.currentlyActiveActivity] on the activity in front.
 */
class AppLifecycleCallbacks : Application.ActivityLifecycleCallbacks {

    override fun onActivityResumed(activity: Activity) {
        (activity as? MbActivity)?.let { App.currentlyActiveActivity = it }
    }

    override fun onActivityPaused(activity: Activity) {
        if (App.currentlyActiveActivity === activity) {
            App.currentlyActiveActivity = null
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
