/*
 * Shows workload pages for one course, with three tabs in a bottom bar. Tracking opens a
 * WorkloadTrackingFragment for the course id, progress opens the web page at params.url, and FAQ
 * opens that URL with a "faq" segment added. Each tab click colours its own icon and label blue
 * and the other two gray, then adds the page's fragment without a back-stack entry. The activity
 * acts as the presenter's view: it is attached with the course id in onCreate and detached in
 * onDestroy, and setToolbarTitle is the hook for the toolbar text.
 */
package com.selnera.studo.home.workload

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import com.selnera.studo.R
import com.selnera.studo.databinding.WorkloadWorkloadActivityBinding
import com.selnera.studo.home.WebFragment
import com.selnera.studo.util.extensions.setColor
import com.selnera.studo.util.mb.MbActivity
import com.selnera.studo.util.mb.MbFragment
import com.selnera.studo.util.mb.binding.MbBindingActivity
import com.selnera.studo.util.mb.extensions.applyBottomNavigationBarMargin
import com.selnera.studo.util.mb.extensions.getColor
import com.selnera.studo.util.toolbar.StandardToolbar
import kotlinx.parcelize.Parcelize
import kotlin.properties.Delegates

class WorkloadActivity : MbBindingActivity<WorkloadWorkloadActivityBinding>(), WorkloadContract.View {
    /**
     * Used by the binding base class to inflate the layout behind binding.
     */
    override val binderInflater: (LayoutInflater) -> WorkloadWorkloadActivityBinding = WorkloadWorkloadActivityBinding::inflate
    /**
     * Delegates.notNull throws if this is read before onCreate assigns it.
     */
    private var params: Params by Delegates.notNull()
    private lateinit var toolbar: StandardToolbar
    /**
     * The model is an anonymous object that overrides nothing.
     */
    private val presenter = WorkloadPresenter<WorkloadActivity, WorkloadModel>(object : WorkloadModel {})

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The !! throws when no params were passed; only courseId is then checked, and an empty
        // url is accepted.
        params = getMbParams(Params::class.java)!!
        if (params.courseId.isEmpty()) throw IllegalArgumentException("Params: courseId is missing")

        // Set before any addFragment call below, so all three tabs' fragments use the frame layout
        // from the binding.
        fragmentLayoutId = binding.frameLayout.id
        toolbar = StandardToolbar(this).withUpNavigation()

        val colorBlue = R.color.blue.getColor()
        val colorGray = R.color.textSecondary.getColor()

        // Each listener sets all six icon and label colours, so whichever tab was selected before
        // is reset to gray.
        binding.tracking.setOnClickListener {
            binding.trackingIcon.setColor(colorBlue)
            binding.trackingText.setTextColor(colorBlue)
            binding.progressIcon.setColor(colorGray)
            binding.progressText.setTextColor(colorGray)
            binding.faqIcon.setColor(colorGray)
            binding.faqText.setTextColor(colorGray)
            val trackingParams = WorkloadTrackingFragment.Params(params.courseId)
            // The fragment is built with its no-argument constructor, and its params travel in the
            // arguments Bundle under "params", which the framework keeps when the fragment is
            // recreated.
            val fragment: MbFragment = WorkloadTrackingFragment::class.java.getDeclaredConstructor().newInstance()
            fragment.arguments = Bundle().apply { putParcelable("params", trackingParams) }
            addFragment(fragment, addToBackStack = false)
        }
        binding.progress.setOnClickListener {
            binding.trackingIcon.setColor(colorGray)
            binding.trackingText.setTextColor(colorGray)
            binding.progressIcon.setColor(colorBlue)
            binding.progressText.setTextColor(colorBlue)
            binding.faqIcon.setColor(colorGray)
            binding.faqText.setTextColor(colorGray)
            val webParams = WebFragment.Params.Hosted(
                url = params.url,
                title = "",
                analyticsScreenName = "",
                enableSyncIndicator = false
            )
            val fragment: MbFragment = WebFragment::class.java.getDeclaredConstructor().newInstance()
            fragment.arguments = Bundle().apply { putParcelable("params", webParams) }
            addFragment(fragment, addToBackStack = false)
        }
        binding.faq.setOnClickListener {
            binding.trackingIcon.setColor(colorGray)
            binding.trackingText.setTextColor(colorGray)
            binding.progressIcon.setColor(colorGray)
            binding.progressText.setTextColor(colorGray)
            binding.faqIcon.setColor(colorBlue)
            binding.faqText.setTextColor(colorBlue)

            val faqUri = Uri.parse(params.url)
            // appendEncodedPath adds the segment without re-encoding it, so a base path ending in
            // /course/42 becomes /course/42/faq.
            val url = faqUri.buildUpon().appendEncodedPath("faq").build()
            val webParams = WebFragment.Params.Hosted(
                url = url.toString(),
                title = "",
                analyticsScreenName = "",
                enableSyncIndicator = false
            )
            val fragment: MbFragment = WebFragment::class.java.getDeclaredConstructor().newInstance()
            fragment.arguments = Bundle().apply { putParcelable("params", webParams) }
            addFragment(fragment, addToBackStack = false)
        }

        // The presenter is attached only after courseId has been checked, so it always gets a
        // non-empty id.
        presenter.attachView(this, params.courseId)

        binding.bottomNavigationHolder.applyBottomNavigationBarMargin()

        // After recreation the fragment manager restores the fragment that was shown, so the
        // default tracking page is added only on a first launch.
        if (savedInstanceState != null) return
        val trackingParams = WorkloadTrackingFragment.Params(params.courseId)
        val fragment: MbFragment = WorkloadTrackingFragment::class.java.getDeclaredConstructor().newInstance()
        fragment.arguments = Bundle().apply { putParcelable("params", trackingParams) }
        addFragment(fragment, addToBackStack = false)
    }

    override fun onDestroy() {
        presenter.detachView()
        super.onDestroy()
    }

    override fun setToolbarTitle(text: String) {
        toolbar.text(text)
    }

    @Parcelize
    class Params(
        val url: String,
        val courseId: String
    ) : MbActivity.AbstractMbParams()

    /**
     * Tab switches add no back-stack entries, so with none pending, Back closes the activity
     * instead of stepping through earlier tabs.
     */
    override fun onBackPressed() {
        if (supportFragmentManager.backStackEntryCount > 0) {
            super.onBackPressed()
        } else {
            finish()
        }
    }

    /**
     * An app-lock unlock request closes this screen.
     */
    override fun onAppLockUnlockRequest() {
        finish()
    }
}
