package com.selnera.studo.home.mail

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.selnera.studo.R
import com.selnera.studo.databinding.HomeSelectMailAddressFragmentBinding
import com.selnera.studo.home.HomeActivity
import com.selnera.studo.home.HomeFragment
import com.selnera.studo.util.mb.MbActivity
import com.selnera.studo.util.mb.extensions.applyBottomNavigationBarPadding

class SelectMailAddressFragment : HomeFragment<HomeSelectMailAddressFragmentBinding>() {

    override val binderInflater = HomeSelectMailAddressFragmentBinding::inflate

    override val analyticsScreenName = "Select Mail Address"

    override fun iconLeftAction(): () -> Unit = { closeFragment() }

    override fun title(): String = getString(R.string.mail_select_mail_address_title)

    override fun onViewLazilyCreated(view: View, savedInstanceState: Bundle?) {
        (mbActivity as? HomeActivity)?.setToolbarNavigationUpAction()

        val adapter = SelectMailAddressAdapter(this, binding.recyclerView).apply {
            binding.recyclerView.adapter = this
        }
        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        // Fixed size lets RecyclerView skip re-measuring itself when the adapter's contents
        // change.
        binding.recyclerView.setHasFixedSize(true)

        binding.recyclerView.applyBottomNavigationBarPadding()

        // Accounts whose address detection failed open SetMailAddressFragment instead, and the
        // others report straight back. The target fragment must be a MailWriteFragment, otherwise
        // the cast throws.
        adapter.setOnClickListener { mailAccountId, selectedMailAddress ->
            if (adapter.mailAccountIdsFromMailDetectionFails.contains(mailAccountId)) {
                // No address could be detected for this account, so let the user enter one
                val setMailAddressFragment = SetMailAddressFragment()
                // The same target fragment is handed on so SetMailAddressFragment can deliver the
                // entered address to it directly.
                setMailAddressFragment.arguments = Bundle().apply {
                    putParcelable("params", SetMailAddressFragment.Params(mailAccountId))
                }
                (activity as MbActivity).addFragment(
                    setMailAddressFragment,
                    addToBackStack = true,
                    targetFragment = targetFragment,
                    transactionMethod = MbActivity.FragmentTransactionMethod.Replace,
                    sharedElements = emptyList(),
                )
            } else {
                (targetFragment as MailWriteFragment).onMailAddressSelected(mailAccountId, selectedMailAddress)
                closeFragment()
            }
        }
    }

}
