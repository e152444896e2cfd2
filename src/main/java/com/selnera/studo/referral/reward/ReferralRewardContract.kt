/*
 * Declares the MVP contract of the referral reward screen: on accept, the presenter has the model
 * record that the reward was shown and the view open the pro screen.
 */
package com.selnera.studo.referral.reward

import com.selnera.studo.util.mb.MbMvpModel
import com.selnera.studo.util.mb.MbMvpPresenter
import com.selnera.studo.util.mb.MbMvpView

interface ReferralRewardContract {

    interface View : MbMvpView {
        fun showProScreen()
    }

    interface Model : MbMvpModel {
        /**
         * Remembers that the reward for an accepted invitation was shown.
         */
        fun setReferralRewardShown()
    }

    abstract class Presenter<V : View, M : Model>(model: M) : MbMvpPresenter<V, M>(model) {
        abstract fun onAccept()
    }
}
