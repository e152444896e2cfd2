/*
 * Hosts CustomizeNewsFeedAdapter for the view type given in Params, pairing it with a vertical
 * LinearLayoutManager and pull-to-refresh. The adapter and layout manager are created in
 * onViewLazilyCreated and set to null in onDestroyView. A deep link to an item scrolls that item
 * near the middle of the list and asks the adapter to highlight it. A link that arrives while no
 * adapter exists is stored and replayed after the next view creation.
 */
package com.selnera.studo.home.news.customizeNewsFeed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.selnera.studo.R
import com.selnera.studo.databinding.RecyclerViewBinding
import com.selnera.studo.db.CustomizeNewsItem
import com.selnera.studo.home.HomeFragment
import com.selnera.studo.util.mb.extensions.applyBottomNavigationBarPadding
import com.selnera.studo.util.mb.extensions.dpToPx

import kotlinx.parcelize.Parcelize

class CustomizeNewsFeedFragment : HomeFragment<RecyclerViewBinding>() {

    override val binderInflater: (LayoutInflater, ViewGroup?, Boolean) -> RecyclerViewBinding = RecyclerViewBinding::inflate

    override val analyticsScreenName get() = "CustomizeNewsFeedFragment"

    @Parcelize
    data class Params(
            val viewType: CustomizeNewsItem.ViewType
    ) : HomeParams()

    /**
     * Set in onCreate, which must run before onViewLazilyCreated reads viewType.
     */
    private lateinit var params: Params

    private var adapter: CustomizeNewsFeedAdapter? = null
    private var layoutManager: LinearLayoutManager? = null
    /**
     * A deep-link id that waits for the adapter. It holds only the latest id, because each early
     * call overwrites it.
     */
    private var deepLinkedItemId: String? = null

    fun handleDeeplinkToItem(itemId: String) {
        // The adapter exists only between onViewLazilyCreated and onDestroyView. Outside that
        // window the item id waits for the next onViewLazilyCreated.
        val deeplinkAdapter = adapter ?: return run { deepLinkedItemId = itemId }

        val itemPosition = deeplinkAdapter.getPositionOfItem(itemId)
        // The offset is half the list height minus 30 dp. For example, a height of 1000 px at
        // density 2 gives 500 − 60 = 440 px from the top.
        val itemOffset = binding.recyclerView.height / 2 - 30.dpToPx()
        layoutManager?.scrollToPositionWithOffset(itemPosition, itemOffset)
        deeplinkAdapter.highlightItem(itemId)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getMbParams!! throws if the fragment was opened without Params.
        params = getMbParams(Params::class.java)!!
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so that deep links arriving while no view exists are stored instead of touching
        // old views.
        adapter = null
        layoutManager = null
    }

    override fun onViewLazilyCreated(view: View, savedInstanceState: Bundle?) {
        withPullToRefresh(binding.refreshLayout)

        binding.root.background = ContextCompat.getDrawable(requireContext(), R.color.bg_customize_news_feed)

        // Created only once binding exists, because the adapter's observe call needs this
        // recyclerView.
        adapter = CustomizeNewsFeedAdapter(this, binding.recyclerView, params.viewType)
        binding.recyclerView.adapter = adapter

        layoutManager = LinearLayoutManager(context)
        binding.recyclerView.layoutManager = layoutManager

        binding.recyclerView.applyBottomNavigationBarPadding()

        // Once laid out, as the offset needs the list's height
        deepLinkedItemId?.let { itemId ->
            deepLinkedItemId = null
            binding.recyclerView.post { handleDeeplinkToItem(itemId) }
        }
    }

    override fun title(): String = getString(R.string.customize_news_feed_title)

}
