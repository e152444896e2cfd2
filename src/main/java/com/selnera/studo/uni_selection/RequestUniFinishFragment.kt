/*
 * Shows the final screen of the uni request flow. It builds a toolbar with up navigation and a
 * title, then fills the notification hint text by formatting a string resource with the app name.
 */
package com.selnera.studo.uni_selection

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.selnera.studo.R
import com.selnera.studo.databinding.UniSelectionRequestUniFinishFragmentBinding
import com.selnera.studo.util.mb.MbSysinfo
import com.selnera.studo.util.mb.binding.MbBindingFragment
import com.selnera.studo.util.toolbar.StandardToolbar

/**
 * Final screen of the uni request flow.
 */
class RequestUniFinishFragment : MbBindingFragment<UniSelectionRequestUniFinishFragmentBinding>() {

    override val binderInflater: (LayoutInflater, ViewGroup?, Boolean) -> UniSelectionRequestUniFinishFragmentBinding = UniSelectionRequestUniFinishFragmentBinding::inflate

    /**
     * The screen is reported to analytics under this fixed name.
     */
    override val analyticsScreenName: String? get() = "Request Uni"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The toolbar is created for its effect on binding.root, so the returned object is not
        // stored.
        StandardToolbar(mbActivity!!, binding.root)
            .withUpNavigation()
            .text(getString(R.string.request_uni_finish_fragment_title))

        // Text
        binding.activateNotificationHint.text =
            getString(
                R.string.request_uni_finish_fragment_text,
                MbSysinfo.appName,
                MbSysinfo.appName
            )
    }
}
