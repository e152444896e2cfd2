/*
 * Shows a list of image URLs as a swipeable pager whose pages load their image through Picasso at
 * a fixed size. setData stores the URLs and rebuilds the whole view tree. That tree is a full-size
 * ViewPager2 backed by ViewPagerAdapter, plus a bottom-centred ScrollingPagerIndicator overlay
 * when there is more than one image. Page selections go to the listener from
 * setOnItemChangeListener, and a click on any page calls the handler given to setData.
 * canScrollHorizontally combines the stored URLs with the pager position, so enclosing scrollers
 * can tell when the carousel is at either end.
 */
package com.selnera.studo.util.mb

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.selnera.studo.R
import com.squareup.picasso.Picasso
import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator

class MbImageCarousel : RelativeLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * Kept in step with the adapter's list by setData and read by canScrollHorizontally.
     */
    private var imageUrls: List<String> = emptyList()
    /**
     * Read at each page selection, so it may be set before or after setData.
     */
    private var onItemChangeListener: ((Int) -> Unit)? = null

    private lateinit var viewPager: ViewPager2
    private lateinit var adapter: ViewPagerAdapter

    private fun setUpViews(imageUrls: List<String>, imageSize: ImageSize, onClickHandler: () -> Unit, currentItemPosition: Int) {
        // The pager and indicator of an earlier setData are replaced, not stacked
        removeAllViews()
        viewPager = ViewPager2(context)
        adapter = ViewPagerAdapter(context, imageUrls, imageSize)
        viewPager.adapter = adapter
        viewPager.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        addView(viewPager)
        // Without smooth scrolling the pager opens directly on currentItemPosition.
        viewPager.setCurrentItem(currentItemPosition, false)
        adapter.onItemClickListener(onClickHandler)
        viewPager.registerOnPageChangeCallback(
            object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    onItemChangeListener?.invoke(position)
                    super.onPageSelected(position)
                }
            }
        )

        // A single image or an empty list gets no indicator.
        if (imageUrls.size > 1) {
            val indicatorView = BottomCircleIndicatorContainerView(context, viewPager)
            addView(indicatorView)
        }
    }

    override fun canScrollHorizontally(direction: Int): Boolean {
        // Example with three URLs while on page 2: direction 1 gives false and direction -1 gives
        // true. With no URLs both give false without touching viewPager, which only setData
        // assigns.
        if (direction > 0) {
            // swiping to the right
            return imageUrls.isNotEmpty() && viewPager.currentItem != (imageUrls.size - 1)
        }
        return imageUrls.isNotEmpty() && viewPager.currentItem != 0
    }

    data class ImageSize(val width: Int, val height: Int)

    fun setData(imageUrls: List<String>, imageSize: ImageSize, onClickHandler: () -> Unit, currentItemPosition: Int) {
        this.imageUrls = imageUrls
        setUpViews(imageUrls, imageSize, onClickHandler, currentItemPosition)
    }

    fun setOnItemChangeListener(onItemChangeListener: (position: Int) -> Unit) {
        this.onItemChangeListener = onItemChangeListener
    }

    private class BottomCircleIndicatorContainerView(context: Context, viewPager: ViewPager2) : RelativeLayout(context) {
        init {
            setUpView(viewPager)
        }

        private fun setUpView(viewPager: ViewPager2) {
            val layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            // The container fills the carousel and pins its content to the bottom centre, so the
            // dots overlay the pager.
            gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            setLayoutParams(layoutParams)

            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val contentView = inflater.inflate(R.layout.mb_layout_image_carousel_pager_indicator, null) as RelativeLayout

            val indicatorContainer: ViewGroup = contentView.findViewById<RelativeLayout>(R.id.indicatorContainerLayout)
            val pagerIndicator = ScrollingPagerIndicator(context)
            indicatorContainer.addView(pagerIndicator)
            // Attaching ties the dots to the pager's page count and current position.
            pagerIndicator.attachToPager(viewPager)

            addView(contentView)
        }
    }

    private class ViewPagerAdapter(
        val context: Context,
        val imageUrls: List<String>,
        val imageSize: ImageSize,
    ) : RecyclerView.Adapter<ImageViewHolder>() {

        private var onItemClickListener: (() -> Unit)? = null

        override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
            holder.bind(imageUrls[position], imageSize)
            // The listener field is read at click time, so the handler set in setUpViews after the
            // adapter is created still reaches every page.
            holder.itemView.setOnClickListener {
                onItemClickListener?.invoke()
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder =
            LayoutInflater.from(context)
                .inflate(R.layout.mb_cell_image_carousel, parent, false)
                .let(::ImageViewHolder)

        override fun getItemCount(): Int = imageUrls.size

        fun onItemClickListener(itemClickListener: () -> Unit) {
            onItemClickListener = itemClickListener
        }
    }

    private class ImageViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        private val imageView: ImageView = itemView.findViewById(R.id.imageView)

        fun bind(imageUrl: String, imageSize: ImageSize) {
            // The image is resized and center-cropped when at least one dimension is positive.
            // With both zero or negative nothing is loaded and an error is logged, leaving the
            // view as inflated.
            if (imageSize.width > 0 || imageSize.height > 0) {
                Picasso.get()
                    .load(imageUrl)
                    .resize(imageSize.width, imageSize.height)
                    .centerCrop()
                    .into(imageView)
            } else {
                MbLog.error("Error loading contentImage into imageView.")
            }
        }
    }
}
