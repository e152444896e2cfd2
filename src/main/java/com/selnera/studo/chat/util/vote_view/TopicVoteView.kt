/*
 * Gives a ClientTopic the same tap-to-vote wiring as messages, but the listener receives both the
 * state before the tap and the state after it. The constructor paints counts and visibility from
 * the topic. Each touch area then vibrates, records previousState, toggles voteState and reports
 * the pair with the topic.
 */
package com.selnera.studo.chat.util.vote_view

import android.widget.RelativeLayout

import com.selnera.studo.db.ClientTopic
import com.selnera.studo.db.VoteType
import com.selnera.studo.db.VotingType
import com.selnera.studo.util.mb.extensions.MbVibrationEffect
import com.selnera.studo.util.mb.extensions.vibrate

@Suppress("LeakingThis")
class TopicVoteView(view: RelativeLayout, val topic: ClientTopic, votingType: VotingType) : VoteView(view, topic.voteState, votingType) {
    var onClickListener: ClickListener? = null

    interface ClickListener {
        /**
         * For example, tapping down while the state is UP calls onVote(UP, DOWN, topic).
         */
        fun onVote(previousState: VoteType, newState: VoteType, topic: ClientTopic)
    }

    init {
        updateVotes(topic.votes)
        updateVotingType(votingType)

        // Tapping the active vote again resets it to NONE
        upvoteTouchView.setOnClickListener {
            view.context.vibrate(MbVibrationEffect.TICK)
            // Captured before the reassignment below; reading voteState afterwards would give the
            // new value.
            val previousState = voteState
            voteState = if (voteState == VoteType.UP) {
                VoteType.NONE
            } else {
                VoteType.UP
            }
            onClickListener?.onVote(previousState, voteState, topic)
        }
        downvoteTouchView.setOnClickListener {
            view.context.vibrate(MbVibrationEffect.TICK)
            val previousState = voteState
            voteState = if (voteState == VoteType.DOWN) {
                VoteType.NONE
            } else {
                VoteType.DOWN
            }
            onClickListener?.onVote(previousState, voteState, topic)
        }
    }
}
