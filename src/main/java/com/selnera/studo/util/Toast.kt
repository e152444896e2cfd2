package com.selnera.studo.util

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment

/**
 * Shows [text] as a short toast, from any thread.
 */
fun toast(context: Context, text: CharSequence) = showToast(context, text, Toast.LENGTH_SHORT)

fun toast(context: Context, @StringRes textRes: Int) = toast(context, context.getText(textRes))

/**
 * Shows nothing when the fragment is no longer attached.
 */
fun toast(fragment: Fragment, text: CharSequence) {
    fragment.context?.let { toast(it, text) }
}

fun toast(fragment: Fragment, @StringRes textRes: Int) {
    fragment.context?.let { toast(it, textRes) }
}

// The receiver forms share the JVM signatures of the forms above, hence their own JVM names.
@JvmName("toastOn")
fun Context.toast(text: CharSequence) = toast(this, text)

@JvmName("toastOn")
fun Context.toast(@StringRes textRes: Int) = toast(this, textRes)

@JvmName("toastOn")
fun Fragment.toast(text: CharSequence) = toast(this, text)

@JvmName("toastOn")
fun Fragment.toast(@StringRes textRes: Int) = toast(this, textRes)

fun Context.longToast(text: CharSequence) = showToast(this, text, Toast.LENGTH_LONG)

fun Fragment.longToast(text: CharSequence) {
    context?.longToast(text)
}

fun Fragment.longToast(@StringRes textRes: Int) {
    context?.let { it.longToast(it.getText(textRes)) }
}

private fun showToast(context: Context, text: CharSequence, duration: Int) {
    // The application context outlives the activity that may have asked for the toast.
    val appContext = context.applicationContext ?: context
    runOnUiThread { Toast.makeText(appContext, text, duration).show() }
}
