package com.selnera.studo.util

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.selnera.studo.util.mb.themeable.MbColorTheme

/**
 * Colors the dialog's action buttons with the current theme's primary color.
 */
fun MaterialDialog.applyMaterialDialogThemeColors() {
    val color = MbColorTheme.primaryColor
    WhichButton.values().forEach { getActionButton(it).updateTextColor(color) }
}
