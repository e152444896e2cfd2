package com.selnera.studo.auth.sms

import android.os.Bundle
import android.view.View

import com.selnera.studo.R
import com.selnera.studo.auth.AuthManager
import com.selnera.studo.databinding.AuthSmsInfoFragmentBinding
import com.selnera.studo.util.mb.MbActivity
import com.selnera.studo.util.toolbar.StandardToolbar

class SmsInfoFragment : AuthManager<AuthSmsInfoFragmentBinding>() {
    override val binderInflater = AuthSmsInfoFragmentBinding::inflate

    override val analyticsScreenName = "Sign In Studo"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        StandardToolbar(mbActivity!!, binding.root)
            .withUpNavigation()
            .text(getString(R.string.sign_in_fragment_sign_in))

        // The transaction is a Replace added to the back stack, so pressing back returns to this
        // info screen.
        binding.next.setOnClickListener {
            // Plain sign-in path; the forced migration screen passes changePhoneNumber = true here
            // instead.
            val params = SmsPhoneNumberFragment.Params(null)
            val fragment = SmsPhoneNumberFragment()
            fragment.arguments = Bundle().apply { putParcelable("params", params) }
            (activity as MbActivity).addFragment(
                fragment,
                addToBackStack = true,
                transactionMethod = MbActivity.FragmentTransactionMethod.Replace,
                sharedElements = emptyList()
            )
        }
    }
}
