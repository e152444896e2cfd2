package com.selnera.studo.uni_selection

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.typeface.library.googlematerial.GoogleMaterial
import com.mikepenz.iconics.utils.colorRes
import com.mikepenz.iconics.utils.sizeDp
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.auth.AuthManager
import com.selnera.studo.databinding.UniSelectionListBinding
import com.selnera.studo.db.UniDescriptor
import com.selnera.studo.util.mb.MbActivity
import com.selnera.studo.util.mb.MbLog
import com.selnera.studo.util.mb.MbSession
import com.selnera.studo.util.mb.extensions.applyBottomNavigationBarPadding
import com.selnera.studo.util.mb.extensions.gone
import com.selnera.studo.util.mb.extensions.visible
import com.selnera.studo.util.toolbar.StandardToolbar

/**
 * Base fragment for the uni selection list.
 */
abstract class GenericSelectionFragment : AuthManager<UniSelectionListBinding>(),
    MbSession.AuthStateListener {

    override val binderInflater = UniSelectionListBinding::inflate
    private var _toolbar: StandardToolbar? = null
    /**
     * Throws if read before onViewCreated sets _toolbar or after onDestroyView clears it.
     */
    val toolbar: StandardToolbar get() = _toolbar!!


    fun onSelectUniAdapterItemSelected(
        uniId: String?,
        country: String? = null,
        federalState: String? = null
    ) {
        // A null uniId means the "request a uni" entry was chosen; country and federalState only prefill
        // that request form.
        if (uniId != null) {
            // Show UniLoginFragment
            MbLog.info("Uni selected: $uniId")
            showSignInUniFragment(uniId)
        } else {
            // Show RequestUniFragment
            MbLog.info("Selected Request Uni")
            val params = RequestUniFragment.Params(federalState = federalState, country = country)
            val fragment: Fragment = RequestUniFragment::class.java.getDeclaredConstructor().newInstance()
            // The request parameters travel as a Parcelable under the "params" argument key.
            fragment.arguments = Bundle().apply { putParcelable("params", params) }
            (activity as MbActivity).addFragment(
                fragment,
                addToBackStack = true,
                transactionMethod = MbActivity.FragmentTransactionMethod.Replace,
                sharedElements = emptyList()
            )
        }
    }


    fun applyHintVisibility(hintVisible: Boolean) {
        if (hintVisible)
            binding.hintHolder.visible()
        else
            binding.hintHolder.gone()
    }

    /**
     * Hides the sign-in hint if exactly one uni is available, shows it otherwise.
     */
    protected fun handleSignInHintVisibility(uniCount: Int, signInHint: View) {
        // Exactly one uni hides the hint; zero or several show it.
        if (uniCount == 1) {
            signInHint.gone()
        } else {
            signInHint.visible()
        }
    }

    override fun onAuthStateChanged(authenticated: Boolean) {
        // Redirect only when signed out and no demo code is set. The listener is removed first so
        // the rewind isn't triggered again by later auth changes.
        if (!authenticated && App.settings.demoCode == null) {
            MbLog.warning("Auth state has changed and user is not signed in any more, redirect to sign in activity")
            App.session.removeAuthStateListener(this)
            App.session.rewindToSignIn(rewindOriginActivity = mbActivity)
        }
    }


    override fun onDestroyView() {
        // Drops the toolbar with the view so the fragment doesn't keep it past the view's
        // lifetime.
        _toolbar = null
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // Registered only while started; onStop removes it, so auth changes while stopped are not
        // handled here.
        App.session.addAuthStateListener(this)
    }

    override fun onStop() {
        App.session.removeAuthStateListener(this)
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Init Intercom
        App.intercomManager.initIfNecessary(binding.root)

        // Must run before the toolbar calls below, which go through the throwing getter.
        _toolbar = StandardToolbar(mbActivity = mbActivity!!, parentView = binding.root)
            .text(getString(R.string.uni_selection_overview_fragment_title))
        toolbar.withOverflowMenuRight(R.menu.uni_selection_overview)
        toolbar.searchable(mbActivity!!)
        toolbar.showSearchView()

        toolbar.searchView.queryHint = getString(R.string.uni_selection_overview_fragment_search_hint)

        // Show or hide the sign-in hint depending on the number of visible unis
        val uniCount = realm.where(UniDescriptor::class.java)
            .equalTo("hidden", false)
            .count()
            .toInt()

        handleSignInHintVisibility(uniCount, binding.hint)
        binding.hintIcon.setImageDrawable(
            IconicsDrawable(
                requireActivity(),
                GoogleMaterial.Icon.gmd_info_outline
            ).apply {
                colorRes = R.color.primaryDark
                sizeDp = 24
            })

        binding.hintHolder.applyBottomNavigationBarPadding()
    }
}
