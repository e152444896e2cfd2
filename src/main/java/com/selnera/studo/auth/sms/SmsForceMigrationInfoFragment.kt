package com.selnera.studo.auth.sms

import android.os.Bundle
import android.view.View

import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.auth.AuthManager
import com.selnera.studo.databinding.AuthSmsForceMigrationInfoFragmentBinding
import com.selnera.studo.util.mb.MbActivity
import com.selnera.studo.util.mb.MbLog
import com.selnera.studo.util.mb.MbSession
import com.selnera.studo.util.toolbar.StandardToolbar

class SmsForceMigrationInfoFragment : AuthManager<AuthSmsForceMigrationInfoFragmentBinding>(), MbSession.AuthStateListener {
    override val binderInflater = AuthSmsForceMigrationInfoFragmentBinding::inflate

    override val analyticsScreenName: String = "Sign In Studo"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        StandardToolbar(mbActivity!!, binding.root)
            .withClose()
            .text(getString(R.string.sign_in_fragment_sign_in))
            .withOverflowMenuRight(2131689476)

        binding.next.setOnClickListener {
            // changePhoneNumber = true marks this migration path; SmsInfoFragment opens the same
            // screen with null instead.
            val params = SmsPhoneNumberFragment.Params(isMigration = true)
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

    /**
     * Rewind to sign in when the user is no longer signed in.
     *
     * If the user is currently in demo mode, do not do anything.
     */
    override fun onAuthStateChanged(signedIn: Boolean) {
        if (!signedIn && App.settings.demoCode == null) {
            MbLog.warning("Auth state has changed and user is not signed in any more, redirect to sign in activity")
            // Unregister before rewinding so this fragment gets no further auth callbacks while
            // the activity returns to sign in.
            App.session.removeAuthStateListener(this)

            App.session.rewindToSignIn(mbActivity)
        }
    }

    override fun onStart() {
        super.onStart()
        // Listening only while started, paired with the removal in onStop, so a fragment that is
        // off screen never triggers a rewind.
        App.session.addAuthStateListener(this)
    }

    override fun onStop() {
        // Removed before super.onStop so no auth callback arrives during the stop.
        App.session.removeAuthStateListener(this)
        super.onStop()
    }
}
