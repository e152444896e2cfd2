/*
 * EditText that tints its underline and text selection with the color theme's primary color and
 * reports text pasted from the context menu to an optional listener.
 */
package com.selnera.studo.util.mb.themeable

import android.content.ClipboardManager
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

    private var onPasteListener: ((String) -> Unit)? = null

    init {
        if (!isInEditMode) {
            ViewCompat.setBackgroundTintList(this, ColorStateList.valueOf(MbColorTheme.primaryColor))
            // Masking the alpha byte with 0x55 makes the selection highlight translucent: opaque
            // 0xFF3366CC becomes 0x553366CC.
            highlightColor = MbColorTheme.primaryColor and 0x55FFFFFF
        }
    }

    /** [listener] gets the pasted text after each paste into this field. */
    fun setOnPasteListener(listener: (String) -> Unit) {
        onPasteListener = listener
    }

    override fun onTextContextMenuItem(id: Int): Boolean {
        val handled = super.onTextContextMenuItem(id)
        // Runs after super has pasted, then reads the clipboard's first item as text; the paste's
        // result is returned unchanged whether or not a listener is set.
        if (id == android.R.id.paste || id == android.R.id.pasteAsPlainText) {
            val clip = (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip
            if (clip != null && clip.itemCount > 0) {
                onPasteListener?.invoke(clip.getItemAt(0).coerceToText(context).toString())
            }
        }
        return handled
    }
}
