/*
 * Shows a screen asking the user to enable or update the system WebView, with the app name filled
 * into the subtitle. Once a WebView becomes available, it restarts the app from the splash screen.
 */
package com.selnera.studo.util

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.selnera.studo.R
import com.selnera.studo.app.SplashScreenActivity
import com.selnera.studo.databinding.EnableOrUpdateWebviewFragmentBinding
import com.selnera.studo.util.mb.MbSysinfo
import com.selnera.studo.util.mb.MbWebView
import com.selnera.studo.util.mb.binding.MbBindingFragment

class EnableOrUpdateWebViewFragment : MbBindingFragment<EnableOrUpdateWebviewFragmentBinding>() {

    override val binderInflater: (
        inflater: LayoutInflater,
        container: ViewGroup?,
        attachToParent: Boolean
    ) -> EnableOrUpdateWebviewFragmentBinding
        get() = EnableOrUpdateWebviewFragmentBinding::inflate

    override val analyticsScreenName = "EnableOrUpdateWebView"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.subtitle.text = getString(
            R.string.enable_webview_or_update_subtitle_description,
            MbSysinfo.appName,
            MbSysinfo.appName
        )
    }

    override fun onResume() {
        super.onResume()
        // This is checked on every resume rather than once, so coming back to this screen after
        // changing the WebView triggers the restart. If mbActivity is null, the splash screen
        // still starts but nothing is finished.
        if (MbWebView.isWebViewAvailable()) {
            // Restart app
            startActivity(Intent(requireContext(), SplashScreenActivity::class.java))
            mbActivity?.finish()
        }
    }

}
