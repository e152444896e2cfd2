/*
 * SwitchCompat whose thumb and track use the theme's primary color when checked and disabled-grey
 * resources when unchecked. The tint is applied in every constructor and reapplied on theme change
 * notifications. Checked-state changes can also be held back: while isDelayed is true, setChecked
 * is ignored, and only delayedCheck changes the state.
 */
package com.selnera.studo.util.mb.themeable

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import androidx.appcompat.widget.SwitchCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.databinding.Observable
import com.selnera.studo.R
import com.selnera.studo.util.mb.extensions.getColor
import com.selnera.studo.util.mb.extensions.lighten

class MbSwitch : SwitchCompat, MbThemeableView {

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init()
    }

    override fun getView() = this

    /**
     * While true, every setChecked call is dropped, including toggles that CompoundButton routes
     * through setChecked.
     */
    var isDelayed = false

    override fun addColorListener() {
        super<MbThemeableView>.addColorListener()
    }

    override fun setChecked(checked: Boolean) {
        if (!isDelayed)
            super.setChecked(checked)
    }

    fun delayedCheck(checked: Boolean) {
        // Calls the superclass directly, so it bypasses the isDelayed guard in the override.
        super.setChecked(checked)
    }

    override fun getColorListener() = colorListener

    private val colorListener = object : Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
            init()
            invalidate()
        }
    }

    fun init() {
        // The unchecked entry comes first because it is a negative state; ColorStateList uses the
        // first matching row.
        val states = arrayOf(
            intArrayOf(-android.R.attr.state_checked),
            intArrayOf(android.R.attr.state_checked)
        )
        val thumbColors = intArrayOf(
            R.color.mbColorDisabledLight.getColor(),
            primaryColor
        )
        // The checked track uses a lightened primary color so the thumb stands out against it.
        val trackColors = intArrayOf(
            R.color.mbColorDisabledVeryLight.getColor(),
            primaryColor.lighten()
        )
        buttonTintList = ColorStateList(states, thumbColors)
        // The drawables are wrapped before tinting so the tint also takes effect through
        // DrawableCompat on older platform versions.
        DrawableCompat.setTintList(DrawableCompat.wrap(thumbDrawable), ColorStateList(states, thumbColors))
        DrawableCompat.setTintList(DrawableCompat.wrap(trackDrawable), ColorStateList(states, trackColors))
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        addColorListener()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeColorListener()
    }

}
