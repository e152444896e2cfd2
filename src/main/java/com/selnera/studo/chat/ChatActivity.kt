package com.selnera.studo.chat

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.auth.SignInActivity
import com.selnera.studo.auth.applock.AppLockFragment
import com.selnera.studo.chat.channels.ChatChannelsFragment
import com.selnera.studo.chat.messages.ChatMessagesFragment
import com.selnera.studo.chat.set_username.ChatSetUsernameFragment
import com.selnera.studo.chat.tabs.ChatTabsFragment
import com.selnera.studo.chat.topics.ChatTopicsFragment
import com.selnera.studo.databinding.ChatChatActivityBinding
import com.selnera.studo.home.HomeActivity
import com.selnera.studo.util.runDelayed
import com.selnera.studo.util.toast
import com.selnera.studo.util.mb.MbActivity
import com.selnera.studo.util.mb.MbLog
import com.selnera.studo.util.mb.MbSearchableActivity
import com.selnera.studo.util.mb.binding.MbBindingActivity
import com.selnera.studo.util.mb.extensions.gone
import com.selnera.studo.util.mb.extensions.lockOrientation
import com.selnera.studo.util.mb.extensions.unlockOrientation
import com.selnera.studo.util.mb.extensions.visible
import kotlinx.parcelize.Parcelize

class ChatActivity : MbBindingActivity<ChatChatActivityBinding>(), MbSearchableActivity {

    private var isShowingFullScreenOverlay = false
    private lateinit var params: Params

    override val binderInflater: (LayoutInflater) -> ChatChatActivityBinding = ChatChatActivityBinding::inflate

    private fun handleNoParams() {
        MbLog.error("Chat activity started without params!")
        toast(getString(R.string.errorShort))
        finish()
    }

    override fun onQueryChange(newText: String?) {
        // Every searchable fragment gets the same query, including null when the field is cleared.
        getSearchableFragments(supportFragmentManager).forEach {
            it.onSearchQuery(searchQuery = newText)
        }
    }

    override fun onQuerySubmit(query: String?) {
        // Submitting behaves like typing, so fragments filter without a separate submit path.
        onQueryChange(newText = query)
    }

    override fun onAppLockUnlockRequest() {
        // Added without back stack, so back presses go to onBackPressed, which finishes the
        // activity while the overlay is shown.
        val fragment = AppLockFragment::class.java.getDeclaredConstructor().newInstance()
        addFragment(fragment, R.id.fullScreenOverlayLayout, false)
        binding.fullScreenOverlayLayout.visible()
        // isShowingFullScreenOverlay is not saved in state, so preventing rotation keeps a
        // recreation from clearing it while the lock is shown.
        lockOrientation()
        isShowingFullScreenOverlay = true
    }

    override fun onAppLockUnlocked() {
        // A no-op when no AppLockFragment is attached, so repeated unlock calls are harmless.
        supportFragmentManager.fragments.filterIsInstance<AppLockFragment>()
            .firstOrNull()?.let { removeFragment(it) }
        binding.fullScreenOverlayLayout.gone()
        unlockOrientation()
        isShowingFullScreenOverlay = false
    }

    @Deprecated("This method has been deprecated in favor of using the\n      {@link OnBackPressedDispatcher} via {@link #getOnBackPressedDispatcher()}.\n      The OnBackPressedDispatcher controls how back button events are dispatched\n      to one or more {@link OnBackPressedCallback} objects.")
    override fun onBackPressed() {
        // Don't allow the user to navigate back if they're a first time user with no username set
        if (params is Params.SetUsername && (params as Params.SetUsername).firstTimeSet) {
            return
        }

        if (isShowingFullScreenOverlay) {
            // A full screen overlay (e.g. the app lock) blocks the UI, so close the activity
            finish()
            return
        }

        // Handle back press within the fragments
        if (supportFragmentManager.backStackEntryCount > 0) {
            return super.onBackPressed()
        }

        // If we have Channels params and want to open home activity, do so
        if ((params as? Params.Channels)?.shouldOpenHomeActivityOnBackPress == true) {
            startActivity(Intent(this, HomeActivity::class.java))
        }

        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // When params are missing the activity finishes with params still uninitialized, so
        // nothing after this point may run.
        params = getMbParams(Params::class.java) ?: return handleNoParams()

        // Runs after the params check, so a start without params is reported as an error even when
        // signed out.
        val isSignedIn = App.session.isLoggedIn()
        if (!isSignedIn) {
            MbLog.info("Signed in: $isSignedIn -> Redirect to sign in activity")
            startActivity(
                Intent(this, SignInActivity::class.java)
            )
            finish()
            return
        }

        // Must be set before any addFragment call below, which relies on this container.
        fragmentLayoutId = R.id.fragmentLayout

        // On recreation the fragments are restored from the saved state
        if (savedInstanceState != null) return

        // Open startFragment
        when (val params = this.params) {
            is Params.Channels -> {
                val fragment = ChatChannelsFragment::class.java.getDeclaredConstructor().newInstance()
                fragment.arguments = Bundle().apply {
                    putParcelable(
                        "params",
                        ChatChannelsFragment.Params(
                            userInfos = params.userInfos,
                            isEmbedded = false,
                        )
                    )
                }
                addFragment(fragment, addToBackStack = false)
            }

            is Params.Tabs -> {
                val fragment = ChatTabsFragment::class.java.getDeclaredConstructor().newInstance()
                fragment.arguments = Bundle().apply {
                    putParcelable(
                        "params",
                        ChatTabsFragment.Params(
                            channelId = params.channelId,
                            deeplinkTabId = params.deeplinkTabId,
                            isDeeplinked = params.isDeeplinked,
                        )
                    )
                }
                addFragment(fragment, addToBackStack = false)
            }

            is Params.Topics -> {
                val fragment = ChatTopicsFragment::class.java.getDeclaredConstructor().newInstance()
                fragment.arguments = Bundle().apply {
                    putParcelable(
                        "params",
                        ChatTopicsFragment.Params(
                            tabId = params.tabId,
                        )
                    )
                }
                addFragment(fragment, addToBackStack = false)
            }

            is Params.Messages -> {
                val fragment = ChatMessagesFragment::class.java.getDeclaredConstructor().newInstance()
                fragment.arguments = Bundle().apply {
                    putParcelable(
                        "params",
                        ChatMessagesFragment.Params(
                            topicId = params.topicId,
                            messageId = params.messageId,
                        )
                    )
                }
                addFragment(fragment, addToBackStack = false)
            }

            is Params.SetUsername -> {
                val fragment = ChatSetUsernameFragment::class.java.getDeclaredConstructor().newInstance()
                fragment.arguments = Bundle().apply {
                    putParcelable(
                        "params",
                        ChatSetUsernameFragment.Params(
                            firstTimeSet = params.firstTimeSet,
                        )
                    )
                }
                addFragment(fragment, addToBackStack = false)
            }
        }
    }

    /**
     * Sealed so the when in onCreate stays exhaustive; a new subtype must add its start fragment
     * there.
     */
    sealed class Params : MbActivity.AbstractMbParams() {
        @Parcelize
        data class Channels(
            val userInfos: Map<String, String>,
            val shouldOpenHomeActivityOnBackPress: Boolean = false,
        ) : Params()

        @Parcelize
        data class Tabs(
            val channelId: String,
            val deeplinkTabId: String? = null,
            val isDeeplinked: Boolean,
        ) : Params()

        @Parcelize
        data class Topics(
            val tabId: String,
        ) : Params()

        @Parcelize
        data class Messages(
            val topicId: String,
            val messageId: String?,
        ) : Params()

        @Parcelize
        data class SetUsername(
            val firstTimeSet: Boolean,
        ) : Params()
    }

    override fun onPause() {
        // Visibility is cleared before the delayed check is scheduled, so a later onResume setting
        // it back to true cancels the disconnect.
        App.chatManager.setChatVisible(false)
        // The disconnect is deferred 5000 ms and re-checks visibility, so a chat screen resuming
        // within that window (for example after a rotation or when another chat screen opens)
        // keeps the connection instead of reconnecting.
        runDelayed(5000) {
            if (!App.chatManager.chatIsVisible)
                App.chatManager.disconnect()
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        App.chatManager.setChatVisible(true)
    }
}
