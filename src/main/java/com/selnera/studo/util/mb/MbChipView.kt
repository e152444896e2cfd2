/*
 * Displays a chip, a card with a text label and a remove button, built by inflating a layout into
 * this RelativeLayout. Every constructor inflates the same layout, binds its child views and adds
 * it as the only child, so the bound fields are ready before any setter runs. Text, color and
 * click handling are then routed to those inner views rather than to the layout itself.
 */
package com.selnera.studo.util.mb

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.selnera.studo.R
import com.selnera.studo.util.mb.extensions.gone
import com.selnera.studo.util.mb.extensions.visible

class MbChipView : RelativeLayout {

    /**
     * Public so callers can style the label directly; it is assigned in bindViews during
     * construction.
     */
    lateinit var label: TextView
    private lateinit var removeChipButton: ImageButton
    private lateinit var cardView: CardView

    constructor(context: Context) : super(context) {
        val contentView = inflate(context, R.layout.mb_chip_view, null)
        bindViews(contentView)
        super.addView(contentView)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val contentView = inflate(context, R.layout.mb_chip_view, null)
        bindViews(contentView)
        super.addView(contentView)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val contentView = inflate(context, R.layout.mb_chip_view, null)
        bindViews(contentView)
        super.addView(contentView)
    }

    private fun bindViews(contentView: View) {
        label = contentView.findViewById(R.id.label)
        removeChipButton = contentView.findViewById(R.id.removeChipButton)
        cardView = contentView.findViewById(R.id.cardView)
    }

    fun setText(value: String) {
        label.text = value
    }

    /**
     * Only toggles the button's visibility through the visible and gone extensions; the click
     * listener stays attached while the button is hidden.
     */
    var isRemoveButtonEnabled: Boolean = true
        set(value) {
            field = value
            if (value) removeChipButton.visible() else removeChipButton.gone()
        }

    /**
     * Colors the inner card instead of the layout, so the card surface carries the color.
     */
    override fun setBackgroundColor(color: Int) {
        cardView.setCardBackgroundColor(color)
    }

    var onRemoveButtonClicked: () -> Unit = {}
        /**
         * The JvmName is needed because the default setter would compile to
         * setOnRemoveButtonClicked(Function0), which clashes on the JVM with the function below.
         */
        @JvmName("assignOnRemoveButtonClicked") set(value) {
            field = value
            setOnRemoveButtonClicked(value)
        }

    /**
     * Calling this directly replaces the click listener but leaves the onRemoveButtonClicked
     * property at its old value.
     */
    fun setOnRemoveButtonClicked(onClick: () -> Unit) {
        removeChipButton.setOnClickListener { onClick() }
    }
}
