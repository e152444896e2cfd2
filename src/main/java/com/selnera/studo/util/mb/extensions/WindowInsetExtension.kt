package com.selnera.studo.util.mb.extensions

import android.graphics.Insets
import android.os.Build
import android.view.WindowInsets

/**
 * Compatibility wrapper for [WindowInsets.getSystemGestureInsets] that works for all Android versions.
 */
val WindowInsets.compatSystemGestureInsets
    get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        getInsets(
            WindowInsets.Type.systemGestures()
        ).let { insets -> MbInsets(insets.left, insets.top, insets.right, insets.bottom) }
    } else {
        // fullscreenGesturesEnabled only reads this on Android 10 (Q) and above.
        systemGestureInsets.let { insets -> MbInsets(insets.left, insets.top, insets.right, insets.bottom) }
    }

/**
 * Compatibility wrapper for [WindowInsets.getSystemWindowInsets] and [WindowInsets.getInsets] that works for all Android versions.
 */
val WindowInsets.compatSystemWindowInsets
    get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        // The keyboard (ime) is included, so the bottom inset grows by the keyboard height while
        // it is open.
        getInsets(
            WindowInsets.Type.systemBars() or WindowInsets.Type.ime()
        ).let { insets ->
            MbInsets(insets.left, insets.top, insets.right, insets.bottom)
        }
    } else {
        MbInsets(
            systemWindowInsetLeft,
            systemWindowInsetTop,
            systemWindowInsetRight,
            systemWindowInsetBottom
        )
    }

/**
 * Should be called with [WindowInsets] from [View.OnApplyWindowInsetsListener] to check if the device has the
 * fullscreen gestures enabled. This is only true if there actually is no bottom navigation bar, in which case we might
 * adjust the layout to be not as high.
 *
 * Note: This doesn't mean that the user chose the fullscreen gestures, but that there is no bottom navigation bar in
 * the first place.
 */
val WindowInsets.fullscreenGesturesEnabled
    get() = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) false
    else compatSystemGestureInsets.left != 0 && compatSystemGestureInsets.right != 0

/**
 * Returns a new [WindowInsets] instance with the given [left], [top], [right] or [bottom] insets. Any null values are
 * ignored and the current insets are kept.
 */
fun WindowInsets.withUpdatedInsets(
    left: Int? = null,
    top: Int? = null,
    right: Int? = null,
    bottom: Int? = null,
) = compatSystemWindowInsets.let { insets ->
    val l = left ?: insets.left
    val t = top ?: insets.top
    val r = right ?: insets.right
    val b = bottom ?: insets.bottom

    // Null arguments keep the current values. For example, bottom = 0 on insets (0, 63, 0, 126)
    // gives (0, 63, 0, 0).
    when {
        // The insets are written for the same type mask that compatSystemWindowInsets reads.
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> {
            WindowInsets.Builder(this)
                .setInsets(
                    WindowInsets.Type.systemBars() or WindowInsets.Type.ime(),
                    Insets.of(l, t, r, b)
                ).build()!!
        }
        // Android 10 has the Builder but not typed insets; earlier versions only have
        // replaceSystemWindowInsets.
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ->
            WindowInsets.Builder(this)
                .setSystemWindowInsets(Insets.of(l, t, r, b))
                .build()!!
        else -> replaceSystemWindowInsets(l, t, r, b)!!
    }
}

/**
 * Insets in pixels, the same on all Android versions.
 */
data class MbInsets(val left: Int, val top: Int, val right: Int, val bottom: Int)
