/*
 * Runs the sign-in flow. On create, a signed-in user with a linked uni goes straight to home.
 * Otherwise one starting fragment is chosen from the activity params, the login state and the
 * OAuth return intent. When no referrer is stored, an install referrer connection is opened; its
 * listener saves the result and cleanUpInstallReferrerClient ends the client, as onDestroy also
 * does. A later intent can rebuild the uni sign-in fragment with its selection steps beneath it,
 * and search text is forwarded to the searchable fragments and kept across instance state.
 */
package com.selnera.studo.auth

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.selnera.studo.app.App
import com.selnera.studo.databinding.AuthSignInActivityBinding
import com.selnera.studo.db.UniDescriptor
import com.selnera.studo.home.HomeActivity
import com.selnera.studo.sync.ClientSyncManager
import com.selnera.studo.uni_selection.SelectCountryFragment
import com.selnera.studo.uni_selection.SelectFederalStateFragment
import com.selnera.studo.uni_selection.SelectUniFragment
import com.selnera.studo.util.backoffExponential
import com.selnera.studo.util.extensions.shouldRecreateSignInUniFragmentAfterOauth
import com.selnera.studo.util.extensions.shouldRecreateSignInUniFragmentAfterOauthOnNewIntent
import com.selnera.studo.util.mb.MbActivity
import com.selnera.studo.util.mb.MbFragment
import com.selnera.studo.util.mb.MbLog
import com.selnera.studo.util.mb.MbSearchableActivity
import com.selnera.studo.util.mb.binding.MbBindingActivity
import com.selnera.studo.util.mb.extensions.emptyToNull
import com.selnera.studo.util.mb.extensions.runRealm
import kotlinx.parcelize.Parcelize

class SignInActivity : MbBindingActivity<AuthSignInActivityBinding>(false), MbSearchableActivity {
    /**
     * Left empty, so an app lock unlock request has no effect on this screen.
     */
    override fun onAppLockUnlockRequest() {
    }

    /**
     * Non-null only while a referrer connection is pending; cleared by
     * cleanUpInstallReferrerClient or when startConnection throws.
     */
    private var installReferrerClient: InstallReferrerClient? = null

    override val binderInflater: (LayoutInflater) -> AuthSignInActivityBinding = AuthSignInActivityBinding::inflate

    /**
     * When these params are SignUpAfterMigration, onCreate opens the auth overview in that mode
     * before checking any other state.
     */
    sealed class Params : MbActivity.AbstractMbParams() {
        @Parcelize
        data object SignUpAfterMigration : Params(), Parcelable
    }

    companion object
    /**
     * Last search text as passed through emptyToNull, saved and restored under "SEARCH_QUERY".
     */
    private var searchQuery: String? = null

    private fun cleanUpInstallReferrerClient() {
        // Any client is ended and dropped, whether or not setup finished or succeeded.
        if (installReferrerClient != null) {
            installReferrerClient?.endConnection()

            installReferrerClient = null
        }
    }

    // Creates the fragment and passes the optional params as its "params" argument
    private inline fun <reified T : MbFragment> createFragment(params: Parcelable? = null): T {
        // Reified T lets the class be created by reflection, so T needs an accessible no-argument
        // constructor or this throws.
        val fragment = T::class.java.getDeclaredConstructor().newInstance()
        if (params != null) {
            // With null params no arguments bundle is set at all.
            fragment.arguments = Bundle().apply { putParcelable("params", params) }
        }
        return fragment
    }

    private fun recreateSignInUniFragment(uniId: String): SignInUniFragment {
        runRealm {
            // The !! throws if no UniDescriptor is stored for uniId; the descriptor's country and
            // federal state feed the selection steps below.
            val uniDescriptor = this.where(UniDescriptor::class.java).equalTo("uniId", uniId).findFirst()!!

            // Rebuild the uni selection steps below the recreated sign in fragment
            addFragment(createFragment<SelectCountryFragment>(SelectCountryFragment.Params(false)))
            // Steps are added in the order a user passes through selection: country, then federal
            // state, then uni.
            addFragment(createFragment<SelectFederalStateFragment>(SelectFederalStateFragment.Params(uniDescriptor.country)))
            addFragment(
                createFragment<SelectUniFragment>(
                    SelectUniFragment.Params(
                        uniDescriptor.federalState,
                        uniDescriptor.country,
                    )
                )
            )
        }
        // The sign-in fragment is only returned, not added; each caller adds it on top of the
        // steps above.
        return createFragment(SignInUniFragment.Params.UniOAuth(uniId))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the theme is in place when the window and any restored
        // fragments are created.
        setTheme(2132017163) // Theme style resource id
        super.onCreate(savedInstanceState)

        val signedIn = App.session.isLoggedIn
        // The Boolean from hasUnis is returned out of the runRealm block.
        val uniLinked = runRealm { App.syncManager.hasUnis(this) }


        // Both must hold; for example, signed in with no uni linked falls through to the fragment
        // choice below.
        if (signedIn && uniLinked) {
            MbLog.info("Signed in: $signedIn - has at least one uni linked: $uniLinked -> Redirect to home.")
            // Finishing right away keeps sign-in out of the task, and the return also skips the
            // prefetch and referrer setup.
            startActivity(Intent(this, HomeActivity::class.java), null)
            finish()
            return
        }

        // Points fragment placement at the binding's frame layout before the first fragment is
        // added.
        fragmentLayoutId = binding.frameLayout.id

        // Cases are tested top to bottom: migration params win even when signed in, then signed
        // out, then an OAuth return, then uni selection.
        val fragment: MbFragment = when {
            getMbParams(Params::class.java) is Params.SignUpAfterMigration -> {
                MbLog.info("Create new account after migration")
                createFragment<AuthOverviewFragment>(AuthOverviewFragment.Params.SignUpAfterMigration)
            }
            !signedIn -> {
                MbLog.info("Signed in: $signedIn -> Show auth overview.")
                createFragment<AuthOverviewFragment>()
            }
            signedIn && intent.shouldRecreateSignInUniFragmentAfterOauth() -> {
                // The !! throws if the intent asks for recreation but no OAuth uni id is current.
                val recreatedOauthUniId = App.oauthManager.currentOauthUniId!!
                MbLog.info("Signed in: $signedIn -> Recreating SignInUniFragment. UniId: $recreatedOauthUniId")
                recreateSignInUniFragment(recreatedOauthUniId)
            }
            signedIn -> {
                MbLog.info("Signed in: $signedIn -> Show select country.")
                createFragment<SelectCountryFragment>(SelectCountryFragment.Params(false))
            }
            else -> {
                throw IllegalStateException("Unknown state of the SignInActivity")
            }
        }
        // The starting fragment is added without a back-stack entry.
        addFragment(fragment, addToBackStack = false)

        // First start: prefetch the uni descriptors
        if (savedInstanceState == null) {
            backoffExponential {
                ClientSyncManager.fetchUniDescriptors("get-full-uni-descriptors-pre-fetch", false)
            }
        }

        // Install referrer
        if (App.settings.referrer == null) {
            // Runs only while no referrer is stored; once one is saved, even as empty text, later
            // starts skip this block.
            installReferrerClient = InstallReferrerClient.newBuilder(this).build()

            try {
                installReferrerClient?.startConnection(
                    object : InstallReferrerStateListener {
                        override fun onInstallReferrerSetupFinished(responseCode: Int) {
                            MbLog.info("InstallReferrerClient.onInstallReferrerSetupFinished")
                            when (responseCode) {
                                InstallReferrerClient.InstallReferrerResponse.OK -> {
                                    // An OK response with no referrer value is stored as empty
                                    // text, which is non-null and so also ends future queries.
                                    val installReferrer = installReferrerClient
                                        ?.installReferrer
                                        ?.installReferrer
                                        ?: ""

                                    App.settings.referrer = installReferrer

                                    MbLog.info("Install referrer: $installReferrer")
                                }
                                else -> {
                                    // Non-OK codes store nothing, so the next onCreate queries
                                    // again.
                                    MbLog.warning(
                                        "Couldn't get referrer info. Response code: $responseCode"
                                    )
                                }
                            }

                            // Runs for every response code, so the client is ended after its
                            // single answer.
                            cleanUpInstallReferrerClient()
                        }

                        override fun onInstallReferrerServiceDisconnected() {
                            // Only logged; the client stays until the setup callback or onDestroy
                            // cleans it up.
                            MbLog.info("InstallReferrerClient.onInstallReferrerServiceDisconnected")
                        }
                    }
                )
            } catch (exception: SecurityException) {
                // startConnection threw, so the client is dropped without calling endConnection.
                installReferrerClient = null

                MbLog.info(exception.message ?: "")
                MbLog.error("Couldn't start a installReferrerClient connection")
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Ends a connection still pending when the activity goes away.
        cleanUpInstallReferrerClient()
    }

    override fun onNewIntent(intent: Intent) {
        // Stored first so that getIntent below, and any later read, sees the new intent.
        setIntent(intent)
        if (getIntent().shouldRecreateSignInUniFragmentAfterOauthOnNewIntent(supportFragmentManager)) {
            val recreatedOauthUniId = App.oauthManager.currentOauthUniId!!
            // Added on top of the selection steps that recreateSignInUniFragment has just pushed.
            addFragment(recreateSignInUniFragment(recreatedOauthUniId), addToBackStack = false)
        }
        super.onNewIntent(intent)
    }

    override fun onSearchViewFocusChanged(hasFocus: Boolean) {
        getSearchableFragments(supportFragmentManager).forEach {
            it.onSearchViewFocusChanged(hasFocus = hasFocus)
        }
    }
    override fun onQueryChange(query: String?) {
        // Only the stored copy passes through emptyToNull; fragments receive the raw query.
        searchQuery = query.emptyToNull()
        getSearchableFragments(supportFragmentManager).forEach {
            it.onSearchQuery(query)
        }
    }
    override fun onQuerySubmit(query: String?) {
        // Submitting is handled exactly like a text change.
        onQueryChange(query)
    }
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("SEARCH_QUERY", searchQuery.emptyToNull())
    }
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Reads the key written in onSaveInstanceState; a missing key leaves searchQuery null.
        searchQuery = savedInstanceState.getString("SEARCH_QUERY")
    }
}
