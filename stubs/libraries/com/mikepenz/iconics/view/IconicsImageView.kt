// Stand-in for the iconics-views library, whose served version (4.0.2) calls an iconics-core 4
// constructor that iconics-core 5.3.0 lacks: an image view that shows the IconicsDrawable set as its icon.
package com.mikepenz.iconics.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView.ScaleType
import androidx.appcompat.widget.AppCompatImageView
import com.mikepenz.iconics.IconicsDrawable

open class IconicsImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : AppCompatImageView(context, attrs, defStyle) {

    init {
        scaleType = ScaleType.CENTER_INSIDE
    }

    var icon: IconicsDrawable?
        get() = drawable as? IconicsDrawable
        set(value) = setImageDrawable(value)
}
