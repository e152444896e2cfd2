/*
 * A multi-autocomplete text view whose two constructors both tint the text cursor with the theme's
 * primary color. On Android Q and above it loads mb_cursor, tints it and sets it as the cursor; on
 * older versions the default cursor stays.
 */
package com.selnera.studo.util.mb

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatMultiAutoCompleteTextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.selnera.studo.R
import com.selnera.studo.util.mb.themeable.MbColorTheme

class MbMultiAutoCompleteTextView : AppCompatMultiAutoCompleteTextView {

    constructor(context: Context) : super(context) {
        tintCursorColor()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        tintCursorColor()
    }

    private fun tintCursorColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val cursorDrawable = ContextCompat.getDrawable(context, R.drawable.mb_cursor)
            cursorDrawable?.let {
                // mutate keeps the tint from changing other users of the same cursor drawable.
                val wrappedDrawable = DrawableCompat.wrap(it).mutate()
                DrawableCompat.setTint(wrappedDrawable, MbColorTheme.primaryColor)
                setTextCursorDrawable(wrappedDrawable)
            }
        }
    }
}
