package com.selnera.studo.util.mb.extensions

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.selnera.studo.app.App
import com.selnera.studo.util.ColorAlgorithm
import com.selnera.studo.util.mb.MbSysinfo

/**
 * The color of this color resource, for the app's current theme.
 */
@ColorInt
fun @receiver:ColorRes Int.getColor(): Int = ContextCompat.getColor(App.instance, this)

// Same JVM signature as the receiver form above, which Java callers use.
@JvmName("getColorOfResource")
@ColorInt
fun getColor(@ColorRes colorRes: Int): Int = colorRes.getColor()

@get:JvmName("colorOfResource")
val @receiver:ColorRes Int.color: Int
    @ColorInt get() = getColor()

/**
 * In dark mode this color a little darker, so bright colors do not glare; unchanged otherwise.
 */
@ColorInt
fun @receiver:ColorInt Int.darkenForDarkMode(): Int =
    if (MbSysinfo.isAppDarkModeEnabled) ColorAlgorithm.INSTANCE.lightenColor(this, -0.15f) else this

@ColorInt
fun @receiver:ColorInt Int.lighten(): Int = ColorAlgorithm.INSTANCE.lightenColor(this, 0.3f)
