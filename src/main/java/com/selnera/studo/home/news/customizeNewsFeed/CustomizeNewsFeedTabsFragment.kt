/*
 * Shows a two-tab screen for editing the news feed, with one page for Organizations and one for
 * Topics. onCreate reads the Params. When the view is created, onViewLazilyCreated builds the
 * pager adapter, links the TabLayout to the ViewPager2 and asks the adapter to select the
 * requested tab. Each tab's page is a CustomizeNewsFeedFragment, built once when the adapter is
 * constructed. If a deep-linked item id is present, it is forwarded to the page for that view
 * type.
 */
package com.selnera.studo.home.news.customizeNewsFeed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.google.android.material.tabs.TabLayoutMediator
import com.selnera.studo.R
import com.selnera.studo.databinding.HomeNewsCustomizeTabBinding
import com.selnera.studo.db.CustomizeNewsItem
import com.selnera.studo.home.HomeFragment
import com.selnera.studo.util.mb.MbFragment
import com.selnera.studo.util.runDelayedOnUiThread
import kotlinx.parcelize.Parcelize

class CustomizeNewsFeedTabsFragment : HomeFragment<HomeNewsCustomizeTabBinding>() {
    override val analyticsScreenName: String
        get() = CustomizeNewsFeedTabsFragment::class.java.simpleName
    override val binderInflater: (LayoutInflater, ViewGroup?, Boolean) -> HomeNewsCustomizeTabBinding =
        HomeNewsCustomizeTabBinding::inflate

    override fun title(): String {
        return getString(R.string.homeNewsFeedEdit)
    }

    /**
     * selectedViewType chooses which tab opens first. deepLinkedItemId is optional and is passed
     * to that tab's page when it is not null.
     */
    @Parcelize
    class Params(val selectedViewType: CustomizeNewsItem.ViewType, val deepLinkedItemId: String? = null) : HomeParams()

    /**
     * Set in onCreate, so reading it before onCreate throws.
     */
    private lateinit var params: Params

    private class CustomizeNewsFeedPage(
        val fragment: CustomizeNewsFeedFragment,
        val name: String, val viewType: CustomizeNewsItem.ViewType
    )

    private inner class ScreenSlidePagerAdapter :
        FragmentStateAdapter(childFragmentManager, viewLifecycleOwner.lifecycle) {
        /**
         * Both page fragments are created together when the adapter is constructed, and the array
         * order sets the tab positions: Organizations is 0 and Topics is 1.
         */
        val pages = arrayOf(
            CustomizeNewsFeedPage(
                createPageFragment(CustomizeNewsItem.ViewType.Organizations),
                getString(R.string.homeNewsHeaderOrganizations),
                CustomizeNewsItem.ViewType.Organizations
            ),
            CustomizeNewsFeedPage(
                createPageFragment(CustomizeNewsItem.ViewType.Topics),
                getString(R.string.homeNewsHeaderTopics),
                CustomizeNewsItem.ViewType.Topics
            )
        )

        // Instantiates the page fragment reflectively and hands its params over in the "params" argument
        private fun createPageFragment(viewType: CustomizeNewsItem.ViewType): CustomizeNewsFeedFragment {
            val pageParams = CustomizeNewsFeedFragment.Params(viewType)
            val fragment: MbFragment = CustomizeNewsFeedFragment::class.java.getDeclaredConstructor().newInstance()
            fragment.arguments = Bundle().apply { putParcelable("params", pageParams) }
            return fragment as CustomizeNewsFeedFragment
        }

        override fun getItemCount(): Int = pages.size
        /**
         * Returns the instance that was built in advance for this position, so the pager never
         * builds a fresh page here.
         */
        override fun createFragment(position: Int): Fragment = pages[position].fragment

        fun selectTabOfViewType(viewType: CustomizeNewsItem.ViewType, deepLinkedItemId: String?) {
            runDelayedOnUiThread(0) {
                // For Topics, tabIndex is 1. If no page matches, tabIndex is -1, getTabAt returns
                // null and nothing is selected.
                val tabIndex = pages.indexOfFirst { it.viewType == viewType }
                // The view may already be destroyed when this callback runs, so the binding is
                // read as nullable.
                bindingOrNull?.tabLayout?.getTabAt(tabIndex)?.select()

                if (deepLinkedItemId != null) {
                    pages.first { it.viewType == viewType }.fragment.handleDeeplinkToItem(deepLinkedItemId)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws if the fragment was opened without Params in its arguments.
        params = getMbParams(Params::class.java)!!
    }

    override fun onViewLazilyCreated(view: View, savedInstanceState: Bundle?) {
        val pagerAdapter = ScreenSlidePagerAdapter()

        binding.viewPager.adapter = pagerAdapter
        // Tab labels come from the page names in the same order as pages.
        TabLayoutMediator(binding.tabLayout, binding.viewPager) { tab, position ->
            tab.text = pagerAdapter.pages[position].name
        }.attach()

        // Runs after attach(), so the tabs exist by the time a selection is made.
        pagerAdapter.selectTabOfViewType(
            viewType = params.selectedViewType,
            deepLinkedItemId = params.deepLinkedItemId
        )
    }
}
