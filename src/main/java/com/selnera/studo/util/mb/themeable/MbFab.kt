/*
 * Floating action button whose background tint follows the theme's primary color. Every
 * constructor runs init to apply the tint. colorListener reruns init and then invalidates when
 * notified. The listener hooks are added on attach and removed on detach.
 */
package com.selnera.studo.util.mb.themeable

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import androidx.databinding.Observable
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.typeface.IIcon
import com.mikepenz.iconics.utils.colorRes
import com.mikepenz.iconics.utils.paddingDp
import com.mikepenz.iconics.utils.sizeDp
import com.selnera.studo.R

class MbFab : FloatingActionButton, MbThemeableView {

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, set: AttributeSet?) : super(context, set) {
        init()
    }

    constructor(context: Context, set: AttributeSet?, defStyle: Int) : super(context, set, defStyle) {
        init()
    }

    override fun getView() = this

    /**
     * Tints the background with the theme's primary color.
     */
    private fun init() {
        // A single-color list gives the same tint in every state, including pressed and disabled.
        backgroundTintList = ColorStateList.valueOf(primaryColor)
    }

    override fun getColorListener() = colorListener

    private val colorListener = object : Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
            init()
            invalidate()
        }
    }

    /**
     * The icon color comes from the fixed mbColorDisabled resource, not from the theme. The icon
     * is sized at 64dp with 16dp padding.
     */
    fun setIcon(icon: IIcon) {
        setImageDrawable(IconicsDrawable(context, icon).apply {
            colorRes = R.color.mbColorDisabled
            sizeDp = 64
            paddingDp = 16
        })
    }

    /**
     * addColorListener and removeColorListener are paired with attach and detach, so the callback
     * is hooked up only while the view is in a window.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        addColorListener()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeColorListener()
    }

}
