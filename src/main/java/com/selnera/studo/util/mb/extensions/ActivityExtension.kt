package com.selnera.studo.util.mb.extensions

import android.app.Activity
import android.content.pm.ActivityInfo
import android.util.Size
import com.selnera.studo.util.mb.MbActivity

enum class Orientation(val screenOrientation: Int) {
    Portrait(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT),
    Current(ActivityInfo.SCREEN_ORIENTATION_LOCKED),
}

/**
 * Keeps the activity in [orientation] (by default the one it has now) until [unlockOrientation].
 */
fun MbActivity.lockOrientation(orientation: Orientation = Orientation.Current) {
    requestedOrientation = orientation.screenOrientation
}

fun MbActivity.unlockOrientation() {
    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
}

/**
 * Removes every fragment that was added on the back stack, so the activity's first screen shows again.
 */
fun MbActivity.removeAllFragments() {
    if (supportFragmentManager.backStackEntryCount == 0) return
    supportFragmentManager.popBackStack(null, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE)
}

/**
 * The size of the window's display area in pixels.
 */
fun Activity.getScreenSize(): Size = resources.displayMetrics.let { Size(it.widthPixels, it.heightPixels) }
