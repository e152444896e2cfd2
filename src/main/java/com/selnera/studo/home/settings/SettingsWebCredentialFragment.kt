/*
 * Shows a settings screen with two rows: one toggles web-view credential auto-filling, the other
 * removes stored web credentials after a confirmation dialog. onResume fills each row's texts and
 * switch state. The click handlers set in onViewLazilyCreated change App.settings, local Realm
 * data and the backend, then refresh the row. The remote-config flag disableWebViewAutoFilling
 * both disables the switch and turns the toggle click into a no-op.
 */
package com.selnera.studo.home.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat

import com.afollestad.materialdialogs.MaterialDialog
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.databinding.SettingsSettingsFragmentWebCredentialsBinding
import com.selnera.studo.db.WebViewCredential
import com.selnera.studo.home.HomeFragment
import com.selnera.studo.util.applyMaterialDialogThemeColors
import com.selnera.studo.util.toast

import org.json.JSONObject

class SettingsWebCredentialFragment : HomeFragment<SettingsSettingsFragmentWebCredentialsBinding>() {

    override val binderInflater: (LayoutInflater, ViewGroup?, Boolean) -> SettingsSettingsFragmentWebCredentialsBinding =
        SettingsSettingsFragmentWebCredentialsBinding::inflate

    override fun title() = getString(R.string.app_settings)

    override fun onResume() {
        super.onResume()
        updateEnableUi(binding.enable.root)
        updateResetUi(binding.reset.root)
    }

    override fun onViewLazilyCreated(view: View, savedInstanceState: Bundle?) {
        binding.enable.root.setOnClickListener {
            // The row itself stays clickable even when its switch is disabled, so the flag is
            // checked here too; while it is on, neither the setting nor the backend changes.
            if (App.isRemoteConfigEnabled("disableWebViewAutoFilling")) return@setOnClickListener

            // Flipped before the request so the backend gets the state the switch shows
            // afterwards, e.g. false becomes true and the body is {"enabled":true}.
            App.settings.webViewCredentialAutoFilling = !App.settings.webViewCredentialAutoFilling
            App.networkDispatcher.enqueueRaw(
                App.STUDO_BACKEND + "/api/v1/settings/webViewCredentialAutoFilling",
                JSONObject().put("enabled", App.settings.webViewCredentialAutoFilling)
            )
            updateEnableUi(binding.enable.root)
        }
        binding.reset.root.setOnClickListener {
            // Kept in the inherited dialog field; nothing is removed unless the positive button is
            // pressed.
            dialog = MaterialDialog(requireContext())
                .title(R.string.app_settings_reset_web_credentials)
                .message(R.string.app_settings_reset_web_credentials_remove_all_dialog_description)
                .negativeButton(R.string.cancel)
                .positiveButton(R.string.remove) {
                    realm.executeTransaction {
                        // Only local rows with uniId "_LOCAL_" are deleted; other
                        // WebViewCredential rows stay.
                        realm.where(WebViewCredential::class.java).equalTo("uniId", "_LOCAL_").findAll().deleteAllFromRealm()
                    }
                    // The backend clear request carries an empty JSON body.
                    App.networkDispatcher.enqueueRaw(App.STUDO_BACKEND + "/api/v1/webViewCredential/clearAll", JSONObject())
                    toast(this, getString(R.string.removed))
                }
                .apply {
                    applyMaterialDialogThemeColors()
                    show()
                }
        }
    }

    private fun updateEnableUi(view: View) {
        view.findViewById<TextView>(R.id.title).text = getString(R.string.settings_web_view_auto_filling)
        view.findViewById<TextView>(R.id.subtitle).text = getString(R.string.settings_web_view_auto_filling_enable)
        val switchCompat = view.findViewById<SwitchCompat>(R.id.toggle)
        switchCompat.isChecked = App.settings.webViewCredentialAutoFilling

        // Mirrors the early return in the enable click handler.
        switchCompat.isEnabled = !App.isRemoteConfigEnabled("disableWebViewAutoFilling")
    }

    private fun updateResetUi(view: View) {
        view.findViewById<TextView>(R.id.title).text = getString(R.string.app_settings_reset_web_credentials)
        view.findViewById<TextView>(R.id.subtitle).text =
            getString(R.string.app_settings_reset_web_credentials_description)
    }

    override val analyticsScreenName get() = "Settings"
}
