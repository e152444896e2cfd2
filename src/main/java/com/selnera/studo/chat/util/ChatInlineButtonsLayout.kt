package com.selnera.studo.chat.util

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.selnera.studo.db.ClientChatAction
import com.selnera.studo.util.mb.extensions.darkenForDarkMode
import com.selnera.studo.util.mb.extensions.dpToPx
import com.selnera.studo.util.mb.themeable.MbColorTheme

/**
 * The buttons under a topic or message: one row per line, the buttons of a row sharing its width.
 */
class ChatInlineButtonsLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    init {
        orientation = VERTICAL
    }

    /**
     * Adds a row of buttons for each entry of [actions], in the map's order. A button is drawn like
     * a chat tag: filled in its action's color, or outlined. While not [isEnabled] the buttons are
     * dimmed and do nothing.
     */
    fun drawChatInlineActions(
        isEnabled: Boolean,
        actions: Map<Int, List<ClientChatAction>>,
        onChatActionClicked: (ClientChatAction) -> Unit,
    ) {
        for (line in actions.values) {
            val row = LinearLayout(context).apply { orientation = HORIZONTAL }
            for (action in line) {
                // A blank color takes the theme's; a color Color.parseColor cannot read throws.
                val color = (if (action.color.isBlank()) MbColorTheme.secondaryColor else Color.parseColor(action.color)).darkenForDarkMode()
                val button = TextView(context).apply {
                    text = action.text
                    gravity = Gravity.CENTER
                    setPadding(8.dpToPx(context), 6.dpToPx(context), 8.dpToPx(context), 6.dpToPx(context))
                    setTextColor(if (action.filled) Color.WHITE else color)
                    background = GradientDrawable().also {
                        it.shape = GradientDrawable.RECTANGLE
                        it.cornerRadius = 100.dpToPx(context).toFloat()
                        it.setColor(if (action.filled) color else Color.TRANSPARENT)
                        it.setStroke(1.dpToPx(context), color)
                    }
                    this.isEnabled = isEnabled
                    alpha = if (isEnabled) 1f else 0.5f
                    setOnClickListener { onChatActionClicked(action) }
                }
                row.addView(button, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f).also {
                    it.setMargins(2.dpToPx(context), 2.dpToPx(context), 2.dpToPx(context), 2.dpToPx(context))
                })
            }
            addView(row, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        }
    }
}
