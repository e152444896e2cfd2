/*
 * Declares the MVP contract for the pro screen. View lists what the presenter can drive: dialogs,
 * the loading indicator, list refresh, scrolling, closing and opening links. Model exposes the
 * subscription data the presenter reads. The abstract Presenter turns user actions such as voucher
 * redemption, invite links, purchases and sync into those view calls.
 */
package com.selnera.studo.home.pro

import android.content.Context
import com.selnera.studo.util.mb.MbActivity
import com.selnera.studo.util.mb.MbMvpModel
import com.selnera.studo.util.mb.MbMvpPresenter
import com.selnera.studo.util.mb.MbMvpView

interface ProScreenContract {

    interface View : MbMvpView {

        fun showEnterVoucherDialog()

        fun showVoucherResponse(proVoucherResponse: ProVoucherResponse)

        fun showInviteDialog(code: String)

        fun showEnterInviteLinkDialog()

        fun showLoadingDialog()

        fun showDialog(title: String, text: String, onDismiss: (() -> Unit)? = null)

        fun dismissDialog()

        fun showLoadingIndicator()

        fun refreshProScreen()

        fun hideLoadingIndicator()

        fun scrollToTop()

        fun finishActivity()

        fun openUrl(url: String)
    }

    interface Model : MbMvpModel {
        val cancelSubscriptionUrl: String?

        val isSubscriptionActive: Boolean

        fun shouldShowReferralReward(): Boolean
    }

    /**
     * Generic in both view and model, so a subclass can require narrower View and Model types.
     */
    abstract class Presenter<V : View, M : ProScreenContract.Model>(model: M) : MbMvpPresenter<V, M>(model) {

        abstract fun inviteFriends()

        abstract fun restoreTransactions()

        abstract fun redeemVoucher(code: String)

        abstract fun enterInviteLink()

        abstract fun enteredInviteLink(link: String)

        abstract fun cancelSubscription(context: Context)

        abstract fun subscribePro(activity: MbActivity, productId: String)

        abstract fun purchasePro(activity: MbActivity, productId: String)

        /**
         * With the defaults, sync() is a non-forced call with no loading indicator, no delay and
         * no completion callback.
         */
        abstract fun sync(force: Boolean = false, showLoadingIndicator: Boolean = false, delay: Long = 0, callback: (() -> Unit)? = null)
    }
}
