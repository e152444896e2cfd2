package com.selnera.studo.home.pro

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.callbacks.onCancel
import com.afollestad.materialdialogs.input.input
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.databinding.HomeProFragmentBinding
import com.selnera.studo.util.DialogManager
import com.selnera.studo.util.applyMaterialDialogThemeColors
import com.selnera.studo.util.runOnUiThread
import com.selnera.studo.util.extensions.progressBar
import com.selnera.studo.util.mb.MbLog
import com.selnera.studo.util.mb.MbSysinfo
import com.selnera.studo.util.mb.binding.MbBindingFragment
import com.selnera.studo.util.mb.extensions.applyBottomNavigationBarPadding
import com.selnera.studo.util.mb.extensions.getColor
import com.selnera.studo.util.toolbar.TransparentToolbar

class ProFragment : MbBindingFragment<HomeProFragmentBinding>(), ProScreenContract.View {

    private val presenter = ProScreenPresenter<ProFragment, ProScreenModel>(ProScreenModel())
    private var adapter: ProAdapter? = null
    override val binderInflater = HomeProFragmentBinding::inflate

    override val analyticsScreenName: String? = null

    /**
     * Detach before clearing the adapter: view callbacks use adapter!! and would throw if the
     * presenter still called them once it is null.
     */
    override fun onDestroyView() {
        presenter.detachView()
        adapter = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Any dialog still held in dialog is shown again after resuming; closing paths set it to
        // null so it does not return.
        dialog?.show()
        presenter.sync(delayMs = 1000L)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        TransparentToolbar(mbActivity!!, binding.root)
            .withUpNavigation(R.color.white.getColor())
            .scrollable()

        adapter = ProAdapter().apply {
            // productId is required for SUBSCRIBE and BUY, and deeplink for DEEPLINK; a missing
            // value throws on !!.
            actionButtonClickCallback { action, deeplink, productId ->
                when (action) {
                    ButtonAction.SUBSCRIBE -> presenter.subscribePro(mbActivity!!, productId!!)
                    ButtonAction.BUY -> presenter.purchasePro(mbActivity!!, productId!!)
                    ButtonAction.VOUCHER -> showEnterVoucherDialog()
                    ButtonAction.REFER -> presenter.inviteFriends()
                    ButtonAction.ENTER_INVITE -> presenter.enterInviteLink()
                    ButtonAction.CANCEL -> presenter.cancelSubscription(requireContext())
                    ButtonAction.RESTORE -> presenter.restoreTransactions()
                    ButtonAction.DEEPLINK -> App.performInAppDeeplinkWith(this@ProFragment, deeplink!!)
                }
            }
        }

        with(binding.recyclerView) {
            adapter = this@ProFragment.adapter
            layoutManager = LinearLayoutManager(activity)
            applyBottomNavigationBarPadding()
        }

        // Runs before attachView, so stored settings fill the list before any sync result arrives.
        refreshProScreen()

        presenter.attachView(this)
        // Only on first creation: a recreated view skips the shimmer sync and never registers the
        // hook that hides the loading indicator.
        if (savedInstanceState == null) {
            presenter.sync(force = true)
            adapter!!.onProScreenInitialized {
                hideLoadingIndicator()
            }
        }
    }

    override fun dismissDialog() {
        dialog?.dismiss()
        dialog = null
    }

    override fun hideLoadingIndicator() {
        adapter!!.loadingIndicator?.hide()
    }

    override fun openUrl(url: String) {
        App.performInAppDeeplinkWithWebFallback(this, url)
    }

    override fun refreshProScreen() {
        val proScreen = App.settings.proScreen

        // A null pro screen leaves the list empty, so an error dialog is shown and logged.
        if (proScreen != null) {
            adapter!!.proScreen = proScreen
        } else {
            val title = getString(R.string.settings_error_title)
            val content = getString(R.string.settings_error_content)
            showDialog(title, content)
            MbLog.error("Empty pro screen was shown!")
        }
    }

    override fun scrollToTop() {
        // May run after the view is destroyed; it does nothing then.
        bindingOrNull?.recyclerView?.smoothScrollToPosition(0)
    }

    override fun showDialog(title: String, content: String, positiveClickCallback: (() -> Unit)?) {
        // Only one dialog is kept at a time; the previous one is closed first.
        dialog?.dismiss()

        dialog = MaterialDialog(requireContext()).apply {
            title(text = title)
            message(text = content)
            positiveButton(R.string.ok) {
                positiveClickCallback?.invoke()
                dialog = null
            }
            // Not cancelable, so OK is the only way out and the callback always runs on close.
            cancelable(false)
            applyMaterialDialogThemeColors()
            show()
        }
    }

    override fun showEnterInviteLinkDialog() {
        dialog = MaterialDialog(requireContext()).apply {
            title(R.string.enter_invite_link)
            message(text = App.instance.getString(R.string.enter_invite_link_dialog_content, MbSysinfo.appName))
            input(
                hintRes = R.string.enter_invite_link_dialog_hint,
                allowEmpty = false,
            ) { _, input ->
                presenter.enteredInviteLink(input.toString())
            }
            positiveButton(R.string.redeem_voucher_positive_button)
            negativeButton(R.string.cancel) { dialog = null }
            cancelable(true)
            // Back press or outside tap also clears the reference so onResume does not show it
            // again.
            onCancel { dialog = null }
            applyMaterialDialogThemeColors()
            show()
        }
    }

    override fun showEnterVoucherDialog() {
        dialog = MaterialDialog(requireContext()).apply {
            title(R.string.redeem_voucher_dialog_title)
            input(hintRes = R.string.redeem_voucher_dialog_hint, allowEmpty = false) { _, input ->
                presenter.redeemVoucher(input.toString())
            }
            positiveButton(R.string.redeem_voucher_positive_button)
            negativeButton(R.string.cancel) { dialog = null }
            cancelable(true)
            onCancel {
                MbLog.debug("Canceled.. ")
                dialog = null
            }
            applyMaterialDialogThemeColors()
            show()
        }
    }

    override fun showInviteDialog(url: String) {
        val title = getString(R.string.invite_chooser_title)
        val text = getString(R.string.invite_message, MbSysinfo.appName, url)
        val subject = getString(R.string.invite_subject, MbSysinfo.appName)
        showShareIntent(title, text, subject)
    }

    override fun showLoadingDialog() {
        // only if not showing already
        if ((dialog?.config?.get("TAG") as String?) == "loadingDialog") return

        dialog?.dismiss()

        dialog = MaterialDialog(requireContext()).apply {
            progressBar(messageResId = R.string.loading)
            cancelable(false)
            // No buttons and not cancelable: it stays until dismissDialog or another dialog
            // replaces it.
            noAutoDismiss()
            config["TAG"] = "loadingDialog"
            applyMaterialDialogThemeColors()
            show()
        }
    }

    override fun showLoadingIndicator() {
        adapter!!.loadingIndicator?.show()
    }

    /**
     * Posted to the UI thread because dialogs and the sync must not start from a background
     * caller.
     */
    override fun showVoucherResponse(response: ProVoucherResponse) = runOnUiThread {
        DialogManager.showProVoucherResponse(requireContext(), response)
        // Re-syncs after redemption so the screen shows the new status.
        presenter.sync(force = true)
    }

    override fun finishActivity() {
        mbActivity!!.finish()
    }

    private fun showShareIntent(title: String, text: String, subject: String) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_TEXT, text)
        intent.putExtra(Intent.EXTRA_SUBJECT, subject)
        startActivity(Intent.createChooser(intent, title))
    }
}
