/*
 * Shows the referral reward screen, filling the title with the app name and the body with the
 * configured voucher months. Its presenter is attached only after the texts and the accept
 * listener are set, and detached before the view is torn down. A tap on accept goes to the
 * presenter; showProScreen, the contract's callback, opens the pro screen in FragmentHostActivity
 * and finishes the current activity.
 */
package com.selnera.studo.referral.reward

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.databinding.ReferralRewardBinding
import com.selnera.studo.util.FragmentHostActivity
import com.selnera.studo.util.mb.MbActivity
import com.selnera.studo.util.mb.MbSysinfo
import com.selnera.studo.util.mb.binding.MbBindingFragment

class ReferralRewardFragment : MbBindingFragment<ReferralRewardBinding>(), ReferralRewardContract.View {

    override val binderInflater: (LayoutInflater, ViewGroup?, Boolean) -> ReferralRewardBinding = ReferralRewardBinding::inflate
    override val analyticsScreenName = ""

    private val presenter = ReferralRewardPresenter<ReferralRewardFragment, ReferralRewardModel>(object : ReferralRewardModel {})

    override fun onDestroyView() {
        // Detach before super so the presenter no longer holds this view once the binding is
        // released.
        presenter.detachView()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        preventRootViewClickThrough(view)

        binding.title.text = getString(R.string.referral_reward_congratulation, MbSysinfo.appName)
        binding.content.text = getString(R.string.referral_reward_content, App.settings.voucherProMonths)
        binding.accept.setOnClickListener { presenter.onAccept() }

        presenter.attachView(this)
    }


    /**
     * If mbActivity is null, nothing is started and the finish call below also does nothing.
     */
    override fun showProScreen() {
        mbActivity?.let { context ->
            val proActivityIntent = Intent(context, FragmentHostActivity::class.java).apply {
                val params = FragmentHostActivity.Params.GoPro
                putExtra(MbActivity.PARAMS, params)
            }
            context.startActivity(proActivityIntent, null)
        }

        mbActivity?.finish()
    }

}
