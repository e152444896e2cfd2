/*
 * Shows the user's student cards in a swipeable pager, with the selected card's details below it:
 * a QR code or barcode, or a European Student Card layout instead, an optional cached extra image
 * and bottom image, key/value rows, HTML info text and an optional link or purchase button.
 * onViewLazilyCreated queries every StudentCard from Realm sorted by sortScore and builds a
 * FragmentStateAdapter with one StudentCardFragment per card. It then renders the starting card
 * through onCardChanged, and later swipes call onCardChanged again via viewPagerCallback. Any
 * change to the Realm results triggers refreshFragment, which rebuilds the view by detaching and
 * reattaching, deferred while paused through isVisible and refreshPending. Purchase results arrive
 * through a listener registered with BillingClientHelper in onCreate and removed in onDestroy.
 */
package com.selnera.studo.home.studentCard

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupMenu
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.app.payloads.ActionButton
import com.selnera.studo.databinding.HomeStudentCardsOverviewFragmentBinding
import com.selnera.studo.db.NavigationItem
import com.selnera.studo.db.StudentCard
import com.selnera.studo.db.StudentCardType
import com.selnera.studo.home.HomeFragment
import com.selnera.studo.home.WebFragment
import com.selnera.studo.home.pro.BillingClientHelper
import com.selnera.studo.util.CodeUtil
import com.selnera.studo.util.FragmentHostActivity
import com.selnera.studo.util.font.MbIcon
import com.selnera.studo.util.extensions.getProductType
import com.selnera.studo.util.extensions.setHtmlString
import com.selnera.studo.util.extensions.setHtmlStringAndShowOrHideIfEmpty
import com.selnera.studo.util.mb.MbLog
import com.selnera.studo.util.mb.MbSysinfo
import com.selnera.studo.util.mb.extensions.applyBottomNavigationBarPadding
import com.selnera.studo.util.mb.extensions.dpToPx
import com.selnera.studo.util.mb.extensions.getColor
import com.selnera.studo.util.mb.extensions.gone
import com.selnera.studo.util.mb.extensions.setIsForceDarkAllowed
import com.selnera.studo.util.mb.extensions.updateViewPagerHeight
import com.selnera.studo.util.mb.extensions.visible
import com.selnera.studo.util.runAsync
import com.selnera.studo.util.runOnUiThread
import com.squareup.picasso.Callback
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.Picasso
import io.realm.RealmResults
import io.realm.Sort
import io.realm.kotlin.where

class StudentCardsOverviewFragment :
    HomeFragment<HomeStudentCardsOverviewFragmentBinding>() {
    /**
     * Supplies the generated binding's inflate function so the base class can create the view
     * binding.
     */
    override val binderInflater: (LayoutInflater, ViewGroup?, Boolean) -> HomeStudentCardsOverviewFragmentBinding
        get() = HomeStudentCardsOverviewFragmentBinding::inflate

    override val analyticsScreenName = "StudentCard"
    /**
     * Uses the localized name of the "studentCard" navigation item if Realm has one, otherwise the
     * fallback string resource.
     */
    override fun title() = realm.where<NavigationItem>()
        .equalTo(NavigationItem::type.name, "studentCard")
        .findFirst()?.localizedName ?: getString(R.string.studentCard_noun)

    /**
     * Right toolbar icon: the support glyph in the icon colour at size 18. Tapping it calls
     * App.triggerSupport with onlyLog = true, and does nothing when the fragment has no context.
     */
    override fun iconRight() = IconAction(
        MbIcon.support.icon,
        R.string.scanBarcode_support_method_chooser_headline,
        R.color.icon_color.getColor(),
        18
    ) {
        this.context?.let { context ->
            App.triggerSupport(context,onlyLog = true)
        }
    }

    override fun iconLeftAction(): (() -> Unit) = {
        closeFragment()
    }

    /**
     * In a FragmentHostActivity the whole activity is finished with its exit transition. In any
     * other activity only the current fragment is removed. With no mbActivity nothing happens.
     */
    override fun closeFragment() {
        mbActivity?.let { activity ->
            when (activity) {
                is FragmentHostActivity -> {
                    ActivityCompat.finishAfterTransition(activity)
                }

                else -> {
                    activity.removeCurrentFragment()
                }
            }
        }
    }

    /**
     * Set in onCreate from the fragment arguments, or a default Params with both fields null.
     */
    private lateinit var params: Params
    /**
     * Live Realm results assigned in onViewLazilyCreated and read by the adapter, the page
     * callback and the starting-card block, so all of them share the same sortScore ordering and
     * positions.
     */
    private lateinit var studentCards: RealmResults<StudentCard>
    /**
     * True between onResume and onPause. It is this fragment's own resumed flag, read by
     * refreshFragment to decide whether to rebuild now or later.
     */
    private var isVisible = false
    /**
     * Set when a Realm change arrives while paused; onResume consumes it and performs the deferred
     * refresh once.
     */
    private var refreshPending = false
    private lateinit var adapter: FragmentStateAdapter

    /**
     * Navigation arguments: position for the base HomeParams and cardId of the card to open first.
     * They are written to a Parcel so they survive inside the fragment arguments.
     */
    class Params(override val position: Int? = null, val cardId: String? = null) : HomeParams(position) {
        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // A leading flag marks whether a position follows
            val position = this.position
            // Example: position 3 and cardId "a" write 1, 3, "a", while position null writes 0,
            // "a". The reader must consume exactly this sequence.
            if (position == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                dest.writeInt(position)
            }
            // writeString accepts null, so a null cardId round-trips as null.
            dest.writeString(cardId)
        }

        companion object CREATOR : Parcelable.Creator<Params> {
            /**
             * Kotlin evaluates arguments left to right, so the flag and the optional position are
             * read before the string, matching the write order. With flag 0 no position int was
             * written, so none is read.
             */
            override fun createFromParcel(source: Parcel) =
                Params(if (source.readInt() == 0) null else source.readInt(), source.readString())
            override fun newArray(size: Int): Array<Params?> = arrayOfNulls(size)
        }
    }

    /**
     * Shows a row only when both title and content are non-empty. Otherwise the inflated rowView
     * is dropped and never added to additionalDataHolder.
     */
    private fun addRowView(rowView: View, title: String, content: String) {
        if (title.isEmpty()) return
        if (content.isEmpty()) return
        rowView.findViewById<TextView>(R.id.rowIdentifier).text = title
        rowView.findViewById<TextView>(R.id.rowContent).text = content
        binding.apply {
            additionalDataHolder.addView(rowView)
        }
    }

    /**
     * Renders everything below the pager for one card. Each branch both shows and hides its views
     * and resets click listeners, because the same views are reused on every swipe and state from
     * the previous card would otherwise remain.
     */
    private fun onCardChanged(it: StudentCard) {
        binding.apply {
            qrCodeTitle.text = it.qrCodeTitle
            val qrCodeValue = it.qrCodeContent
            if (qrCodeValue.startsWith("https://")) {
                qrCodeImageView.setOnClickListener {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(qrCodeValue)))
                }
            } else {
                qrCodeImageView.setOnClickListener(null)
            }

            // European Student Cards use their own esc layout for the QR code and hide the regular
            // QR/barcode block entirely.
            if (it.getType() == StudentCardType.EUROPEAN_STUDENT_CARD) {
                esc.root.visible()
                codeHolderLayout.gone()

                // generate esc qr code
                esc.escQrCode.setIsForceDarkAllowed(false)
                // The bitmap size comes from the view's width. If the view isn't laid out yet or a
                // new layout is pending, that width may be zero or outdated, so generation waits
                // for the next layout pass through a one-shot listener. Otherwise it starts right
                // away.
                if (!(esc.escQrCode.isLaidOut && !esc.escQrCode.isLayoutRequested)) {
                    esc.escQrCode.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                        override fun onLayoutChange(
                            v: View?,
                            left: Int,
                            top: Int,
                            right: Int,
                            bottom: Int,
                            oldLeft: Int,
                            oldTop: Int,
                            oldRight: Int,
                            oldBottom: Int
                        ) {
                            // Removing the listener first keeps it one-shot, so later layout
                            // changes do not generate the code again.
                            v!!.removeOnLayoutChangeListener(this)
                            val widthEsc = binding.esc.escQrCode.width
                            // Generation runs through runAsync off the main thread, and the bitmap
                            // is set inside runOnUiThreadIfAttached, because views may only be
                            // touched on the UI thread.
                            runAsync {
                                val qrCodeBitmap =
                                    CodeUtil.generateQrCode(qrCodeValue, widthEsc, Color.WHITE, Color.TRANSPARENT, false)
                                runOnUiThreadIfAttached {
                                    binding.esc.escQrCode.setImageBitmap(qrCodeBitmap)
                                }
                            }
                        }
                    })
                } else {
                    val widthEsc = binding.esc.escQrCode.width
                    runAsync {
                        val qrCodeBitmap =
                            CodeUtil.generateQrCode(qrCodeValue, widthEsc, Color.WHITE, Color.TRANSPARENT, false)
                        runOnUiThreadIfAttached {
                            binding.esc.escQrCode.setImageBitmap(qrCodeBitmap)
                        }
                    }
                }

                // Same https rule as for qrCodeImageView above, applied to the ESC image.
                if (qrCodeValue.startsWith("https://")) {
                    binding.esc.escQrCode.setOnClickListener {
                        startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(qrCodeValue)
                            )
                        )
                    }
                } else {
                    binding.esc.escQrCode.setOnClickListener(null)
                }
            } else {
                esc.root.gone()

                // An empty QR value hides only the QR part; the barcode below can still show.
                if (qrCodeValue.isNotEmpty()) {
                    qrCodeHolder.visible()
                    qrCodeImageView.setIsForceDarkAllowed(false)
                    // Same layout wait as for the ESC code: measure first, then generate with the
                    // final width.
                    if (!(qrCodeImageView.isLaidOut && !qrCodeImageView.isLayoutRequested)) {
                        qrCodeImageView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                            override fun onLayoutChange(
                                v: View?,
                                left: Int,
                                top: Int,
                                right: Int,
                                bottom: Int,
                                oldLeft: Int,
                                oldTop: Int,
                                oldRight: Int,
                                oldBottom: Int
                            ) {
                                v!!.removeOnLayoutChangeListener(this)
                                val width = binding.qrCodeImageView.width
                                runAsync {
                                    val qrCodeBitmap = CodeUtil.generateQrCode(qrCodeValue, width)
                                    runOnUiThreadIfAttached {
                                        binding.qrCodeImageView.setImageBitmap(qrCodeBitmap)
                                    }
                                }
                            }
                        })
                    } else {
                        val width = binding.qrCodeImageView.width
                        runAsync {
                            val qrCodeBitmap = CodeUtil.generateQrCode(qrCodeValue, width)
                            runOnUiThreadIfAttached {
                                binding.qrCodeImageView.setImageBitmap(qrCodeBitmap)
                            }
                        }
                    }
                } else {
                    qrCodeHolder.gone()
                }

                barcodeTitle.text = it.barCodeTitle
                barcodeNumber.text = it.barCodeContent
                // The barcode uses both the width and the height of its view, so both are read
                // only once layout has happened.
                val barCodeValue = it.barCodeContent
                if (barCodeValue.isNotEmpty()) {
                    barcodeHolder.visible()
                    barcodeImageView.setIsForceDarkAllowed(false)
                    if (!(barcodeImageView.isLaidOut && !barcodeImageView.isLayoutRequested)) {
                        barcodeImageView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                            override fun onLayoutChange(
                                v: View?,
                                left: Int,
                                top: Int,
                                right: Int,
                                bottom: Int,
                                oldLeft: Int,
                                oldTop: Int,
                                oldRight: Int,
                                oldBottom: Int
                            ) {
                                v!!.removeOnLayoutChangeListener(this)
                                val width = binding.barcodeImageView.width
                                val height = binding.barcodeImageView.height
                                runAsync {
                                    val barcodeBitmap = CodeUtil.generateBarcode(barCodeValue, width, height)
                                    runOnUiThreadIfAttached {
                                        binding.barcodeImageView.setImageBitmap(barcodeBitmap)
                                    }
                                }
                            }
                        })
                    } else {
                        val width = binding.barcodeImageView.width
                        val height = binding.barcodeImageView.height
                        runAsync {
                            val barcodeBitmap = CodeUtil.generateBarcode(barCodeValue, width, height)
                            runOnUiThreadIfAttached {
                                binding.barcodeImageView.setImageBitmap(barcodeBitmap)
                            }
                        }
                    }
                } else {
                    barcodeHolder.gone()
                }

                // The surrounding container is hidden only when both the QR code and the barcode
                // are empty. For example, barcode "123" with an empty QR value shows the container
                // with just the barcode.
                if (barCodeValue.isEmpty() && qrCodeValue.isEmpty()) {
                    codeHolderLayout.gone()
                } else {
                    codeHolderLayout.visible()
                }
            }

            // The image is shown only from the local cache file and nothing is downloaded here. It
            // needs both the file on disk and a non-empty URL on the card.
            val additionalImageFile = StudentCardImageCacheHelper.getAdditionalImageFile(it)
            if (additionalImageFile.exists() && it.additionalImageUrl.isNotEmpty()) {
                // QR-like images get a 250dp view on a white frame with 5dp padding; other images
                // are 170dp wide with no frame or padding. Both branches set all three values, so
                // a previous card's styling does not carry over.
                if (it.additionalImageIsQrCode) {
                    additionalImageView.layoutParams.width = 250.dpToPx()
                    additionalImageContainerView.setBackgroundColor(Color.WHITE)
                    additionalImageContainerView.setPadding(
                        5.dpToPx(),
                        5.dpToPx(),
                        5.dpToPx(),
                        5.dpToPx()
                    )
                } else {
                    additionalImageView.layoutParams.width = 170.dpToPx()
                    additionalImageContainerView.setBackgroundColor(Color.TRANSPARENT)
                    additionalImageContainerView.setPadding(
                        0,
                        0,
                        0,
                        0
                    )
                }
                additionalImageTitle.text = it.additionalImageTitle
                additionalImageHolder.visible()
                additionalImageView.setIsForceDarkAllowed(false)
                // NO_CACHE skips Picasso's memory cache on lookup and NO_STORE keeps the result
                // out of it. The file is therefore decoded from disk each time, and a file
                // replaced at the same path is never shown from memory. Load errors are only
                // logged.
                Picasso
                    .get()
                    .load(additionalImageFile)
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .into(additionalImageView, object : Callback {
                        override fun onSuccess() {
                        }

                        override fun onError(e: Exception?) {
                            MbLog.info(e?.localizedMessage ?: "")
                            MbLog.error("Couldn't load additional image")
                        }
                    })
            } else {
                // A card that names an image URL without a cached file is logged as an error, and
                // the holder stays hidden.
                additionalImageHolder.gone()
                if (it.additionalImageUrl.isNotEmpty()) {
                    MbLog.info("Additional image url: ${it.additionalImageUrl}")
                    MbLog.error("Additional image url is not empty, but wasn't cached!")
                }
            }
            // Old rows are removed before the new card's rows are inflated, so switching cards
            // does not pile up rows. Rows with an empty title or content are skipped by
            // addRowView.
            if (it.additionalDataList.isNotEmpty()) {
                additionalDataHolder.removeAllViews()
                it.additionalDataList.forEach { additionalData ->
                    val rowView = View.inflate(requireContext(), R.layout.home_student_cards_overview_item, null)
                    addRowView(rowView, additionalData.title, additionalData.content)
                }
                additionalDataHolder.visible()
            } else {
                additionalDataHolder.gone()
            }
            val studentCardBottomImageFile = StudentCardImageCacheHelper.getBottomImageFile(it)

            // Same cache rule as the additional image: shown only when the file exists and the
            // card has a bottom image URL.
            if (studentCardBottomImageFile.exists() && it.bottomImageUrl.isNotEmpty()) {
                binding.bottomImage.visible()
                // A tap opens the click-action URL in WebFragment. Without such a URL, the
                // listener from a previous card is cleared.
                if (it.bottomImageClickActionUrl.isNotEmpty()) {
                    binding.bottomImage.setOnClickListener { _ ->
                        WebFragment.open(requireContext(), it.bottomImageClickActionUrl, true)
                    }
                } else {
                    binding.bottomImage.setOnClickListener(null)
                }

                Picasso
                    .get()
                    .load(studentCardBottomImageFile)
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .into(binding.bottomImage, object : Callback {
                        override fun onSuccess() {
                        }

                        override fun onError(e: Exception?) {
                            MbLog.info(e?.localizedMessage ?: "")
                            MbLog.error("Couldn't load bottom image")
                        }
                    })
            } else {
                binding.bottomImage.gone()
                if (it.bottomImageUrl.isNotEmpty()) {
                    MbLog.info("Bottom image url: ${it.bottomImageUrl}")
                    MbLog.error("Bottom image url is not empty, but wasn't cached!")
                }
            }

            // Links inside the info HTML open in WebFragment with true as the third argument, the
            // same value used for the bottom image.
            infoContentHtml.setHtmlString(it.infoContentHtml) { url ->
                WebFragment.open(requireContext(), url, true)
            }

            // Without an action button the whole holder is hidden. With one, the shared state is
            // reset first to white text, no progress and a hidden description, because a Purchase
            // click may have left the text transparent and the progress visible.
            val actionButton = it.actionButton
            if (actionButton != null) {
                actionButton.apply {
                    binding.actionButton.setTextColor(ContextCompat.getColor(requireContext(), android.R.color.white))
                    binding.actionButtonProgressBar.gone()
                    binding.descriptionHtml.gone()
                    binding.actionButtonHolder.visible()

                    // Description links open in WebFragment with false as the third argument,
                    // unlike the info HTML links.
                    val onLinkDescriptionClicked: (String) -> Unit = { url ->
                        WebFragment.open(requireContext(), url, false)
                    }

                    // The when is followed by .let { }, which makes it an expression, so the
                    // compiler requires a branch for every ActionButton type; any new type has to
                    // be handled here.
                    when (this) {
                        is ActionButton.Link -> {
                            binding.descriptionHtml.setHtmlStringAndShowOrHideIfEmpty(this.descriptionHtml) { url ->
                                onLinkDescriptionClicked.invoke(url)
                            }
                            binding.actionButton.text = this.buttonText
                            binding.actionButton.setOnClickListener {
                                // An empty URL only logs a warning; otherwise the URL goes to
                                // App.performInAppDeeplinkWithWebFallback.
                                if (this.url.isNotEmpty()) {
                                    App.performInAppDeeplinkWithWebFallback(this@StudentCardsOverviewFragment, this.url)
                                } else {
                                    MbLog.warning("Action button URL is empty")
                                }
                            }
                        }

                        is ActionButton.Purchase -> {
                            // A description containing the price placeholder is shown only once
                            // the price is known; one without it is shown immediately.
                            if (!this.descriptionHtml.contains("{{PRICE_PLACEHOLDER}}")) {
                                binding.descriptionHtml.setHtmlStringAndShowOrHideIfEmpty(
                                    this.descriptionHtml
                                ) { url ->
                                    onLinkDescriptionClicked.invoke(url)
                                }
                            }

                            // Prices are fetched only if either text contains the placeholder.
                            // Example: buttonText "Buy for {{PRICE_PLACEHOLDER}}" with fetched
                            // price "€4.99" later shows "Buy for €4.99".
                            val doGetPrices =
                                this.buttonText.contains("{{PRICE_PLACEHOLDER}}") ||
                                        this.descriptionHtml.contains("{{PRICE_PLACEHOLDER}}")

                            // On emulators and non-release builds no price is requested. The
                            // button shows the "price not shown" string, and a description
                            // containing the placeholder stays hidden.
                            if (doGetPrices && (MbSysinfo.isEmulator || !MbSysinfo.isReleaseBuild)) {
                                binding.actionButton.text = getString(R.string.purchase_button_price_not_shown)
                            } else if (doGetPrices) {
                                // While the price loads, the button text is empty and the progress
                                // bar takes its place.
                                binding.actionButton.text = ""
                                binding.actionButtonProgressBar.visible()
                                BillingClientHelper.getFormattedPriceForSku(
                                    sku = this.sku,
                                    productType = this.getProductType()
                                ) { formattedPrice ->
                                    runOnUiThread {
                                        // Both the button text and the description get the
                                        // placeholder replaced with the same price. A null price
                                        // falls back to the "price not shown" text and logs the
                                        // sku, and the description stays hidden.
                                        if (formattedPrice != null) {
                                            binding.actionButton.text = this.buttonText.replace(
                                                "{{PRICE_PLACEHOLDER}}",
                                                formattedPrice
                                            )
                                            binding.descriptionHtml.setHtmlStringAndShowOrHideIfEmpty(
                                                this.descriptionHtml.replace(
                                                    "{{PRICE_PLACEHOLDER}}",
                                                    formattedPrice
                                                )
                                            ) { url ->
                                                onLinkDescriptionClicked.invoke(url)
                                            }
                                        } else {
                                            binding.actionButton.text = getString(R.string.purchase_button_price_not_shown)
                                            MbLog.error("Failed to get formattedPrice for sku: ${this.sku}")
                                        }

                                        // Hidden in both outcomes, so the progress never remains
                                        // after the callback.
                                        binding.actionButtonProgressBar.gone()
                                    }
                                }
                            } else {
                                binding.actionButton.text = this.buttonText
                            }

                            // Making the text transparent keeps the button's size while the
                            // progress bar shows over it. onPurchaseUpdate restores white text and
                            // hides the progress when BillingClientHelper reports back.
                            binding.actionButton.setOnClickListener {
                                binding.actionButton.setTextColor(
                                    ContextCompat.getColor(
                                        requireContext(),
                                        android.R.color.transparent
                                    )
                                )
                                binding.actionButtonProgressBar.visible()

                                // Passes this button's sku and the product type returned by
                                // getProductType.
                                BillingClientHelper.launchBillingFlow(mbActivity!!, this.sku, null, this.getProductType())
                            }
                        }
                    }.let { }
                }
            } else {
                binding.actionButtonHolder.gone()
            }
        }
    }

    /**
     * Renders the card the user swipes to.
     */
    private val viewPagerCallback = object : ViewPager2.OnPageChangeCallback() {
        private var currentPosition: Int = 0

        override fun onPageSelected(position: Int) {
            // The first selection event is ignored and only clears firstLoad, because the starting
            // card is rendered by the block at the end of onViewLazilyCreated. Later events render
            // studentCards[position] and move the dot indicator.
            if (!firstLoad) {
                runOnUiThreadIfAttached {
                    onCardChanged(this@StudentCardsOverviewFragment.studentCards[position])
                    binding.dotIndicatorView.currentPosition = position
                }
            } else {
                firstLoad = false
            }

            currentPosition = position
            // Runs on every selection, including the skipped first one, so the pager's height
            // follows the current page.
            binding.studentCardViewPager.updateViewPagerHeight()
        }
    }

    /**
     * Starts true for each fragment instance and is cleared by the first onPageSelected.
     */
    var firstLoad = true

    lateinit var popupMenu: PopupMenu

    /**
     * Detaching and reattaching rebuilds the whole view from the current Realm results. While the
     * fragment is not resumed, this is deferred until onResume.
     */
    private fun refreshFragment() {
        // Example: a card changes while another screen is on top. The change listener then only
        // sets refreshPending, and the rebuild runs once in onResume.
        if (!isVisible) {
            refreshPending = true
            return
        }
        // Detach and attach are committed as two transactions in this order, so the view is
        // destroyed first (onDestroyView removes the Realm listeners) and then created again.
        parentFragmentManager.beginTransaction().detach(this@StudentCardsOverviewFragment).commit()
        parentFragmentManager.beginTransaction().attach(this@StudentCardsOverviewFragment).commit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments, Params() leaves cardId null, so the first card is shown.
        params = getMbParams(Params::class.java) ?: Params()

        // Unless the settings allow recording the student card view, FLAG_SECURE is set on the
        // activity window, which blocks screenshots and screen recording of it.
        if (!App.settings.isAllowedToRecordStudentcardView) {
            mbActivity?.window?.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        }

        // onPurchaseUpdate is already set here, because property initialisers run when the
        // fragment is constructed, before onCreate.
        BillingClientHelper.setOnPurchaseUpdateListener(onPurchaseUpdate)
    }

    /**
     * Receives an optional redirect URL after a purchase update. It undoes the loading state set
     * by the Purchase click and, if a URL is given, opens it through
     * App.performInAppDeeplinkWithWebFallback.
     */
    private val onPurchaseUpdate: (String?) -> Unit = { redirectUrl: String? ->
        binding.actionButton.setTextColor(ContextCompat.getColor(requireContext(), android.R.color.white))
        binding.actionButtonProgressBar.gone()
        redirectUrl?.let {
            App.performInAppDeeplinkWithWebFallback(this, redirectUrl)
        }
    }

    override fun onDestroy() {
        // Unregistered first, so BillingClientHelper no longer calls this fragment's callback once
        // it is destroyed.
        BillingClientHelper.setOnPurchaseUpdateListener(null)
        super.onDestroy()

        // Clears FLAG_SECURE whether or not onCreate set it, so the activity window is no longer
        // secure after this screen is gone.
        mbActivity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }

    override fun onDestroyView() {
        // Removes the listener added in onViewLazilyCreated, so Realm changes no longer call
        // refreshFragment for a destroyed view.
        studentCards.removeAllChangeListeners()
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        isVisible = false
    }

    override fun onResume() {
        super.onResume()
        isVisible = true
        // The flag is cleared first. Since isVisible is now true, refreshFragment rebuilds
        // immediately instead of deferring again.
        if (refreshPending) {
            refreshPending = false
            refreshFragment()
        }
    }

    override fun onViewLazilyCreated(view: View, savedInstanceState: Bundle?) {
        binding.refreshLayout.withPullToRefresh()

        // Highest sortScore first. This order defines the page positions, the dot positions and
        // the default card.
        studentCards = realm.where<StudentCard>()
            .sort(StudentCard::sortScore.name, Sort.DESCENDING)
            .findAll()
        // Registered before the empty check, so if cards appear later the fragment is rebuilt and
        // takes the non-empty path.
        studentCards.addChangeListener { _ ->
            refreshFragment()
        }
        // With no cards, no adapter is created and onCardChanged is never called; only the empty
        // view shows.
        if (studentCards.isEmpty()) {
            MbLog.info("StudentCardsOverviewFragment opened, but no student cards available")
            binding.emptyView.visible()
            return
        } else {
            binding.emptyView.gone()
        }

        // The adapter is bound to this fragment, so its pages live in the child fragment manager.
        adapter = object : FragmentStateAdapter(this@StudentCardsOverviewFragment) {
            override fun getItemCount() = studentCards.size

            // Item ids come from the card id's hashCode, so a card keeps its page when the results
            // change order. containsItem must use the same derivation, because
            // FragmentStateAdapter asks it whether an existing page's id is still valid.
            override fun getItemId(position: Int): Long {
                return studentCards[position].id.hashCode().toLong()
            }

            override fun containsItem(itemId: Long): Boolean {
                // True when any current card's id hashes to itemId.
                return !studentCards.none { it?.id?.hashCode()?.toLong() == itemId }
            }

            // Each page receives only its card id, packed as StudentCardFragment.Params under the
            // "params" key.
            override fun createFragment(position: Int): Fragment {
                val cardId = studentCards[position].id
                val params = StudentCardFragment.Params(
                    cardId = cardId
                )
                val fragment = StudentCardFragment()
                fragment.arguments = Bundle().apply {
                    putParcelable("params", params)
                }
                return fragment
            }
        }

        // The callback is registered before the adapter is set, so it is already in place for the
        // first selection event, which firstLoad then skips.
        binding.studentCardViewPager.registerOnPageChangeCallback(viewPagerCallback)
        binding.studentCardViewPager.adapter = adapter
        binding.dotIndicatorView.itemCount = studentCards.size

        // Picks the starting card: the one matching params.cardId, jumped to without animation, or
        // the first card when cardId is null or matches no card. That card is rendered and the dot
        // indicator moved here explicitly.
        runOnUiThreadIfAttached {
            if (params.cardId != null) {
                val index = studentCards.indexOfFirst { it.id == params.cardId }
                if (index >= 0) {
                    binding.studentCardViewPager.setCurrentItem(index, false)
                    onCardChanged(studentCards[index])
                    binding.dotIndicatorView.currentPosition = index
                } else {
                    onCardChanged(studentCards.first())
                    binding.dotIndicatorView.currentPosition = 0
                }
            } else {
                onCardChanged(studentCards.first())
                binding.dotIndicatorView.currentPosition = 0
            }
        }
        binding.scrollView.applyBottomNavigationBarPadding()
    }
}
