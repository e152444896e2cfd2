/*
 * Context helpers for haptic feedback, layout inflation, display width and system services; both
 * vibrate functions go through the same nullable vibrator, so a device without one simply does
 * nothing.
 */
package com.selnera.studo.util.mb.extensions

import android.app.ActivityManager
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes

/**
 * Each effect pairs a predefined system effect id with the pulse length used below Android Q,
 * where predefined effects are not used.
 */
enum class MbVibrationEffect(val predefinedEffect: Int, val fallbackMs: Long) {
    CLICK(VibrationEffect.EFFECT_CLICK, 20L),
    TICK(VibrationEffect.EFFECT_TICK, 10L),
}

private val Context.vibrator get() = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?

/**
 * The system's haptic [effect] (a short pulse where there are none).
 */
fun Context.vibrate(effect: MbVibrationEffect) {
    // From Android Q the predefined effect plays; older versions fall back to a one-shot pulse of
    // fallbackMs, e.g. 20 ms for CLICK.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) vibrator?.vibrate(VibrationEffect.createPredefined(effect.predefinedEffect))
    else vibrate(effect.fallbackMs)
}

fun Context.vibrate(milliseconds: Long) {
    vibrator?.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE))
}

fun Context.inflateLayout(@LayoutRes layoutRes: Int, parent: ViewGroup?, attachToParent: Boolean): View =
    LayoutInflater.from(this).inflate(layoutRes, parent, attachToParent)

/**
 * The width of the display in pixels.
 */
fun Context.getDisplayWidth(): Int = resources.displayMetrics.widthPixels

val Context.activityManager get() = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

val Context.notificationManager get() = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
