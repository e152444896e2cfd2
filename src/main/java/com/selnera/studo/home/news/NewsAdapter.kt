/*
 * Builds the feed from several live Realm result sets, one per news item type, merged into one
 * list sorted by sortScore. One shared change listener rebuilds that list and redraws the whole
 * adapter whenever any set changes, so the owner must call removeAllChangeListeners when the feed
 * goes away. Binding chooses one of four holders by item class and, while the feed is visible,
 * records an impression. Reactions and follows are written to Realm first and then queued for the
 * backend through the network dispatcher. Taps go through open, which sends app deeplinks in-app
 * and other URLs to WebFragment.
 */
package com.selnera.studo.home.news

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.app.payloads.BasicCarouselNewsFeedItemCard
import com.selnera.studo.db.AdNewsFeedItem
import com.selnera.studo.db.AdPosition
import com.selnera.studo.db.BasicCarouselNewsFeedItem
import com.selnera.studo.db.CancellableNewsFeedItem
import com.selnera.studo.db.CustomizeNewsItem
import com.selnera.studo.db.Impression
import com.selnera.studo.db.LocalNewsReaction
import com.selnera.studo.db.NewsFeedItem
import com.selnera.studo.db.OrganizationPostNewsFeedItem
import com.selnera.studo.home.WebFragment
import com.selnera.studo.util.FragmentHostActivity
import com.selnera.studo.util.extensions.setHtmlStringAndShowOrHideIfEmpty
import com.selnera.studo.util.mb.MbAdapter
import com.selnera.studo.util.mb.MbImageCarousel
import com.selnera.studo.util.mb.MbLog
import com.selnera.studo.util.mb.NewsfeedFollowButton
import com.selnera.studo.util.mb.ad.MbBannerAdView
import com.selnera.studo.util.mb.extensions.dpToPx
import com.selnera.studo.util.mb.extensions.gone
import com.selnera.studo.util.mb.extensions.runRealmTransaction
import com.selnera.studo.util.mb.extensions.visible
import com.selnera.studo.util.network.manager.HttpMethod
import com.selnera.studo.util.network.manager.Request
import com.selnera.studo.util.network.manager.executeBlocking
import com.selnera.studo.util.runAsync
import com.squareup.picasso.Picasso
import io.realm.RealmChangeListener
import io.realm.RealmObject
import io.realm.RealmResults
import org.json.JSONArray
import org.json.JSONObject

/**
 * The news feed: every stored [NewsFeedItem] of all kinds, highest sortScore first, or only the
 * item with [newsId] when one is given. The list follows the stored items.
 */
class NewsAdapter(
    val fragment: NewsFragment,
    val recyclerView: RecyclerView,
    val newsId: String? = null,
) : MbAdapter<NewsFeedItem>() {

    /**
     * There is one query per class in NewsFeedItem.realmDataTypes. With a newsId, each query keeps
     * only rows with that id, so the feed then shows that item whatever its type.
     */
    private val results: List<RealmResults<out RealmObject>> = NewsFeedItem.realmDataTypes.map { type ->
        fragment.realm.where(type).let { if (newsId != null) it.equalTo("id", newsId) else it }.findAll()
    }

    /**
     * The same listener instance is added to every result set. It returns at once when the
     * fragment is no longer added, so no rebuild touches a detached view.
     */
    private val changeListener = RealmChangeListener<RealmResults<out RealmObject>> {
        if (!fragment.isAdded) return@RealmChangeListener
        refresh()
        // Notifying during a layout pass is not allowed by RecyclerView, so in that case the
        // redraw is posted to run after the pass.
        if (recyclerView.isComputingLayout) recyclerView.post { notifyDataSetChanged() } else notifyDataSetChanged()
    }

    /** The feed rows in display order. */
    @get:JvmName("feedItems")
    var items: List<NewsFeedItem> = emptyList()
        private set

    /**
     * refresh runs before the listeners are attached, so items is already filled when the list
     * first asks for its size.
     */
    init {
        refresh()
        // The cast only widens the listener's type, so that one instance can be added to result
        // sets of different element classes.
        @Suppress("UNCHECKED_CAST")
        results.forEach { (it as RealmResults<RealmObject>).addChangeListener(changeListener as RealmChangeListener<RealmResults<RealmObject>>) }
    }

    /**
     * Rows whose object is no longer valid, such as one deleted in the same change, are dropped.
     * Every remaining object is cast to NewsFeedItem, so each class in realmDataTypes must
     * implement it. The sort is stable, so equal sortScores keep the order of the result sets, and
     * within a set the query's order.
     */
    private fun refresh() {
        items = results.flatMap { it.filter { item -> item.isValid } }
            .map { it as NewsFeedItem }
            .sortedByDescending { it.sortScore }
    }

    /**
     * After this the feed no longer follows Realm, and later changes are not shown.
     */
    fun removeAllChangeListeners() {
        results.forEach { it.removeAllChangeListeners() }
    }

    /**
     * The remembered carousel positions live in the companion object, so they outlive this adapter
     * until this is called.
     */
    fun clearNewsIdsToSelectedCarouselIndex() {
        newsIdsToSelectedCarouselIndex.clear()
    }

    override fun getItems(): List<NewsFeedItem> = items

    /**
     * Appending the class name keeps keys distinct when two item types share an id: id "7" as a
     * post and as a carousel gives "7OrganizationPostNewsFeedItem" and
     * "7BasicCarouselNewsFeedItem".
     */
    override fun getItemId(item: NewsFeedItem): String = item.id + item.javaClass.simpleName

    /**
     * Any class other than the three named here falls back to the ad row.
     */
    override fun getItemViewType(position: Int): Int = when (items[position]) {
        is OrganizationPostNewsFeedItem -> POST_ITEM
        is CancellableNewsFeedItem -> CANCELLABLE_ITEM
        is BasicCarouselNewsFeedItem -> CAROUSEL_ITEM
        else -> AD_ITEM
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            POST_ITEM -> NewsPostViewHolder(inflater.inflate(R.layout.cell_news_post, parent, false))
            CANCELLABLE_ITEM -> CancellableViewHolder(inflater.inflate(R.layout.cell_news_cancellable, parent, false))
            CAROUSEL_ITEM -> CarouselViewHolder(inflater.inflate(R.layout.cell_news_carousel, parent, false))
            else -> AdViewHolder(MbBannerAdView(parent.context).apply {
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            })
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        // The casts hold because getItemViewType picked the holder from the same item's class.
        when (holder) {
            is NewsPostViewHolder -> holder.bind(item as OrganizationPostNewsFeedItem)
            is CancellableViewHolder -> holder.bind(item as CancellableNewsFeedItem)
            is CarouselViewHolder -> holder.bind(item as BasicCarouselNewsFeedItem)
            is AdViewHolder -> holder.bind()
        }
        // An item counts as seen when it is bound while the feed is on screen; a restored state
        // skips this, as the items were counted before.
        if (fragment.skipTrackingDueScreenOrientationChange == 0 && fragment.isCurrentlyVisibleInsideViewPager()) {
            trackItem(item, position)
        }
    }

    /**
     * Counts one impression of [item], sent later by ImpressionCollector, and calls the item's
     * own impression URLs (a JSON array).
     */
    fun trackItem(item: NewsFeedItem, position: Int) {
        // id and the impression URLs are read here, so neither the transaction nor the background
        // requests touch the Realm object later.
        val id = item.id
        val impressionRequests = item.impressionRequests
        MbLog.debug("News impression of $id at $position")
        // The first impression of an id creates its row, and every bind then adds one to the count
        // under that id.
        runRealmTransaction {
            val impression = where(Impression::class.java).equalTo("id", id).findFirst()
                ?: createObject(Impression::class.java, id)
            impression.count++
        }
        val urls = parseStringList(impressionRequests)
        if (urls.isNotEmpty()) {
            // The URLs are requested in turn inside runAsync, since executeBlocking waits for each
            // answer; the responses are not used.
            runAsync {
                urls.forEach { Request(it).executeBlocking(HttpMethod.get, String::class) }
            }
        }
    }

    private fun open(url: String) {
        // An empty URL is ignored, so rows without a link do nothing on tap.
        if (url.isEmpty()) return
        if (App.isSelneraDeeplink(url)) {
            App.performInAppDeeplinkWith(fragment, url)
        } else {
            WebFragment.open(fragment.requireContext(), url, false, source = FragmentHostActivity.Params.Browser.ClickSource.News)
        }
    }

    inner class NewsPostViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val publisherImage: ImageView = view.findViewById(R.id.publisherImage)
        private val publisherName: TextView = view.findViewById(R.id.publisherName)
        private val subtitle: TextView = view.findViewById(R.id.subtitle)
        private val followButtonLayout: FrameLayout = view.findViewById(R.id.followButtonLayout)
        private val more: ImageView = view.findViewById(R.id.more_icon)
        private val content: TextView = view.findViewById(R.id.content)
        private val imageCarouselHolder: FrameLayout = view.findViewById(R.id.imageCarouselHolder)
        private val linkHint: TextView = view.findViewById(R.id.linkHint)
        private val reactionButton: TextView = view.findViewById(R.id.reactionButton)

        /** Holds the post's WebView as its only child when the post has a webViewUrl. */
        val webViewHolder: FrameLayout = view.findViewById(R.id.webViewHolder)

        fun bind(post: OrganizationPostNewsFeedItem) {
            val postId = post.id
            val url = post.url
            // Before the first layout the list width is 0, so the screen width is used instead.
            val width = recyclerView.width.takeIf { it > 0 } ?: recyclerView.resources.displayMetrics.widthPixels

            // A recycled holder may still have a load pending for an earlier post. Cancelling it
            // and clearing the image stops that old picture from appearing in this row.
            Picasso.get().cancelRequest(publisherImage)
            publisherImage.setImageDrawable(null)
            if (post.publisherImageUrl.isNotEmpty()) {
                Picasso.get().load(post.publisherImageUrl).resize(40.dpToPx(), 40.dpToPx()).centerCrop().into(publisherImage)
            }
            publisherName.text = post.publisherName
            subtitle.text = post.subtitle
            content.setHtmlStringAndShowOrHideIfEmpty(post.contentText) { open(it) }
            linkHint.text = post.linkHint
            // The hint shows only when there is both hint text and a URL for the row's tap to
            // open.
            if (post.linkHint.isEmpty() || url.isEmpty()) linkHint.gone() else linkHint.visible()
            itemView.setOnClickListener { open(url) }

            // The button area is rebuilt on each bind, because the holder may have shown another
            // post's button.
            followButtonLayout.removeAllViews()
            if (post.showFollowButton) {
                val organizationId = post.organizationId
                followButtonLayout.addView(
                    NewsfeedFollowButton(fragment.mbActivity!!, NewsfeedFollowButton.State.NOT_FOLLOWING, false, false, true).apply {
                        // The ids are captured as plain strings, so follow works without the Realm
                        // post.
                        setOnButtonClickListener { following, pushNotification ->
                            follow(postId, organizationId, following, pushNotification)
                        }
                    }
                )
            }

            imageCarouselHolder.removeAllViews()
            val imageUrls = parseStringList(post.contentImageUrlsRaw)
            if (imageUrls.isNotEmpty()) {
                // The height is the width divided by the post's scale: a width of 1080 with scale
                // 1.5 gives 720. The scale is floored at 0.1, so zero or a negative value cannot
                // give an unbounded or negative height.
                val size = MbImageCarousel.ImageSize(width, (width / post.contentImageScale.coerceAtLeast(0.1)).toInt())
                imageCarouselHolder.addView(
                    MbImageCarousel(itemView.context).apply {
                        layoutParams = FrameLayout.LayoutParams(size.width, size.height)
                        // The carousel starts on the image last shown for this post, or 0 if none
                        // is remembered, and saves each change under the post id.
                        setData(imageUrls, size, { open(url) }, newsIdsToSelectedCarouselIndex[postId] ?: 0)
                        setOnItemChangeListener { newsIdsToSelectedCarouselIndex[postId] = it }
                    }
                )
                imageCarouselHolder.visible()
            } else {
                imageCarouselHolder.gone()
            }

            // The old WebView is taken out and destroyed before any new one is added, so a
            // recycled row does not keep an earlier page alive.
            val oldWebView = webViewHolder.getChildAt(0) as? WebView
            webViewHolder.removeAllViews()
            oldWebView?.destroy()
            if (post.webViewUrl.isNotEmpty()) {
                // The sizing works as for the carousel: a width of 1000 with ratio 2.0 gives a
                // height of 500 pixels.
                val height = (width / post.webViewInitialAspectRatio.coerceAtLeast(0.1)).toInt()
                webViewHolder.addView(
                    WebView(itemView.context).apply {
                        settings.javaScriptEnabled = true
                        loadUrl(post.webViewUrl)
                    },
                    FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
                )
                webViewHolder.visible()
            } else {
                webViewHolder.gone()
            }

            bindReactions(post)

            val shareUrl = post.shareUrl
            val reportUrl = post.reportUrl
            // The menu icon shows only when at least one of its two entries would be added.
            if (shareUrl.isEmpty() && reportUrl.isEmpty()) more.gone() else more.visible()
            more.setOnClickListener {
                val popup = PopupMenu(it.context, it)
                if (shareUrl.isNotEmpty()) popup.menu.add(R.string.menu_share).setOnMenuItemClickListener {
                    val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, shareUrl)
                    fragment.startActivity(Intent.createChooser(intent, fragment.getString(R.string.share_chooserTitle)))
                    true
                }
                if (reportUrl.isNotEmpty()) popup.menu.add(R.string.newsReport).setOnMenuItemClickListener {
                    WebFragment.open(fragment.requireContext(), reportUrl, false)
                    true
                }
                popup.show()
            }
        }

        /**
         * A post takes up to maxReactionsCountPerUser reactions of the user; reactions made here
         * are kept in LocalNewsReaction and sent through the network dispatcher.
         */
        private fun bindReactions(post: OrganizationPostNewsFeedItem) {
            val postId = post.id
            val maxReactions = post.maxReactionsCountPerUser
            if (maxReactions <= 0) {
                reactionButton.gone()
                return
            }
            reactionButton.visible()
            // The local count can run ahead of the post's synced count after a tap, so the higher
            // of the two is taken as the user's reactions.
            val localReactions = fragment.realm.where(LocalNewsReaction::class.java).equalTo("id", postId).findFirst()?.numberOfReactions ?: 0
            val userReactions = maxOf(post.userReactionsCount, localReactions)
            // The total adds the user's reactions to everyone else's: 12 from others and 2 from
            // the user shows 👏 14.
            reactionButton.text = "👏 ${post.otherUserReactionsCount + userReactions}"
            reactionButton.isSelected = userReactions > 0
            reactionButton.setOnClickListener {
                // userReactions was fixed at bind time, so the tap relies on the rebind below to
                // see the new count.
                if (userReactions >= maxReactions) return@setOnClickListener
                val numberOfReactions = userReactions + 1
                runRealmTransaction {
                    val reaction = where(LocalNewsReaction::class.java).equalTo("id", postId).findFirst()
                        ?: createObject(LocalNewsReaction::class.java, postId)
                    reaction.numberOfReactions = numberOfReactions
                    // The timestamp is stored in whole seconds.
                    reaction.lastReactionTimestamp = (System.currentTimeMillis() / 1000).toInt()
                }
                if (numberOfReactions > 1) App.settings.hasReactedMultipleTimesToAPost = true
                App.networkDispatcher.enqueueRaw(
                    "${App.STUDO_BACKEND}/api/v1/news/react",
                    JSONObject().put("newsId", postId).put("numberOfReactions", numberOfReactions)
                )
                val position = bindingAdapterPosition
                // Rebinding refreshes the count, the selection and the limit for the next tap. It
                // is skipped when the holder is no longer tied to a position.
                if (position != RecyclerView.NO_POSITION) notifyItemChanged(position)
            }
        }
    }

    /** Following the publisher hides the button of its posts and marks it in the customise list; the backend learns it through the dispatcher. */
    private fun follow(postId: String, organizationId: String, following: Boolean, pushNotificationOnNewPost: Boolean) {
        // This updates every stored post of the organization, not only the tapped one, so all
        // their follow buttons change together.
        runRealmTransaction {
            where(OrganizationPostNewsFeedItem::class.java).equalTo("organizationId", organizationId).findAll()
                .forEach { it.showFollowButton = !following }
            where(CustomizeNewsItem::class.java).equalTo("id", organizationId).findFirst()
                ?.apply { this.following = following; this.pushNotificationOnNewPost = pushNotificationOnNewPost }
        }
        MbLog.info("Follow organization $organizationId from news $postId: $following")
        // The backend request is queued only after the local change, so the feed reflects the
        // choice right away.
        App.networkDispatcher.enqueueRaw(
            "${App.STUDO_BACKEND}/api/v1/news/followNewsOrganization",
            JSONObject()
                .put("organizationId", organizationId)
                .put("following", following)
                .put("pushNotificationOnNewPost", pushNotificationOnNewPost)
        )
    }

    private inner class CancellableViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val title: TextView = view.findViewById(R.id.title)
        private val content: TextView = view.findViewById(R.id.content)
        private val close: ImageView = view.findViewById(R.id.close)

        fun bind(item: CancellableNewsFeedItem) {
            val id = item.id
            val url = item.url
            title.text = item.title
            content.setHtmlStringAndShowOrHideIfEmpty(item.content) { open(it) }
            itemView.setOnClickListener { open(url) }
            // Cancelling removes the entry from this device only.
            close.setOnClickListener {
                // The removal reaches the list through the shared change listener, which rebuilds
                // items and redraws.
                runRealmTransaction {
                    where(CancellableNewsFeedItem::class.java).equalTo("id", id).findAll().deleteAllFromRealm()
                }
            }
        }
    }

    private inner class CarouselViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val title: TextView = view.findViewById(R.id.title)
        private val actionLabel: TextView = view.findViewById(R.id.actionLabel)
        private val cards: RecyclerView = view.findViewById(R.id.cards)

        init {
            // The layout manager is set once per holder; bind only swaps the adapter.
            cards.layoutManager = LinearLayoutManager(view.context, LinearLayoutManager.HORIZONTAL, false)
        }

        fun bind(item: BasicCarouselNewsFeedItem) {
            val actionUrl = item.actionUrl
            title.text = item.title
            actionLabel.text = item.actionLabel
            if (item.actionLabel.isEmpty()) actionLabel.gone() else actionLabel.visible()
            actionLabel.setOnClickListener { open(actionUrl) }
            // Each bind gets a fresh CardAdapter over this item's cards.
            cards.adapter = CardAdapter(item.cards)
        }
    }

    private inner class CardAdapter(val cards: List<BasicCarouselNewsFeedItemCard>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = cards.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.cell_news_carousel_card, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val card = cards[position]
            val view = holder.itemView
            view.findViewById<TextView>(R.id.title).text = card.title
            view.findViewById<TextView>(R.id.subtitle).text = card.subtitle
            val image = view.findViewById<ImageView>(R.id.imageView)
            // Holders are reused between cards, so a pending load is cancelled and the old image
            // cleared first.
            Picasso.get().cancelRequest(image)
            image.setImageDrawable(null)
            if (card.imageUrl.isNotEmpty()) Picasso.get().load(card.imageUrl).resize(160.dpToPx(), 90.dpToPx()).centerCrop().into(image)
            view.setOnClickListener { open(card.url) }
        }
    }

    private inner class AdViewHolder(val adView: MbBannerAdView) : RecyclerView.ViewHolder(adView) {
        fun bind() {
            // An ad is requested on every bind, with the news position id.
            adView.loadAd(fragment.requireActivity(), AdPosition.PositionId.NEWS)
        }
    }

    /**
     * These are the view type ids returned by getItemViewType and matched in onCreateViewHolder.
     */
    companion object {
        const val POST_ITEM = 0
        const val CANCELLABLE_ITEM = 1
        const val CAROUSEL_ITEM = 2
        const val AD_ITEM = 3

        /** The image shown by each post's carousel, kept while the feed's view lives. */
        private val newsIdsToSelectedCarouselIndex = mutableMapOf<String, Int>()

        /** A JSON array of strings; blank or unreadable text is an empty list. */
        private fun parseStringList(raw: String): List<String> = try {
            // The literal text "null" counts as empty, like blank text. Any parse failure is
            // logged and also gives an empty list.
            if (raw.isBlank() || raw == "null") emptyList()
            else JSONArray(raw).let { array -> (0 until array.length()).map { array.getString(it) } }
        } catch (e: Exception) {
            MbLog.error(e)
            emptyList()
        }
    }
}
