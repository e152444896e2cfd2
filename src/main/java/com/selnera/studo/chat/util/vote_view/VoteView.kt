/*
 * Holds the vote widget logic shared by message and topic votes. It finds the arrow images, count
 * text and touch areas inside the given layout, colors them for the current voteState, and shows
 * or hides them for a VotingType. Subclasses call updateVotes and updateVotingType from their init
 * blocks and attach click handlers to the protected touch views. voteState is protected and
 * mutable so subclasses can change it on a tap, and updateVotes reads it when painting.
 */
package com.selnera.studo.chat.util.vote_view

import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.view.View

import com.selnera.studo.R
import com.selnera.studo.db.VoteType
import com.selnera.studo.db.VotingType
import com.selnera.studo.util.mb.extensions.color
import com.selnera.studo.util.mb.extensions.gone
import com.selnera.studo.util.mb.extensions.setTintColor
import com.selnera.studo.util.mb.extensions.tint
import com.selnera.studo.util.mb.extensions.visible
import com.selnera.studo.util.mb.themeable.MbColorTheme

@Suppress("LeakingThis")
open class VoteView(view: RelativeLayout, protected var voteState: VoteType, private val votingType: VotingType) {
    /**
     * The layout must contain all five ids; a missing view leaves findViewById returning null,
     * which fails when assigned to these non-null properties during construction.
     */
    private val viewUpvote: ImageView = view.findViewById(R.id.viewUpvote)
    private val viewVotes: TextView = view.findViewById(R.id.viewVotes)
    private val viewDownvote: ImageView = view.findViewById(R.id.viewDownvote)
    protected val upvoteTouchView: View = view.findViewById(R.id.upvoteTouchView)
    protected val downvoteTouchView: View = view.findViewById(R.id.downvoteTouchView)

    /**
     * The active arrow and the count take the theme's primary color and the other arrow takes the
     * secondary color; with NONE everything is secondary. The count is shown as given, e.g. -3
     * displays as "-3".
     */
    protected fun updateVotes(votes: Int) {
        when (voteState) {
            VoteType.UP -> {
                viewUpvote.setTintColor(MbColorTheme.primaryColor)
                viewVotes.setTextColor(MbColorTheme.primaryColor)
                viewDownvote.tint(R.color.secondary)
            }

            VoteType.DOWN -> {
                viewUpvote.tint(R.color.secondary)
                viewDownvote.setTintColor(MbColorTheme.primaryColor)
                viewVotes.setTextColor(MbColorTheme.primaryColor)
            }

            VoteType.NONE -> {
                viewUpvote.tint(R.color.secondary)
                viewVotes.setTextColor(R.color.secondary.color)
                viewDownvote.tint(R.color.secondary)
            }
        }
        viewVotes.text = votes.toString()
    }

    /**
     * Only changes visibility, never the touch areas: UP hides just the downvote arrow, and NONE
     * hides both arrows and the count.
     */
    protected fun updateVotingType(votingType: VotingType) {
        when (votingType) {
            VotingType.NONE -> {
                viewUpvote.gone()
                viewVotes.gone()
                viewDownvote.gone()
            }

            VotingType.UP -> {
                viewUpvote.visible()
                viewVotes.visible()
                viewDownvote.gone()
            }

            VotingType.UP_AND_DOWN -> {
                viewUpvote.visible()
                viewVotes.visible()
                viewDownvote.visible()
            }
        }
    }
}
