/*
 * Lets the user type a mail address for one account, stores it, and reports it back. onCreate must
 * read the Params before the view is built, because every later step uses params.mailAccountId.
 * When the view is built, a single Realm read fills the autocomplete suggestions and fetches the
 * short name shown in the subtitle. On save, the trimmed address is written to that account's
 * MailAccountCredential in a transaction. The address is then passed to targetFragment through
 * onActivityResult with REQUEST_CODE_EMAIL_SET, and the back stack is popped.
 */
package com.selnera.studo.home.mail

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.selnera.studo.R
import com.selnera.studo.databinding.HomeSetMailAddressFragmentBinding
import com.selnera.studo.db.MailAccountCredential
import com.selnera.studo.db.MailAccountDescriptor
import com.selnera.studo.home.HomeActivity
import com.selnera.studo.home.HomeFragment
import com.selnera.studo.home.mail.autocomplete.MailAutoCompleteAdapter
import com.selnera.studo.util.mb.extensions.runRealm
import com.selnera.studo.util.mb.extensions.runRealmTransaction
import io.realm.kotlin.where
import kotlinx.parcelize.Parcelize
import kotlin.properties.Delegates

class SetMailAddressFragment : HomeFragment<HomeSetMailAddressFragmentBinding>() {

    @Parcelize
    class Params(val mailAccountId: String) : HomeFragment.HomeParams()

    override val binderInflater: (LayoutInflater, ViewGroup?, Boolean) -> HomeSetMailAddressFragmentBinding = HomeSetMailAddressFragmentBinding::inflate

    override val analyticsScreenName = "Set Mail Address"

    override fun iconLeftAction(): () -> Unit = { closeFragment() }

    /**
     * notNull throws if params is read before onCreate has assigned it.
     */
    private var params by Delegates.notNull<Params>()
    private var uniShortName = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! throws when the fragment was created without Params in its arguments.
        params = getMbParams(Params::class.java)!!
    }

    override fun title(): String = getString(R.string.mail_set_address_title)

    override fun onViewLazilyCreated(view: View, savedInstanceState: Bundle?) {
        (mbActivity as? HomeActivity)?.setToolbarNavigationUpAction()

        // The block returns the short name. The autocomplete adapter is built inside the block
        // because getAddresses needs the open realm.
        uniShortName = runRealm {
            val addressAdapter = MailAutoCompleteAdapter(requireContext(), android.R.layout.simple_list_item_1, MailWriteFragment.getAddresses(it))
            binding.mailAddressTextView.setAdapter(addressAdapter)

            val mailAccountDescriptor = it.where<MailAccountDescriptor>()
                .equalTo(MailAccountDescriptor::mailAccountId.name, params.mailAccountId).findFirst()!!
            mailAccountDescriptor.uniDescriptor.shortName
        }

        binding.titleTextView.text = getString(R.string.mail_set_address_subtitle, uniShortName)

        binding.saveButton.setOnClickListener {
            val emailAddress = binding.mailAddressTextView.text.trim().toString()
            runRealmTransaction {
                val mailAccountCredential = it.where<MailAccountCredential>()
                    .equalTo(MailAccountCredential::mailAccountId.name, params.mailAccountId).findFirst()!!
                mailAccountCredential.emailAddress = emailAddress
            }
            // The intent is not launched here. It only carries the account id and address as
            // extras to the target's onActivityResult.
            val intent = Intent(context, SelectMailAddressFragment::class.java)
            intent.putExtra("mailAccountId", params.mailAccountId)
            intent.putExtra("selectedMailAddress", emailAddress)
            targetFragment!!.onActivityResult(REQUEST_CODE_EMAIL_SET, Activity.RESULT_OK, intent)

            // Pop back to the back stack entry three below the top
            val backStackIndex = requireActivity().supportFragmentManager.backStackEntryCount - 3
            if (backStackIndex >= 0) requireActivity().supportFragmentManager.let { it.popBackStack(it.getBackStackEntryAt(backStackIndex).id, 0) }
        }
    }

    companion object {
        /**
         * The request code the target receives in onActivityResult after an address is saved.
         */
        const val REQUEST_CODE_EMAIL_SET = 7
    }

}
