/*
 * Scans QR codes with the back camera and sends each accepted code either into one-time-password
 * account import or to a web page built from the code. The camera starts only after the camera
 * permission is granted. A preview and an image-analysis use case are then bound to the fragment's
 * lifecycle, and each frame goes on one background thread to an ML Kit scanner limited to the QR
 * format. Results come back on the UI thread, where scanningActive is set in onResume and cleared
 * at the first accepted code, so only one code per resume is acted on. The zoom buttons drive the
 * CameraControl captured at binding, capped by the camera's maximum zoom ratio.
 */
package com.selnera.studo.home.qrScanning

import android.annotation.SuppressLint
import android.media.Image
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.camera.core.CameraControl
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import com.selnera.studo.R
import com.selnera.studo.auth.otp.OneTimePasswordAuthenticatorFragment
import com.selnera.studo.auth.otp.OneTimePasswordModel
import com.selnera.studo.databinding.HomeQrScanningFragmentBinding
import com.selnera.studo.home.HomeActivity
import com.selnera.studo.home.HomeFragment
import com.selnera.studo.home.WebFragment
import com.selnera.studo.util.DialogManager
import com.selnera.studo.util.FragmentHostActivity
import com.selnera.studo.util.mb.MbLog
import com.selnera.studo.util.mb.extensions.MbVibrationEffect
import com.selnera.studo.util.mb.extensions.Orientation
import com.selnera.studo.util.mb.extensions.applyBottomNavigationBarMargin
import com.selnera.studo.util.mb.extensions.encodeAsURIComponent
import com.selnera.studo.util.mb.extensions.gone
import com.selnera.studo.util.mb.extensions.lockOrientation
import com.selnera.studo.util.mb.extensions.unlockOrientation
import com.selnera.studo.util.mb.extensions.vibrate
import com.selnera.studo.util.toast
import kotlinx.parcelize.Parcelize
import java.io.Serializable
import java.util.concurrent.Executors

class QrScanningFragment : HomeFragment<HomeQrScanningFragmentBinding>() {

    /**
     * Set in onCreate. Every later method reads it, so the fragment must be created with a Params
     * argument, or the !! there throws.
     */
    private lateinit var params: Params

    /**
     * Results from frames still being processed after a match find this false and are dropped.
     */
    private var scanningActive = false
    /**
     * Stays null until binding succeeds, so zoom changes made earlier do nothing because of the ?.
     * calls.
     */
    private var cameraControl: CameraControl? = null

    private val oneTimePasswordModel: OneTimePasswordModel = OneTimePasswordModel(realm)

    override val binderInflater: (LayoutInflater, ViewGroup?, Boolean) -> HomeQrScanningFragmentBinding =
        HomeQrScanningFragmentBinding::inflate

    /**
     * Stays 1 until binding reads the camera's zoom state, so until then the 2x and 3x buttons are
     * capped to 1.
     */
    private var maxZoomRatio = 1.0F

    override val analyticsScreenName get() = "QrScanningFragment"

    /**
     * One thread, so frames are analyzed one after another. It is shut down in onDestroy together
     * with the scanner.
     */
    private val analysisExecutor = Executors.newSingleThreadExecutor()

    /**
     * The ML Kit scanner supports multiple formats that are not only QR Codes (e.g. barcodes). The Qr Scanning is currently limited to QR Codes only.
     */
    private val qrCodeScanner: BarcodeScanner = BarcodeScanning.getClient(
        BarcodeScannerOptions
            .Builder()
            .setBarcodeFormats(Barcode.FORMAT_QR_CODE)
            .build()
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reading params here, before any view callback, lets onViewLazilyCreated and onResume use
        // it directly.
        params = getMbParams(Params::class.java)!!
    }

    override fun onViewLazilyCreated(view: View, savedInstanceState: Bundle?) {
        // Setup text-label above scanner
        if (params.qrCodeOptions.localizedScanHint.isNotEmpty()) {
            // Show label
            binding.infoTextView.text = params.qrCodeOptions.localizedScanHint
        } else {
            // Remove label
            binding.scannerInfoHolder.gone()
        }

        // Locked for the life of the view and unlocked in onDestroyView.
        mbActivity!!.lockOrientation(Orientation.Portrait)
        mbActivity!!.requestPermissionIfNeeded(android.Manifest.permission.CAMERA,
            onPermissionGranted = {
                startCamera()
            }, onPermissionDenied = {
                DialogManager.showPermissionExplanationDialog(
                    requireContext(),
                    R.string.permission_camera,
                    R.string.permission_camera_explanation
                )
            }
        )

        binding.scanningArea.applyBottomNavigationBarMargin()

        // Init zoom. Call onZoomChanged() in onResume().
        binding.zoomToggle.check(binding.buttonZoom1.id)
        // Checking one button also unchecks the previous one, and that event arrives with
        // isChecked false. It is ignored, so zoom is applied once per switch.
        binding.zoomToggle.addOnButtonCheckedListener { group, checkedId, isChecked ->
            if (isChecked) onZoomChanged(checkedId)
        }
    }

    override fun onResume() {
        super.onResume()
        (mbActivity as? HomeActivity)?.hideBannerAd()
        scanningActive = true
        // On the first resume the camera is usually not bound yet, so this call does nothing until
        // cameraControl is set.
        if (binding.zoomToggle.checkedButtonId != View.NO_ID) {
            onZoomChanged(binding.zoomToggle.checkedButtonId)
        }
    }

    override fun onPause() {
        super.onPause()
        (mbActivity as? HomeActivity)?.hideBannerAd()
    }

    override fun onDestroyView() {
        mbActivity!!.unlockOrientation()
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        analysisExecutor.shutdown()
        qrCodeScanner.close()
    }

    override fun title() = getString(R.string.qrCodeScanner)

    override fun iconLeftAction() = iconLeftAction@{
        closeFragment()
    }

    // Region: Filtering and transformation

    private fun onDetectionsReceived(barcodes: List<Barcode>) = runOnUiThreadIfAttached {
        // Codes without a display value are skipped. The flag check comes after that skip so that
        // queued results from earlier frames stop once a code was accepted.
        for (QRCode in barcodes) {
            val rawValue = QRCode.displayValue ?: continue

            if (!scanningActive)
                return@runOnUiThreadIfAttached

            // matches() needs the whole value to fit qrCodeRegex, while the otpauth schemes only
            // need to appear somewhere in the value.
            if (
                (rawValue.matches(params.qrCodeOptions.qrCodeRegex.toRegex())) ||
                (rawValue.contains("otpauth://")) ||
                (rawValue.contains("otpauth-migration://"))
            ) {
                // Cleared before any navigation so later frames in this resume cannot trigger a
                // second action.
                scanningActive = false

                // A prefix containing "#" puts the value in a URL fragment, so the value goes
                // through encodeAsURIComponent there. Otherwise it is appended unchanged.
                val escapedValue =
                    if (params.qrCodeOptions.qrScanUrlPrefix.contains("#"))
                        rawValue.encodeAsURIComponent()
                    else
                        rawValue

                val resultUrl = params.qrCodeOptions.qrScanUrlPrefix + escapedValue + params.qrCodeOptions.qrScanUrlSuffix

                mbActivity!!.vibrate(MbVibrationEffect.CLICK)

                when {
                    rawValue.startsWith("otpauth://") -> {
                        val accountCreated = oneTimePasswordModel.parseUrlToOtpAuthenticatorAccount(Uri.parse(rawValue))
                        if (accountCreated) {
                            toast(getString(R.string.authenticator_account_created_by_qr_code))
                        } else {
                            toast(getString(R.string.authenticator_account_creation_by_qr_code_failed))
                        }
                        openAuthenticatorIfNeeded()
                    }
                    rawValue.startsWith("otpauth-migration://") -> {
                        oneTimePasswordModel.migrateGoogleAuthenticatorUri(requireContext(), Uri.parse(rawValue))
                        openAuthenticatorIfNeeded()
                    }
                    else -> {
                        WebFragment.open(mbActivity!!, resultUrl, false, false)
                    }
                }
                // Only the first accepted code of a frame is handled.
                break
            }
        }
    }

    /**
     * The ratio is capped at the camera's maximum. With a maximum of 2.5, the 3x button sets 2.5
     * and the 2x button sets 2. Any other button id throws.
     */
    private fun onZoomChanged(checkedId: Int) {
        when (checkedId) {
            R.id.buttonZoom1 -> cameraControl?.setZoomRatio(1F)
            R.id.buttonZoom2 -> cameraControl?.setZoomRatio(2F.coerceAtMost(maxZoomRatio))
            R.id.buttonZoom3 -> cameraControl?.setZoomRatio(3F.coerceAtMost(maxZoomRatio))
            else -> throw IllegalStateException("Unsupported button with id: $checkedId")
        }
    }

    /**
     * From HOME the authenticator screen is opened on top. From AUTHENTICATOR the scanner closes,
     * which returns to the authenticator screen that opened it.
     */
    private fun openAuthenticatorIfNeeded() {
        when (params.qrCodeOptions.navigationSource) {
            NavigationSource.HOME -> (activity as HomeActivity).addFragment(OneTimePasswordAuthenticatorFragment())
            NavigationSource.AUTHENTICATOR -> closeFragment()
        }
    }

    // Region: Image conversion

    @SuppressLint("UnsafeOptInUsageError")
    private fun safeGetImage(imageProxy: ImageProxy): Image? {
        // The caller logs a null image and closes the proxy so frames keep coming.
        return imageProxy.image // can be null
    }

    // region: Camera

    private fun startCamera() {
        // The provider arrives asynchronously. The listener runs on the main executor because
        // binding and surface access happen on the UI thread.
        val cameraProviderFuture = ProcessCameraProvider.getInstance(requireContext())

        cameraProviderFuture.addListener(
            // The view may already be gone when the camera provider becomes available
            {
                // Returning here skips binding once the view is gone, so no camera is bound to a
                // view that no longer exists.
                val surfaceProvider = bindingOrNull?.cameraPreview?.surfaceProvider ?: return@addListener

                val previewUseCase = Preview.Builder()
                    .build()
                    .apply {
                        setSurfaceProvider(surfaceProvider)
                    }

                val analysisUseCase = ImageAnalysis.Builder()
                    .build()
                    .apply {
                        setAnalyzer(analysisExecutor) {
                            analyze(it)
                        }
                    }

                // The listener runs only after the future completes, so get() returns at once.
                val cameraProvider = cameraProviderFuture.get()
                try {
                    // Clearing earlier bindings first keeps a repeated start from binding the use
                    // cases twice.
                    cameraProvider.unbindAll()
                    val camera = cameraProvider.bindToLifecycle(
                        /* lifecycleOwner = */ this,
                        /* cameraSelector = */ CameraSelector.DEFAULT_BACK_CAMERA,
                        /* ...useCases = */ previewUseCase,
                        analysisUseCase
                    )
                    // Update zoom
                    maxZoomRatio = camera.cameraInfo.zoomState.value?.maxZoomRatio ?: 1F
                    // Captured so onZoomChanged can act on it. Zoom is not reapplied here, so the
                    // checked button takes effect only at the next resume or toggle.
                    cameraControl = camera.cameraControl
                } catch (e: Exception) {
                    // On failure cameraControl keeps its old value, which is null on the first
                    // start, so zoom stays unavailable.
                    MbLog.error("Couldn't bind camera ${e.message}")
                }
            }, ContextCompat.getMainExecutor(requireContext())
        )
    }

    /**
     * ImageAnalysis delivers no new frame until the current ImageProxy is closed. Because of that,
     * every path here closes it: after the scan completes, whether it succeeded or failed, or at
     * once when no image is available.
     */
    private fun analyze(imageProxy: ImageProxy) {
        val mediaImage = safeGetImage(imageProxy)
        if (mediaImage != null) {
            val image = InputImage.fromMediaImage(mediaImage, imageProxy.imageInfo.rotationDegrees)
            qrCodeScanner.process(image)
                .addOnSuccessListener { onDetectionsReceived(it) }
                .addOnFailureListener { e ->
                    MbLog.error("Qr code scanner processing failed: ${e.message}")
                }
                .addOnCompleteListener {
                    mediaImage.close()
                    imageProxy.close()
                }
        } else {
            MbLog.error("Couldn't get image from imageProxy: $imageProxy")
            imageProxy.close()
        }
    }

    /**
     * Inside a FragmentHostActivity the scanner is the whole activity, so it is finished with its
     * exit transition. Elsewhere only this fragment is removed.
     */
    override fun closeFragment() {
        mbActivity?.let {
            when (it) {
                is FragmentHostActivity -> {
                    ActivityCompat.finishAfterTransition(it)
                }
                else -> it.removeCurrentFragment()
            }
        }
    }

    /**
     * Parcelable arguments read back in onCreate. position is passed on to HomeParams.
     */
    @Parcelize
    class Params(
            override val position: Int? = null,
            val qrCodeOptions: QrCodeOptions,
    ) : HomeFragment.HomeParams(position)

    /**
     * Serializable so it can travel inside the parcelable Params. The text fields default to
     * empty, and an empty localizedScanHint hides the label above the scanner.
     */
    data class QrCodeOptions(
            val qrCodeRegex: String = "",
            val localizedScanHint: String = "",
            val qrScanUrlPrefix: String = "",
            val qrScanUrlSuffix: String = "",
            val navigationSource: NavigationSource,
    ) : Serializable

    /**
     * Chooses what openAuthenticatorIfNeeded does after an otpauth code has been handled.
     */
    enum class NavigationSource {
        HOME,
        AUTHENTICATOR,
    }
}
