/*
 * Text view that can use the theme's primary color for its text, its links, or both, each switched
 * on by a styleable boolean attribute. Both flags default to false, so a view created from code
 * only or without the attributes keeps its normal colors. Setting either flag reruns init, and
 * colorListener reruns it on theme changes.
 */
package com.selnera.studo.util.mb.themeable

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.databinding.Observable
import com.selnera.studo.R

class MbTextView : AppCompatTextView, MbThemeableView {

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, set: AttributeSet?) : super(context, set) {
        init()

        // init has already run with both flags false, so colors are applied only once these
        // attributes set the flags. The passed defStyle is not forwarded here, since 0 is used for
        // both defaults.
        context.theme?.obtainStyledAttributes(set, R.styleable.MbTextView, 0, 0)?.let {
            applyAttributes(it)
        }
    }

    constructor(context: Context, set: AttributeSet?, defStyle: Int) : super(context, set, defStyle) {
        init()

        context.theme?.obtainStyledAttributes(set, R.styleable.MbTextView, 0, 0)?.let {
            applyAttributes(it)
        }
    }

    /**
     * The setter reruns init, so the color is applied as soon as the attribute is read.
     */
    private var applyColorThemeTextColor: Boolean = false
        set(value) {
            field = value
            init()
        }

    private var applyColorThemeLinkColor: Boolean = false
        set(value) {
            field = value
            init()
        }

    override fun getView() = this

    /**
     * Initializes the MbTextView.
     */
    fun init() {
        // A false flag leaves the color as it is; init only ever sets colors, it never resets
        // them.
        if (applyColorThemeTextColor) {
            setTextColor(primaryColor)
        }

        if (applyColorThemeLinkColor) {
            setLinkTextColor(primaryColor)
        }
    }

    override fun getColorListener() = colorListener

    private val colorListener = object : Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
            init()
            invalidate()
        }
    }

    /**
     * Applies the attributes to the MbTextView.
     */
    private fun applyAttributes(a: TypedArray) {
        try {
            applyColorThemeTextColor = a.getBoolean(R.styleable.MbTextView_applyColorThemeTextColor, false)
            applyColorThemeLinkColor = a.getBoolean(R.styleable.MbTextView_applyColorThemeLinkColor, false)
        } finally {
            // Recycling happens in finally, so the TypedArray is released even if reading a value
            // throws.
            a.recycle()
        }
    }

    /**
     * The colorListener is registered only while attached, matching removal on detach.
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
