/*
 * TabLayout whose selected-tab indicator takes the theme's primary color. The color is set in
 * every constructor and set again whenever colorListener fires. The listener is attached and
 * detached together with the window.
 */
package com.selnera.studo.util.mb.themeable

import android.content.Context
import android.util.AttributeSet
import androidx.databinding.Observable
import com.google.android.material.tabs.TabLayout
import com.selnera.studo.util.runDelayedOnUiThread

class MbTabLayout : TabLayout, MbThemeableView {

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

    override fun getColorListener() = colorListener

    private val colorListener = object : Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
            init()
            invalidate()
        }
    }

    /**
     * Initializes the MbTabLayout.
     */
    private fun init() {
        // The indicator color is deferred through runDelayedOnUiThread with zero delay rather than
        // set inline. Each call reads primaryColor at the moment the deferred block runs.
        runDelayedOnUiThread(0) { setSelectedTabIndicatorColor(primaryColor) }
    }

    /**
     * Hooks into theme notifications only while attached; onDetachedFromWindow undoes this.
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
