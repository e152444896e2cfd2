package com.selnera.studo.util.mb

import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.ContextMenu
import android.view.MenuItem
import android.view.View
import android.view.WindowInsets
import android.view.WindowManager
import android.webkit.URLUtil
import android.webkit.WebView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.databinding.Observable
import androidx.fragment.app.Fragment
import com.google.android.material.transition.platform.MaterialContainerTransform
import com.google.android.material.transition.platform.MaterialContainerTransformSharedElementCallback
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.auth.applock.AppLockFragment
import com.selnera.studo.util.FragmentHostActivity
import com.selnera.studo.util.runDelayedOnUiThread
import com.selnera.studo.util.toast
import com.selnera.studo.util.extensions.listAllFragmentsRecursively
import com.selnera.studo.util.mb.extensions.getColor
import com.selnera.studo.util.mb.extensions.compatSystemWindowInsets
import com.selnera.studo.util.mb.extensions.copyToClipboard
import com.selnera.studo.util.mb.extensions.emptyToNull
import com.selnera.studo.util.mb.extensions.requestApplyInsetsWhenAttached
import com.selnera.studo.util.mb.themeable.MbColorTheme

abstract class MbActivity(var useSelectedColorTheme: Boolean = true) : AppCompatActivity() {

    companion object {
        /**
         * This is used as the request code when a target fragment is set in addFragments.
         */
        const val FRAGMENT = 7
        const val BLOCKING_SCREEN_REQUEST_CODE = 25625
        const val FULLSCREEN_BLOCKING_DIALOG_ACCEPTED = 256251
        const val FULLSCREEN_BLOCKING_DIALOG_DECLINED = 256252
        val PARAMS = "params"
    }

    private var createDocumentRequestCallback: ((Uri) -> Unit)? = null

    var dialog: Dialog? = null

    protected var fragmentLayoutId: Int? = null
    private var onPermissionGranted: (() -> Unit)? = null
    private var onPermissionDenied: (() -> Unit)? = null

    /**
     * Will be called in [onResume] if the AppLock is enabled and needs to be opened.
     */
    abstract fun onAppLockUnlockRequest()

    /**
     * Hook for when the AppLock has been unlocked.
     */
    open fun onAppLockUnlocked() {
    }

    open fun onThemeChange() {
    }

    private val onThemeChangedListener = object : Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(observable: Observable, propertyId: Int) {
            triggerActivityThemeChange()
        }
    }

    open fun onFullscreenBlockingDialogResultReceived(resultCode: Int) {
    }

    val requestPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted: Boolean ->
        if (isGranted) {
            onPermissionGranted?.invoke()
        } else {
            onPermissionDenied?.invoke()
        }
    }

    /**
     * Posting with a delay of 0 runs the update after the current message. That is why the
     * destroyed check below is needed.
     */
    private fun triggerActivityThemeChange() = runDelayedOnUiThread(0L) {
        // The theme change is posted, so the activity may already be destroyed.
        if (isDestroyed) return@runDelayedOnUiThread

        // Without the selected theme the status bar is always black.
        if (useSelectedColorTheme)
            window.statusBarColor = MbColorTheme.statusBarColor else
            window.statusBarColor = R.color.black.getColor()

        onThemeChange()

        // Nested fragments are included, so every level gets the theme change.
        supportFragmentManager.listAllFragmentsRecursively().forEach { fragment -> fragment.onThemeChange() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This runs on the content view before the theme is applied. Subclasses that handle insets
        // themselves override the flag to false.
        if (applyDrawingBehindNavigationBarAutomatically) {
            drawBehindNavigationBar(findViewById(android.R.id.content))
        }

        triggerActivityThemeChange()
        // This is registered after the first theme update and removed again in onDestroy, so the
        // theme object keeps no destroyed activity alive.
        MbColorTheme.addOnPropertyChangedCallback(onThemeChangedListener)
    }

    /**
     * Set Fragment directly to the given layoutId and do all needed fragment operations like addToBackStack etc.
     *
     * @param layoutId Container layout where the fragment is shown.
     * Or null to use default fragmentLayoutId (! If fragmentLayoutId is null too an IllegalStateException will be thrown !)
     * @param addToBackStack Fragment will be added to backstack.
     * @param targetFragment Fragment where the result of the fragment will be returned.
     * @param sharedElements Shared elements for the fragment transition.
     */
    fun addFragment(
        fragment: Fragment,
        layoutId: Int? = null,
        addToBackStack: Boolean = true,
        targetFragment: Fragment? = null,
        transactionMethod: FragmentTransactionMethod = FragmentTransactionMethod.Replace,
        sharedElements: List<TransitionSharedElement> = emptyList(),
    ) = addFragments(listOf(fragment), layoutId, addToBackStack, targetFragment, transactionMethod, sharedElements)

    /**
     * Set multiple Fragments at once directly to the given layoutId and do all needed fragment operations like addToBackStack etc.
     *
     * @param layoutId Container layout where the fragment is shown.
     * Or null to use default fragmentLayoutId (! If fragmentLayoutId is null too an IllegalStateException will be thrown !)
     * @param addToBackStack Fragment will be added to backstack.
     * @param targetFragment Fragment where the result of the fragment will be returned.
     * @param transitionSharedElements Shared elements for the fragment transition.
     */
    fun addFragments(
        fragments: List<Fragment>,
        layoutId: Int? = null,
        addToBackStack: Boolean = true,
        targetFragment: Fragment? = null,
        transactionMethod: FragmentTransactionMethod = FragmentTransactionMethod.Replace,
        transitionSharedElements: List<TransitionSharedElement> = emptyList(),
    ) {
        // This is checked before any transaction, so nothing is committed when no container is
        // known.
        if (fragmentLayoutId == null && layoutId == null)
            throw IllegalStateException("Set fragmentLayoutId in onCreate when using fragment operations or pass it through " +
                    "layoutId parameter.")

        // Each fragment gets its own transaction and commit. A failed commit skips only that
        // fragment. With Replace and several fragments, the last one ends up in the container, and
        // with addToBackStack each gets its own back stack entry.
        for (fragment in fragments) {
            val transaction = supportFragmentManager.beginTransaction()
            targetFragment?.apply {
                fragment.setTargetFragment(this, MbActivity.FRAGMENT)
            }

            if (addToBackStack) {
                transaction.addToBackStack(fragment.toString())
            }

            when (transactionMethod) {
                FragmentTransactionMethod.Replace -> {
                    transaction.replace(layoutId ?: fragmentLayoutId!!, fragment)
                }

                FragmentTransactionMethod.Add -> {
                    transaction.add(layoutId ?: fragmentLayoutId!!, fragment)
                }
            }

            for (sharedElement in transitionSharedElements) {
                transaction.addSharedElement(sharedElement.view, sharedElement.transitionName)
            }

            if (transitionSharedElements.isNotEmpty()) {
                transaction.setReorderingAllowed(true)
            }

            // commit() throws after the state has been saved. The fragment is then dropped and
            // only logged, not shown.
            try {
                transaction.commit()
            } catch (exception: IllegalStateException) {
                MbLog.error("Skip commit(). Fragment \'$fragment\' could not be commited due saveInstanceState has already been called!")
            }
        }
    }

    /**
     * Remove fragment from container layout from [fragmentLayoutId].
     */
    fun removeCurrentFragment(): Boolean {
        if (fragmentLayoutId == null)
            throw IllegalStateException("Set fragmentLayoutId in onCreate when using fragment operations")

        // This returns true whenever an entry exists, even when the pop was skipped because the
        // state was already saved.
        if (supportFragmentManager.backStackEntryCount > 0) {
            try {
                supportFragmentManager.popBackStack()
            } catch (exception: IllegalStateException) {
                MbLog.error("Skip popBackStack(). Backstack could not be popped due saveInstanceState has already been called!")
            }

            return true
        }
        return false
    }

    /**
     * Removes a fragment from the current activity.
     */
    fun removeFragment(
        fragment: Fragment,
    ) {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.remove(fragment)
        transaction.commit()
    }

    /**
     * Starts an Intent to create a document.
     */
    fun createDocumentRequest(
        mimetype: String,
        defaultFileName: String,
        callback: (fileUri: Uri) -> Unit
    ) {
        // Only one callback is held. A second request made before the first result arrives
        // replaces it, and the first caller is never called back.
        createDocumentRequestCallback = callback

        val intent = Intent(Intent.ACTION_CREATE_DOCUMENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        // An empty mime type falls back to any type.
        intent.type = mimetype.emptyToNull() ?: "*/*"
        intent.putExtra(Intent.EXTRA_TITLE, defaultFileName)

        createDocumentRequestLauncher.launch(intent)
    }

    /**
     * Starts an Intent to open a fullscreen blocking dialog after the given delay.
     */
    fun showBlockingFullscreenDialog(delayInMilliseconds: Long = 0L) {
        // The dialog activity's result comes back in onActivityResult under
        // BLOCKING_SCREEN_REQUEST_CODE.
        runDelayedOnUiThread(delayInMilliseconds) {
            val intent = Intent(this, FragmentHostActivity::class.java).apply {
                putExtra(PARAMS, FragmentHostActivity.Params.BlockingFullscreenDialog)
            }

            @Suppress("DEPRECATION")
            startActivityForResult(intent, BLOCKING_SCREEN_REQUEST_CODE)
        }
    }

    private val createDocumentRequestLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        if (result.resultCode == RESULT_OK) {
            val uri = result.data?.data

            if (result.data != null) {
                // Only a null data intent is caught here, so a result whose data holds no URI
                // fails at the non-null assertion. The write grant is made persistable so the URI
                // stays usable across restarts. The callback is cleared so it fires at most once.
                contentResolver.takePersistableUriPermission(uri!!, Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                createDocumentRequestCallback?.invoke(uri)
                createDocumentRequestCallback = null
            } else {
                MbLog.error("CREATE_DOCUMENT_REQUEST_CODE called but data is null!")
            }
        }
    }

    @Deprecated("Deprecated in Java")
    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only top-level fragments are notified here, not nested ones, unlike the theme change.
        if (requestCode == BLOCKING_SCREEN_REQUEST_CODE) {
            supportFragmentManager.fragments.forEach {
                val mbFragment = it as? MbFragment
                mbFragment?.onBlockingFullscreenDialogResultReceived(resultCode)
            }

            onFullscreenBlockingDialogResultReceived(resultCode)
        }

        // super is called for every request code, so other results still reach fragments.
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Sets soft input mode to adjust pan and show the keyboard. To scroll to an input on keyboard shown.
     */
    fun scrollToInputOnKeyboardShown() =
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN or
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)

    /**
     * Request permission from user if needed.
     */
    fun requestPermissionIfNeeded(
        permission: String,
        onPermissionGranted: (() -> Unit)? = null,
        onPermissionDenied: (() -> Unit)? = null,
    ) {
        // These fields are overwritten on every call, so the launcher result always goes to the
        // callbacks of the most recent request.
        this.onPermissionGranted = onPermissionGranted
        this.onPermissionDenied = onPermissionDenied

        when {
            // If the permission is already held, no prompt is shown and only the granted callback
            // runs.
            ContextCompat.checkSelfPermission(
                this,
                permission
            ) == PackageManager.PERMISSION_GRANTED -> {
                // Reuse the existing onPermissionGranted logic if the permission was already granted
                this.onPermissionGranted?.invoke()
            }

            else -> requestPermissionLauncher.launch(permission)
        }
    }

    /**
     * Restarts the activity without a transition animation.
     */
    override fun recreate() {
        // The same intent is restarted, so its extras (including PARAMS) are kept. Saved instance
        // state is not passed on, and overridePendingTransition(0, 0) suppresses the animation.
        finish()
        overridePendingTransition(0, 0)
        startActivity(intent)
    }

    /**
     * Returns params that are passed
     * via Activity Intent.
     */
    inline fun <reified T : AbstractMbParams> getMbParams(): T? = getMbParams(T::class.java)

    fun <T : AbstractMbParams> getMbParams(clazz: Class<T>): T? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On older versions the cast is unchecked, so a params object of another subclass
            // fails only where the result is used.
            intent.extras?.getParcelable(PARAMS, clazz)
        } else {
            @Suppress("DEPRECATION", "UNCHECKED_CAST")
            intent.extras?.getParcelable<AbstractMbParams>(PARAMS) as T?
        }

    enum class FragmentTransactionMethod {
        Add,
        Replace,
    }

    abstract class AbstractMbParams : Parcelable

    class TransitionSharedElement(
        val view: View,
        val transitionName: String,
    )

    /**
     * By default, the left, top and right system window insets are applied as padding to [rootView].
     * The bottom padding is set to 0 so that the content draws behind the navigation bar.
     *
     * If you wish to react to [WindowInsets] directly then you should override this function
     * or set [applyDrawingBehindNavigationBarAutomatically] to false.
     */
    open fun onApplyWindowInsets(rootView: View, windowInsets: WindowInsets) {
        val systemWindowInsets = windowInsets.compatSystemWindowInsets
        /**
         * The bottom inset is ignored, so views at the bottom must handle the navigation bar
         * themselves.
         */
        rootView.setPadding(
            systemWindowInsets.left,
            systemWindowInsets.top,
            systemWindowInsets.right,
            0
        )
    }

    /**
     * Lets the content of [rootView] draw behind the navigation bar and applies the
     * window insets through [onApplyWindowInsets].
     *
     * Below Android R this sets the SYSTEM_UI_FLAG_LAYOUT_STABLE and
     * SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION system UI flags.
     */
    fun drawBehindNavigationBar(rootView: View) {
        // From API 30 the window flag replaces the deprecated system UI visibility flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.setDecorFitsSystemWindows(false)
        } else {
            @Suppress("DEPRECATION")
            rootView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        }

        rootView.setOnApplyWindowInsetsListener { v, insets ->
            onApplyWindowInsets(v, insets)
            // The insets are returned unconsumed, so child views still receive them.
            insets
        }

        rootView.requestApplyInsetsWhenAttached()
    }

    /**
     * Default: true
     *
     * If set to true then [MbActivity.onCreate] will call [drawBehindNavigationBar] with the
     * content view as rootView.
     */
    open val applyDrawingBehindNavigationBarAutomatically: Boolean = true

    /**
     * Enables the Material Container Transformation.
     * Call this function in the "starting" Activity.
     */
    fun enableMaterialContainerTransformForStartingActivity() {
        setExitSharedElementCallback(MaterialContainerTransformSharedElementCallback())
        window.sharedElementsUseOverlay = false
    }

    /**
     * Enables the Material Container Transformation.
     * Call this function in the "target" Activity.
     */
    fun enableMaterialContainerTransformForTargetActivity(
        transitionSharedElement: TransitionSharedElement,
    ) {
        // The name must match the one used by the starting activity for the transition to pair the
        // views.
        transitionSharedElement.view.transitionName = transitionSharedElement.transitionName
        setEnterSharedElementCallback(MaterialContainerTransformSharedElementCallback())

        val materialContainerTransform = MaterialContainerTransform()
        materialContainerTransform.addTarget(transitionSharedElement.view)
        // The enter transition runs 300 ms and the return transition 250 ms.
        materialContainerTransform.duration = 300L
        window.sharedElementEnterTransition = materialContainerTransform

        val returnMaterialContainerTransform = MaterialContainerTransform()
        returnMaterialContainerTransform.addTarget(transitionSharedElement.view)
        returnMaterialContainerTransform.duration = 250L
        window.sharedElementReturnTransition = returnMaterialContainerTransform
    }

    override fun onCreateContextMenu(menu: ContextMenu, view: View, menuInfo: ContextMenu.ContextMenuInfo?) {
        // Only long presses on a WebView link with a valid URL get the link menu. Everything else
        // gets the default menu.
        val linkUrl = if (view is WebView) view.hitTestResult.extra?.takeIf { URLUtil.isValidUrl(it) } else null

        if (linkUrl == null) {
            super.onCreateContextMenu(menu, view, menuInfo)
            return
        }

        linkUrl.let { url ->
            menu.add(getString(R.string.copyLinkUrl)).setOnMenuItemClickListener {
                copyToClipboard(url)
                toast(getString(R.string.inClipboard))
                true
            }
            menu.add(getString(R.string.openLinkInBrowser)).setOnMenuItemClickListener {
                // If no app handles the URL, startActivity throws. This is shown as a toast
                // instead of crashing.
                try {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                } catch (exception: Exception) {
                    toast(getString(R.string.exception))
                    MbLog.error(exception)
                }
                true
            }
            menu.add(getString(R.string.shareLinkTitle)).setOnMenuItemClickListener {
                val sendIntent = Intent(Intent.ACTION_SEND)
                sendIntent.type = "text/plain"
                sendIntent.putExtra(Intent.EXTRA_TEXT, url)
                startActivity(
                    Intent.createChooser(
                        sendIntent,
                        getString(R.string.shareLinkChooserTitle)
                    )
                )
                true
            }
        }
    }

    override fun onDestroy() {
        MbColorTheme.removeOnPropertyChangedCallback(onThemeChangedListener)
        super.onDestroy()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (fragmentLayoutId == null) {
            super.onBackPressed()
            return
        }

        // Back first goes to the fragment currently shown in the main container.
        val fragment = supportFragmentManager.findFragmentById(fragmentLayoutId!!)
        if (fragment == null) {
            super.onBackPressed()
            return
        }

        val mbFragment = fragment as? MbFragment

        // An MbFragment returning true consumes the back press completely.
        if (mbFragment?.onBackPressed() == true) {
            return
        } else if (supportFragmentManager.backStackEntryCount > 0) {
            try {
                supportFragmentManager.popBackStack()
            } catch (exception: IllegalStateException) {
                MbLog.error("Skip popBackStack(). Backstack could not be popped due saveInstanceState has already been called!")
            }

            return
        }
        super.onBackPressed()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()

        // Performance tracking is switched off before the lock screen is requested.
        if (App.settings.isAppLockEnabled && AppLockFragment.authenticateNow) {
            App.performanceTracking.enabled = false
            onAppLockUnlockRequest()
        }
    }

    /**
     * Default behavior for [R.id.home] and [R.id.mbMenuItemBack]. Can be overridden to change behavior.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Both items go through onBackPressed, so fragment back handling applies to them as
            // well.
            android.R.id.home, R.id.home, R.id.mbMenuItemBack -> onBackPressed()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }
}
