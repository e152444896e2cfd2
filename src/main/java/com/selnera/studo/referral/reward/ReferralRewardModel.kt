/*
 * Default implementation that records the reward as shown by clearing the app setting.
 */
package com.selnera.studo.referral.reward

import com.selnera.studo.app.App

interface ReferralRewardModel : ReferralRewardContract.Model {
    override fun setReferralRewardShown() {
        App.settings.shouldShowReferralReward = false
    }
}
