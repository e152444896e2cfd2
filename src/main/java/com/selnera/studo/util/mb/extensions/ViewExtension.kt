package com.selnera.studo.util.mb.extensions

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.TransitionDrawable
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityNodeInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.selnera.studo.R
import com.selnera.studo.util.mb.MbActivity
import com.selnera.studo.util.mb.MbSysinfo
import com.selnera.studo.util.runDelayedOnUiThread

/**
 * Updates the visibility of this view to [View.VISIBLE].
 */
fun View.visible() { visibility = View.VISIBLE }

/**
 * Updates the visibility of this view to [View.INVISIBLE].
 */
fun View.invisible() { visibility = View.INVISIBLE }

/**
 * Updates the visibility of this view to [View.GONE].
 */
fun View.gone() { visibility = View.GONE }

/**
 * Checks if this view's visibility is [View.VISIBLE].
 *
 * @return Whether the visibility of this view is [View.VISIBLE]
 */
fun View.isVisible() = visibility == View.VISIBLE

/**
 * Checks if this view's visibility is [View.INVISIBLE].
 *
 * @return Whether the visibility of this view is [View.INVISIBLE]
 */
fun View.isInvisible() = visibility == View.INVISIBLE

/**
 * Checks if this view's visibility is [View.GONE].
 *
 * @return Whether the visibility of this view is [View.GONE]
 */
fun View.isGone() = visibility == View.GONE

/**
 * Checks if this view is visible on the screen displayed to the user.
 *
 * @return Whether this view is visible on the device screen
 */
fun View.isVisibleOnScreen(): Boolean {
    // isShown is false if this view or any ancestor is not VISIBLE or the view is not attached, so
    // no geometry is read in that case.
    return if (!isShown) false
    else {
        val actualPosition = Rect()
        // The Boolean result is ignored. A view with nothing visible leaves an empty rect, and the
        // intersect below then returns false.
        getGlobalVisibleRect(actualPosition)
        // Resources.getSystem() gives the metrics of the whole display, not of this view's context
        // or window.
        val screenWidth = Resources.getSystem().displayMetrics.widthPixels
        val screenHeight = Resources.getSystem().displayMetrics.heightPixels
        val screen = Rect(0, 0, screenWidth, screenHeight)
        // intersect also shrinks actualPosition to the overlap, but only its Boolean is used. For
        // example, a view at (-50, 100, -10, 200) on a 1080 px wide screen gives false.
        actualPosition.intersect(screen)
    }
}

/**
 * Shows the software keyboard.
 * Do not use this method when the keyboard is currently visible (this will result in the keyboard flickering open and shut).
 *
 * Also see [android.view.inputmethod.InputMethod.showSoftInput] for details.
 *
 * The keyboard is forced open, as requesting focus alone does not display the keyboard.
 */
fun View.showKeyboard() {
    // Focus is taken first so the input method attaches to this view.
    requestFocus()
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // SHOW_FORCED keeps the keyboard open until it is hidden explicitly, for example by
    // hideKeyboard.
    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
}

/**
 * Hides the software keyboard.
 *
 * Also see [android.view.inputmethod.InputMethod.hideSoftInputFromInputMethod] for details.
 */
fun View.hideKeyboard() {
    clearFocus()
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // windowToken is null while the view is detached.
    imm.hideSoftInputFromWindow(windowToken, 0)
}

/**
 * Similar to [View.requestApplyInsets], but if the view isn't attached yet, the insets are requested
 * once it gets attached.
 */
fun View.requestApplyInsetsWhenAttached() {
    if (isAttachedToWindow) {
        requestApplyInsets()
    } else {
        // We just request the new insets once the view is attached again
        addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                // The listener removes itself first, so the insets are requested on the first
                // attach only and not again on later re-attaches.
                v.removeOnAttachStateChangeListener(this)

                v.requestApplyInsets()
            }

            override fun onViewDetachedFromWindow(v: View) {
                // Nothing to do here
            }
        })
    }
}

/**
 * Gives this view a padding by the height of the system's navigation bar or gesture area.
 * If this view had a bottom padding before the padding gets added on top of it.
 *
 * @param applyOnFullscreen Set this to false if no padding should be applied when the fullscreen gestures are enabled.
 *                          This can be used when the bottom navigation bar was added as a separate view.
 * @param oneShot Set this to true if this setting should only be applied to this view once and no further window insets changes should be received
 */
fun View.applyBottomNavigationBarPadding(applyOnFullscreen: Boolean = true, oneShot: Boolean = false) {
    // Prevent add the same padding every time onApplyWindowInsets is called
    val oldBottomPadding = this.paddingBottom

    // This replaces any OnApplyWindowInsetsListener set earlier on this view. Padding is based on
    // the captured value: with 16 px padding and a 48 px inset, it is 64 px on every callback, not
    // 64, then 112.
    setOnApplyWindowInsetsListener { v, windowInsets ->
        if (applyOnFullscreen || !windowInsets.fullscreenGesturesEnabled) {
            // With applyOnFullscreen false and gestures enabled, the padding is left exactly as it
            // currently is.
            v.setPadding(
                v.paddingLeft, v.paddingTop, v.paddingRight,
                oldBottomPadding + windowInsets.compatSystemWindowInsets.bottom
            )
        }

        if (oneShot) {
            // Removing the listener here means only the first insets dispatch is applied.
            setOnApplyWindowInsetsListener(null)
        } // Else just continue listening for future window insets changes

        // The insets are returned unconsumed, so child views still receive them.
        windowInsets
    }
    // Apply the insets
    requestApplyInsetsWhenAttached()
}

/**
 * Gives this recycler view a padding in the height of the system's navigation bar.
 * If this view had a bottom padding before the padding gets added on top of it.
 */
fun RecyclerView.applyBottomNavigationBarPadding() {
    // Prevent add the same padding every time onApplyWindowInsets is called
    val oldBottomPadding = this.paddingBottom

    // This always applies the inset and keeps listening; there is no fullscreen check and no
    // one-shot option.
    setOnApplyWindowInsetsListener { v, windowInsets ->
        (v as RecyclerView).setPadding(
            v.paddingLeft, v.paddingTop, v.paddingRight,
            oldBottomPadding + windowInsets.compatSystemWindowInsets.bottom
        )
        // Items can then scroll through the bottom padding behind the navigation bar instead of
        // being clipped above it.
        v.clipToPadding = false
        // The scrollbar is drawn over the padding at the view edge, so it reaches the bottom of
        // the screen.
        v.scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
        windowInsets
    }
    // Apply the insets
    requestApplyInsetsWhenAttached()
}

/**
 * Gives this view a margin in the height of the system's navigation bar.
 * If this view had a bottom margin before the margin gets added on top of it.
 *
 * @param applyOnFullscreen Set this to false if no margin should be applied when the fullscreen gestures are enabled.
 * @param oneShot Set this to true if this setting should only be applied to this view once and no further window insets changes should be received
 */
fun View.applyBottomNavigationBarMargin(applyOnFullscreen: Boolean = true, oneShot: Boolean = false) {
    // Prevent add the same margin every time onApplyWindowInsets is called
    val oldBottomMargin = this.marginBottom

    // If the layout params have no margins, oldBottomMargin is 0 and setMargins does nothing.
    setOnApplyWindowInsetsListener { v, windowInsets ->
        if (applyOnFullscreen || !windowInsets.fullscreenGesturesEnabled) {
            // Left, top and right are passed back unchanged, so only the bottom margin changes.
            v.setMargins(
                v.marginLeft, v.marginTop, v.marginRight,
                oldBottomMargin + windowInsets.compatSystemWindowInsets.bottom
            )
        }

        if (oneShot) {
            setOnApplyWindowInsetsListener(null)
        } // Else just continue listening for future window insets changes

        windowInsets
    }
    // Apply the insets
    requestApplyInsetsWhenAttached()
}

/**
 * Returns all (indirect) children [View]s of this [View].
 * (This is different to [ViewGroup.views] which might return [ViewGroup]s instead of [View]s.)
 *
 * When called on a non-[ViewGroup], it just returns a list with one item, the [View] itself.
 */
val View.allNonViewGroupChildren: List<View>
    get() {
        // A ViewGroup never appears in the result itself. An empty ViewGroup contributes nothing,
        // so calling this on one returns an empty list.
        if (this !is ViewGroup)
            return listOf(this)

        // When we get here, it's a ViewGroup
        val allChildren = mutableListOf<View>()
        // Depth-first in child order, so leaves keep their layout order.
        views.forEach { childView ->
            allChildren.addAll(childView.allNonViewGroupChildren)
        }
        return allChildren
    }

/**
 * Disables all child views of this view.
 */
fun View.disableChildClickEvents(disable: Boolean) {
    // Only leaf views change their enabled state; intermediate ViewGroups keep theirs.
    allNonViewGroupChildren.forEach { view ->
        view.isEnabled = !disable
    }
    // Either branch replaces any touch listener set on this view before.
    if (disable) {
        // Consume the event, so that the click isn't forwarded to the children
        setOnTouchListener { _, _ -> true }
    } else {
        setOnTouchListener(null)
    }
}

/**
 * Returns a list of all child [View]s of this [ViewGroup].
 */
val ViewGroup.views
    get(): List<View> {
        // The list is a snapshot; children added or removed later are not reflected.
        return (0 until childCount).map {
            getChildAt(it)
        }
    }

/**
 * @return The bottom margin of the [View] as defined in its [ViewGroup.LayoutParams]. Returns 0 if none is set.
 */
val View.marginBottom
    get() = (layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0

/**
 * @return The top margin of the [View] as defined in its [ViewGroup.LayoutParams]. Returns 0 if none is set.
 */
val View.marginTop
    get() = (layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0

/**
 * @return The left margin of the [View] as defined in its [ViewGroup.LayoutParams]. Returns 0 if none is set.
 */
val View.marginLeft
    get() = (layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0

/**
 * @return The right margin of the [View] as defined in its [ViewGroup.LayoutParams]. Returns 0 if none is set.
 */
val View.marginRight
    get() = (layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0

/**
 * Sets the specified margins to this view's [ViewGroup.LayoutParams].
 * Any non-set [left], [top], [right], or [bottom] margins stay the same.
 */
fun View.setMargins(
    left: Int? = null,
    top: Int? = null,
    right: Int? = null,
    bottom: Int? = null,
) {
    // This silently does nothing when the params are null or not MarginLayoutParams.
    if (layoutParams is ViewGroup.MarginLayoutParams) {
        val layoutParams = layoutParams as ViewGroup.MarginLayoutParams
        if (left != null) layoutParams.leftMargin = left
        if (top != null) layoutParams.topMargin = top
        if (right != null) layoutParams.rightMargin = right
        if (bottom != null) layoutParams.bottomMargin = bottom
        // Changing the params in place does not trigger a layout pass on its own.
        requestLayout()
    }
}

/**
 * Sets the height of the [View].
 * Resizing a view may cause the layout to look different.
 */
fun View.setHeight(height: Int) {
    // The layout params must already exist, or this throws. They are changed in place.
    val params = layoutParams.apply {
        this.height = height
    }
    // Reassigning the params makes the view lay itself out again.
    layoutParams = params
}

/**
 * Sets the width and height of the [View].
 * Resizing a view may cause the layout to look different.
 */
fun View.setSize(width: Int, height: Int) {
    val params = layoutParams.apply {
        this.width = width
        this.height = height
    }
    layoutParams = params
}

/**
 * Centers the [View] vertically within its [RelativeLayout] parent, or removes that rule.
 */
fun View.centerVertically(center: Boolean) {
    val params = layoutParams as? RelativeLayout.LayoutParams
    // A value of 0 removes the CENTER_VERTICAL rule.
    params?.addRule(RelativeLayout.CENTER_VERTICAL, if (center) RelativeLayout.TRUE else 0)
    if (params != null)
        layoutParams = params
}

/**
 * Applies a ripple effect to this view.
 */
fun View.addRippleEffectOnClick() {
    val attrs = intArrayOf(R.attr.selectableItemBackground)
    val typedArray = context.obtainStyledAttributes(attrs)
    // If the theme does not define the attribute, this is 0, and the background is then cleared.
    val backgroundResource = typedArray.getResourceId(0, 0)
    setBackgroundResource(backgroundResource)
    // The TypedArray is recycled only after its value has been read.
    typedArray.recycle()
}

/**
 * Sets the [ImageView]'s tint to [colorRes], provided by a color resource.
 *
 * Takes care of converting the provided color resource ID to a color integer resource.
 */
fun ImageView.tint(@ColorRes colorRes: Int) {
    setTintColor(colorRes.getColor())
}

/**
 * Sets the [ImageView]'s tint to {@param color}.
 *
 * May use [Color] for predefined colors.
 */
fun ImageView.setTintColor(@ColorInt color: Int) {
    // SRC_ATOP keeps the image's alpha and replaces its colour, so transparent pixels stay
    // transparent.
    this.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
}

/**
 * In dark mode, overlays the bitmap with the per-theme page background color.
 *
 * Should be used when the bitmap has the background of the page included to check if it is the same as the per-theme
 * page background color.
 */
fun ImageView.darkOverlayForDarkMode() {
    // If appearance is dark, the pictures have a white background, we make it dark grey
    if (MbSysinfo.isAppDarkModeEnabled()) {
        this.setColorFilter(R.color.jet.getColor(), PorterDuff.Mode.OVERLAY)
    }
}

/**
 * In dark mode, tints the bitmap with the per-theme page content color.
 *
 * Can be used when the bitmap only has the content of the page included (not the background) to allow for a consistent
 * look in dark mode.
 */
fun ImageView.tintForDarkMode(@ColorRes colorRes: Int = R.color.white) {
    if (MbSysinfo.isAppDarkModeEnabled()) {
        this.setColorFilter(colorRes.getColor(), PorterDuff.Mode.SRC_ATOP)
    }
}

/**
 * In dark mode, darkens the background of this view: a plain color the way [Int.darkenForDarkMode]
 * darkens it, any other drawable by a translucent black layer.
 */
fun View.darkenForDarkMode() {
    if (!MbSysinfo.isAppDarkModeEnabled) return
    val background = background ?: return
    if (background is ColorDrawable) setBackgroundColor(background.color.darkenForDarkMode())
    else background.colorFilter = PorterDuffColorFilter(0x66000000, PorterDuff.Mode.SRC_ATOP)
}

/**
 * Sets whether ForceDark may algorithmically invert this view.
 * Does nothing below Android 10.
 */
fun View.setIsForceDarkAllowed(allow: Boolean) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        // isForceDarkAllowed only exists from Android 10 (Q).
        isForceDarkAllowed = allow
    }
}

/**
 * Sets the accessibility text of this view to [text].
 */
fun View.setAccessibilityText(text: String) {
    // This replaces any accessibility delegate set earlier on this view.
    setAccessibilityDelegate(object : View.AccessibilityDelegate() {
        override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfo) {
            // The default node info is filled first; only its text is overridden afterwards.
            super.onInitializeAccessibilityNodeInfo(host, info)
            info.text = text
        }
    })
}

/**
 * Briefly highlights a [View]'s background, either by a ripple (if the background is a [RippleDrawable]) or by a
 * temporary color flash.
 */
fun View.highlightAnimation() {
    runDelayedOnUiThread(500) {
        if (this.background is RippleDrawable) {
            // Trigger the ripple from the center of the view
            this.background.setHotspot((this.width / 2).toFloat(), (this.height / 2).toFloat())
            // Pressing and releasing at once plays the ripple from the hotspot set above.
            this.isPressed = true
            this.isPressed = false
        } else {
            // Create a flash effect by tinting the view's background temporarily
            val transitionColors = if (MbSysinfo.isAppDarkModeEnabled()) {
                arrayOf(
                    this.background,
                    ColorDrawable(R.color.jet.getColor())
                )
            } else {
                arrayOf(
                    this.background,
                    ColorDrawable(R.color.light_grey_card.getColor())
                )
            }
            val transitionDrawable = TransitionDrawable(transitionColors)
            // The view keeps this TransitionDrawable as its background afterwards; layer 0 is the
            // old background. A later call wraps it again.
            this.background = transitionDrawable
            // Animate the color change from background to the highlight color
            runDelayedOnUiThread(200) {
                // Timeline: the fade starts 700 ms after the call and is complete at 900 ms.
                transitionDrawable.startTransition(200)
                // Animate back from the highlight color to background
                runDelayedOnUiThread(1000) {
                    // The fade back starts at 1700 ms and ends at 1900 ms, leaving the original
                    // layer visible.
                    transitionDrawable.reverseTransition(200)
                }
            }
        }
    }
}

/**
 * Within modals, returns the [MbActivity] hosting the modal if it exists. Does this by going back [ContextWrapper]s
 * until reaching an instance of a [MbActivity].
 *
 * Returns null if the view is not in a [MbActivity].
 */
val View.hostingMbActivity: MbActivity?
    get() {
        var currentContext = context
        // The loop stops at the first context that is not a ContextWrapper. An Activity is a
        // ContextWrapper, so it is checked inside the loop.
        while (currentContext is ContextWrapper) {
            if (currentContext is MbActivity) {
                return currentContext
            }
            currentContext = currentContext.baseContext
        }
        return null
    }

/**
 * Fixes a View's height to match its contents. Calculates the actual inner height of the view's fragment in the context
 * of a ViewPager2.
 */
fun ViewPager2.updateViewPagerHeight() {
    (context as? FragmentActivity)?.also { context ->
        val viewPagerAdapter = adapter ?: return@also
        // Only fragments in the activity's supportFragmentManager with the tag "f" + item id are
        // found. If none is found, the height stays unchanged.
        val currentViewPagerFragment: Fragment? = context.supportFragmentManager
            .findFragmentByTag("f" + viewPagerAdapter.getItemId(currentItem))
        if (currentViewPagerFragment != null) {
            (currentViewPagerFragment.view)?.also { view ->
                view.measure(
                    View.MeasureSpec.makeMeasureSpec(view.width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                )
                val measuredHeight = view.measuredHeight
                // The height is only updated when it differs, so repeated calls do not trigger
                // another layout each time.
                if (this.layoutParams.height != measuredHeight) {
                    // Posting moves the resize out of the current layout pass.
                    this.post {
                        this.setHeight(measuredHeight)
                    }
                }
            }
        }
    }
}
