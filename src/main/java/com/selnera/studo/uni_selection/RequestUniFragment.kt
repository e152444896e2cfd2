package com.selnera.studo.uni_selection

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.databinding.UniSelectionRequestUniFragmentBinding
import com.selnera.studo.db.UniCredentials
import com.selnera.studo.db.UniDescriptor
import com.selnera.studo.util.DialogManager
import com.selnera.studo.util.mb.MbActivity
import com.selnera.studo.util.mb.MbFragment
import com.selnera.studo.util.mb.MbSysinfo
import com.selnera.studo.util.mb.binding.MbBindingFragment
import com.selnera.studo.util.mb.extensions.gone
import com.selnera.studo.util.mb.extensions.visible
import com.selnera.studo.util.runAsync
import com.selnera.studo.util.toolbar.StandardToolbar
import io.realm.kotlin.where
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

class RequestUniFragment : MbBindingFragment<UniSelectionRequestUniFragmentBinding>() {
    private lateinit var params: Params

    @Parcelize
    class Params(val federalState: String?, val country: String?) : MbFragment.AbstractMbParams()

    override val binderInflater: (LayoutInflater, ViewGroup?, Boolean) -> UniSelectionRequestUniFragmentBinding =
            UniSelectionRequestUniFragmentBinding::inflate

    /**
     * Re-queried on every read; unis with only temporary credentials still count as unlinked.
     */
    private val linkedUniIds: List<String>
        get() = realm.where(UniCredentials::class.java)
                .equalTo("temporary", false)
                .findAll()
                .map { it.uniId }

    override val analyticsScreenName
        get() = "Request Uni"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        params = getMbParams()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Suggests only visible unis the user has not linked yet; copyFromRealm gives the adapter
        // unmanaged objects instead of live results.
        val existingUniDescriptors = realm.copyFromRealm(realm.where<UniDescriptor>()
                .equalTo("hidden", false)
                .not().`in`("uniId", linkedUniIds.toTypedArray())
                .findAll())
        val adapter = RequestUniAutocompleteAdapter(requireContext(), android.R.layout.simple_list_item_1, existingUniDescriptors)

        val uniNameEditText = binding.uniName.editText as AppCompatAutoCompleteTextView
        uniNameEditText.setAdapter(adapter)
        // Picking a suggestion means the uni already exists, so no request is sent; the field is
        // cleared after the dialog callback runs.
        uniNameEditText.setOnItemClickListener { _, _, pos, _ ->
            DialogManager.showUniExistsDialog(requireContext()) {
                showSignInUniFragment(adapter.getItem(pos)!!.id)
                uniNameEditText.setText("")
                uniNameEditText.clearListSelection()
            }
        }

        StandardToolbar(mbActivity!!, view)
                .withUpNavigation()
                .text(getString(R.string.uni_selection_request_uni_fragment_title))
                .text(getString(R.string.uni_selection_request_uni_fragment_title))

        binding.activateNotificationHint.text = getString(R.string.uni_selection_request_uni_fragment_hint, MbSysinfo.appName, MbSysinfo.appName)

        binding.activateNotification.setOnClickListener() {
            // Values are trimmed before the checks and are sent trimmed.
            val uniName = binding.uniName.editText!!.text.trim()
            val emailAddress = binding.email.editText!!.text.trim()

            if (uniName.isBlank()) {
                DialogManager.showError(requireContext(), R.string.uni_selection_request_uni_fragment_no_uni_name)
                return@setOnClickListener
            }

            // Loose check: any text containing both "@" and "." anywhere passes, e.g. "a.b@c".
            if (emailAddress.isBlank() || !emailAddress.contains("@") || !emailAddress.contains(".")) {
                DialogManager.showError(requireContext(), R.string.uni_selection_request_uni_fragment_no_email_address)
                return@setOnClickListener
            }

            binding.progressBar.visible()

            // The request runs off the UI thread; the progress bar stays visible until the
            // response comes back.
            runAsync {
                val result = App.networkManager.getRaw("${App.STUDO_BACKEND}/api/v1/auth/uniRequest",
                        JSONObject()
                                .put("uniName", uniName)
                                .put("emailAddress", emailAddress)
                                .put("federalState", params.federalState ?: "")
                                .put("country", params.country ?: "")
                )

                // Skipped once the fragment is detached, so the binding is not touched after the
                // view is gone.
                runOnUiThreadIfAttached {
                    binding.progressBar.gone()
                    // Only the exact body "OK" counts as success; any other result shows a network
                    // error.
                    if (result != "OK") DialogManager.showNetworkError(requireContext())
                    else {
                        (activity as MbActivity).addFragment(RequestUniFinishFragment(), addToBackStack = true,
                                transactionMethod = MbActivity.FragmentTransactionMethod.Replace, sharedElements = listOf())
                    }
                }
            }
        }
    }
}
