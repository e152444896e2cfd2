package com.selnera.studo.util.mb.extensions

import android.content.Context
import com.selnera.studo.app.App
import java.text.DecimalFormat
import kotlin.math.roundToInt

/**
 * These density-independent pixels in pixels of the screen of [context] (the app's when null).
 */
fun Number.dpToPx(context: Context? = null): Int =
    (toFloat() * (context ?: App.instance).resources.displayMetrics.density).roundToInt()

fun Float.dpToPx(context: Context? = null): Float =
    this * (context ?: App.instance).resources.displayMetrics.density

fun Number.pxToDp(context: Context? = null): Int =
    (toFloat() / (context ?: App.instance).resources.displayMetrics.density).roundToInt()

/**
 * At most two decimals and no trailing zeros, in the default locale: 2.0 gives "2", 1.255 "1.26".
 */
fun Float.toMax2DigitString(): String = DecimalFormat("0.##").format(this)
