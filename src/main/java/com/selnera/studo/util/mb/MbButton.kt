/*
 * Emoji-capable button that draws its own rounded background from a color, a filled or outlined
 * style and the enabled state, rebuilding it whenever any of these change. XML attributes are read
 * after a first default render, and each one re-renders through its setter. Sizes are given in dp
 * and stored in pixels.
 */
package com.selnera.studo.util.mb

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.util.AttributeSet
import com.aghajari.emojiview.view.AXEmojiButton
import com.selnera.studo.R
import com.selnera.studo.util.mb.extensions.dpToPx
import com.selnera.studo.util.mb.extensions.getColor
import com.selnera.studo.util.mb.themeable.MbColorTheme

@SuppressLint("AppCompatCustomView")
open class MbButton : AXEmojiButton {
    /**
     * Stored in pixels. The getters below return these pixel values while the setters take dp, so
     * passing a getter's result back into its setter converts it twice.
     */
    private var buttonBorderRadius: Float = 4.dpToPx(context).toFloat()
    private var buttonBorderWidth: Int = 2.dpToPx(context)
    private var textPadding: Int = 8.dpToPx(context)

    var buttonColor: Int = MbColorTheme.primaryColor
        set(value) {
            field = value
            updateUi()
        }

    var isFilled: Boolean = true
        set(value) {
            field = value
            updateUi()
        }

    /**
     * The mask only limits the ripple's shape; its black color is not drawn.
     */
    private val rippleMask: GradientDrawable = GradientDrawable().apply {
        shape = GradientDrawable.RECTANGLE
        cornerRadius = buttonBorderRadius
        setColor(Color.BLACK)
    }

    constructor(context: Context) : super(context) {
        updateUi()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        updateUi()

        // The TypedArray is recycled in the finally block of applyAttributes, even if reading an
        // attribute fails.
        val a = context.theme.obtainStyledAttributes(attrs, R.styleable.MbButton, 0, 0)

        applyAttributes(a)
    }

    private fun applyAttributes(a: TypedArray) {
        try {
            isFilled = a.getBoolean(R.styleable.MbButton_filled, true)
            // Radius and width are read as plain integers in dp (defaults 4 and 2) and converted
            // to pixels by the setters.
            setButtonBorderRadius(a.getInteger(R.styleable.MbButton_buttonBorderRadius, 4).toFloat())
            setButtonBorderWidth(a.getInteger(R.styleable.MbButton_buttonBorderWidth, 2))
            buttonColor = a.getColor(R.styleable.MbButton_buttonColor, MbColorTheme.primaryColor)
        } finally {
            a.recycle()
        }
    }

    private fun updateUi() {
        // A disabled button ignores buttonColor and uses gray_600 for its fill or stroke, and for
        // its text when outlined.
        val buttonColor: Int = if (isEnabled) this.buttonColor else R.color.gray_600.getColor()

        val drawable: Drawable = GradientDrawable().apply {
            setColor(if (isFilled) buttonColor else Color.TRANSPARENT)
            if (!isFilled) {
                setStroke(buttonBorderWidth, buttonColor)
            }
            cornerRadius = buttonBorderRadius
        }

        // Filled buttons ripple in translucent white and outlined ones in their own color;
        // disabled buttons get the bare shape with no ripple.
        background = if (isEnabled) RippleDrawable(
            ColorStateList.valueOf(if (isFilled) R.color.white_24p.getColor() else buttonColor),
            drawable,
            rippleMask
        ) else drawable
        minimumHeight = 0
        minHeight = 0
        setPadding(textPadding, textPadding, textPadding, textPadding)

        setTextColor(if (isFilled) Color.WHITE else buttonColor)
        isAllCaps = false

        invalidate()
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        updateUi()
    }

    fun getButtonBorderRadius(): Float = buttonBorderRadius

    fun getButtonBorderWidth(): Int = buttonBorderWidth

    fun getTextPadding(): Int = textPadding

    fun setButtonBorderRadius(buttonBorderRadius: Float) {
        this.buttonBorderRadius = buttonBorderRadius.dpToPx(context)
        updateUi()
    }

    fun setButtonBorderWidth(buttonBorderWidth: Int) {
        this.buttonBorderWidth = buttonBorderWidth.dpToPx(context)
        updateUi()
    }

    fun setTextPadding(textPadding: Int) {
        this.textPadding = textPadding.dpToPx(context)
    }
}
