/*
 * Shows the one-time-password authenticator list either as this full fragment or inside a bottom
 * sheet opened from a WebFragment, and both paths go through setupUi on a given root layout.
 * setupUi looks up the views, wires a floating button that toggles an overlay and two menus, and
 * attaches an OneTimePasswordAuthenticatorAdapter to the recycler. Menu taps first close the
 * menus, then either start FragmentHostActivity with QR-scanner params or open an image picker
 * through the hosting activity. The isFabMenuVisible flag is shared by the show and hide helpers
 * and the button handler, so the next button tap knows which way to toggle.
 */
package com.selnera.studo.auth.otp

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.mikepenz.iconics.typeface.library.googlematerial.GoogleMaterial
import com.selnera.studo.R
import com.selnera.studo.databinding.HomeOneTimePasswordAuthenticatorFragmentBinding
import com.selnera.studo.home.HomeActivity
import com.selnera.studo.home.HomeFragment
import com.selnera.studo.home.WebFragment
import com.selnera.studo.home.qrScanning.QrScanningFragment
import com.selnera.studo.util.FragmentHostActivity
import com.selnera.studo.util.mb.MbActivity
import com.selnera.studo.util.mb.extensions.addRippleEffectOnClick
import com.selnera.studo.util.mb.extensions.applyBottomNavigationBarMargin
import com.selnera.studo.util.mb.extensions.dpToPx
import com.selnera.studo.util.mb.extensions.gone
import com.selnera.studo.util.mb.extensions.visible
import com.selnera.studo.util.mb.themeable.MbColorTheme
import com.selnera.studo.util.mb.themeable.MbFab

class OneTimePasswordAuthenticatorFragment : HomeFragment<HomeOneTimePasswordAuthenticatorFragmentBinding>() {

    companion object {
        /**
         * Request code for startActivityForResult in the chooser fallback, so the result delivered
         * back to HomeActivity or FragmentHostActivity carries this value.
         */
        const val IMPORT_QR_CODE_FROM_IMAGE = 28395
    }

    override val binderInflater: (LayoutInflater, ViewGroup?, Boolean) -> HomeOneTimePasswordAuthenticatorFragmentBinding =
        HomeOneTimePasswordAuthenticatorFragmentBinding::inflate

    override val analyticsScreenName: String get() = getString(R.string.home_authenticator)

    override fun title(): String = getString(R.string.home_authenticator)

    /**
     * True while the overlay and menus are shown; showFabMenu and hideFabMenu set it, and the
     * fab's click handler reads it to pick the toggle direction.
     */
    private var isFabMenuVisible: Boolean = false

    /**
     * Builds the UI against this fragment's own binding root, without the bottom-sheet extras.
     */
    override fun onViewLazilyCreated(view: View, savedInstanceState: Bundle?) {
        setupUi(this, binding.rootLayout)
    }

    /**
     * Inflates the same layout into a BottomSheetDialog built on the WebFragment's context and
     * runs setupUi with that fragment, so fab visibility and the pickers depend on the
     * WebFragment's activity. The sheet height is capped at 400 dp passed through dpToPx.
     */
    fun showAsBottomSheet(fragment: WebFragment) {
        val bottomSheetDialog = BottomSheetDialog(fragment.requireContext())
        bottomSheetDialog.setContentView(R.layout.home_one_time_password_authenticator_fragment)

        val bottomSheetBehavior: BottomSheetBehavior<*> = bottomSheetDialog.behavior
        bottomSheetBehavior.maxHeight = 400.dpToPx()

        bottomSheetDialog.show()

        // The !! and the cast throw if the sheet has no rootLayout or it is not a RelativeLayout.
        val rootLayout = bottomSheetDialog.findViewById<View>(R.id.rootLayout)!! as RelativeLayout
        setupUi(fragment, rootLayout, true)
    }

    override fun iconLeftAction(): (() -> Unit)? = { closeFragment() }

    /**
     * Inside a FragmentHostActivity the whole host finishes after its exit transition; in any
     * other MbActivity only the current fragment is removed; with no activity nothing happens.
     */
    override fun closeFragment() {
        mbActivity?.apply {
            if (this is FragmentHostActivity)
                ActivityCompat.finishAfterTransition(this)
            else
                removeCurrentFragment()
        }
    }

    /**
     * wasCalledFromWebFragment only adds the accessCvUpload card, and the rest is wired the same
     * for both entry points. activity comes from the passed fragment, not from this one, and may
     * be null.
     */
    private fun setupUi(fragment: HomeFragment<*>, rootLayout: RelativeLayout, wasCalledFromWebFragment: Boolean = false) {
        val activity = fragment.activity

        val fabMenu = rootLayout.findViewById<LinearLayout>(R.id.fabMenu)
        val importMenu = rootLayout.findViewById<LinearLayout>(R.id.importMenu)
        val overlay = rootLayout.findViewById<View>(R.id.overlay)
        val fab = rootLayout.findViewById<MbFab>(R.id.fab)
        val authenticatorRecycler = rootLayout.findViewById<RecyclerView>(R.id.authenticatorRecycler)
        val emptyRecyclerHint = rootLayout.findViewById<LinearLayout>(R.id.emptyRecyclerHint)
        val emptyRecyclerHintText = rootLayout.findViewById<TextView>(R.id.empyRecyclerHintText)

        if (wasCalledFromWebFragment) {
            val accessCvUpload = rootLayout.findViewById<CardView>(R.id.accessCvUpload)
            accessCvUpload.visible()
        }

        // The fab, and with it the menus, is shown only under HomeActivity or
        // FragmentHostActivity, the two host types the import handler below can launch through.
        if (activity is HomeActivity || activity is FragmentHostActivity) fab.visible() else fab.gone()

        val addManualBtn = fabMenu.findViewById<View>(R.id.addManualBtn)
        addManualBtn.addRippleEffectOnClick()
        val scanQrBtn = fabMenu.findViewById<View>(R.id.scanQrBtn)
        scanQrBtn.addRippleEffectOnClick()

        val importQrCodeBtn = importMenu.findViewById<View>(R.id.importQrCodeBtn)
        importQrCodeBtn.addRippleEffectOnClick()
        val importBackupBtn = importMenu.findViewById<View>(R.id.importBackupBtn)
        importBackupBtn.addRippleEffectOnClick()

        // Tapping the fab menu closes the menus, then opens the QR scanner in a new
        // FragmentHostActivity tagged with the AUTHENTICATOR navigation source; with no activity
        // only the close happens.
        fabMenu.setOnClickListener {
            hideFabMenu(overlay, fabMenu, importMenu, fab)

            activity?.let {
                val qrScannerParams =
                    FragmentHostActivity.Params.QrCodeScanner(QrScanningFragment.NavigationSource.AUTHENTICATOR)
                val intent = Intent(activity, FragmentHostActivity::class.java)
                intent.putExtra(MbActivity.Companion.PARAMS, qrScannerParams)
                activity.startActivity(intent, null)
            }
        }

        // Tapping the dimmed overlay outside the menus only closes them.
        overlay.setOnClickListener {
            hideFabMenu(overlay, fabMenu, importMenu, fab)
        }

        importMenu.setOnClickListener {
            hideFabMenu(overlay, fabMenu, importMenu, fab)

            // The system photo picker is preferred, launched through the host activity's own
            // pickMedia launcher so the picked image is handled there. If the host is neither
            // HomeActivity nor FragmentHostActivity, the tap does nothing beyond closing the
            // menus.
            if (PickVisualMedia.isPhotoPickerAvailable(fragment.requireContext())) {
                val homeActivity = activity as? HomeActivity
                if (homeActivity != null) {
                    homeActivity.pickMedia.launch(PickVisualMediaRequest(PickVisualMedia.ImageOnly))
                    return@setOnClickListener
                }

                val fragmentHost = activity as? FragmentHostActivity
                if (fragmentHost != null) {
                    fragmentHost.pickMedia.launch(PickVisualMediaRequest(PickVisualMedia.ImageOnly))
                    return@setOnClickListener
                }
            } else {
                // Fallback to a content chooser when the system photo picker is unavailable
                val intent = Intent().apply {
                    // Any image MIME type is accepted.
                    type = "image/*"
                    action = Intent.ACTION_GET_CONTENT
                }
                (activity as? HomeActivity)?.let {
                    // Started from the activity rather than the fragment, so the activity's
                    // onActivityResult receives IMPORT_QR_CODE_FROM_IMAGE; the chooser title comes
                    // from the host's string resource.
                    it.startActivityForResult(
                        Intent.createChooser(intent, it.getString(R.string.select_qr_code)),
                        IMPORT_QR_CODE_FROM_IMAGE
                    )
                    return@setOnClickListener
                }

                (activity as? FragmentHostActivity)?.let {
                    it.startActivityForResult(
                        Intent.createChooser(intent, it.getString(R.string.select_qr_code)),
                        IMPORT_QR_CODE_FROM_IMAGE
                    )
                    return@setOnClickListener
                }
            }
        }

        fab.setBackgroundColor(MbColorTheme.primaryColor)
        fab.setIcon(GoogleMaterial.Icon.gmd_add)
        fab.applyBottomNavigationBarMargin(false, true)
        fab.setOnClickListener {
            // Both helpers also set the flag, and hideFabMenu also runs from overlay and menu
            // taps. So after any of those the next fab tap starts from false and shows the menus:
            // first tap shows them with a close icon, second tap hides them and restores the add
            // icon.
            isFabMenuVisible = if (isFabMenuVisible) {
                hideFabMenu(overlay, fabMenu, importMenu, fab)
                false
            } else {
                showFabMenu(activity, fabMenu, importMenu, overlay, fab)
                true
            }
        }

        val authenticatorAdapter =
            OneTimePasswordAuthenticatorAdapter(
                fragment,
                authenticatorRecycler,
                emptyRecyclerHintText
            )
        // Hands the empty-list hint view to the adapter's data change listener; the hint text view
        // was already passed to the constructor.
        authenticatorAdapter.withDataChangeListener(emptyRecyclerHint)

        authenticatorRecycler.adapter = authenticatorAdapter
        authenticatorRecycler.layoutManager = LinearLayoutManager(context)
    }

    /**
     * Hides the overlay and both menus at once, with no animation, and restores the add icon;
     * calling it while already hidden only reapplies the same state.
     */
    private fun hideFabMenu(
        overlay: View,
        fabMenu: LinearLayout,
        importMenu: LinearLayout,
        fab: MbFab
    ) {
        isFabMenuVisible = false
        overlay.gone()
        fabMenu.gone()
        importMenu.gone()
        fab.setIcon(GoogleMaterial.Icon.gmd_add)
    }

    private fun showFabMenu(
        activity: FragmentActivity?,
        fabMenu: LinearLayout,
        importMenu: LinearLayout,
        overlay: View,
        fab: MbFab
    ) {
        // Both menus share one loaded slide-up animation instance while the overlay fades in. Each
        // animation starts before its view is made visible, and the fab then shows a close icon
        // for the next tap.
        isFabMenuVisible = true
        val fabMenuAnim = AnimationUtils.loadAnimation(activity, R.anim.move_up_bottom_sheet)
        val overlayAnim = AnimationUtils.loadAnimation(activity, R.anim.content_fade_in)
        fabMenu.startAnimation(fabMenuAnim)
        fabMenu.visible()
        importMenu.visible()
        importMenu.startAnimation(fabMenuAnim)
        overlay.startAnimation(overlayAnim)
        overlay.visible()
        fab.setIcon(GoogleMaterial.Icon.gmd_close)
    }
}
