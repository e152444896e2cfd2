/*
 * Shows one view type's CustomizeNewsItem rows from Realm, sorted by sortScore with the highest
 * first, as section headers, info text or followable rows. The query result is passed to observe
 * together with the fragment, this adapter and the list. getItemViewType turns each row's itemType
 * into one of three constants, and onCreateViewHolder uses that constant to choose the holder that
 * onBindViewHolder binds. A follow-button click calls a companion function. That function first
 * writes the new state in a Realm transaction and then enqueues a JSON request to the backend.
 * highlightItem marks one id so that row animates the next time it is bound.
 */
package com.selnera.studo.home.news.customizeNewsFeed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.db.CustomizeNewsItem
import com.selnera.studo.util.extensions.setHtmlString
import com.selnera.studo.util.mb.MbFragment
import com.selnera.studo.util.mb.NewsfeedFollowButton
import com.selnera.studo.util.mb.extensions.dpToPx
import com.selnera.studo.util.mb.extensions.highlightAnimation
import com.selnera.studo.util.mb.extensions.observe
import com.selnera.studo.util.mb.extensions.runRealm
import com.squareup.picasso.Picasso

import io.realm.RealmResults
import io.realm.Sort
import io.realm.kotlin.where

import org.json.JSONObject

/**
 * The fragment supplies the Realm instance and the activity for follow buttons. recyclerView is
 * used only for observe, and viewType filters the query.
 */
class CustomizeNewsFeedAdapter(
        val fragment: MbFragment,
        recyclerView: RecyclerView,
        val viewType: CustomizeNewsItem.ViewType
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * One base type lets onBindViewHolder bind any row through a single cast and call.
     */
    private abstract class CustomizeNewsFeedViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        abstract fun bind(item: CustomizeNewsItem)
    }

    private class HeaderViewHolder(itemView: View) : CustomizeNewsFeedViewHolder(itemView) {

        private val headerText = itemView.findViewById<TextView>(R.id.newsFeedHeader_headerText)

        override fun bind(item: CustomizeNewsItem) {
            headerText.text = item.content
        }

    }

    private class InfoViewHolder(itemView: View) : CustomizeNewsFeedViewHolder(itemView) {

        private val infoText = itemView.findViewById<TextView>(R.id.newsFeedInfo_infoText)

        override fun bind(item: CustomizeNewsItem) {
            infoText.setHtmlString(item.content)
        }

    }

    /**
     * Inner, because bind needs the adapter's fragment to reach mbActivity.
     */
    private inner class NewsOrganizationViewHolder(itemView: View) : CustomizeNewsFeedViewHolder(itemView) {

        private val organizationLogo = itemView.findViewById<ImageView>(R.id.customizeNewsFeedItem_logo)
        private val organizationName = itemView.findViewById<TextView>(R.id.customizeNewsFeedItem_name)
        private val followButtonLayout = itemView.findViewById<RelativeLayout>(R.id.customizeNewsFeedItem_followButtonLayout)

        /**
         * Builds a new follow button on every bind from the row's stored state. The last
         * constructor argument is true only for organization rows, which also carry
         * push-notification settings.
         */
        override fun bind(item: CustomizeNewsItem) {
            Picasso
                    .get()
                    .load(item.logoUrl)
                    .resize(40.dpToPx(), 40.dpToPx())
                    .onlyScaleDown()
                    .into(organizationLogo)

            organizationName.text = item.content
            val followButton = NewsfeedFollowButton(
                    fragment.mbActivity!!,
                    if (item.following) NewsfeedFollowButton.State.FOLLOWING else NewsfeedFollowButton.State.NOT_FOLLOWING,
                    item.pushNotificationOnNewPost,
                    item.allowNewsPostNotifications,
                    item.viewType == CustomizeNewsItem.ViewType.Organizations
            )

            // Holders are recycled, so the previous row's button is removed first; without this,
            // buttons would pile up in the layout.
            followButtonLayout.removeAllViews()
            followButtonLayout.addView(followButton)

            when (item.viewType) {
                CustomizeNewsItem.ViewType.Organizations -> {
                    // Organization clicks pass both following and the push choice, while topic
                    // clicks below ignore the second value.
                    followButton.setOnButtonClickListener { following, pushNotification ->
                        updateOrganizationSettings(item.id, following, pushNotification)
                    }
                }
                CustomizeNewsItem.ViewType.Topics -> {
                    followButton.setOnButtonClickListener { following, _ ->
                        updateTopicSetting(item.id, following)
                    }
                }
            }
        }

    }

    /**
     * Every row whose viewTypeRaw equals the adapter's viewType name, sorted by sortScore with the
     * highest first.
     */
    val items: RealmResults<CustomizeNewsItem>

    init {
        items = fragment.realm
                .where<CustomizeNewsItem>()
                .equalTo("viewTypeRaw", viewType.name)
                .sort("sortScore", Sort.DESCENDING)
                .findAll()
                .observe(fragment, this, recyclerView, true)

        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    /**
     * itemType must convert to 0, 1 or 2. onCreateViewHolder throws on any other value.
     */
    override fun getItemViewType(position: Int): Int = items[position]!!.itemType.toInt()

    private var highlightItemId: String? = null

    /**
     * Linear scan over the live results. Returns the first matching index, or -1 when no row has
     * that id.
     */
    fun getPositionOfItem(itemId: String): Int {
        items.forEachIndexed { index, item ->
            if (item.id == itemId) {
                return index
            }
        }
        return -1
    }

    fun highlightItem(itemId: String) {
        // Stored rather than applied directly, so the animation runs in onBindViewHolder after
        // notifyItemChanged rebinds that row.
        highlightItemId = itemId
        val position = items.indexOfFirst { it.id == itemId }
        notifyItemChanged(position)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as? CustomizeNewsFeedViewHolder
                ?: throw IllegalStateException("Unknown viewHolder: ${holder.javaClass}")
        val item = items[position]!!

        // Animate item at highlighted position
        if (item.id == highlightItemId) {
            viewHolder.itemView.highlightAnimation()
            // Cleared after the first match so later rebinds, such as scrolling the row back into
            // view, do not replay the animation.
            highlightItemId = null
        }

        viewHolder.bind(item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            SECTION_HEADER_ITEM -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_news_feed_header, parent, false)
                return HeaderViewHolder(view)
            }

            INFO_ITEM -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_news_feed_info, parent, false)
                return InfoViewHolder(view)
            }

            FOLLOWABLE_ITEM -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_customize_news_feed_following_item, parent, false)
                return NewsOrganizationViewHolder(view)
            }
        }
        // Reached for any viewType other than the three constants.
        throw IllegalStateException("Unknown type: $viewType")
    }

    companion object {

        const val SECTION_HEADER_ITEM = 0
        const val FOLLOWABLE_ITEM = 1
        const val INFO_ITEM = 2

        /**
         * findFirst!! throws if no row has organizationId. For example, following true and push
         * false sends organizationId, following true and pushNotificationOnNewPost false.
         */
        fun updateOrganizationSettings(organizationId: String, following: Boolean, pushNotificationOnNewPost: Boolean) {
            runRealm {
                val organizationItem = where<CustomizeNewsItem>()
                        .equalTo("id", organizationId)
                        .findFirst()!!

                // The local write comes before the request, so the observed results show the new
                // state without waiting for the network.
                executeTransaction {
                    organizationItem.following = following
                    organizationItem.pushNotificationOnNewPost = pushNotificationOnNewPost
                }

                val jsonObject = JSONObject()
                        .put("organizationId", organizationId)
                        .put("following", following)
                        .put("pushNotificationOnNewPost", pushNotificationOnNewPost)

                App.networkDispatcher.enqueueRaw(
                        "${App.STUDO_BACKEND}/api/v1/news/followNewsOrganization",
                        jsonObject
                )
            }
        }

        /**
         * Same order as for organizations: the Realm write first, then the request, but with only
         * the following flag.
         */
        fun updateTopicSetting(topicId: String, following: Boolean) {
            runRealm {
                val topicItem = where<CustomizeNewsItem>()
                        .equalTo("id", topicId)
                        .findFirst()!!

                executeTransaction {
                    topicItem.following = following
                }

                val jsonObject = JSONObject()
                        .put("topicId", topicId)
                        .put("following", following)

                App.networkDispatcher.enqueueRaw(
                        "${App.STUDO_BACKEND}/api/v1/news/followTopic",
                        jsonObject
                )
            }
        }
    }
}
