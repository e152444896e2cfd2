/*
 * Defers building a fragment's real content: onCreateView inflates only a placeholder layout, and
 * the subclass binding is inflated into the placeholder container later, when inflate() runs on
 * the main thread after the realm's pending transaction. onViewCreated and onResume use the params
 * and a saved flag to decide whether to inflate automatically; otherwise a caller must invoke
 * inflate(). The content counts as inflated once the placeholder container has a child, so this
 * state ends with the view. Exceptions raised while inflating are retried, reported or rethrown
 * depending on their kind.
 */
package com.selnera.studo.home

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.selnera.studo.R
import com.selnera.studo.databinding.MbLazyFragmentPlaceholderBinding
import com.selnera.studo.util.longToast
import com.selnera.studo.util.mb.MbFragment
import com.selnera.studo.util.mb.MbLog
import com.selnera.studo.util.mb.MbSysinfo
import com.selnera.studo.util.mb.binding.MbBindingFragment
import com.selnera.studo.util.mb.extensions.gone
import com.selnera.studo.util.mb.extensions.put
import com.selnera.studo.util.mb.extensions.requireMainThread
import com.selnera.studo.util.mb.extensions.runAfterTransactionOnUiThread
import com.selnera.studo.util.mb.extensions.visible
import com.selnera.studo.util.mb.isMissingWebViewExtensionException
import com.selnera.studo.util.mb.isWebViewException
import com.selnera.studo.util.extensions.exceptionAndAllCauses
import com.selnera.studo.util.runDelayedOnUiThread
import java.lang.reflect.InvocationTargetException

/**
 * A fragment that inflates a placeholder view instead of its actual content,
 * and replaces the placeholder view with the actual content when inflate() is called.
 */
abstract class MbLazyFragment<Binding : ViewBinding> : MbBindingFragment<Binding>() {
    /**
     * Set in onCreateView and cleared in onDestroyView; while it is null, tryInflateIfAttached
     * returns without doing anything.
     */
    private var _lazyFragmentPlaceholderBinding: MbLazyFragmentPlaceholderBinding? = null

    /**
     * Read from the fragment's params in onCreate, falling back to DefaultParams; onViewCreated
     * and onResume read it, so it must be set before the view exists.
     */
    private lateinit var params: AbstractMbLazyFragmentParams
    /**
     * Restored from the saved instance state, so content that was shown before recreation is
     * inflated again even when shouldAutoInflate is false.
     */
    private var wasAlreadyInflated = false

    /** Called once the actual content view has replaced the placeholder view */
    @Throws(
        IllegalAccessException::class,
        InstantiationException::class,
        NoSuchMethodException::class,
        InvocationTargetException::class,
    )
    /**
     * savedInstanceState is always null here, because tryInflateIfAttached passes null.
     */
    abstract fun onViewLazilyCreated(view: View, savedInstanceState: Bundle?)

    fun inflate() {
        requireMainThread("inflate() must be called from main thread")

        // The callback runs later, so tryInflateIfAttached checks again whether the fragment still
        // has a view to inflate into.
        realm.runAfterTransactionOnUiThread {
            tryInflateIfAttached()
        }
    }

    private fun autoInflateIfNeeded() {
        // Parsed as (not inflated and auto-inflate) or wasAlreadyInflated; an already inflated
        // view can still reach inflate(), where tryInflateIfAttached skips it.
        if (!isInflated && params.shouldAutoInflate || wasAlreadyInflated)
            inflate()
    }

    private fun tryInflateIfAttached() {
        // e.g. if the View/Fragment was detached in the meanwhile
        if (isDetached || context == null || isInflated || placeholderBindingOrNull == null)
            return

        try {
            val placeholderBinding = placeholderBindingOrNull!!

            // replace placeholder view with actual view
            super.inflateAndBindView(LayoutInflater.from(requireContext()), placeholderBinding.lazyContentPlaceholder, false)
            placeholderBinding.lazyContentPlaceholder.addView(binding.root)

            // remember that the fragment was already inflated so that the actual content view is shown after rotating the device
            wasAlreadyInflated = true

            placeholderBinding.lazyContentProgressLayout.gone()
            onViewLazilyCreated(binding.root, null)
        } catch (e: Exception) {
            // Exceptions from onViewLazilyCreated also end up here, and onInflateException may
            // rethrow them.
            onInflateException(e)
        }
    }

    private fun inflateAndBindPlaceholderView(inflater: LayoutInflater): View {
        _lazyFragmentPlaceholderBinding = MbLazyFragmentPlaceholderBinding.inflate(inflater)

        preventRootViewClickThrough(placeholderBindingOrNull!!.root)
        return placeholderBindingOrNull!!.root
    }

    private fun onInflateException(e: Exception) { when {
        e.isMissingWebViewExtensionException() -> {
            // Keeps the progress layout visible while waiting for the retry.
            showPlaceholderProgressBar()

            // Wait 5 seconds, then check again
            MbLog.info("Try to inflate webview again in 5 seconds...")
            // Retries through inflate(), so the main-thread check and the attachment guards apply
            // again; the retry repeats every 5 seconds for as long as the same exception occurs.
            runDelayedOnUiThread(5000) {
                inflate()
            }
        }
        e.isWebViewException() -> {
            val webViewVersion = MbSysinfo.webViewVersion
            MbLog.info("Webview version: $webViewVersion")
            if (webViewVersion != null) {
                // Takes the text between the first space and the next dot; e.g. "Foo 89.0.1" gives
                // 89. A version string of another shape makes toInt throw.
                val majorVersion = webViewVersion.substringAfter(" ").substringBefore(".").toInt()
                // Below major version 90 the user only sees a toast, and the exception is not
                // rethrown.
                if (majorVersion < 90) {
                    longToast(R.string.webview_update_dialog_message_short)
                    return
                }
            }

            // Searches the exception and its whole cause chain for one specific bug reference in
            // the message; a match is only logged, and anything else is rethrown.
            if (e.exceptionAndAllCauses.any { it.message?.contains("https://crbug.com/558377") == true }) {
                MbLog.error("Chrome bug https://crbug.com/558377, not sure what to do")
            } else {
                throw e
            }
        }
        else -> throw e
    } }

    protected fun showPlaceholderProgressBar() {
        placeholderBindingOrNull?.lazyContentProgressLayout?.visible()
    }

    private val placeholderBindingOrNull: MbLazyFragmentPlaceholderBinding?
        get() = _lazyFragmentPlaceholderBinding

    val isInflated: Boolean
        get() = (placeholderBindingOrNull?.lazyContentPlaceholder?.childCount ?: 0) != 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.params = getMbParams(AbstractMbLazyFragmentParams::class.java) ?: DefaultParams()
        // Without saved state this starts as false.
        wasAlreadyInflated = savedInstanceState?.getBoolean(WAS_ALREADY_INFLATED) ?: false
    }

    /**
     * Final so that subclasses cannot skip the placeholder; their own layout arrives only through
     * inflateAndBindView.
     */
    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflateAndBindPlaceholderView(inflater)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the placeholder binding after the view is destroyed, which also makes
        // isInflated false.
        _lazyFragmentPlaceholderBinding = null
    }

    override fun onResume() {
        super.onResume()
        // Checked again on each resume, so a view that could not inflate earlier gets another
        // attempt.
        autoInflateIfNeeded()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.put(WAS_ALREADY_INFLATED, wasAlreadyInflated)
    }

    final override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (params.showProgressBar)
            showPlaceholderProgressBar()

        autoInflateIfNeeded()
    }

    companion object {
        const val WAS_ALREADY_INFLATED = "WAS_ALREADY_INFLATED"
    }

    open class AbstractMbLazyFragmentParams(
        open val shouldAutoInflate: Boolean = true,
        open val showProgressBar: Boolean = false,
    ) : MbFragment.AbstractMbParams() {
        override fun describeContents() = 0
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Writes the two flags as ints in the same order that CREATOR reads them; both sides
            // must keep this order.
            parcel.writeInt(if (shouldAutoInflate) 1 else 0)
            parcel.writeInt(if (showProgressBar) 1 else 0)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<AbstractMbLazyFragmentParams> = object : Parcelable.Creator<AbstractMbLazyFragmentParams> {
                override fun createFromParcel(parcel: Parcel) = AbstractMbLazyFragmentParams(
                    shouldAutoInflate = parcel.readInt() != 0,
                    showProgressBar = parcel.readInt() != 0,
                )

                override fun newArray(size: Int) = arrayOfNulls<AbstractMbLazyFragmentParams>(size)
            }
        }
    }

    /**
     * Used when the fragment has no params of this type, which gives auto-inflate on and the
     * progress bar off.
     */
    data class DefaultParams(
        override val shouldAutoInflate: Boolean = true,
        override val showProgressBar: Boolean = false,
    ) : AbstractMbLazyFragmentParams() {
        override fun describeContents() = 0
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(if (shouldAutoInflate) 1 else 0)
            parcel.writeInt(if (showProgressBar) 1 else 0)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<DefaultParams> = object : Parcelable.Creator<DefaultParams> {
                // Reads the flags in the order writeToParcel wrote them; any nonzero int means
                // true.
                override fun createFromParcel(parcel: Parcel) = DefaultParams(
                    shouldAutoInflate = parcel.readInt() != 0,
                    showProgressBar = parcel.readInt() != 0,
                )

                override fun newArray(size: Int) = arrayOfNulls<DefaultParams>(size)
            }
        }
    }
}
