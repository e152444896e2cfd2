/*
 * Builds one troubleshooting step in code. A narrow left column stacks a state icon, a progress
 * spinner and a line that stretches down toward the next step, and a right column stacks the
 * title, subtitle, action buttons and yes/no buttons. setState switches between icon and spinner
 * and picks the icon and its color. The action and yes/no rows rebuild their buttons and hide
 * themselves when empty. The content column animates its layout changes, and
 * runAfterTransitionFinished lets callers wait for those animations before acting.
 */
package com.selnera.studo.util.mb

import android.animation.LayoutTransition
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatButton
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.typeface.library.googlematerial.GoogleMaterial
import com.mikepenz.iconics.utils.colorInt
import com.mikepenz.iconics.utils.sizeDp
import com.selnera.studo.util.mb.extensions.dpToPx
import com.selnera.studo.util.mb.extensions.gone
import com.selnera.studo.util.mb.extensions.visible
import com.selnera.studo.util.mb.themeable.MbColorTheme

/**
 * One step of a troubleshooting list: a state indicator with a line down to the next step, a
 * title, a subtitle, action buttons and, while waiting for the user, yes/no buttons.
 */
class MbSingleTroubleshootingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {

    enum class State { Idle, Progress, Success, Error, WaitingForInput }

    class ActionButton(@StringRes val text: Int, val onClick: () -> Unit)

    /**
     * One dp in pixels, as a float, so the sizes below can be written as multiples of it.
     */
    private val dp = 1.dpToPx(context).toFloat()
    private val stateIcon = ImageView(context)
    private val progress = ProgressBar(context)
    private val verticalLine = View(context)
    private val title = TextView(context)
    private val subtitle = TextView(context)
    private val actionsLayout = LinearLayout(context).apply { orientation = VERTICAL }
    private val userInputLayout = LinearLayout(context).apply { orientation = HORIZONTAL }

    /**
     * Changed only through setState, which also updates the indicator to match.
     */
    var state: State = State.Idle
        private set

    /** The action buttons shown below the subtitle. */
    var actions: List<ActionButton> = emptyList()
        /**
         * The JvmName keeps this setter from clashing on the JVM with setActions below, which has
         * the same signature.
         */
        @JvmName("replaceActions") set(value) {
            field = value
            // Each assignment rebuilds the row from scratch, so buttons never pile up over
            // repeated calls, and an empty list hides the row.
            actionsLayout.removeAllViews()
            value.forEach { action ->
                actionsLayout.addView(button(action.text, action.onClick), LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
            }
            if (value.isEmpty()) actionsLayout.gone() else actionsLayout.visible()
        }

    init {
        orientation = HORIZONTAL
        // 28 dp matches the sizeDp of the icon drawable built in setState.
        val indicatorSize = (28 * dp).toInt()
        val indicatorColumn = LinearLayout(context).apply {
            orientation = VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            addView(stateIcon, LayoutParams(indicatorSize, indicatorSize))
            addView(progress, LayoutParams(indicatorSize, indicatorSize))
            // Height 0 with weight 1 gives the line whatever height is left below the icon and
            // spinner. Because the column matches the step's height, the line reaches the bottom
            // as the content grows. The top margin leaves a 4 dp gap.
            addView(verticalLine, LayoutParams((2 * dp).toInt(), 0, 1f).apply { topMargin = (4 * dp).toInt() })
        }
        verticalLine.setBackgroundColor(Color.LTGRAY)
        addView(indicatorColumn, LayoutParams((48 * dp).toInt(), ViewGroup.LayoutParams.MATCH_PARENT))

        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        val content = LinearLayout(context).apply {
            orientation = VERTICAL
            setPadding(0, (4 * dp).toInt(), (16 * dp).toInt(), (16 * dp).toInt())
            // Animates children of this column as they are shown, hidden, added or removed;
            // runAfterTransitionFinished finds it among this view's direct children.
            layoutTransition = LayoutTransition()
            addView(title)
            addView(subtitle)
            addView(actionsLayout)
            addView(userInputLayout)
        }
        addView(content, LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        // Both rows start hidden. resetState below hides them again through the actions setter and
        // removeUserInputButtons.
        actionsLayout.gone()
        userInputLayout.gone()
        // Called last, because it reaches actionsLayout and userInputLayout, which must already be
        // created and added.
        resetState()
    }

    fun setTitle(text: String) {
        title.text = text
    }

    fun setSubtitle(text: String) {
        subtitle.text = text
        // An empty subtitle is hidden so that it takes no space under the title.
        if (text.isEmpty()) subtitle.gone() else subtitle.visible()
    }

    fun setActions(actions: List<ActionButton>) {
        this.actions = actions
    }

    fun setShowVerticalLine(show: Boolean) {
        // INVISIBLE keeps the line's space in the column, so hiding it leaves the step's layout
        // unchanged.
        verticalLine.visibility = if (show) View.VISIBLE else View.INVISIBLE
    }

    /** Back to the idle state, without actions or yes/no buttons. */
    fun resetState() {
        // The indicator goes back to the gray unchecked circle, then both button rows are emptied
        // and hidden.
        setState(State.Idle)
        actions = emptyList()
        removeUserInputButtons()
    }

    fun setState(state: State) {
        this.state = state
        // Progress shows only the spinner and leaves the last icon drawable as it was; every other
        // state hides the spinner and redraws the icon.
        if (state == State.Progress) {
            stateIcon.gone()
            progress.visible()
            return
        }
        progress.gone()
        stateIcon.visible()
        // Idle falls to the else branch. WaitingForInput takes the theme's primary color, so it
        // follows the current theme, unlike the fixed colors of Success and Error.
        val (icon, color) = when (state) {
            State.Success -> GoogleMaterial.Icon.gmd_check_circle to Color.rgb(76, 175, 80)
            State.Error -> GoogleMaterial.Icon.gmd_error to Color.rgb(229, 57, 53)
            State.WaitingForInput -> GoogleMaterial.Icon.gmd_help to MbColorTheme.primaryColor
            else -> GoogleMaterial.Icon.gmd_radio_button_unchecked to Color.GRAY
        }
        stateIcon.setImageDrawable(IconicsDrawable(context, icon).apply {
            colorInt = color
            sizeDp = 28
        })
    }

    /** Shows yes and no buttons that ask the user whether this step worked. */
    fun addUserInputButtons(onYes: () -> Unit, onNo: () -> Unit) {
        // Clearing first means that a second call replaces the yes/no pair instead of adding
        // another one.
        userInputLayout.removeAllViews()
        userInputLayout.addView(button(android.R.string.yes, onYes))
        userInputLayout.addView(button(android.R.string.no, onNo))
        userInputLayout.visible()
    }

    fun removeUserInputButtons() {
        userInputLayout.removeAllViews()
        userInputLayout.gone()
    }

    /** Runs [action] once the running layout change animation (if any) has ended. */
    fun runAfterTransitionFinished(action: () -> Unit) {
        // Only the direct children's transitions are checked. Of these, only the content column
        // sets one, so this waits on that column's animations.
        val transitions = (0 until childCount).mapNotNull { (getChildAt(it) as? ViewGroup)?.layoutTransition }
        val running = transitions.firstOrNull { it.isRunning }
        if (running == null) {
            // Even with nothing running, the action is posted, so it always runs on a later turn
            // of the UI thread, never inside this call.
            post { action() }
            return
        }
        running.addTransitionListener(object : LayoutTransition.TransitionListener {
            override fun startTransition(transition: LayoutTransition, container: ViewGroup, view: View, transitionType: Int) {}

            override fun endTransition(transition: LayoutTransition, container: ViewGroup, view: View, transitionType: Int) {
                // endTransition fires once for each animated child; this check waits for the last
                // one, so the action is posted only once.
                if (transition.isRunning) return
                // The listener removes itself, so later transitions of the same column do not run
                // the action again.
                transition.removeTransitionListener(this)
                post { action() }
            }
        })
    }

    /**
     * The buttons are flat: a transparent background, text in the theme's primary color, shown as
     * written rather than in upper case, and each click calls onClick.
     */
    private fun button(@StringRes text: Int, onClick: () -> Unit) = AppCompatButton(context).apply {
        setText(text)
        setTextColor(MbColorTheme.primaryColor)
        setBackgroundColor(Color.TRANSPARENT)
        isAllCaps = false
        setOnClickListener { onClick() }
    }
}
