/*
 * Lays a transparent, icon-only toolbar over a screen. The constructor first makes sure the parent
 * view holds a Toolbar with R.id.toolbar, then MbToolbar takes that view over. After that, two
 * hidden icons are added at the toolbar's start and end, and its background is cleared.
 * withIconLeft and withIconRight (and withUpNavigation through the left one) fill an icon and show
 * it, and return this so calls chain. scrollable ties the toolbar's vertical position to a sibling
 * list's scroll offset.
 */
package com.selnera.studo.util.toolbar

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.typeface.IIcon
import com.mikepenz.iconics.typeface.library.googlematerial.GoogleMaterial
import com.mikepenz.iconics.utils.colorInt
import com.mikepenz.iconics.utils.paddingDp
import com.mikepenz.iconics.utils.sizeDp
import com.selnera.studo.R
import com.selnera.studo.util.mb.MbActivity
import com.selnera.studo.util.mb.MbToolbar
import com.selnera.studo.util.mb.extensions.dpToPx
import com.selnera.studo.util.mb.extensions.getColor

/**
 * A toolbar without background and title, laid over the top of a full screen view: only a left and
 * a right icon. Screens whose layout has no R.id.toolbar get one added on top of [parentView].
 */
class TransparentToolbar(mbActivity: MbActivity, parentView: View? = null) :
    MbToolbar(mbActivity, parentView?.let { addToolbarIfMissing(mbActivity, it) }) {

    // Property initializers run after MbToolbar's constructor, so toolbar and activity are already
    // set here; both icons stay GONE until a withIcon call fills them.
    private val iconLeft = addIcon(Gravity.START)
    private val iconRight = addIcon(Gravity.END)

    init {
        // Runs after both icons are added, since init blocks and property initializers run in
        // declaration order.
        toolbar.setBackgroundColor(Color.TRANSPARENT)
    }

    private fun addIcon(gravity: Int): ImageView {
        val size = ICON_SIZE.dpToPx(activity)
        return ImageView(activity).also {
            // A square icon-sized slot; for START the gravity becomes START or CENTER_VERTICAL, so
            // the icon sits at the left edge, centred in the toolbar's height.
            toolbar.addView(it, Toolbar.LayoutParams(size, size, gravity or Gravity.CENTER_VERTICAL))
            it.visibility = View.GONE
        }
    }

    /** A back arrow in [colorInt] on the left that goes back like the system back button. */
    fun withUpNavigation(colorInt: Int = R.color.iconColor.getColor()): TransparentToolbar =
        withIconLeft(GoogleMaterial.Icon.gmd_arrow_back, R.string.toolbarBackArrowContentDescription, colorInt, 16) { activity.onBackPressed() }

    /** The toolbar moves up with the content of the list beside it instead of staying on top. */
    fun scrollable(): TransparentToolbar {
        // Only the direct children of the toolbar's parent are searched, and the first
        // RecyclerView wins; with no such list, or a parent that is not a ViewGroup, no listener
        // is added and the toolbar stays put.
        val list = (toolbar.parent as? ViewGroup)?.children?.firstOrNull { it is RecyclerView } as? RecyclerView
        list?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // The offset is in pixels from the list's top: scrolled 120 px, the toolbar moves
                // up 120 px with the content, and back at offset 0 it returns to its place.
                toolbar.translationY = -recyclerView.computeVerticalScrollOffset().toFloat()
            }
        })
        return this
    }

    override fun withIconLeft(icon: IIcon, @StringRes contentDescription: Int, color: Int, padding: Int, onClick: (() -> Unit)?): TransparentToolbar {
        setIcon(iconLeft, icon, contentDescription, color, padding, onClick)
        return this
    }

    override fun withIconRight(icon: IIcon, @StringRes contentDescription: Int, color: Int, padding: Int, onClick: (() -> Unit)?): TransparentToolbar {
        setIcon(iconRight, icon, contentDescription, color, padding, onClick)
        return this
    }

    private fun setIcon(view: ImageView, icon: IIcon, @StringRes contentDescription: Int, color: Int, padding: Int, onClick: (() -> Unit)?) {
        view.setImageDrawable(IconicsDrawable(activity, icon).apply {
            colorInt = color
            sizeDp = ICON_SIZE
            paddingDp = padding
        })
        view.contentDescription = view.context.getString(contentDescription)
        view.visibility = View.VISIBLE
        // A null onClick still leaves a listener, so the shown icon takes taps that do nothing.
        view.setOnClickListener { onClick?.invoke() }
    }

    companion object {
        private fun addToolbarIfMissing(activity: MbActivity, parentView: View): View {
            // A parent that already has a toolbar, or cannot hold children, is handed back
            // unchanged.
            if (parentView.findViewById<Toolbar>(R.id.toolbar) != null || parentView !is ViewGroup) return parentView
            val toolbar = Toolbar(activity).apply {
                id = R.id.toolbar
                // Zero content insets let the icons reach the toolbar's edges.
                setContentInsetsAbsolute(0, 0)
            }
            // Added as the last child, so it is drawn over the content, as tall as one icon.
            parentView.addView(toolbar, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MbToolbar.ICON_SIZE.dpToPx(activity)))
            return parentView
        }
    }
}
