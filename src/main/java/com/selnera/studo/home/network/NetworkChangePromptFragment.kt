/*
 * Shows the operator-change prompt with a toolbar and two buttons. Changing the number starts
 * FragmentHostActivity in SMS auth mode and finishes this activity. Keeping the number runs
 * keepNumber, either from its button or from the toolbar close. keepNumber updates the stored SIM
 * operator data through MbNetworkChangePromptHelper and then finishes the activity.
 */
package com.selnera.studo.home.network

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.selnera.studo.R
import com.selnera.studo.databinding.HomeNetworkOperatorChangedPromptFragmentBinding
import com.selnera.studo.util.FragmentHostActivity
import com.selnera.studo.util.mb.MbActivity
import com.selnera.studo.util.mb.MbNetworkChangePromptHelper
import com.selnera.studo.util.mb.binding.MbBindingFragment
import com.selnera.studo.util.toolbar.StandardToolbar

/**
 * Asked when the SIM operator differs from the one of the linked phone number: the user either
 * links a new number or keeps the current one, which is remembered for this operator.
 */
class NetworkChangePromptFragment : MbBindingFragment<HomeNetworkOperatorChangedPromptFragmentBinding>() {

    override val binderInflater: (LayoutInflater, ViewGroup?, Boolean) -> HomeNetworkOperatorChangedPromptFragmentBinding =
        HomeNetworkOperatorChangedPromptFragmentBinding::inflate
    override val analyticsScreenName = "NetworkChangePrompt"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        preventRootViewClickThrough(view)
        // Without a host activity none of the toolbar or button handlers are set up.
        val activity = mbActivity ?: return

        StandardToolbar(activity, binding.toolbar.root)
            .text(getString(R.string.network_change_prompt_title))
            .withClose { keepNumber() }

        binding.changeNumberBtn.setText(R.string.network_change_prompt_change_number)
        binding.changeNumberBtn.setOnClickListener {
            // Finishing after the start means back from SMS auth does not return to this prompt.
            activity.startActivity(Intent(activity, FragmentHostActivity::class.java).apply {
                putExtra(MbActivity.PARAMS, FragmentHostActivity.Params.SmsAuth)
            })
            activity.finish()
        }

        binding.keepNumberBtn.setText(R.string.network_change_prompt_keep_number)
        binding.keepNumberBtn.setOnClickListener { keepNumber() }
    }

    /**
     * The configuration to keep is stored before the operator code and name are updated, and both
     * steps finish before the activity closes.
     */
    private fun keepNumber() {
        MbNetworkChangePromptHelper.updateSimOperatorConfigurationToKeep()
        MbNetworkChangePromptHelper.updateSimOperatorCodeAndName()
        mbActivity?.finish()
    }
}
