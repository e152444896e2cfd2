/*
 * Shows the news feed in a RecyclerView through NewsAdapter, and adds a toolbar options menu made
 * of fixed entries plus FAQ rows read from Realm. When Params carries a newsId, it checks every
 * NewsFeedItem Realm type for that id. If none has it, it fetches the item from the backend on a
 * background thread and writes the JSON into Realm. On resume it tracks impressions of the visible
 * feed items, and it sends stored Impression rows to the backend 10 seconds after the view is
 * created and again on pause.
 */
package com.selnera.studo.home.news

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.LinearLayoutManager
import com.mikepenz.iconics.typeface.library.googlematerial.GoogleMaterial
import com.mikepenz.iconics.view.IconicsImageView
import com.selnera.backend.core.utils.JsonHandler
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.app.payloads.SingleNewsResponse
import com.selnera.studo.databinding.RecyclerViewBinding
import com.selnera.studo.db.CustomizeNewsItem
import com.selnera.studo.db.FaqElement
import com.selnera.studo.db.Impression
import com.selnera.studo.db.NewsFeedItem
import com.selnera.studo.home.HomeActivity
import com.selnera.studo.home.HomeFragment
import com.selnera.studo.home.news.customizeNewsFeed.CustomizeNewsFeedTabsFragment
import com.selnera.studo.util.ImpressionCollector
import com.selnera.studo.util.runAsync
import com.selnera.studo.util.runDelayed
import com.selnera.studo.util.extensions.getCurrentFragment
import com.selnera.studo.util.mb.MbActivity
import com.selnera.studo.util.mb.MbLog
import com.selnera.studo.util.mb.extensions.applyBottomNavigationBarPadding
import com.selnera.studo.util.mb.extensions.getColor
import com.selnera.studo.util.mb.extensions.runRealmTransaction
import com.selnera.studo.util.network.manager.HttpMethod
import com.selnera.studo.util.network.manager.Request
import com.selnera.studo.util.network.manager.executeBlocking
import io.realm.kotlin.where
import kotlin.reflect.typeOf
import kotlinx.parcelize.Parcelize

class NewsFragment : HomeFragment<RecyclerViewBinding>() {
    private var adapter: NewsAdapter? = null
    private var layoutManager: LinearLayoutManager? = null
    /**
     * Set in onCreate and read by onViewLazilyCreated, shouldShowLoadingIndicatorOnCreate and
     * fetchSingleNewsIfNeeded, so reading it before onCreate throws.
     */
    private lateinit var params: Params
    /**
     * Starts true so the first onResume of this instance skips tracking; it is never set back to
     * true.
     */
    private var skipTrackingDueBackStackChange = true
    /**
     * Counts how many more resumes should skip tracking; onViewLazilyCreated sets it to 2 when the
     * view is restored from saved state.
     */
    var skipTrackingDueScreenOrientationChange = 0

    override fun title() = getString(R.string.news)
    override fun iconRight() = HomeFragment.IconAction(
        icon = GoogleMaterial.Icon.gmd_more_vert,
        description = R.string.optionsMenu,
        colorInt = R.color.studo_on_primary.getColor(),
        padding = 20,
        onClickListener = {
            runOnUiThreadIfAttached {
                // The popup is anchored to the activity's right toolbar icon, which is looked up
                // in the window's decor view.
                val buttonForMenu: IconicsImageView =
                    mbActivity!!.window.decorView.findViewById(R.id.icon_right)
                val popup = PopupMenu(requireContext(), buttonForMenu, 0, 0, R.style.PopupMenu)
                val menu = popup.menu
                menu.add(getString(R.string.newsFeedCustomize)).setOnMenuItemClickListener {
                    showFragment<CustomizeNewsFeedTabsFragment>(
                        CustomizeNewsFeedTabsFragment.Params(CustomizeNewsItem.ViewType.Organizations)
                    )
                    true
                }

                // Each FAQ row with settingsSection "news" and a non-empty optionsMenuTitle adds
                // one entry, placed between "customize" and "ask question" in query order.
                realm
                    .where<FaqElement>()
                    .equalTo("settingsSection", "news").and()
                    .notEqualTo("optionsMenuTitle", "")
                    .findAll()
                    .forEach { faq ->
                        val deeplinkUrl = faq.deeplinkUrl
                        menu.add(faq.optionsMenuTitle).setOnMenuItemClickListener {
                            MbLog.info("Open Faq: $deeplinkUrl")
                            App.performInAppDeeplinkWithWebFallback(this, deeplinkUrl)
                            true
                        }
                    }

                menu.add(getString(R.string.askQuestion)).setOnMenuItemClickListener {
                    App.triggerSupport(requireContext(), true)
                    true
                }

                popup.show()
            }
        }
    )
    override val analyticsScreenName = "News"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing or wrongly typed params object throws here, which fails the fragment before
        // any view is created.
        params = getMbParams(Params::class.java)!! as Params
    }

    override fun onViewLazilyCreated(view: View, savedInstanceState: Bundle?) {
        // With saved state the next two resumes skip tracking; without it none do (beyond the
        // first-resume skip).
        skipTrackingDueScreenOrientationChange = if (savedInstanceState != null) 2 else 0
        withPullToRefresh(binding.refreshLayout)

        val newsId = params.newsId
        adapter = NewsAdapter(this, binding.recyclerView, newsId = newsId).also {
            it.withDataChangeListener(binding.viewSwitcher)
            binding.recyclerView.adapter = it
        }
        layoutManager = LinearLayoutManager(context)
        binding.recyclerView.layoutManager = layoutManager
        binding.recyclerView.applyBottomNavigationBarPadding()
        binding.recyclerView.isVerticalScrollBarEnabled = false
        binding.emptyView.text = getString(R.string.noNewsAvailableYet)
        // Shows the spinner at once only when the rule in shouldShowLoadingIndicatorOnCreate
        // holds.
        if (shouldShowLoadingIndicatorOnCreate) {
            binding.refreshLayout.isRefreshing = true
        }

        //Send impressions after 10 seconds
        runDelayed(10_000) {
            ImpressionCollector.sendNewsImpressionsToBackend()
        }
        // Runs after the adapter is attached, so a fetched item written to Realm can reach the
        // adapter through its listeners.
        fetchSingleNewsIfNeeded()
    }

    private val shouldShowLoadingIndicatorOnCreate: Boolean
        get() {
            val homeActivity = mbActivity as? HomeActivity
            if (homeActivity?.viewPagerItemCount == 1) {
                val currentFragment = parentFragmentManager.getCurrentFragment()
                // Example: a pager with one item whose current fragment is this NewsFragment and
                // whose Params has no newsId returns true, while the same setup with a newsId
                // returns false.
                return if (currentFragment is NewsFragment || currentFragment is HomeActivity.EmptyNavigationItem) {
                    params.newsId == null
                } else {
                    false
                }
            }
            return false
        }

    private fun visibleItemPositions(): Iterable<Int> {
        val currentLayoutManager = layoutManager ?: return emptyList()

        val firstVisibleItem = currentLayoutManager.findFirstVisibleItemPosition()
        val lastVisibleItem = currentLayoutManager.findLastVisibleItemPosition()
        // The range includes both ends, so first 3 and last 5 yield 3, 4 and 5. With nothing
        // visible both are -1, giving the single position -1, which getOrNull in onResume turns
        // into null.
        return (firstVisibleItem..lastVisibleItem)
    }

    override fun onResume() {
        super.onResume()

        //Skip tracking on the first resume
        if (skipTrackingDueBackStackChange) {
            skipTrackingDueBackStackChange = false
            return
        }

        //Skip tracking if we changed the screen orientation
        if (skipTrackingDueScreenOrientationChange > 0) {
            skipTrackingDueScreenOrientationChange--
            return
        }

        // Only NewsFeedItem entries are tracked; positions outside the items list give null and
        // are skipped.
        visibleItemPositions().forEach { position ->
            val item = adapter!!.items.getOrNull(position)
            if (item is NewsFeedItem) {
                //Track impression of the visible item
                adapter!!.trackItem(item, position)

                //Reload the WebView of a visible news post
                val viewHolder =
                    binding.recyclerView.findViewHolderForLayoutPosition(position) as? NewsAdapter.NewsPostViewHolder
                // The WebView is expected as the first child of webViewHolder; any other holder or
                // child gives null, and nothing reloads.
                val webView = viewHolder?.webViewHolder?.getChildAt(0) as? WebView
                webView?.reload()
            }
        }
    }

    override fun onPause() {
        // Sends only when at least one Impression row is stored, and does so before super.onPause.
        val impressions = realm.where<Impression>().findAll()
        if (impressions.isNotEmpty()) {
            ImpressionCollector.sendNewsImpressionsToBackend()
        }
        super.onPause()
    }

    override fun onDestroyView() {
        // Clears the adapter's carousel index map and its change listeners before dropping the
        // reference, so no listener outlives the view.
        adapter?.clearNewsIdsToSelectedCarouselIndex()
        adapter?.removeAllChangeListeners()
        adapter = null
        super.onDestroyView()
    }

    private fun hideProgressBar() {
        // Child 0 of viewSwitcher is shown when loading ends; child 1 is the progress view.
        binding.viewSwitcher.displayedChild = 0
    }

    private fun showProgressBar() {
        binding.viewSwitcher.displayedChild = 1
    }

    fun fetchSingleNewsIfNeeded() {
        fun fetchNews(newsId: String) {
            showProgressBar()

            runAsync {
                // This is a blocking GET on the async thread, and a failed request leaves json
                // null so nothing is written.
                val json: String? = Request("${App.STUDO_BACKEND}/api/v1/news/fetch/$newsId")
                    .executeBlocking(HttpMethod.get, String::class)?.body
                // The progress view is hidden as soon as the request returns, whatever the
                // outcome, and before parsing starts.
                runOnUiThreadIfAttached {
                    hideProgressBar()
                }
                if (json != null) {
                    try {
                        // The JSON is parsed once only to read newsFeedItemType, which picks the
                        // Realm class whose simple name matches. The raw JSON is then written to
                        // that class, creating the object or updating it.
                        val singleNewsData = JsonHandler.fromJson(json, typeOf<SingleNewsResponse>()) as SingleNewsResponse
                        val instanceType = NewsFeedItem.realmDataTypes
                            .firstOrNull { it.simpleName == singleNewsData.newsFeedItemType }

                        if (instanceType != null) {
                            runRealmTransaction {
                                createOrUpdateObjectFromJson(instanceType, json)
                            }
                        } else {
                            MbLog.error("Unknown newsFeedItemType: ${singleNewsData.newsFeedItemType}")
                        }
                    } catch (ex: Exception) {
                        MbLog.info(json)
                        MbLog.error("Couldn't parse single news")
                    }
                }
            }
        }

        val newsId = params.newsId
        if (newsId != null) {
            // If any one of the Realm types already holds an object with this id, the method
            // returns early and nothing is fetched.
            for (realmDataType in NewsFeedItem.realmDataTypes) {
                if (realm.where(realmDataType).equalTo("id", newsId).count() > 0L) {
                    //Early return, data is there.
                    return
                }
            }
            fetchNews(newsId)
        }
    }

    override val binderInflater: (LayoutInflater, ViewGroup?, Boolean) -> RecyclerViewBinding = RecyclerViewBinding::inflate

    fun scrollToTop() {
        bindingOrNull?.recyclerView?.smoothScrollToPosition(0)
    }

    fun isCurrentlyVisibleInsideViewPager(): Boolean {
        // This is a hard cast, so it throws if mbActivity is not a HomeActivity.
        val activity = mbActivity as HomeActivity
        val currentViewPagerPosition = activity.currentViewPagerPosition
        // The position comes from the first NewsFragment in the parent fragment manager.
        val newsFragmentPosition = parentFragmentManager.fragments
            .filterIsInstance<NewsFragment>()
            .firstOrNull()
            ?.position
        return currentViewPagerPosition == newsFragmentPosition
    }

    /**
     * A null newsId means the plain feed, while a set newsId triggers the single-item lookup and
     * fetch. The position and shouldAutoInflate values are passed through to HomeParams.
     */
    @Parcelize
    class Params(
        override val position: Int? = null,
        val newsId: String? = null,
        override val shouldAutoInflate: Boolean = true
    ) : HomeFragment.HomeParams()
}
