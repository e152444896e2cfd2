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
 * Removes every fragment the activity holds, without putting the removal on the back stack.
 */
fun MbActivity.removeAllFragments() {
    val fragments = supportFragmentManager.fragments
    if (fragments.isEmpty()) return
    supportFragmentManager.beginTransaction().apply { fragments.forEach { remove(it) } }.commitNowAllowingStateLoss()
}

/**
 * The size of the window's display area in pixels.
 */
fun Activity.getScreenSize(): Size = resources.displayMetrics.let { Size(it.widthPixels, it.heightPixels) }
