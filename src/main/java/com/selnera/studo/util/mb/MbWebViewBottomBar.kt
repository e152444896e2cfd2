/*
 * Wraps an inflated layout of four image buttons (back, forward, refresh and share) in a
 * FrameLayout and gives each a 16dp tinted icon. Each click reaches a private handler that invokes
 * the matching nullable lambda, so a click before its setter has been called does nothing. Back
 * and forward start disabled and dimmed until the host passes navigation state to updateState, and
 * refresh is toggled separately through setRefreshButtonEnabled. Every constructor runs initView,
 * so the lateinit button fields are set before any public method can be called.
 */
package com.selnera.studo.util.mb

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.typeface.IIcon
import com.mikepenz.iconics.typeface.library.googlematerial.GoogleMaterial
import com.mikepenz.iconics.utils.colorInt
import com.mikepenz.iconics.utils.sizeDp
import com.selnera.studo.R
import com.selnera.studo.util.mb.extensions.getColor
import com.selnera.studo.util.mb.extensions.gone

class MbWebViewBottomBar : FrameLayout {

    private lateinit var view: View
    private lateinit var back: ImageButton
    private lateinit var forward: ImageButton
    private lateinit var refresh: ImageButton
    private lateinit var share: ImageButton

    private var onBackClickedListener: (() -> Unit)? = null
    private var onForwardClickedListener: (() -> Unit)? = null
    private var onBackLongClickedListener: (() -> Unit)? = null
    private var onForwardLongClickedListener: (() -> Unit)? = null
    private var onRefreshClickedListener: (() -> Unit)? = null
    private var onShareClickedListener: (() -> Unit)? = null

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        initView()
    }

    private fun initView() {
        // The layout is inflated with a null root and only attached by the addView call at the
        // end, so it becomes the single child of this FrameLayout.
        view = View.inflate(context, R.layout.view_bottom_bar, null)

        setBackgroundColor(R.color.white.getColor())

        back = view.findViewById(R.id.view_bottom_bar_back)
        back.setImageDrawable(generateIcon(GoogleMaterial.Icon.gmd_arrow_back))
        back.setOnClickListener(this::onBackClick)
        back.setOnLongClickListener(this::onBackLongClick)
        // Back and forward stay unclickable at 0.4 alpha until updateState enables them.
        back.disable()
        forward = view.findViewById(R.id.view_bottom_bar_forward)
        forward.setImageDrawable(generateIcon(GoogleMaterial.Icon.gmd_arrow_forward))
        forward.setOnClickListener(this::onForwardClick)
        forward.setOnLongClickListener(this::onForwardLongClick)
        forward.disable()

        refresh = view.findViewById(R.id.view_bottom_bar_refresh)
        refresh.setImageDrawable(generateIcon(GoogleMaterial.Icon.gmd_refresh))
        refresh.setOnClickListener(this::onRefreshClick)

        share = view.findViewById(R.id.view_bottom_bar_share)
        share.setImageDrawable(generateIcon(GoogleMaterial.Icon.gmd_share))
        share.setOnClickListener(this::onShareClick)

        addView(view)
    }

    /**
     * The icon tint comes from the blackSecondary colour resource, resolved through the getColor
     * extension.
     */
    private fun generateIcon(icon: IIcon): IconicsDrawable {
        return IconicsDrawable(context, icon).apply {
            colorInt = R.color.blackSecondary.getColor()
            sizeDp = 16
        }
    }

    private fun onShareClick(view: View) {
        onShareClickedListener?.invoke()
    }

    private fun onForwardLongClick(view: View): Boolean {
        onForwardLongClickedListener?.invoke()
        // Returning true consumes the long press, so Android does not also deliver a normal click
        // for the same touch.
        return true
    }

    private fun onRefreshClick(view: View) {
        onRefreshClickedListener?.invoke()
    }

    private fun onBackClick(view: View) {
        onBackClickedListener?.invoke()
    }

    /**
     * Disabling both blocks clicks and dims the button, and enable reverses both, so the enabled
     * state and the look always change together.
     */
    private fun ImageButton.disable() {
        isEnabled = false
        alpha = .4f
    }

    private fun onBackLongClick(view: View): Boolean {
        onBackLongClickedListener?.invoke()
        return true
    }

    private fun ImageButton.enable() {
        isEnabled = true
        alpha = 1f
    }

    private fun onForwardClick(view: View) {
        onForwardClickedListener?.invoke()
    }

    /**
     * Only the view is hidden; a share listener that was already set stays stored.
     */
    fun hideShareButton() {
        share.gone()
    }

    /**
     * Each setter replaces the previous lambda, so only one listener is kept per event.
     */
    fun setOnBackClickedListener(listener: () -> Unit) {
        onBackClickedListener = listener
    }

    fun setOnForwardClickedListener(listener: () -> Unit) {
        onForwardClickedListener = listener
    }

    fun setOnLongBackClickedListener(listener: () -> Unit) {
        onBackLongClickedListener = listener
    }

    fun setOnLongForwardClickedListener(listener: () -> Unit) {
        onForwardLongClickedListener = listener
    }

    fun setOnRefreshClickedListener(listener: () -> Unit) {
        onRefreshClickedListener = listener
    }

    fun setOnShareClickedListener(listener: () -> Unit) {
        onShareClickedListener = listener
    }

    /**
     * Refresh is never disabled in initView, so it starts enabled until this is called with false.
     */
    fun setRefreshButtonEnabled(enabled: Boolean) {
        if (enabled) {
            refresh.enable()
        } else {
            refresh.disable()
        }
    }

    /**
     * The two flags are applied independently: for example, (true, false) gives back full alpha
     * and clicks, while forward stays at 0.4 alpha and ignores taps.
     */
    fun updateState(isBackEnabled: Boolean, isForwardEnabled: Boolean) {
        if (isBackEnabled) {
            back.enable()
        } else {
            back.disable()
        }
        if (isForwardEnabled) {
            forward.enable()
        } else {
            forward.disable()
        }
    }
}
