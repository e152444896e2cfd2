/*
 * Draws a follow button for a newsfeed topic and reports each choice through one callback that
 * takes a follow flag and a with-push flag. The constructor that takes an activity stores the
 * follow state and notification flags, then draws the button. The click listener set in init reads
 * those same fields and either reports right away or opens a bottom sheet of notification options.
 * Nothing in this class changes the state after construction, so the callback owner has to react
 * to each choice. Only the activity-taking constructor sets the fields that the click handler and
 * updateUi read.
 */
package com.selnera.studo.util.mb

import android.Manifest
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.shape.MaterialShapeDrawable
import com.selnera.studo.R
import com.selnera.studo.util.DialogManager
import com.selnera.studo.util.mb.extensions.addRippleEffectOnClick
import com.selnera.studo.util.mb.extensions.dpToPx
import com.selnera.studo.util.mb.extensions.gone
import com.selnera.studo.util.mb.extensions.getColor
import com.selnera.studo.util.mb.extensions.visible
import com.selnera.studo.util.mb.themeable.MbColorTheme
import kotlin.properties.Delegates

class NewsfeedFollowButton : RelativeLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * This is the outlined look used while following: a transparent fill, a 4-pixel stroke in the
     * theme's secondary colour, and corners of 4 dp converted to pixels.
     */
    private val shapeDrawable = MaterialShapeDrawable().apply {
        fillColor = ContextCompat.getColorStateList(context, android.R.color.transparent)
        setStroke(4f, MbColorTheme.secondaryColor)
        setCornerSize(4.dpToPx().toFloat())
    }
    private var iconBeforeText: ImageView
    private var iconAfterText: ImageView
    private var buttonText: TextView
    private var backgroundView: CardView

    /**
     * Used only to request the notification permission from the bottom sheet.
     */
    private lateinit var activity: MbActivity
    private var onButtonClick: ((follow: Boolean, withPush: Boolean) -> Unit)? = null
    private lateinit var state: State
    /**
     * These notNull delegates throw if they are read before the activity-taking constructor
     * assigns them.
     */
    private var canEnablePush by Delegates.notNull<Boolean>()
    private var pushNotificationOnNewPost by Delegates.notNull<Boolean>()
    private var allowNewsPostNotifications by Delegates.notNull<Boolean>()

    /**
     * The init block runs before the body of the activity-taking constructor, so the views found
     * here already exist when updateUi is called there.
     */
    init {
        // Inflating with a null root and then calling addView makes the layout's own root view a
        // child of this RelativeLayout.
        View.inflate(context, R.layout.layout_button_newsfeed_follow, null).let {
            this.iconBeforeText = it.findViewById(R.id.ic_notifications)
            this.iconAfterText = it.findViewById(R.id.ic_follow)
            this.buttonText = it.findViewById(R.id.tv_button)
            this.backgroundView = it.findViewById(R.id.cv_background)
            addView(it)
        }

        // Without push support, a click toggles the follow state: following reports (false, false)
        // and not following reports (true, false). With push support, a click while following
        // opens the options sheet instead of unfollowing.
        setOnClickListener {
            if (!canEnablePush) {
                callOnClick(state != State.FOLLOWING, false)
                return@setOnClickListener
            }
            when (state) {
                State.FOLLOWING -> showBottomSheet()
                State.NOT_FOLLOWING -> callOnClick(true, false)
            }
        }
    }

    constructor(
        activity: MbActivity,
        state: State,
        pushNotificationOnNewPost: Boolean,
        allowNewsPostNotifications: Boolean,
        canEnablePush: Boolean = true,
    ) : super(activity) {
        this.activity = activity
        this.state = state
        this.canEnablePush = canEnablePush
        this.pushNotificationOnNewPost = pushNotificationOnNewPost
        this.allowNewsPostNotifications = allowNewsPostNotifications
        updateUi()
    }

    enum class State {
        FOLLOWING,
        NOT_FOLLOWING,
    }

    fun setOnButtonClickListener(onClickEvent: (follow: Boolean, withPush: Boolean) -> Unit) {
        onButtonClick = onClickEvent
    }

    /**
     * Does nothing if no listener has been set.
     */
    private fun callOnClick(follow: Boolean, withPush: Boolean) {
        onButtonClick?.invoke(follow, withPush)
    }

    /**
     * A new dialog is built on every call, and its rows show the current pushNotificationOnNewPost
     * and allowNewsPostNotifications values.
     */
    private fun showBottomSheet() {
        val bottomSheetDialog = BottomSheetDialog(context)
        bottomSheetDialog.setContentView(R.layout.dialog_notification_settings)

        // Skipping the collapsed state keeps the sheet fully open, so a downward drag dismisses it
        // instead of leaving it half shown.
        bottomSheetDialog.setOnShowListener {
            val bottomSheet = bottomSheetDialog.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet) ?: return@setOnShowListener
            val bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet)
            bottomSheetBehavior.skipCollapsed = true
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        }

        // These !! lookups require each id to exist in dialog_notification_settings; a missing id
        // throws when the sheet opens.
        bottomSheetDialog.findViewById<LinearLayout>(R.id.llRoot)!!.apply {
            setBackgroundColor(ContextCompat.getColor(this@NewsfeedFollowButton.context, R.color.colorBackgroundPrimary))
        }

        val ivNotifyAboutNewPosts = bottomSheetDialog.findViewById<ImageView>(R.id.ivNotifyAboutNewPosts)!!
        val ivNotifyAboutNewPostsChecked = bottomSheetDialog.findViewById<ImageView>(R.id.ivNotifyAboutNewPostsChecked)!!
        val tvNotifyAboutNewPostsInfo = bottomSheetDialog.findViewById<TextView>(R.id.tvNotifyAboutNewPostsInfo)!!

        // The checked icon marks push as already on. The info text shows only when push is off and
        // allowNewsPostNotifications is true.
        if (pushNotificationOnNewPost) {
            ivNotifyAboutNewPostsChecked.visible()
            ivNotifyAboutNewPosts.gone()
            tvNotifyAboutNewPostsInfo.gone()
        } else {
            if (allowNewsPostNotifications) {
                tvNotifyAboutNewPostsInfo.visible()
            } else {
                tvNotifyAboutNewPostsInfo.gone()
            }
            ivNotifyAboutNewPostsChecked.gone()
            ivNotifyAboutNewPosts.visible()
        }

        bottomSheetDialog.findViewById<LinearLayout>(R.id.llNotifyAboutNewPosts)!!.apply {
            this.addRippleEffectOnClick()
            setOnClickListener {
                // POST_NOTIFICATIONS is a runtime permission from Android 13 on. The first lambda
                // reports a follow with push, and the second shows an explanation dialog. On older
                // versions the choice is reported directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    activity.requestPermissionIfNeeded(
                        Manifest.permission.POST_NOTIFICATIONS,
                        { callOnClick(true, true) },
                        {
                            DialogManager.showPermissionExplanationDialog(
                                this@NewsfeedFollowButton.context,
                                R.string.allow_newsfeed_entry_title,
                                R.string.allow_newsfeed_entry_description,
                            )
                        },
                    )
                } else {
                    callOnClick(true, true)
                }
                // The sheet is dismissed as soon as the row is tapped, without waiting for the
                // permission result.
                bottomSheetDialog.dismiss()
            }
        }

        bottomSheetDialog.findViewById<LinearLayout>(R.id.llFollow)!!.apply {
            addRippleEffectOnClick()
            setOnClickListener {
                callOnClick(true, false)
                bottomSheetDialog.dismiss()
            }
        }

        bottomSheetDialog.findViewById<LinearLayout>(R.id.llDeleteFollow)!!.apply {
            addRippleEffectOnClick()
            setOnClickListener {
                callOnClick(false, false)
                bottomSheetDialog.dismiss()
            }
        }

        bottomSheetDialog.show()
    }

    /**
     * The method works in two passes: the text and colours depend only on state, and the icons
     * also depend on the push flags. For example, FOLLOWING with push on gives the outlined style
     * plus the active bell and the trailing icon.
     */
    private fun updateUi() {
        when (state) {
            State.FOLLOWING -> {
                buttonText.text = context.getString(R.string.followed_topic_button)
                buttonText.setTextColor(MbColorTheme.secondaryColor)
                ViewCompat.setBackground(backgroundView, shapeDrawable)
            }

            State.NOT_FOLLOWING -> {
                buttonText.text = context.getString(R.string.not_followed_topic_button)
                buttonText.setTextColor(getColor(R.color.colorTextInvertedPrimary))
                backgroundView.setCardBackgroundColor(MbColorTheme.secondaryColor)
            }
        }

        // Without push support both icons stay hidden in every state.
        if (!canEnablePush) {
            iconBeforeText.gone()
            iconAfterText.gone()
            return
        }

        when (state) {
            State.FOLLOWING -> {
                if (pushNotificationOnNewPost) {
                    iconBeforeText.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_notifications_active_24))
                } else {
                    iconBeforeText.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_notifications_none_24))
                }
                iconBeforeText.visible()
                iconAfterText.visible()
            }

            State.NOT_FOLLOWING -> {
                iconBeforeText.gone()
                iconAfterText.gone()
            }
        }
    }
}
