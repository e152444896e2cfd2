/*
 * Builds the home screen from stored NavigationItem rows: live Realm queries feed the side drawer
 * and the ViewPager2 pages, and their change listeners rebuild both when the rows change. Screens
 * opened over the pages go into coordinatorLayout, and onFragmentsChanged switches the pager,
 * tabs, banner ad and toolbar between page mode and overlay mode whenever the back stack or the
 * tab list changes. The toolbar is chosen from the fragment on top, and search queries go to the
 * searchable fragments under it. Deeplinks need the pages first, so onCreate builds them before
 * handing the intent to HomeDeeplinkHandler; a calendar link that comes early waits until a
 * CalendarFragment view exists.
 */
package com.selnera.studo.home

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayoutMediator
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.app.NavigationBarStyle
import com.selnera.studo.auth.applock.AppLockFragment
import com.selnera.studo.auth.otp.OneTimePasswordAuthenticatorFragment
import com.selnera.studo.auth.otp.OneTimePasswordModel
import com.selnera.studo.databinding.HomeHomeActivityBinding
import com.selnera.studo.db.AdPosition
import com.selnera.studo.db.NavigationItem
import com.selnera.studo.home.calendar.CalendarFragment
import com.selnera.studo.util.FragmentHostActivity
import com.selnera.studo.util.font.MbIcon
import com.selnera.studo.util.font.Studo
import com.selnera.studo.util.mb.MbActivity
import com.selnera.studo.util.mb.MbNetworkChangePromptHelper
import com.selnera.studo.util.mb.MbRealm
import com.selnera.studo.util.mb.MbSearchableActivity
import com.selnera.studo.util.mb.MbSearchableFragment
import com.selnera.studo.util.mb.MbSession
import com.selnera.studo.util.mb.ad.MbAd
import com.selnera.studo.util.mb.binding.MbBindingActivity
import com.selnera.studo.util.mb.extensions.applyBottomNavigationBarPadding
import com.selnera.studo.util.mb.extensions.getColor
import com.selnera.studo.util.mb.extensions.getTextView
import com.selnera.studo.util.mb.extensions.gone
import com.selnera.studo.util.mb.extensions.invisible
import com.selnera.studo.util.mb.extensions.lockOrientation
import com.selnera.studo.util.mb.extensions.recalculateBottomNavigationBarMargin
import com.selnera.studo.util.mb.extensions.runRealm
import com.selnera.studo.util.mb.extensions.showKeyboard
import com.selnera.studo.util.mb.extensions.showWithLog
import com.selnera.studo.util.mb.extensions.unlockOrientation
import com.selnera.studo.util.mb.extensions.visible
import com.selnera.studo.util.mb.themeable.MbColorTheme
import com.selnera.studo.util.runDelayedOnUiThread
import com.selnera.studo.util.toolbar.HomeToolbar
import com.selnera.studo.util.toolbar.StandardToolbar
import io.realm.RealmResults
import io.realm.Sort
import java.lang.ref.WeakReference

/**
 * The home screen: one page per navigation item of the server (tabs at the top or bottom), the
 * side drawer with the other items, and the screens opened over the pages.
 */
class HomeActivity : MbBindingActivity<HomeHomeActivityBinding>(), MbSearchableActivity, MbSession.AuthStateListener {

    /**
     * Held weakly so this static field does not keep a destroyed activity alive; onDestroy clears
     * it only while it still points at that activity.
     */
    companion object {
        /** The running home screen, for screens outside it that need to finish or reach it. */
        var instance: WeakReference<HomeActivity>? = null

        /**
         * False both after onDestroy cleared the reference and after the activity was collected.
         */
        fun isCreated(): Boolean = instance?.get() != null
    }

    /** An action of a snackbar: its label and what a tap on it does. */
    class SnackbarAction(val text: CharSequence, val action: () -> Unit)

    /** The page shown while there is no navigation item yet. */
    class EmptyNavigationItem : Fragment() {
        /**
         * Returns an empty FrameLayout; PagerAdapter shows it as its single page while tabItems is
         * empty.
         */
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            FrameLayout(inflater.context)
    }

    override val binderInflater: (LayoutInflater) -> HomeHomeActivityBinding = HomeHomeActivityBinding::inflate

    /**
     * Opened with the activity and closed in onDestroy; every live query and listener below
     * depends on it staying open.
     */
    private val realm = MbRealm.instance()
    /**
     * Its deeplinkedFragmentPosition is read and cleared by onBackPressed.
     */
    private val deeplinkHandler = HomeDeeplinkHandler()
    private lateinit var homeToolbar: HomeToolbar
    private lateinit var standardToolbar: StandardToolbar
    private lateinit var sideDrawer: SideDrawer
    /**
     * Both results are kept as fields so onDestroy can remove their change listeners.
     */
    private var sideDrawerItems: RealmResults<NavigationItem>? = null
    private var tabItemResults: RealmResults<NavigationItem>? = null
    /**
     * A detached copy of the page rows; PagerAdapter, the tab texts and tabPosition read this
     * list, not the live results.
     */
    private var tabItems: List<NavigationItem> = emptyList()
    private var pagerAdapter: PagerAdapter? = null
    private var tabLayoutMediator: TabLayoutMediator? = null
    private var snackbar: Snackbar? = null
    /**
     * Set while the app lock overlay is shown; back then finishes the activity.
     */
    private var isShowingFullScreenOverlay = false
    /**
     * Calendar deeplink parameters waiting for a CalendarFragment view; they are used once and
     * reset to null.
     */
    private var delayedCalendarDeeplink: Map<String, String>? = null

    /** The query of the search view, given to searchable screens as they open. */
    @set:JvmName("storeSearchQuery")
    var searchQuery: String? = null

    /** Registered before the activity starts, as AndroidX requires; a closed picker gives no uri. */
    val pickMedia: ActivityResultLauncher<PickVisualMediaRequest> =
        registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
            uri?.let {
                // The picked image is decoded as a QR code inside runRealm, the same as the
                // content-chooser path in onActivityResult.
                runRealm { OneTimePasswordModel(this).decodeQrCodeFromImageUri(this@HomeActivity, uri) }
            }
        }

    val currentViewPagerPosition: Int
        get() = binding.viewPager.currentItem

    /**
     * 0 before inflateHomeFragments sets the adapter; afterwards at least 1, since getItemCount
     * never returns less.
     */
    val viewPagerItemCount: Int
        get() = pagerAdapter?.itemCount ?: 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        instance = WeakReference(this)
        binding.colorTheme = MbColorTheme
        // Names coordinatorLayout as the fragment container; currentFragment, onFragmentsChanged
        // and updateBannerAd test that container to tell whether a screen is open over the pages.
        fragmentLayoutId = R.id.coordinatorLayout

        // The two toolbars are the first and second children of toolbarLayout, which updateToolbar
        // switches with displayedChild 0 and 1; the menu lambda reads sideDrawer, which is
        // assigned further down in onCreate, before any tap.
        homeToolbar = HomeToolbar(this, binding.toolbarLayout.getChildAt(0))
            .withMenuIcon { sideDrawer.show() }
            .withSupportIcon { App.triggerSupport(this, false) }
        standardToolbar = StandardToolbar(this, binding.toolbarLayout.getChildAt(1)).searchable(this)

        // Moves the tab layout before any tab exists; with the top style it only pads the banner
        // ad.
        applyNavigationBarStyle()

        sideDrawer = SideDrawer(this, savedInstanceState)
        // Drawer entries are rows flagged showAsSideDrawerItem with an empty popupId, by ascending
        // position; the listener pushes every later change to the drawer.
        sideDrawerItems = realm.where(NavigationItem::class.java)
            .equalTo("showAsSideDrawerItem", true)
            .equalTo("popupId", "")
            .sort("position", Sort.ASCENDING)
            .findAll().also { items ->
                sideDrawer.setItems(items)
                items.addChangeListener { results -> sideDrawer.setItems(results) }
            }

        // Every push or pop of a screen over the pages decides pager visibility, banner ad and
        // toolbar again.
        supportFragmentManager.addOnBackStackChangedListener { onFragmentsChanged() }
        // The false argument limits the callbacks to fragments of supportFragmentManager itself;
        // child fragments are not reported.
        supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {
                // The first CalendarFragment view after delayDeeplinkHandling takes the waiting
                // deeplink, which is cleared before handling so it runs only once.
                val userInfos = delayedCalendarDeeplink
                if (f is CalendarFragment && userInfos != null) {
                    delayedCalendarDeeplink = null
                    deeplinkHandler.handleCalendarDeeplink(this@HomeActivity, userInfos, f)
                }
                // a page's fragment is created after its page is selected
                if (f === currentPageFragment) updateToolbar()
            }
        }, false)

        binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Posted so the toolbar is updated after the pager has finished the selection; the
                // isDestroyed check covers a post that runs after onDestroy.
                runDelayedOnUiThread(0) { if (!isDestroyed) updateToolbar() }
            }
        })

        MbAd.addChangeListener(this) { updateBannerAd() }

        // The pages come first: a link to a page selects it
        inflateHomeFragments()
        handleIntentDeeplink(intent)
        deeplinkHandler.handleDeeplinkIfNeeded(this)

        // Only on a fresh start; after a rotation or a restore the prompt is not shown again.
        if (savedInstanceState == null) {
            showStartPromptIfNeeded()
        }
    }

    override fun onResume() {
        super.onResume()
        deeplinkHandler.handleDeeplinkIfNeeded(this)
    }

    override fun onStart() {
        super.onStart()
        // The auth listener lives from onStart to onStop only, so a logout while the activity is
        // stopped is not delivered here.
        App.session.addAuthStateListener(this)
    }

    override fun onStop() {
        App.session.removeAuthStateListener(this)
        super.onStop()
    }

    /** A logout (the drawer's, or the server's) leaves Home for sign-in. */
    override fun onAuthStateChanged(loggedIn: Boolean) {
        if (!loggedIn) {
            // The listener is removed before rewinding, so a second logout event does not start
            // the sign-in flow again through this activity.
            App.session.removeAuthStateListener(this)
            App.session.rewindToSignIn(this)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes getIntent return the new intent for code that reads it later.
        setIntent(intent)
        handleIntentDeeplink(intent)
    }

    fun handleIntentDeeplink(intent: Intent) = deeplinkHandler.handleIntentDeeplink(this, intent)

    override fun onDestroy() {
        // Cleared only if it still points here, so a newer HomeActivity created before this one is
        // destroyed keeps its reference.
        if (instance?.get() == this) instance = null
        tabLayoutMediator?.detach()
        tabItemResults?.removeAllChangeListeners()
        sideDrawerItems?.removeAllChangeListeners()
        sideDrawer.invalidateNotificationHandler()
        // Closed last, after the listeners on its results are removed.
        realm.close()
        super.onDestroy()
    }

    // =================
    // Pages
    // =================

    private fun inflateHomeFragments() {
        // Builds the pager only once; a second call keeps the existing adapter and queries.
        if (pagerAdapter != null) return
        val adapter = PagerAdapter()
        pagerAdapter = adapter
        binding.viewPager.adapter = adapter
        // Gives each tab the text and icon of its row; with no rows the single placeholder tab
        // gets neither.
        tabLayoutMediator = TabLayoutMediator(binding.tabLayout, binding.viewPager) { tab, position ->
            val item = tabItems.getOrNull(position) ?: return@TabLayoutMediator
            tab.text = item.localizedName
            MbIcon.loadIcon(item.iconRaw) { drawable, _ -> tab.icon = drawable }
        }.also { it.attach() }

        // Page rows are those not shown in the drawer and with an empty popupId, by ascending
        // position; setTabItems runs now and on each change.
        tabItemResults = realm.where(NavigationItem::class.java)
            .equalTo("showAsSideDrawerItem", false)
            .equalTo("popupId", "")
            .sort("position", Sort.ASCENDING)
            .findAll().also { results ->
                setTabItems(results)
                results.addChangeListener { changed -> setTabItems(changed) }
            }
    }

    /** Rows of the side drawer's header and footer are stored with the items but are no pages. */
    private fun setTabItems(results: RealmResults<NavigationItem>) {
        // Copied out of Realm so tabItems does not change under the adapter between updates; rows
        // whose type starts with sideDrawer are left out.
        val items = realm.copyFromRealm(results.filter { !it.type.startsWith("sideDrawer") })
        // The same ids and types in the same order let the pages stay and only refresh tab texts
        // and icons; e.g. a renamed tab takes this path, while a moved, added or removed row
        // rebuilds the pages.
        if (items.map { it.id to it.type } == tabItems.map { it.id to it.type } && pagerAdapter?.itemCount != 0) {
            // Only names or icons changed
            tabItems = items
            items.forEachIndexed { index, item ->
                val tab = binding.tabLayout.getTabAt(index) ?: return@forEachIndexed
                tab.text = item.localizedName
                MbIcon.loadIcon(item.iconRaw) { drawable, _ -> tab.icon = drawable }
            }
            return
        }
        tabItems = items
        // FragmentStateAdapter then asks getItemId and containsItem again, so pages whose row is
        // gone are dropped and new rows get new fragments.
        @Suppress("NotifyDataSetChanged")
        pagerAdapter?.notifyDataSetChanged()
        // The progress bar stays up while no page rows exist yet.
        binding.homeScreenProgressBar.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
        // Tab visibility depends on the page count, so page or overlay mode is worked out again.
        onFragmentsChanged()
    }

    /** The page of [item] in the pager, or null if it has none. */
    fun tabPosition(item: NavigationItem): Int? =
        tabItems.indexOfFirst { it.type == item.type && (item.id.isEmpty() || it.id == item.id) }.takeIf { it >= 0 }
            ?: tabItems.indexOfFirst { it.type == item.type }.takeIf { it >= 0 && item.id.isNotEmpty() }

    private inner class PagerAdapter : FragmentStateAdapter(this@HomeActivity) {
        /**
         * At least 1, so the placeholder page exists before any row arrives.
         */
        override fun getItemCount() = tabItems.size.coerceAtLeast(1)

        /**
         * A page id must stay the same for one row across updates, since FragmentStateAdapter
         * keeps fragments by id; e.g. id "7" with type "news" hashes "7news", and the placeholder
         * gets Long.MIN_VALUE.
         */
        override fun getItemId(position: Int): Long =
            tabItems.getOrNull(position)?.let { (it.id + it.type).hashCode().toLong() } ?: Long.MIN_VALUE

        /**
         * Must agree with getItemId: while tabItems is empty only the placeholder id is kept,
         * otherwise any id a current row hashes to.
         */
        override fun containsItem(itemId: Long): Boolean =
            if (tabItems.isEmpty()) itemId == Long.MIN_VALUE else tabItems.any { (it.id + it.type).hashCode().toLong() == itemId }

        /**
         * Falls back to the empty page when the position has no row or navigationItemFragment
         * gives null for it.
         */
        override fun createFragment(position: Int): Fragment =
            tabItems.getOrNull(position)?.let { navigationItemFragment(it, position) } ?: EmptyNavigationItem()
    }

    /**
     * FragmentStateAdapter tags each page fragment "f" plus its item id, so this finds the
     * fragment of the selected page, or null before it is created.
     */
    private val currentPageFragment: Fragment?
        get() = pagerAdapter?.let { supportFragmentManager.findFragmentByTag("f" + it.getItemId(currentViewPagerPosition)) }

    /** The screen on top: the one opened over the pages, or else the current page. */
    private val currentFragment: Fragment?
        get() = supportFragmentManager.findFragmentById(R.id.coordinatorLayout) ?: currentPageFragment

    /**
     * A null position is ignored; the default delayed call posts the change to the UI thread and
     * skips it once the activity is destroyed, and no call animates.
     */
    fun setCurrentViewPagerPosition(position: Int?, delayed: Boolean = true) {
        position ?: return
        if (delayed) {
            runDelayedOnUiThread(0) { if (!isDestroyed) binding.viewPager.setCurrentItem(position, false) }
        } else {
            binding.viewPager.setCurrentItem(position, false)
        }
    }

    /**
     * Jumps straight to page 0, without posting.
     */
    fun scrollToFirstPage() = setCurrentViewPagerPosition(0, delayed = false)

    /** Shows the calendar tab under its current title, e.g. the month on screen. */
    fun updateCalendarNavigationItemTitle(title: String) {
        // Does nothing when no page has type calendar.
        val position = tabItems.indexOfFirst { it.type == "calendar" }.takeIf { it >= 0 } ?: return
        binding.tabLayout.getTabAt(position)?.text = title
    }

    /**
     * A calendar deeplink that came before the calendar page exists: it goes to the calendar as
     * soon as its view is created, on its page or, without one, over the pages.
     */
    fun delayDeeplinkHandling(userInfos: Map<String, String>) {
        delayedCalendarDeeplink = userInfos
        val position = tabItems.indexOfFirst { it.type == "calendar" }
        // A calendar page is selected so its fragment view gets created; without one, the calendar
        // opens over the pages if pages exist or the pager is not built yet, while during loading
        // nothing opens and the deeplink waits for a CalendarFragment.
        if (position >= 0) {
            setCurrentViewPagerPosition(position, delayed = false)
        } else if (tabItems.isNotEmpty() || pagerAdapter == null) {
            // navigationItemFragment must return a fragment for the calendar type here, or the !!
            // throws.
            addFragment(navigationItemFragment(NavigationItem().apply { type = "calendar" }, null)!!)
            showAndUpdateStandardToolbar()
        }
    }

    private fun onFragmentsChanged() {
        // A fragment in coordinatorLayout means a screen is open over the pages, which hides the
        // pager, tabs and divider.
        val hasScreenOnTop = supportFragmentManager.findFragmentById(R.id.coordinatorLayout) != null
        if (hasScreenOnTop) {
            binding.viewPager.invisible()
            binding.tabLayout.gone()
            binding.divider.gone()
        } else {
            binding.viewPager.visible()
            // Tabs show only with two or more pages; e.g. one page, or the placeholder, shows no
            // tab bar, and the divider follows the tab bar.
            binding.tabLayout.visibility = if (tabItems.size > 1) View.VISIBLE else View.GONE
            binding.divider.visibility = binding.tabLayout.visibility
            // Back in page mode the drawer is unlocked again; screens over the pages can lock it
            // through lockSideDrawer.
            sideDrawer.unlock()
        }
        updateBannerAd()
        updateToolbar()
    }

    // =================
    // Toolbar and search
    // =================

    private fun updateToolbar() {
        val fragment = currentFragment as? HomeFragment<*>
        // The plain toolbar is used when the top HomeFragment has a back stack entry under it, a
        // title or a right icon; a top fragment that is no HomeFragment always gets the logo
        // toolbar.
        if (fragment != null && (supportFragmentManager.backStackEntryCount > 0 || fragment.title().isNotEmpty() || fragment.iconRight() != null)) {
            showAndUpdateStandardToolbar()
        } else {
            binding.toolbarLayout.displayedChild = 0
            homeToolbar.updateLogo()
        }
    }

    /** Shows the plain toolbar with the title, icons and search of the screen on top. */
    fun showAndUpdateStandardToolbar() {
        // displayedChild 1 is standardToolbar, the second child of toolbarLayout.
        binding.toolbarLayout.displayedChild = 1
        val fragment = currentFragment as? HomeFragment<*>
        standardToolbar.text(fragment?.title() ?: "")

        val leftAction = fragment?.iconLeftAction()
        // A page with no custom left action gets the menu icon that opens the drawer; every other
        // case gets up navigation with the action, which may be null.
        if (leftAction == null && supportFragmentManager.findFragmentById(R.id.coordinatorLayout) == null) {
            standardToolbar.withIconLeft(Studo.Icon.stu_navbar_menu, R.string.menu, R.color.iconColor.getColor(), 18) { sideDrawer.show() }
        } else {
            standardToolbar.withUpNavigation(leftAction)
        }

        val iconRight = fragment?.iconRight()
        // Called with nulls too when the screen has no right icon; the click handler then does
        // nothing.
        standardToolbar.withIconRight(iconRight?.icon, iconRight?.description, iconRight?.colorInt, iconRight?.padding) {
            iconRight?.onClickListener?.invoke()
        }

        // Only searchable screens keep the search view, with their own hint; all others hide it.
        if (fragment is MbSearchableFragment) {
            standardToolbar.searchView.queryHint = fragment.getSearchViewHint()
            standardToolbar.showSearchView()
        } else {
            standardToolbar.hideSearchView()
        }
    }

    /** The left icon of the plain toolbar goes back, through the screen's own action if it has one. */
    fun setToolbarNavigationUpAction() {
        standardToolbar.withUpNavigation((currentFragment as? HomeFragment<*>)?.iconLeftAction())
    }

    /** The left icon of the plain toolbar closes the screen, through its own action if it has one. */
    fun setToolbarNavigationCloseAction() {
        standardToolbar.withClose((currentFragment as? HomeFragment<*>)?.iconLeftAction())
    }

    /**
     * Setting isIconified to false expands the search view before it takes focus and opens the
     * keyboard.
     */
    fun requestSearchViewFocus() {
        standardToolbar.showSearchView()
        standardToolbar.searchView.isIconified = false
        standardToolbar.searchView.requestFocus()
        standardToolbar.searchView.showKeyboard()
    }

    /** Puts [query] into the search view, which passes it on to the searchable screens. */
    fun setSearchQuery(query: String?) {
        // Stored first so searchable screens opened later start with the query; passing false only
        // sets the text and does not submit it.
        searchQuery = query
        standardToolbar.searchView.setQuery(query ?: "", false)
    }

    /**
     * When this returns true, onBackPressed takes the back press as handled.
     */
    override fun clearSearchView(): Boolean = standardToolbar.clearSearchView()

    override fun onQueryChange(query: String?) {
        searchQuery = query
        shownSearchableFragments().forEach { it.onSearchQuery(query) }
    }

    /**
     * A submit is handled exactly like a text change.
     */
    override fun onQuerySubmit(query: String?) = onQueryChange(query)

    override fun onSearchViewFocusChanged(hasFocus: Boolean) {
        shownSearchableFragments().forEach { it.onSearchViewFocusChanged(hasFocus) }
    }

    /** The searchable fragments of the screen shown, at any depth: hidden pages get no search. */
    private fun shownSearchableFragments(): List<MbSearchableFragment> = currentFragment?.let {
        // The top fragment if it is searchable, plus those getSearchableFragments finds under it;
        // e.g. a searchable page with two searchable children gives three.
        listOfNotNull(it as? MbSearchableFragment) + getSearchableFragments(it.childFragmentManager)
    } ?: emptyList()

    // =================
    // Side drawer, snackbar, banner ad
    // =================

    fun lockSideDrawer() = sideDrawer.lock()

    fun showSnackbar(text: CharSequence, action: SnackbarAction? = null) {
        // Only one snackbar at a time: the old one is dismissed first.
        hideSnackbar()
        // Indefinite, so it stays until hideSnackbar or the next showSnackbar; the text may take
        // up to five lines.
        snackbar = Snackbar.make(binding.coordinatorLayout, text, Snackbar.LENGTH_INDEFINITE).apply {
            recalculateBottomNavigationBarMargin()
            getTextView().maxLines = 5
            if (action != null) setAction(action.text) { action.action() }
            showWithLog()
        }
    }

    fun hideSnackbar() {
        snackbar?.dismiss()
        // Cleared so a later hideSnackbar does nothing.
        snackbar = null
    }

    fun hideBannerAd() {
        binding.bannerAdView.gone()
    }

    /** The home ad shows under the pages alone, for users without pro. */
    private fun updateBannerAd() {
        // All three must hold; e.g. a pro user, no available home ad or an open screen over the
        // pages hides the ad.
        val showAd = !App.settings.isPro && MbAd.isHomeAdAvailable() &&
            supportFragmentManager.findFragmentById(R.id.coordinatorLayout) == null
        if (showAd) {
            binding.bannerAdView.loadAd(this, AdPosition.PositionId.HOME)
        } else {
            hideBannerAd()
        }
    }

    /** With the bottom style the tabs sit under the pages, above the system's navigation bar. */
    private fun applyNavigationBarStyle() {
        // Top style: only the banner ad gets the bottom padding, and the views stay where the
        // layout puts them.
        if (App.settings.navigationBarStyle != NavigationBarStyle.BOTTOM) {
            binding.bannerAdView.applyBottomNavigationBarPadding()
            return
        }
        val content = binding.homeContentLayout
        // Divider and tabs are taken out and put back right after coordinatorLayout, divider
        // first; the index is taken after both removals, so the order becomes pages, divider,
        // tabs, and the padding goes to the tabs instead of the ad.
        content.removeView(binding.divider)
        content.removeView(binding.tabLayout)
        val index = content.indexOfChild(binding.coordinatorLayout) + 1
        content.addView(binding.divider, index)
        content.addView(binding.tabLayout, index + 1)
        binding.tabLayout.applyBottomNavigationBarPadding()
    }

    /**
     * On a fresh start: the phone number migration the server asks for, the referral reward, or
     * the prompt after a change of the SIM operator.
     */
    private fun showStartPromptIfNeeded() {
        // The first matching case wins, so at most one screen opens per fresh start; e.g. with a
        // soft migration and a referral reward both due only the migration shows, and the referral
        // waits for a later start.
        val params = when {
            App.settings.phoneNumber == null && App.settings.phoneNumberForceMigrationOnAppStart ->
                FragmentHostActivity.Params.SmsForceMigration
            App.settings.phoneNumber == null && App.settings.phoneNumberSoftMigrationOnAppStart -> {
                // The soft migration and the referral clear their flags, so each shows once; the
                // forced migration is not cleared and returns on each fresh start while no phone
                // number is set.
                App.settings.phoneNumberSoftMigrationOnAppStart = false
                FragmentHostActivity.Params.SmsAuth
            }
            App.settings.shouldShowReferralReward -> {
                App.settings.shouldShowReferralReward = false
                FragmentHostActivity.Params.Referral
            }
            MbNetworkChangePromptHelper.shouldPromptUserToChangeNumberSettings() ->
                FragmentHostActivity.Params.NetworkChangePrompt
            else -> return
        }
        startActivity(Intent(this, FragmentHostActivity::class.java).apply {
            putExtra(MbActivity.PARAMS, params)
        })
    }

    // =================
    // App lock, theme, back, results
    // =================

    override fun onAppLockUnlockRequest() {
        // The lock screen goes into fullScreenOverlayLayout, not coordinatorLayout, so
        // onFragmentsChanged still treats the pages as shown beneath it.
        val fragment = AppLockFragment::class.java.getDeclaredConstructor().newInstance()
        addFragment(fragment, R.id.fullScreenOverlayLayout, false)
        binding.fullScreenOverlayLayout.visible()
        // Orientation stays locked while the overlay is up and is unlocked in onAppLockUnlocked.
        lockOrientation()
        isShowingFullScreenOverlay = true
    }

    override fun onAppLockUnlocked() {
        // Removes the first AppLockFragment found, then hides the overlay and restores orientation
        // and normal back handling.
        supportFragmentManager.fragments.filterIsInstance<AppLockFragment>()
            .firstOrNull()?.let { removeFragment(it) }
        binding.fullScreenOverlayLayout.gone()
        unlockOrientation()
        isShowingFullScreenOverlay = false
    }

    override fun onThemeChange() {
        // The isInitialized check skips the drawer when sideDrawer has not been assigned yet.
        if (::sideDrawer.isInitialized) sideDrawer.onThemeChange()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // The first match handles back, in this order: lock overlay, open drawer, search view, a
        // screen over the pages, the page a deeplink stored, any page but the first; only on the
        // first page with nothing open does the default back run.
        when {
            // The app lock blocks the screen, so back closes the app
            isShowingFullScreenOverlay -> finish()
            binding.drawerLayout.isOpen -> binding.drawerLayout.close()
            clearSearchView() -> Unit
            supportFragmentManager.findFragmentById(R.id.coordinatorLayout) != null -> super.onBackPressed()
            // The stored deeplink position is used once and then cleared, so the next back goes on
            // to page 0 or out.
            deeplinkHandler.deeplinkedFragmentPosition != null -> {
                setCurrentViewPagerPosition(deeplinkHandler.deeplinkedFragmentPosition, delayed = false)
                deeplinkHandler.deeplinkedFragmentPosition = null
            }
            currentViewPagerPosition != 0 -> scrollToFirstPage()
            else -> super.onBackPressed()
        }
    }

    /** An image picked through the content chooser, which the authenticator opens without the photo picker. */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // Only an OK result for the QR-import request is decoded; other results go straight to
        // super.
        if (resultCode == Activity.RESULT_OK && requestCode == OneTimePasswordAuthenticatorFragment.IMPORT_QR_CODE_FROM_IMAGE) {
            val uri = intent?.data ?: return
            runRealm { OneTimePasswordModel(this).decodeQrCodeFromImageUri(this@HomeActivity, uri) }
        }
        super.onActivityResult(requestCode, resultCode, intent)
    }
}
