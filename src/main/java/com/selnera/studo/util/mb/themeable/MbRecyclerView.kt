/*
 * RecyclerView that responds to theme change notifications by rebinding every item through its
 * adapter, so bound rows re-read theme colors. Without an adapter the notification does nothing.
 */
package com.selnera.studo.util.mb.themeable

import android.content.Context
import android.util.AttributeSet
import androidx.databinding.Observable
import androidx.recyclerview.widget.RecyclerView

class MbRecyclerView : RecyclerView, MbThemeableView {

    constructor(context: Context) : super(context)

    constructor(context: Context, set: AttributeSet?) : super(context, set)

    constructor(context: Context, set: AttributeSet?, defStyle: Int) : super(context, set, defStyle)

    override fun getView() = this

    override fun getColorListener() = colorListener

    private val colorListener = object : Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
            // Rebinds the whole data set; no item ranges are computed.
            adapter?.notifyDataSetChanged()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Listener hooks follow attach and detach, like the other themeable views.
        addColorListener()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeColorListener()
    }

}
