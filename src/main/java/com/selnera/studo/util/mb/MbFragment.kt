/*
 * Base fragment that gives each screen a Realm, opened when the fragment is built and closed in
 * onDestroy, and reports analytics on every resume. Screens are opened through showFragment. It
 * creates the target class by reflection, stores an AbstractMbParams subclass under PARAMS in its
 * arguments and passes it to MbActivity.addFragment. The new fragment reads those params back with
 * getMbParams. Because instances are retained, onCreate and onDestroy span the whole fragment
 * lifetime, while views and the dialog come and go with onDestroyView.
 */
package com.selnera.studo.util.mb

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import androidx.core.view.doOnPreDraw
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.afollestad.materialdialogs.MaterialDialog
import com.selnera.studo.auth.SignInUniFragment
import com.selnera.studo.db.UniDescriptor
import com.selnera.studo.util.ActionTracking
import com.selnera.studo.util.mb.extensions.requireMainThread
import com.selnera.studo.util.runOnUiThread
import io.realm.Realm

@Suppress("unused")
abstract class MbFragment : Fragment() {
    /**
     * The instance is obtained once when the fragment is constructed; each later read through the
     * getter checks for the main thread, including the close in onDestroy.
     */
    val realm: Realm = MbRealm.instance()
        get() = field.also {
            requireMainThread("Fragment.realm instance must only be accessed form main thread")
        }

    var dialog: MaterialDialog? = null

    val mbActivity: MbActivity? get() = activity as MbActivity?
    val safeChildFragmentManager: FragmentManager? get() = if (host != null) childFragmentManager else null

    abstract val analyticsScreenName: String?

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Retaining the instance keeps it, and its Realm, across configuration changes, so
        // onDestroy runs only when the fragment is finally destroyed.
        retainInstance = true
    }

    override fun onDestroy() {
        realm.close()
        super.onDestroy()
    }

    override fun onDestroyView() {
        // The dialog belongs to the view, which is torn down on each configuration change even
        // though the retained fragment survives.
        dialog?.dismiss()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // A subclass returning null skips screen tracking; the open action, if any, is tracked on
        // its own.
        analyticsScreenName?.let { MbApp.mbAnalytics.trackScreen(it) }
        ActionTracking.getOpenAction(this)?.let { ActionTracking.track(it) }
    }

    /**
     * This will be called when the user clicks the OS back button.
     * Fragments can override this to provide custom back button functionality.
     * Returning `true` will consume the event.
     */
    open fun onBackPressed() = false

    open fun onThemeChange() {
        // Override if required
    }

    open fun onBlockingFullscreenDialogResultReceived(requestCode: Int) {
        // Override and implement optional custom functionality in sub classes
    }

    open fun closeFragment() {
        activity?.onBackPressed()
    }

    /**
     * Generics aware convenience function to receive a [Parcelable] argument.
     *
     * For backward compatibility with Android pre API 33.
     */
    inline fun <reified T : Parcelable> getMbParams(): T? = getMbParams(T::class.java)

    fun <T : Parcelable> getMbParams(clazz: Class<T>): T? {
        // API 33 and later use the typed lookup and older versions the untyped overload; either
        // way a fragment without arguments or without a PARAMS entry gets null.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arguments?.getParcelable(PARAMS, clazz)
        } else {
            @Suppress("DEPRECATION")
            arguments?.getParcelable(PARAMS)
        }
    }

    /**
     * Extension function for any view so that you can postpone the entering transition until loading has been finished.
     */
    fun View.postponeAndStartEnterTransition() {
        // The receiver must already have a parent, since the cast fails on a null one; the
        // transition resumes just before that parent is next drawn.
        postponeEnterTransition()
        (parent as View).doOnPreDraw { startPostponedEnterTransition() }
    }

    /**
     * Prevent click through on root view.
     */
    protected fun preventRootViewClickThrough(rootView: View) {
        // Returning true consumes every touch, so none reaches views lying beneath the root.
        rootView.setOnTouchListener { _, _ -> true }
    }

    /**
     * Runs [block] on the UI thread with a non-null context, as long as the fragment is not detached.
     */
    fun runOnUiThreadIfAttached(block: (Context) -> Unit) {
        runOnUiThread {
            // Context and detached state are read when the posted block runs, not when it is
            // scheduled, so a fragment detached in between skips block.
            val context = context
            if (!isDetached && context != null) {
                block(context)
            }
        }
    }

    open class AbstractMbParams : Parcelable {
        class Creator : Parcelable.Creator<AbstractMbParams> {
            override fun createFromParcel(parcel: Parcel): AbstractMbParams {
                // Consumes the single marker int written by writeToParcel, keeping the parcel
                // position aligned; the result is always a fresh instance.
                parcel.readInt()
                return AbstractMbParams()
            }

            override fun newArray(size: Int): Array<AbstractMbParams?>
                    = arrayOfNulls(size)
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<AbstractMbParams> = Creator()
        }
    }

    inline fun <reified T: MbFragment> showFragment(
            params: AbstractMbParams? = null,
            addToBackStack: Boolean = true,
            fragment: Fragment? = null,
            transactionMethod: MbActivity.FragmentTransactionMethod = MbActivity.FragmentTransactionMethod.Replace,
            transitionSharedElements: List<MbActivity.TransitionSharedElement> = emptyList()) {
        // Throws if there is no activity or it is not an MbActivity; T needs a no-argument
        // constructor for the reflective creation.
        val mbActivity = activity as MbActivity
        val fragmentInstance = T::class.java.getDeclaredConstructor().newInstance()
        if (params != null) {
            val args = Bundle()
            // Stored under PARAMS so that the new fragment's getMbParams finds it.
            args.putParcelable(PARAMS, params)
            fragmentInstance.arguments = args
        }
        mbActivity.addFragment(
                fragmentInstance,
                addToBackStack = addToBackStack,
                targetFragment = fragment,
                transactionMethod = transactionMethod,
                sharedElements = transitionSharedElements)
    }

    fun showSignInUniFragment(uniId: String) =
            showFragment<SignInUniFragment>(createSignInUniParams(realm, uniId))

    companion object {
        const val PARAMS = "params"

        fun createSignInUniParams(realm: Realm, uniId: String, showUpNavigation: Boolean = true): SignInUniFragment.Params {
            // The descriptor must exist in the Realm; an unknown uniId makes the non-null
            // assertion throw.
            val uniDescriptor = realm.where(UniDescriptor::class.java).equalTo("uniId", uniId).findFirst()!!

            // Mail is checked first: a uni flagged both authViaMail and oauth gets UniAuthViaMail,
            // and one with neither flag gets UniAuth.
            return when {
                uniDescriptor.authViaMail -> SignInUniFragment.Params.UniAuthViaMail(uniId, showUpNavigation)
                uniDescriptor.oauth -> SignInUniFragment.Params.UniOAuth(uniId, showUpNavigation)
                else -> SignInUniFragment.Params.UniAuth(uniId, showUpNavigation)
            }
        }
    }
}
