/*
 * Lets the user choose a chat username, checking each typed name with the server before allowing
 * it to be saved. Every text edit resets the view state, stores the text in currentUsername and
 * restarts a 300 ms debouncer, which sends a check-only request through ChatSetUsernameModel. The
 * answer is applied only if the field still holds the name that was checked. The save button sends
 * the real request and closes the fragment when the server reports the name as set. Params must be
 * read in onCreate before the view and toolbar use them; they decide whether a generated name is
 * prefilled and whether back navigation is offered.
 */
package com.selnera.studo.chat.set_username

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.text.InputFilter
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.selnera.studo.R
import com.selnera.studo.chat.SetUsernameResponse
import com.selnera.studo.chat.chat_view.ChatAdapter
import com.selnera.studo.chat.chat_view.ChatFragment
import com.selnera.studo.chat.util.ChatStickyInfo
import com.selnera.studo.chat.util.ChatToolbar
import com.selnera.studo.databinding.ChatSetUsernameFagmentBinding
import com.selnera.studo.home.HomeFragment
import com.selnera.studo.home.WebFragment
import com.selnera.studo.util.runDelayed
import com.selnera.studo.util.toast
import com.selnera.studo.util.mb.MbDebouncer
import com.selnera.studo.util.mb.extensions.addOnTextChangeListener
import com.selnera.studo.util.mb.extensions.applyBottomNavigationBarMargin
import com.selnera.studo.util.mb.extensions.replaceUmlauts
import com.selnera.studo.util.mb.extensions.tint
import java.util.Locale

class ChatSetUsernameFragment : ChatFragment<ChatAdapter, ChatSetUsernameFagmentBinding>() {
    override val binderInflater: (LayoutInflater, ViewGroup?, Boolean) -> ChatSetUsernameFagmentBinding = ChatSetUsernameFagmentBinding::inflate

    /**
     * Built from the realm inherited from ChatFragment while the field initializers run, so that
     * realm must already exist at construction.
     */
    private val setUsernameModel = ChatSetUsernameModel(realm)

    /**
     * Assigned in onCreate and read by onViewLazilyCreated and initToolbar, which therefore must
     * run after it.
     */
    private lateinit var params: Params

    /**
     * Username currently entered in the text field
     */
    private var currentUsername = ""

    /**
     * Check-only request, restarted by renewInterval on every text change, so only a pause of 300
     * ms in typing reaches the server.
     */
    private val setUsernameDebouncer = MbDebouncer(300L) {
        // Blank input sends nothing, and the save button stays disabled from resetViewStates.
        if (currentUsername.isBlank()) {
            return@MbDebouncer
        }
        runOnUiThreadIfAttached { showProgressBar() }
        // Snapshot for the stale check: if "ann" is sent and the user then types "anna", the reply
        // for "ann" is dropped.
        val checkedUsername = currentUsername
        setUsernameModel.setUsername(checkedUsername, checkOnly = true) { response ->
            runDelayed(200L) {
                runOnUiThreadIfAttached {
                    if (checkedUsername == currentUsername) {
                        showSetUsernameResponse(response)
                    }
                    // Runs for stale replies too, replacing the progress bar with the check image.
                    showCheckImageView()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The !! throws if the fragment was opened without Params.
        params = getMbParams(Params::class.java)!!
    }

    override fun onViewLazilyCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewLazilyCreated(view, savedInstanceState)

        // Empty when no description setting is stored.
        binding.descriptionTextView.text = setUsernameModel.getSetUsernameDescription()

        binding.atImageView.tint(R.color.primary)
        binding.moreInfoButton.setText(R.string.common_more_information)
        binding.moreInfoButton.applyBottomNavigationBarMargin(applyOnFullscreen = true)
        binding.moreInfoButton.setOnClickListener {
            WebFragment.open(requireContext(), "https://app.example/faq/chat-username", false)
        }

        // Initial state: save disabled, gray check and no error text.
        resetViewStates()

        // Allowed characters are lowercase a to z, digits, dot and underscore.
        val illegalCharactersRegex = Regex("[^a-z0-9._]")

        binding.usernameTextView.filters = arrayOf(
        object : InputFilter.AllCaps() {
            override fun filter(
                source: CharSequence?,
                start: Int,
                end: Int,
                dest: Spanned?,
                dstart: Int,
                dend: Int,
            ): String? {
                // Only the inserted chunk is handled: it is lowercased with the device locale,
                // then umlauts are replaced.
                val lowerCased = source.toString().lowercase(Locale.getDefault()).replaceUmlauts()

                // Check if illegal characters are used
                if (illegalCharactersRegex.containsMatchIn(lowerCased)) {
                    runOnUiThreadIfAttached {
                        toast(requireContext().getString(R.string.chat_set_username_allowed_characters))
                    }
                }

                // Example: typing "A-b" gives "a-b" and then "a_b", which replaces the insertion;
                // "abc" matches the source, so null keeps the input unchanged, as InputFilter
                // specifies.
                val replaced = lowerCased.replace(illegalCharactersRegex, "_")
                return if (replaced != source.toString()) {
                    replaced
                } else {
                    null
                }
            }
        })

        // Each edit disables save until a fresh check of the new text is accepted.
        binding.usernameTextView.addOnTextChangeListener { s, _, _, _ ->
            resetViewStates()
            currentUsername = s?.toString() ?: ""
            setUsernameDebouncer.renewInterval()
        }

        binding.saveButton.setOnClickListener {
            // Stays disabled while the request runs.
            binding.saveButton.isEnabled = false
            showProgressBar()
            val savedUsername = currentUsername
            setUsernameModel.setUsername(savedUsername, checkOnly = false) { response ->
                if (response.set) {
                    closeFragment()
                } else {
                    runOnUiThreadIfAttached {
                        showCheckImageView()
                        // If the text changed meanwhile, the text listener has already reset the
                        // state, and save waits for the new check.
                        if (savedUsername == currentUsername) {
                            binding.saveButton.isEnabled = true
                        }
                    }
                    // The error is written through bindingOrNull, so nothing happens if the view
                    // is gone.
                    if (response.errorMessage != null) {
                        bindingOrNull?.errorMessageTextView?.text = response.errorMessage
                    }
                }
            }
        }

        // setText goes through the filter and the text listener, so the generated name is checked
        // just like typed input.
        if (params.firstTimeSet) {
            val firstTimeUsername = setUsernameModel.generateUsername()
            binding.usernameTextView.setText(firstTimeUsername)
        }
    }

    /**
     * Overrides the base behaviour so that no local sticky info is ever shown.
     */
    override fun showLocalStickyInfo() {
        // Never show local sticky info
    }

    private fun resetViewStates() {
        binding.saveButton.isEnabled = false
        binding.checkImageView.tint(R.color.chat_bubble_gray)
        binding.errorMessageTextView.text = ""
    }

    private fun showCheckImageView() {
        binding.checkViewSwitcher.displayedChild = VIEW_SWITCHER_CHECK_IMAGE
    }

    private fun showProgressBar() {
        binding.checkViewSwitcher.displayedChild = VIEW_SWITCHER_PROGRESS_BAR
    }

    /**
     * A rejected name keeps the gray tint set by resetViewStates; only an accepted one turns it
     * green.
     */
    private fun showSetUsernameResponse(setUsernameResponse: SetUsernameResponse) {
        binding.saveButton.isEnabled = setUsernameResponse.accepted
        if (setUsernameResponse.accepted) {
            binding.checkImageView.tint(R.color.success_green)
        }
        if (setUsernameResponse.errorMessage != null) {
            binding.errorMessageTextView.text = setUsernameResponse.errorMessage
        } else {
            binding.errorMessageTextView.text = ""
        }
    }

    override fun initToolbar(): ChatToolbar {
        return ChatToolbar(mbActivity!!, view)
            .setTitle(getString(R.string.common_username))
            .apply {
                // First-time setup gets no back navigation in the toolbar.
                if (!params.firstTimeSet) {
                    withBackNavigation()
                }
            }
    }

    override fun initAdapter(): ChatAdapter? {
        // No adapter needed
        return null
    }

    override fun initStickyInfo(): ChatStickyInfo? {
        // No sticky info needed
        return null
    }

    override val analyticsScreenName: String? get() = ChatSetUsernameFragment::class.simpleName

    companion object {
        /**
         * Child indices of checkViewSwitcher; they must match the order of its children in the
         * layout.
         */
        const val VIEW_SWITCHER_CHECK_IMAGE = 0
        const val VIEW_SWITCHER_PROGRESS_BAR = 1
    }

    /**
     * Parcelled as a single int: 1 for true, 0 for false; any nonzero value reads back as true.
     */
    class Params(
        val firstTimeSet: Boolean,
    ) : HomeFragment.HomeParams() {
        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<Params> {
                override fun createFromParcel(parcel: Parcel) = Params(
                    firstTimeSet = parcel.readInt() != 0,
                )

                override fun newArray(size: Int) = arrayOfNulls<Params>(size)
            }
        }

        override fun describeContents() = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(if (firstTimeSet) 1 else 0)
        }
    }
}
