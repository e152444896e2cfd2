/*
 * Tints Iconics image views by recoloring their icon, from either a color value or a color
 * resource.
 */
package com.selnera.studo.util.extensions

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import com.mikepenz.iconics.utils.colorInt
import com.mikepenz.iconics.view.IconicsImageView
import com.selnera.studo.util.mb.extensions.getColor

/**
 * Tints the icon with [color].
 */
fun IconicsImageView.setColor(@ColorInt color: Int) {
    // When the view has no icon, nothing changes.
    icon = icon?.apply { colorInt = color }
}

fun IconicsImageView.setColorRes(@ColorRes colorRes: Int) = setColor(colorRes.getColor())
