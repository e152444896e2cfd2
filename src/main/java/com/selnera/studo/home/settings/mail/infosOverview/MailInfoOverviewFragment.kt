/*
 * Lists the user's mail accounts and, depending on Params.showMailDiagnose, either opens a detail
 * screen for a tapped account or lets the user pick one and start a connection diagnosis. Params
 * are read in onCreate, before the base class runs; onViewLazilyCreated then queries Realm, builds
 * MailInfoOverviewAdapter and wires the click callback. In diagnose mode the chosen account id is
 * kept both in selectedMailAccountId and in the adapter's selection. The start button reads that
 * id to launch FragmentHostActivity.
 */
package com.selnera.studo.home.settings.mail.infosOverview

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.selnera.studo.R
import com.selnera.studo.databinding.HomeMailInfoOverviewBinding
import com.selnera.studo.db.MailAccountCredential
import com.selnera.studo.db.MailAccountDescriptor
import com.selnera.studo.home.HomeFragment
import com.selnera.studo.home.settings.mail.infosDetails.MailInfoDetailFragment
import com.selnera.studo.util.FragmentHostActivity
import com.selnera.studo.util.mb.MbActivity
import com.selnera.studo.util.mb.MbFragment
import com.selnera.studo.util.mb.MbSysinfo
import com.selnera.studo.util.mb.extensions.applyBottomNavigationBarPadding
import com.selnera.studo.util.mb.extensions.gone
import com.selnera.studo.util.mb.extensions.visible

import io.realm.kotlin.where

import kotlin.properties.Delegates

import kotlinx.parcelize.Parcelize

class MailInfoOverviewFragment : HomeFragment<HomeMailInfoOverviewBinding>() {
    @Parcelize
    class Params(
        val showMailDiagnose: Boolean = false,
    ) : HomeParams()

    override val binderInflater: (LayoutInflater, ViewGroup?, Boolean) -> HomeMailInfoOverviewBinding =
        { layoutInflater, root, attachToRoot ->
            HomeMailInfoOverviewBinding.inflate(
                layoutInflater,
                root,
                attachToRoot,
            )
        }

    /**
     * Delegates.notNull throws if this is read before onCreate assigns it.
     */
    private var params: Params by Delegates.notNull()

    override val analyticsScreenName: String get() = "MailInfosOverview"

    override fun title(): String = getString(R.string.mailInfosOverviewFragment_title)

    override fun iconLeftAction(): () -> Unit = { closeFragment() }

    /**
     * Empty means nothing is chosen; the diagnose button does nothing while it is empty.
     */
    private var selectedMailAccountId: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        // Throws if the fragment was created without Params; this is assigned before
        // super.onCreate runs.
        params = getMbParams(Params::class.java)!!
        super.onCreate(savedInstanceState)
    }

    override fun onViewLazilyCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        // Three queries narrow the list: first the ids of all credentials, then those whose
        // descriptor has oneTimeAutoDetect false, then the credentials with those ids. With
        // credentials for accounts a and b, where only b is one-time auto-detect, only a's
        // credential is shown.
        val selectedMailAccounts =
            realm
                .where<MailAccountCredential>()
                .findAll()
                .map { it.mailAccountId }
                .toTypedArray()

        val mailAccounts =
            realm
                .where<MailAccountDescriptor>()
                .`in`("mailAccountId", selectedMailAccounts)
                .equalTo("oneTimeAutoDetect", false)
                .findAll()
                .map { it.mailAccountId }
                .toTypedArray()

        val mailCredentials =
            realm
                .where<MailAccountCredential>()
                .`in`("mailAccountId", mailAccounts)
                .findAll()

        val adapter = MailInfoOverviewAdapter(this, mailCredentials, binding.emailAccountList, params.showMailDiagnose)
        binding.emailAccountList.adapter = adapter
        binding.emailAccountList.layoutManager = LinearLayoutManager(context)
        binding.emailAccountList.applyBottomNavigationBarPadding()
        // In diagnose mode a tap selects the row and enables the start button; otherwise it opens
        // MailInfoDetailFragment for that account.
        adapter.onMailAccountClicked { mailAccountId ->
            if (params.showMailDiagnose) {
                // Enable button
                binding.startDiagnoseButton.isEnabled = true

                // Enable selection
                adapter.clearSelection()
                // Clearing first and then selecting leaves only the tapped row marked.
                adapter.selectItem(mailAccountId)
            } else {
                // Open details
                val detailParams = MailInfoDetailFragment.Params(mailAccountId)
                val mbActivity = activity as MbActivity
                // The detail fragment is created through its no-argument constructor, with its
                // Params stored under the key "params".
                val detailFragment: MbFragment = MailInfoDetailFragment::class.java.getDeclaredConstructor().newInstance()
                detailFragment.arguments = Bundle().apply { putParcelable("params", detailParams) }
                mbActivity.addFragment(
                    detailFragment,
                    addToBackStack = true,
                    transactionMethod = MbActivity.FragmentTransactionMethod.Replace,
                    sharedElements = emptyList(),
                )
            }

            selectedMailAccountId = mailAccountId
        }

        if (params.showMailDiagnose) {
            binding.mailInfoOverviewText.text = requireContext().getString(R.string.mailInfosOverviewFragment_descriptionDiagnose)
            binding.disclaimerText.text =
                requireContext().getString(R.string.mailInfosOverviewFragment_diagnoseDisclaimer, MbSysinfo.appName)
            binding.disclaimerText.visible()

            binding.startDiagnoseButton.visible()

            // With exactly one account, that account is preselected and the button starts enabled;
            // with none or several, the button stays disabled until a row is tapped.
            val startDiagnoseButtonActive = mailAccounts.size == 1
            binding.startDiagnoseButton.isEnabled = startDiagnoseButtonActive
            if (startDiagnoseButtonActive) {
                adapter.selectItem(mailAccounts.first())
                selectedMailAccountId = mailAccounts.first()
            }

            binding.startDiagnoseButton.setOnClickListener {
                if (selectedMailAccountId.isNotEmpty()) {
                    // The context is read after closeFragment; if it is null by then, no activity
                    // is started.
                    closeFragment()
                    context?.let { context ->
                        val diagnoseParams = FragmentHostActivity.Params.MailConnectionDiagnose(selectedMailAccountId)
                        val intent = Intent(context, FragmentHostActivity::class.java)
                        intent.putExtra(MbActivity.PARAMS, diagnoseParams)
                        context.startActivity(intent, null)
                    }
                }
            }
        } else {
            // Plain mode hides the disclaimer and the diagnose button.
            binding.mailInfoOverviewText.text = requireContext().getString(R.string.mailInfosOverviewFragment_description)
            binding.disclaimerText.gone()
            binding.startDiagnoseButton.gone()
        }
    }
}
