package com.selnera.studo.referral.reward

/**
 * The screen congratulating on a reward for an invitation: accepting it leads to the pro screen,
 * and the screen is not shown again.
 */
class ReferralRewardPresenter<V : ReferralRewardContract.View, M : ReferralRewardContract.Model>(model: M) :
    ReferralRewardContract.Presenter<V, M>(model) {

    override fun onAccept() {
        model.setReferralRewardShown()
        view?.showProScreen()
    }
}
