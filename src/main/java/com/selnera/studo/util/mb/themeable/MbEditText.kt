package com.selnera.studo.util.mb.themeable

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.view.ViewCompat
import com.selnera.studo.R

/** An EditText whose underline and cursor follow the selected color theme. */
class MbEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.editTextStyle,
) : AppCompatEditText(context, attrs, defStyleAttr) {

    init {
        if (!isInEditMode) {
            ViewCompat.setBackgroundTintList(this, ColorStateList.valueOf(MbColorTheme.primaryColor))
            highlightColor = MbColorTheme.primaryColor and 0x55FFFFFF
        }
    }
}
