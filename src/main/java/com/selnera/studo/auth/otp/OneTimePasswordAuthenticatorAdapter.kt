/*
 * Shows time-based one-time-password accounts stored in Realm as a RecyclerView list, with an
 * optional info text row after them. refresh() rebuilds the item list from a fresh copy of every
 * stored account, adds the InfoItem, updates the empty-view text and hands the old and new lists
 * to update for diffing. refresh runs once from init and again whenever the Realm observer reports
 * a change to the accounts. Each account row creates its code through OneTimePasswordModel, shows
 * it split into two halves, restarts its countdown at the end of each period, and offers copying
 * plus a menu to toggle auto-login, export or delete.
 */
package com.selnera.studo.auth.otp

import android.content.Intent
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.typeface.library.googlematerial.GoogleMaterial
import com.mikepenz.iconics.view.IconicsImageView
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.db.OtpAuthenticatorAccount
import com.selnera.studo.home.HomeFragment
import com.selnera.studo.util.FragmentHostActivity
import com.selnera.studo.util.toast
import com.selnera.studo.util.extensions.DiffableAdapterItem
import com.selnera.studo.util.extensions.setColor
import com.selnera.studo.util.extensions.setHtmlString
import com.selnera.studo.util.extensions.update
import com.selnera.studo.util.mb.MbActivity
import com.selnera.studo.util.mb.MbAdapter
import com.selnera.studo.util.mb.MbCountdownView
import com.selnera.studo.util.mb.extensions.addRippleEffectOnClick
import com.selnera.studo.util.mb.extensions.copyFromRealm
import com.selnera.studo.util.mb.extensions.copyToClipboard
import com.selnera.studo.util.mb.extensions.observe
import com.selnera.studo.util.mb.extensions.runRealm
import com.selnera.studo.util.mb.themeable.MbColorTheme
import dev.turingcomplete.kotlinonetimepassword.TimeBasedOneTimePasswordConfig
import java.util.concurrent.TimeUnit

class OneTimePasswordAuthenticatorAdapter(val fragment: HomeFragment<*>, val recyclerView: RecyclerView, val emptyView: TextView) : MbAdapter<OneTimePasswordAuthenticatorAdapter.OtpAuthItem>() {
    private val model = OneTimePasswordModel(fragment.realm)
    private val items: MutableList<OtpAuthItem> = mutableListOf()
    override fun getItems(): List<OtpAuthItem> = items

    /**
     * Type 0 means an account and 1 means the info row; onCreateViewHolder must map the same
     * numbers to the matching holders.
     */
    override fun getItemViewType(position: Int): Int {
        return when (val item = items[position]) {
            is OtpAuthenticatorAccount -> 0
            is InfoItem -> 1
            else -> throw IllegalStateException("Unknown item type for item: $item")
        }
    }

    /**
     * The casts rely on getItemViewType having chosen this holder's type for the same position.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is AccountItemViewHolder -> holder.bind(items[position] as OtpAuthenticatorAccount)
            is InfoItemViewHolder -> holder.bind((items[position] as InfoItem).text)
            else -> throw IllegalStateException("Unknown View holder: $holder")
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> AccountItemViewHolder(LayoutInflater.from(fragment.requireContext()).inflate(R.layout.list_item_otp_account, parent, false))
            1 -> InfoItemViewHolder(LayoutInflater.from(fragment.requireContext()).inflate(R.layout.list_item_otp_info, parent, false))
            else -> throw IllegalStateException("Unknown viewType: $viewType")
        }
    }

    /**
     * config, popUpMenu and every listener are set again on each bind, so a recycled holder takes
     * on the new account's values.
     */
    private inner class AccountItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var popUpMenu: PopupMenu? = null
        val rootLayout = itemView.findViewById<LinearLayout>(R.id.itemLayout)
        val codeHolderTextView: TextView = itemView.findViewById(R.id.tv_code_holder)
        val accountNameTextView: TextView = itemView.findViewById(R.id.tv_code_account_name)
        val actionMenu: IconicsImageView = itemView.findViewById(R.id.iv_action_menu)
        val copyButton: IconicsImageView = itemView.findViewById(R.id.iv_copy_button)
        lateinit var config: TimeBasedOneTimePasswordConfig
        val countdownView: MbCountdownView = itemView.findViewById(R.id.mb_countdown)

        /**
         * Removes the space that formatOneTimePassword inserts, so the clipboard receives only the
         * code characters.
         */
        private fun copyCodeToClipboard() {
            copyToClipboard(codeHolderTextView.text.toString().replace(" ", ""))
            fragment.toast(itemView.context.getText(R.string.DITHFS))
        }

        /**
         * Splits at length / 2; "123456" becomes "123 456", and an odd length like "1234567"
         * becomes "123 4567".
         */
        private fun formatOneTimePassword(oneTimePassword: String): String {
            return "${oneTimePassword.substring(0, oneTimePassword.length / 2)} ${oneTimePassword.substring(oneTimePassword.length / 2, oneTimePassword.length)}"
        }

        /**
         * popUpMenu must already exist, which bind ensures by creating it first; clear() keeps a
         * rebind from piling up duplicate entries.
         */
        private fun initPopupMenu(account: OtpAuthenticatorAccount) {
            popUpMenu!!.menu.apply {
                clear()
                add(itemView.context.getString(R.string.OAASM_LOGIN)).apply {
                    setOnMenuItemClickListener {
                        // isChecked is the stored state shown when the menu was built, so passing
                        // its negation toggles the setting, and the toast uses the same negation
                        // to report the new state.
                        model.setAutoLoginEnabled(account.id, !isChecked)
                        fragment.toast(fragment.getString(if (!isChecked) R.string.OAASM_LOGIN_ENABLED_TOAST else R.string.OAASM_LOGIN_DISABLED_TOAST))
                        true
                    }
                    // The check mark is set from account.autoLoginEnabled each time the menu is
                    // rebuilt.
                    isCheckable = true
                    isChecked = account.autoLoginEnabled
                }
                add(itemView.context.getString(R.string.OAAEM_ENABLE_OTP)).apply {
                    setOnMenuItemClickListener {
                        // If the fragment has no activity nothing opens, but the click is still
                        // reported as handled.
                        fragment.activity?.apply {
                            // The export screen receives only the account id, packed in Params
                            // under MbActivity.PARAMS.
                            val params = FragmentHostActivity.Params.OneTimePasswordAuthenticatorExportAccount(
                                    account.id
                            )
                            Intent(this, FragmentHostActivity::class.java).apply {
                                putExtra(MbActivity.PARAMS, params)
                                startActivity(this, null)
                            }
                        }
                        true
                    }
                }
                add(itemView.context.getString(R.string.OAASM_DELETE)).apply {
                    setOnMenuItemClickListener {
                        // The row disappears through the Realm observer, which calls refresh when
                        // the accounts change.
                        model.deleteOtpAuthenticatorAccount(account.id)
                        true
                    }
                }
            }
        }

        fun bind(account: OtpAuthenticatorAccount) {
            // account.period is read as milliseconds here, and the countdown below receives the
            // same value.
            config = TimeBasedOneTimePasswordConfig(
                    account.period,
                    TimeUnit.MILLISECONDS,
                    account.digits,
                    model.getAlgorithmOfAccount(account)
            )
            actionMenu.icon = IconicsDrawable(fragment.requireContext(), GoogleMaterial.Icon.gmd_more_vert)
            copyButton.icon = IconicsDrawable(fragment.requireContext(), GoogleMaterial.Icon.gmd_content_copy)
            copyButton.setColor(MbColorTheme.primaryTextColor)
            popUpMenu = PopupMenu(itemView.context, actionMenu, Gravity.NO_GRAVITY, 0, R.style.MbTheme_PopupMenu)
            accountNameTextView.text = account.accountName
            initPopupMenu(account)
            // A null result is treated as an unusable account: it is deleted and bind stops before
            // the code, countdown and click listeners are set.
            val timeBasedOneTimePassword = model.generateOneTimePassword(account.secret, config)
            if (timeBasedOneTimePassword == null) {
                model.deleteOtpAuthenticatorAccount(account.id)
                return
            }
            codeHolderTextView.text = formatOneTimePassword(timeBasedOneTimePassword.oneTimePassword)
            countdownView.startCountdown(account.period, timeBasedOneTimePassword.remainingTimeInMillis)
            // When the countdown ends, the code is generated again and the countdown restarts from
            // the new remaining time, so each display lines up with the next period boundary; a
            // null result deletes the account as in bind.
            countdownView.setOnCountdownEndedListener {
                val generatedTimeBasedOneTimePassword = model.generateOneTimePassword(account.secret, config) ?: run {
                    model.deleteOtpAuthenticatorAccount(account.id)
                    return@setOnCountdownEndedListener
                }
                codeHolderTextView.text = formatOneTimePassword(generatedTimeBasedOneTimePassword.oneTimePassword)
                countdownView.startCountdown(account.period, generatedTimeBasedOneTimePassword.remainingTimeInMillis)
            }
            // Copying is reachable three ways: the copy button, a long press on the code and a
            // long press on the whole row.
            copyButton.addRippleEffectOnClick()
            copyButton.setOnClickListener {
                copyCodeToClipboard()
            }
            codeHolderTextView.setOnLongClickListener {
                copyCodeToClipboard()
                true
            }
            rootLayout.setOnLongClickListener {
                copyCodeToClipboard()
                true
            }
            actionMenu.setOnClickListener { popUpMenu!!.show() }
        }
    }

    /**
     * The info text is shown as HTML, so markup in the settings text is rendered.
     */
    private inner class InfoItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val infoItemTextView: TextView = itemView.findViewById(R.id.infoItemTextView)

        fun bind(text: String) {
            infoItemTextView.setHtmlString(text)
        }
    }

    /**
     * The fixed diffIdentifier makes the diff see any info row as the same item, and
     * areContentsTheSame keeps it from being rebound.
     */
    class InfoItem(val text: String) : OtpAuthItem {
        override val diffIdentifier: String = "InfoItem"

        /**
         * Designates that this info text will never change.
         */
        override fun areContentsTheSame(other: DiffableAdapterItem<OtpAuthItem>): Boolean {
            return true
        }
    }

    /**
     * Observes every stored account and rebuilds the list on any change; being declared before
     * init, it exists before the first refresh runs.
     */
    private val otpAccountObserver = fragment.realm.where(OtpAuthenticatorAccount::class.java).findAll().observe(fragment, this, recyclerView, onChange = { _, _ ->
        refresh()
    })

    init {
        refresh()
    }

    /**
     * Diff identity comes straight from diffIdentifier, for accounts as well as for the info row.
     */
    override fun getItemId(item: OtpAuthItem): String {
        return item.diffIdentifier
    }

    /**
     * Show the info item always at the end
     */
    protected fun refresh() {
        // Snapshots the current list before clearing it, so update can compare old and new
        // contents.
        val oldItems = items.toList()
        items.clear()

        runRealm {
            // The accounts are copied out of Realm, so the list holds plain objects rather than
            // live query results.
            val otpAccounts = where(OtpAuthenticatorAccount::class.java).findAll().copyFromRealm()
            items.addAll(otpAccounts)
            // The info row needs both a non-empty settings text and at least one account; with no
            // accounts the list stays empty and the text goes into emptyView instead.
            if (App.settings.otpAuthenticatorInfoItemText.isNotEmpty() && items.isNotEmpty()) {
                items.add(InfoItem(App.settings.otpAuthenticatorInfoItemText))
            }

            // The empty-list message always comes from the same format string, filled with the
            // info text or with an empty string when there is none.
            val emptyText = if (App.settings.otpAuthenticatorInfoItemText.isNotEmpty()) {
                String.format(fragment.getString(R.string.OAAEM_EMPTY_OTP_ACCOUNT_LIST), App.settings.otpAuthenticatorInfoItemText)
            } else {
                String.format(fragment.getString(R.string.OAAEM_EMPTY_OTP_ACCOUNT_LIST), "")
            }
            emptyView.setHtmlString(emptyText)
        }

        // update receives the snapshot and the rebuilt list to apply the change to the
        // RecyclerView.
        update(oldItems, items)
    }

    /**
     * Common type for account rows and the info row, so both can go through the same diffing
     * adapter.
     */
    interface OtpAuthItem : DiffableAdapterItem<OtpAuthItem>

    companion object
}
