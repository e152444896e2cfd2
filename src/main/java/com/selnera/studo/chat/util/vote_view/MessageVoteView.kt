/*
 * Binds a ClientMessage's vote count and vote state to the shared vote widget, and turns taps on
 * the up and down touch areas into a new vote state. The constructor first paints counts and
 * visibility. It then installs handlers that vibrate, change voteState and pass the new state with
 * the message to onClickListener, if one is set.
 */
package com.selnera.studo.chat.util.vote_view

import android.widget.RelativeLayout

import com.selnera.studo.db.ClientMessage
import com.selnera.studo.db.VoteType
import com.selnera.studo.db.VotingType
import com.selnera.studo.util.mb.extensions.MbVibrationEffect
import com.selnera.studo.util.mb.extensions.vibrate

@Suppress("LeakingThis")
class MessageVoteView(view: RelativeLayout, val message: ClientMessage, votingType: VotingType) : VoteView(view, message.voteState, votingType) {
    /**
     * Stays null until a caller sets it; taps still change voteState without it.
     */
    var onClickListener: ClickListener? = null

    interface ClickListener {
        /**
         * Receives only the state after the tap, not the one before it.
         */
        fun onVote(voteType: VoteType, message: ClientMessage)
    }

    init {
        // Runs after the superclass constructor, so voteState already holds message.voteState and
        // the tint matches it.
        updateVotes(message.votes)
        updateVotingType(votingType)

        // Tapping the active vote again resets it to NONE
        upvoteTouchView.setOnClickListener {
            view.context.vibrate(MbVibrationEffect.TICK)
            // From DOWN or NONE an upvote tap goes straight to UP, e.g. DOWN becomes UP without
            // passing NONE.
            voteState = if (voteState == VoteType.UP) {
                VoteType.NONE
            } else {
                VoteType.UP
            }
            onClickListener?.onVote(voteState, message)
        }
        downvoteTouchView.setOnClickListener {
            view.context.vibrate(MbVibrationEffect.TICK)
            voteState = if (voteState == VoteType.DOWN) {
                VoteType.NONE
            } else {
                VoteType.DOWN
            }
            onClickListener?.onVote(voteState, message)
        }
    }
}
