/*
 * A SearchView that tints its text cursor and magnifier icon when built, and lets its owner take
 * over the Back key before the input method handles it. The owner sets the action through
 * onBackPressed, and dispatchKeyEventPreIme consults it on each Back release.
 */
package com.selnera.studo.util.mb

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.KeyEvent
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.selnera.studo.R
import com.selnera.studo.util.mb.extensions.getColor
import com.selnera.studo.util.mb.themeable.MbColorTheme

class MbSearchView
@JvmOverloads
constructor(
    context: Context,
    attrs : AttributeSet? = null,
    defStyleAttr : Int = 0
    ): SearchView(context, attrs, defStyleAttr) {

    init{
        // Tint the text cursor with the theme's primary color (API 29+)
        if (Build.VERSION.SDK_INT >= 29) {
            val textView = findViewById<AutoCompleteTextView>(R.id.search_src_text)
            val mCursorDrawableRes = ContextCompat.getDrawable(context, R.drawable.mb_search_cursor_drawable)
            if (mCursorDrawableRes != null) {
                // mutate gives this view its own drawable state, so the tint does not spread to
                // other users of the same resource.
                val drawable = DrawableCompat.wrap(mCursorDrawableRes).mutate()
                DrawableCompat.setTint(drawable, MbColorTheme.primaryColor)
                textView.textCursorDrawable = drawable
            }
        }

        // The icon uses a color resource, while the cursor uses MbColorTheme.primaryColor.
        val img = findViewById<ImageView>(R.id.search_mag_icon)
        DrawableCompat.setTint(img.drawable,
            R.color.mbColorPrimary.getColor())
    }

    private var customBackPressAction : (() -> Boolean)? = null

    // Acts only on Back release. When an action is set, its Boolean is returned and the default
    // handling is skipped, whether the result is true or false.
    override fun dispatchKeyEventPreIme(event : KeyEvent?): Boolean {
        return if (event?.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            customBackPressAction?.invoke() ?: super.dispatchKeyEventPreIme(event)
        }
        else super.dispatchKeyEventPreIme(event)
    }

    // Replaces any earlier action; only one is held at a time.
    fun onBackPressed(action : () -> Boolean) {
        customBackPressAction = action
    }
}
