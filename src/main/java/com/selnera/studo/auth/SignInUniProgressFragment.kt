/*
 * Shows the screen a user sees after signing in to a uni: it waits for that uni's sync to succeed,
 * then reveals a button that leads to home. onCreate loads the params and the matching
 * UniDescriptor from realm. onStart registers a sync-state listener for that uni id and onStop
 * removes it, so sync callbacks arrive only while the fragment is started. A Success state runs
 * onSyncFinished, which fades out the loading indicator and then fetches partial uni descriptors
 * with backoff. Only after that fetch ends does it set finished and show the button, whose click
 * starts first-time mail downloads and leaves the screen.
 */
package com.selnera.studo.auth

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.view.animation.ScaleAnimation
import android.widget.ViewSwitcher

import androidx.core.content.ContextCompat

import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.databinding.AuthSignInUniProgressFragmentBinding
import com.selnera.studo.db.UniCredentials
import com.selnera.studo.db.UniDescriptor
import com.selnera.studo.home.HomeActivity
import com.selnera.studo.sync.ClientSyncManager
import com.selnera.studo.sync.SyncState
import com.selnera.studo.util.DialogManager
import com.selnera.studo.util.FragmentHostActivity
import com.selnera.studo.util.backoffExponential
import com.selnera.studo.util.runAsync
import com.selnera.studo.util.runDelayed
import com.selnera.studo.util.runOnUiThread
import com.selnera.studo.util.mail.MailClient
import com.selnera.studo.util.mb.MbFragment
import com.selnera.studo.util.mb.MbLog
import com.selnera.studo.util.mb.MbSysinfo
import com.selnera.studo.util.mb.binding.MbBindingFragment
import com.selnera.studo.util.mb.extensions.applyBottomNavigationBarMargin
import com.selnera.studo.util.mb.extensions.emptyToNull
import com.selnera.studo.util.mb.extensions.getColor
import com.selnera.studo.util.mb.extensions.invisible
import com.selnera.studo.util.mb.extensions.visible

import kotlinx.parcelize.Parcelize

import java.util.Date

class SignInUniProgressFragment : MbBindingFragment<AuthSignInUniProgressFragmentBinding>() {
    override val binderInflater: (LayoutInflater, ViewGroup?, Boolean) -> AuthSignInUniProgressFragmentBinding =
            AuthSignInUniProgressFragmentBinding::inflate

    override val analyticsScreenName = "Sign In Uni Progress"

    /**
     * Set to true only on the UI thread once the descriptor fetch ends; it keeps later Success
     * states from replaying the exit animation.
     */
    private var finished = false

    override fun onBackPressed(): Boolean {
        // Do nothing here as we disallow back press
        return true
    }

    @Parcelize
    class Params(val uniId: String) : MbFragment.AbstractMbParams()

    private lateinit var params: Params

    private lateinit var uni: UniDescriptor

    /**
     * Everything later reads params and uni without checks, so creating this fragment without
     * Params, or for a uniId with no UniDescriptor in realm, makes one of the !! calls here throw.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        params = getMbParams(Params::class.java)!!

        // Fetch the uni descriptor from realm
        uni = realm.where(UniDescriptor::class.java).equalTo(UniDescriptor::uniId.name, params.uniId).findFirst()!!
    }

    override fun onStart() {
        super.onStart()
        // Passing this as subscriber is what lets onStop remove the same listener. Every state
        // first dismisses any open dialog, so repeated failures never stack error dialogs.
        App.syncManager.addSyncStateListener(subscriber = this, uni.uniId) { syncState ->
            dialog?.dismiss()

            // States other than Success and Fail only dismiss the dialog.
            if (syncState is SyncState.Success) {
                onSyncFinished()
            } else if ((syncState is SyncState.Fail)) {
                // Show sync fail
                dialog = DialogManager.showLoginProgressNetworkError(requireContext()) {
                    MbLog.info("Retry clicked.")

                    // The retry's outcome comes back through this same listener, which dismisses
                    // the error dialog before acting on it.
                    App.syncManager.sync(forceFullSync = true, appIsInForeground = true)
                }
            }
        }
    }

    override fun onStop() {
        App.syncManager.removeSyncStateListener(subscriber = this)

        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Get the uni credentials of the user for this uni
        val uniCredentials = realm.where(UniCredentials::class.java)
                .equalTo(UniCredentials::uniId.name, params.uniId)
                .findFirst()

        // Populate all views
        binding.hello.text = getString(R.string.sign_in_uni_progress_hello, uniCredentials?.firstName ?: "")
        // The uni's own loading hint is used unless emptyToNull yields null, in which case the
        // generic disclaimer with the app name is shown.
        binding.disclaimer.text = uni.uniSystemLoginLoadingHint.emptyToNull() ?: getString(
                R.string.sign_in_uni_progress_internet_disclaimer, MbSysinfo.appName
        )
        // The button only becomes visible after onSyncFinished's fetch ends, so this runs after a
        // successful sync.
        binding.letsGo.setOnClickListener {
            MbLog.info("Lets go clicked.")

            App.settings.lastAppStart = Date()

            // Get all mailAccountIds from the uni
            val mailAccountIds = uni.mailAccountDescriptors.filter {
                // Accounts whose imapConnectionType is -1 are left out of the first-time download.
                it.imapConnectionType != -1
            }.map {
                it.mailAccountId
            }

            // Download the latest mails
            for (mailAccountId in mailAccountIds) {
                // Skip already syncing
                if (App.syncManager.getMailSyncState(mailAccountId) is SyncState.Syncing)
                    continue

                // Each download runs as its own async task and the click does not wait for them,
                // so leaving the screen does not block on mail.
                runAsync {
                    MailClient.downloadMails(
                            mailAccountId = mailAccountId, mode = MailClient.DownloadMode.FIRST_TIME
                    )
                }
            }

            // With a FragmentHostActivity whose shouldRecreateSignInUniFragment is true, or with
            // SignInActivity, HomeActivity is started. With any other host, including one that is
            // not a FragmentHostActivity (the cast gives null and null != true), the activity is
            // only finished.
            if (activity !is SignInActivity &&
                    (activity as? FragmentHostActivity)?.shouldRecreateSignInUniFragment != true
            ) {
                // Home is already running below. Simply finish
                requireActivity().finish()
                return@setOnClickListener
            }

            // Start home and finish
            requireActivity().startActivity(Intent(requireActivity(), HomeActivity::class.java))
            requireActivity().finish()
        }
        // Keep clear of the navigation bar
        binding.letsGo.applyBottomNavigationBarMargin()

        // Set loading indicator depending on flavor
        if (MbSysinfo.isStudoFlavor) {
            binding.progressIndicatorViewSwitcher.showStudoLoadingIndicator()

            // Rotate and pulse the logo forever while loading
            val animationSet = AnimationSet(false).also {
                val rotate = RotateAnimation(
                        0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
                ).apply {
                    duration = 2000
                    repeatCount = Animation.INFINITE
                    repeatMode = Animation.RESTART
                    interpolator = LinearInterpolator()
                }
                it.addAnimation(rotate)

                val pulse = ScaleAnimation(
                        1.0f, 0.90f, 1.0f, 0.90f, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f
                ).apply {
                    duration = 700
                    repeatCount = Animation.INFINITE
                    repeatMode = Animation.REVERSE
                    interpolator = AccelerateDecelerateInterpolator()
                }
                it.addAnimation(pulse)
            }
            binding.logo.startAnimation(animationSet)
        } else {
            binding.progressIndicatorViewSwitcher.showGenericLoadingIndicator()
        }

        // Dark mode is applied here at runtime by overriding the root background and the button
        // colours.
        if (MbSysinfo.isAppDarkModeEnabled) {
            binding.root.background = ContextCompat.getDrawable(requireContext(), R.color.background_dark)
            binding.letsGo.setTextColor(R.color.button_text_contrast.getColor())
            binding.letsGo.setBackgroundColor(R.color.transparent_white.getColor())
        }
    }

    /**
     * Child index 1 is assumed to be the generic indicator in the layout's ViewSwitcher. The
     * receiver is returned so the call can be chained.
     */
    private fun ViewSwitcher.showGenericLoadingIndicator(): ViewSwitcher {
        displayedChild = 1
        return this
    }

    /**
     * Child index 0 is assumed to be the logo indicator that gets animated below.
     */
    private fun ViewSwitcher.showStudoLoadingIndicator(): ViewSwitcher {
        displayedChild = 0
        return this
    }

    /**
     * The finished check covers only the animation part; the descriptor fetch below runs again on
     * every call.
     */
    private fun onSyncFinished() {
        // Show label when sync finished
        if (!finished) {
            // If we have the studo flavor, stop the infinite rotation and fade in a new label.
            // Else, just hide the progress spinner
            if (MbSysinfo.isStudoFlavor) {
                (bindingOrNull?.logo?.animation as? AnimationSet?)?.let { animationSet ->
                    // Stop infinite rotation
                    if (animationSet.animations.any { it is RotateAnimation }) {

                        // Stop all animations with a fade out
                        animationSet.animations.forEach { it.repeatCount = 0 }
                        // Timeline: at 0 ms the logo set and the loading label both start 500 ms
                        // fade-outs. At 500 ms the set's animations are cleared and fade-ins
                        // start, so the logo stops turning and both reappear over the next 500 ms.
                        val fadeOut = AlphaAnimation(1f, 0f).apply {
                            duration = 500
                            interpolator = AccelerateDecelerateInterpolator()
                        }
                        animationSet.addAnimation(fadeOut)

                        bindingOrNull?.loading?.startAnimation(
                                AlphaAnimation(1f, 0f).apply {
                                    duration = 500
                                    interpolator = AccelerateDecelerateInterpolator()
                                }
                        )

                        // Schedule fade-in of label in 500ms
                        runDelayed(500) {
                            // Clear old animations (no more infinite rotation)
                            animationSet.animations.clear()

                            // Fade the logo and the label back in
                            animationSet.addAnimation(
                                    AlphaAnimation(0f, 1f).apply {
                                        duration = 500
                                        interpolator = AccelerateDecelerateInterpolator()
                                    }
                            )
                            bindingOrNull?.loading?.startAnimation(
                                    AlphaAnimation(0f, 1f).apply {
                                        duration = 500
                                        interpolator = AccelerateDecelerateInterpolator()
                                    }
                            )
                        }
                    }
                }
            } else {
                // Hide progress spinner
                // Hide it after 500ms
                bindingOrNull?.progressBar?.startAnimation(AlphaAnimation(1f, 0f).apply {
                    duration = 500
                    interpolator = AccelerateDecelerateInterpolator()
                })
                runDelayed(500) {
                    bindingOrNull?.progressBar?.invisible()
                }
            }
        }


        // Fetch the partial uni descriptors, retrying with backoff (at most 5 attempts)
        var backoffCount = 0
        backoffExponential {
            // The counter is captured by the block and raised before each fetch, so the first
            // attempt sees 1.
            backoffCount++
            // Only fetch partial descriptors instead of all descriptors
            val providedRequiredAction = ClientSyncManager.fetchUniDescriptors(
                    source = "get-partial-uni-descriptors-before-lets-go", partial = true
            )

            // If the fetch keeps returning false, attempt five still gives done = true (5 >= 5),
            // so the button appears even without a required action.
            val done = providedRequiredAction || backoffCount >= 5
            if (done) {
                // Show let's go button
                runOnUiThread {
                    finished = true

                    bindingOrNull?.loading?.text = getString(R.string.sign_in_uni_progress_finished, MbSysinfo.appName)
                    bindingOrNull?.letsGo?.visible()
                }
            }
            // The block's result tells backoffExponential whether this attempt finished the work.
            done
        }
    }
}
