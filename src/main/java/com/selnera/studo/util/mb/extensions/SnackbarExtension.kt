package com.selnera.studo.util.mb.extensions

import android.widget.TextView
import com.google.android.material.snackbar.Snackbar
import com.selnera.studo.util.mb.MbLog

/**
 * The message view of this snackbar.
 */
fun Snackbar.getTextView(): TextView = view.findViewById(com.google.android.material.R.id.snackbar_text)

/**
 * Shows the snackbar and logs its message.
 */
fun Snackbar.showWithLog() {
    MbLog.info("Show snackbar: ${getTextView().text}")
    show()
}

/**
 * Keeps the snackbar above the system's navigation bar.
 */
fun Snackbar.recalculateBottomNavigationBarMargin() {
    view.applyBottomNavigationBarMargin(oneShot = true)
}
