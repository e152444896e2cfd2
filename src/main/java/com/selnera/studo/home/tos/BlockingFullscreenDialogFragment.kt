/*
 * Shows a server-provided blocking notice on a full screen: HTML in a WebView, a list of
 * checkboxes that must all be ticked, and an optional confirm button. Its content comes from
 * App.settings.blockingFullscreenDialog, and if that holds no attributes the activity just
 * finishes. After the WebView first renders, a show event is posted to the backend. Confirming
 * clears the stored dialog, posts an ok event and finishes with the accepted result, while back
 * finishes with the declined result. allCheckboxesChecked both reports the checkbox state and sets
 * the button's enabled state, so it runs on each checkbox click, on each button click and on
 * resume.
 */
package com.selnera.studo.home.tos

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.widget.Button
import com.selnera.studo.app.App
import com.selnera.studo.app.payloads.BlockingFullscreenDialog
import com.selnera.studo.databinding.HomeBlockingFullscreenDialogFragmentBinding
import com.selnera.studo.home.MbLazyFragment
import com.selnera.studo.util.mb.MbActivity
import com.selnera.studo.util.mb.MbCheckBox
import com.selnera.studo.util.mb.MbLog
import com.selnera.studo.util.mb.MbSysinfo
import com.selnera.studo.util.mb.extensions.applyBottomNavigationBarMargin
import com.selnera.studo.util.mb.extensions.dpToPx
import com.selnera.studo.util.mb.extensions.gone
import com.selnera.studo.util.mb.extensions.setIsForceDarkAllowed
import com.selnera.studo.util.mb.extensions.visible
import com.selnera.studo.util.mb.extensions.views
import com.selnera.studo.util.toolbar.StandardToolbar
import org.json.JSONObject

class BlockingFullscreenDialogFragment : MbLazyFragment<HomeBlockingFullscreenDialogFragmentBinding>() {

    override val binderInflater: (LayoutInflater, ViewGroup?, Boolean) -> HomeBlockingFullscreenDialogFragmentBinding =
        HomeBlockingFullscreenDialogFragmentBinding::inflate

    override val analyticsScreenName: String? get() = BlockingFullscreenDialogFragment::class.java.simpleName

    /**
     * Back always finishes the hosting activity with the declined result and returns true, so the
     * event is consumed.
     */
    override fun onBackPressed(): Boolean {
        mbActivity!!.setResult(MbActivity.FULLSCREEN_BLOCKING_DIALOG_DECLINED)
        mbActivity!!.finish()

        return true
    }

    override fun onViewLazilyCreated(view: View, savedInstanceState: Bundle?) {
        val attributes = App.settings.blockingFullscreenDialog?.attributes
        if (attributes == null) {
            MbLog.warning("BlockingFullscreenDialogFragment opened without attributes!")
            mbActivity!!.finish()
            return
        }

        StandardToolbar(mbActivity!!, view)
            .text(attributes.title)
            .withSupportIcon { App.triggerSupport(mbActivity!!, true) }

        binding.loadingScreen.visible()
        // Guards the render callback, so the loading screen is hidden and the show event is sent
        // only once, even if the WebView reports rendering more than once.
        var loaded = false
        // On API 33 and above algorithmic darkening is enabled; on API 29 to 32 force dark is used
        // instead; below API 29 the WebView is left unchanged.
        if (MbSysinfo.isAppDarkModeEnabled()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                binding.webview.settings.isAlgorithmicDarkeningAllowed = true
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                binding.webview.setIsForceDarkAllowed(true)
                @Suppress("DEPRECATION")
                binding.webview.settings.forceDark = WebSettings.FORCE_DARK_ON
            }
        }
        binding.webview.setOnRendered {
            if (loaded) return@setOnRendered
            // The nullable binding is used here, so the callback makes no view changes if the
            // binding is not available when it fires.
            bindingOrNull?.loadingScreen?.gone()
            App.networkDispatcher.enqueueRaw(App.STUDO_BACKEND + "/api/v1/settings/blockingFullscreenDialogShow", JSONObject().apply {
                put("id", attributes.id)
                put("version", attributes.version)
                put("installationId", App.settings.installationId)
                put("deviceName", MbSysinfo.deviceName)
            })
            loaded = true
        }
        binding.webview.loadData(attributes.htmlContent, "text/html; charset=utf-8", "utf-8")

        // With no checkbox texts the holder is hidden, and allCheckboxesChecked then finds no
        // MbCheckBox and returns true.
        if (attributes.htmlCheckboxesContent.isEmpty()) binding.checkboxesHolder.gone()
        binding.checkboxesHolder.removeAllViews()
        attributes.htmlCheckboxesContent.forEach { checkboxText ->
            binding.checkboxesHolder.addView(
                MbCheckBox(requireContext()).apply {
                    text = checkboxText
                    setPadding(0, 8.dpToPx(requireContext()), 0, 8.dpToPx(requireContext()))
                    // The id comes from the text's hash code, so the same text always gets the
                    // same id.
                    checkBox.id = checkboxText.hashCode()
                    checkBox.setOnClickListener {
                        allCheckboxesChecked()
                    }
                }
            )
        }

        if (attributes.buttonContent != null) {
            // The button starts disabled; the allCheckboxesChecked call in onResume enables it if
            // every checkbox is already ticked, which includes the case with no checkboxes.
            disable(binding.button)
            binding.button.text = attributes.buttonContent
            binding.button.setOnClickListener {
                if (allCheckboxesChecked()) {
                    // Stores a dialog with null attributes, so if this screen opens again it takes
                    // the missing-attributes branch and finishes.
                    App.settings.blockingFullscreenDialog = BlockingFullscreenDialog(null)
                    App.networkDispatcher.enqueueRaw(App.STUDO_BACKEND + "/api/v1/settings/blockingFullscreenDialogOk", JSONObject().apply {
                        put("id", attributes.id)
                        put("version", attributes.version)
                        put("installationId", App.settings.installationId)
                        put("deviceName", MbSysinfo.deviceName)
                    })
                    mbActivity!!.setResult(MbActivity.FULLSCREEN_BLOCKING_DIALOG_ACCEPTED)
                    mbActivity!!.finish()
                }
            }
            binding.button.applyBottomNavigationBarMargin()
        } else {
            binding.button.gone()
        }
    }

    /**
     * Walks the holder's child views and stops at the first unticked MbCheckBox, disabling the
     * button and returning false. For example, with three checkboxes where only the second is
     * unticked, it returns false at the second and the button shows at alpha 0.5. Otherwise it
     * enables the button and returns true.
     */
    private fun allCheckboxesChecked(): Boolean {
        binding.checkboxesHolder.views.forEach {
            if (it is MbCheckBox && !it.checkBox.isChecked) {
                disable(binding.button)
                return false
            }
        }
        enable(binding.button)
        return true
    }

    private fun disable(button: Button) {
        button.isEnabled = false
        button.alpha = 0.5f
    }

    private fun enable(button: Button) {
        button.isEnabled = true
        button.alpha = 1f
    }

    override fun onResume() {
        super.onResume()

        // Update the button state from the current checkbox states
        allCheckboxesChecked()
    }
}
