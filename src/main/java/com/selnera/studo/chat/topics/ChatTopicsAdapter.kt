/*
 * Shows chat topics in a RecyclerView backed by Realm results, with optional loading rows at
 * either end and ads placed below some topics. setTopics supplies the Realm results and voting
 * type; RealmRecyclerItems combines them with the optional header and footer items, and
 * getItemViewType maps each entry to a view type. Binding a topic also starts loading the ad about
 * ten rows ahead into preloadedAds, so that TopicViewHolder.showAd can often reuse a ready view
 * instead of waiting for a new one. Tags and inline actions are looked up in the fragment's Realm
 * on each bind, and clicks go to clickListener or onInlineChatActionClicked.
 */
package com.selnera.studo.chat.topics

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView

import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.chat.chat_view.ChatAdapter
import com.selnera.studo.chat.util.ChatInlineButtonsLayout
import com.selnera.studo.chat.util.RealmRecyclerItems
import com.selnera.studo.chat.util.vote_view.TopicVoteView
import com.selnera.studo.db.AdPosition
import com.selnera.studo.db.ChatPayloadStyle
import com.selnera.studo.db.ClientChatAction
import com.selnera.studo.db.ClientChatTag
import com.selnera.studo.db.ClientTopic
import com.selnera.studo.db.MessageDelimiter
import com.selnera.studo.db.VoteType
import com.selnera.studo.db.VotingType
import com.selnera.studo.util.mb.MbFragment
import com.selnera.studo.util.mb.MbLog
import com.selnera.studo.util.mb.ad.MbAd
import com.selnera.studo.util.mb.extensions.darkenForDarkMode
import com.selnera.studo.util.mb.extensions.dpToPx
import com.selnera.studo.util.mb.extensions.getColor
import com.selnera.studo.util.mb.extensions.gone
import com.selnera.studo.util.mb.extensions.inflateLayout
import com.selnera.studo.util.mb.extensions.setHeight
import com.selnera.studo.util.mb.extensions.setMargins
import com.selnera.studo.util.mb.extensions.visible
import com.selnera.studo.util.mb.themeable.MbColorTheme

import io.realm.RealmResults

class ChatTopicsAdapter(
    val fragment: MbFragment,
    val tabAdFrequency: Int,
    val onInlineChatActionClicked: ((chatId: String, action: ClientChatAction) -> Unit)? = null,
) : ChatAdapter() {
    /**
     * Each bind hands this value to that row's vote view, so a listener set later reaches vote
     * clicks only on rows bound after that; row taps and long presses read it when they happen.
     */
    var clickListener: ClickListener? = null

    companion object {
        const val HEADER_LOADING_ITEM = 0
        const val TOPIC_ITEM = 1
        const val FOOTER_LOADING_ITEM = 2
    }

    /**
     * Used when a row is bound to build its TopicVoteView, so a change made through setTopics
     * shows only on rows bound afterwards.
     */
    private var votingType: VotingType = VotingType.UP_AND_DOWN

    /**
     * Holds the Realm topics plus the optional header and footer items, and gives the adapter its
     * positions and size.
     */
    private val items = RealmRecyclerItems<TopicsItem>()

    // Ads loaded ahead of the position they are shown at
    private val preloadedAds = mutableListOf<PreloadedAd>()

    /**
     * Read once when the adapter is built, so a change in pro status does not affect
     * shouldShowAdBelow until a new adapter is made.
     */
    private var isUserPro = App.settings.isPro

    /**
     * The callback receives the loaded ad layout; if onAdLoaded is null, the loaded layout is
     * dropped.
     */
    private fun loadNewAd(position: Int, onAdLoaded: ((RelativeLayout) -> Unit)?) {
        MbAd.showAd(fragment.requireActivity(), AdPosition.PositionId.CHAT, position) { adLayout ->
            onAdLoaded?.invoke(adLayout)
        }
    }

    /**
     * Looks ten rows past the row being bound, so binding row 5 may start loading the ad for row
     * 15. The list entry is only added when the load callback runs.
     */
    private fun preloadAdIfNeeded(itemPosition: Int) {
        val adPosition = itemPosition + 10
        if (!App.settings.isPro && (preloadedAds.isEmpty() || preloadedAds.none { it.position == adPosition })) {
            val topic = items.getOrNull(adPosition) as? ClientTopic
            // Elvis binds tighter than ||, so a topic's own flag is checked first, and the
            // frequency rule decides for positions that hold no topic or a topic without the flag.
            val showAdBelow = topic?.showAdBelow ?: false || shouldShowAdBasedOnFrequency(tabAdFrequency, adPosition)
            if (showAdBelow) {
                loadNewAd(adPosition) { adLayout ->
                    preloadedAds.add(PreloadedAd(adPosition, adLayout))
                }
            }
        }
    }

    /**
     * Decides on binding whether the ad slot under this row is filled or hidden, using the pro
     * status cached at construction.
     */
    private fun shouldShowAdBelow(topic: ClientTopic, position: Int): Boolean {
        return !isUserPro && (topic.showAdBelow || shouldShowAdBasedOnFrequency(tabAdFrequency, position))
    }

    /**
     * Pairs an adapter position with the ad layout loaded for it, so showAd can find the layout by
     * the row it belongs to.
     */
    private class PreloadedAd(
        val position: Int,
        var adView: RelativeLayout?
    )

    override fun enableFooterLoading(enabled: Boolean) {
        /**
         * With no topics there is no footer position to show, so the call is ignored and nothing
         * is notified.
         */
        if (!items.isEmpty()) {
            val before = items.footerItem != null
            items.footerItem = if (enabled) FooterLoadingItem() else null
            // Notifies only when the state really changes; enabling twice leaves a single footer
            // and sends no second insert.
            if (enabled && !before) {
                MbLog.info("Footer: notifyItemInserted -> ${items.footerItemPosition}")
                notifyItemInserted(items.footerItemPosition)
            } else if (!enabled && before) {
                MbLog.info("Footer: notifyItemRemoved -> ${items.footerItemPosition}")
                notifyItemRemoved(items.footerItemPosition)
            }
        }
    }

    override fun enableHeaderLoading(enabled: Boolean) {
        // Same rule as the footer, but the header always sits at position 0.
        if (!items.isEmpty()) {
            val before = items.headerItem != null
            items.headerItem = if (enabled) HeaderLoadingItem() else null
            when {
                enabled && !before -> notifyItemInserted(0)
                !enabled && before -> notifyItemRemoved(0)
            }
        }
    }

    override fun getItemCount(): Int = items.size

    /**
     * Throws for any entry that is neither a loading item nor a ClientTopic, so a new TopicsItem
     * type needs a branch here and in onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int = when (val item = items[position]) {
        is HeaderLoadingItem -> HEADER_LOADING_ITEM
        is ClientTopic -> TOPIC_ITEM
        is FooterLoadingItem -> FOOTER_LOADING_ITEM
        else -> throw IllegalArgumentException("Item type not supported!: $item")
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Loading rows carry no data, so only topic rows are bound.
        when (holder) {
            is TopicViewHolder -> {
                val topic = items[position] as ClientTopic
                // Runs before bind so the ad for a row further down can start loading while this
                // row is still on screen.
                preloadAdIfNeeded(position)
                holder.bind(topic, position, shouldShowAdBelow(topic, position))
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            HEADER_LOADING_ITEM -> throw NotImplementedError("Header loading item is not supported yet!")
            TOPIC_ITEM -> TopicViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_chat_topic, parent, false)
            )
            FOOTER_LOADING_ITEM -> LoadingViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_chat_topics_adapter_list_loading, parent, false)
            )
            else -> throw IllegalArgumentException("Item view type not supported!")
        }
    }

    /**
     * The whole list can change here, so everything is redrawn instead of notifying single
     * positions.
     */
    fun setTopics(topics: RealmResults<ClientTopic>, votingType: VotingType) {
        items.items = topics
        this.votingType = votingType
        notifyDataSetChanged()
    }

    class HeaderLoadingItem : TopicsItem
    class FooterLoadingItem : TopicsItem

  /**
   * Holders are recycled, so bind sets every view again instead of relying on what an earlier
   * topic left behind.
   */
  private inner class TopicViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private lateinit var voteView: TopicVoteView
        private val root: LinearLayout = itemView.findViewById(R.id.root)
        private val tagLayout: LinearLayout = itemView.findViewById(R.id.tagLayout)
        private val inlineButtonsLayout = itemView.findViewById<ChatInlineButtonsLayout>(R.id.inlineButtonsLayout)
        private val header: TextView = itemView.findViewById(R.id.header)
        private val content: TextView = itemView.findViewById(R.id.content)
        private val footer: TextView = itemView.findViewById(R.id.footer)
        private val _voteView: RelativeLayout = itemView.findViewById(R.id.voteView)
        private val sectionDivider = itemView.findViewById<View>(R.id.sectionDivider)
        private val messageDivider = itemView.findViewById<View>(R.id.messageDivider)
        private val contentLayout = itemView.findViewById<LinearLayout>(R.id.contentLayout)
        private val adContainer = itemView.findViewById<RelativeLayout>(R.id.adContainer)
        /**
         * Colours are read once per holder and used again on each bind.
         */
        private val defaultTextColor = R.color.colorTextDefault.getColor()
        private val lightTextColor = R.color.colorTextLight.getColor()
        private val primaryColor = MbColorTheme.primaryColor

        private fun hideAd() {
            adContainer.gone()
        }

        /**
         * Uses a preloaded layout for this position when there is one, otherwise loads a new ad
         * and keeps it in preloadedAds for later binds of the same row.
         */
        private fun showAd(itemPosition: Int) {
            val preloadedAd = preloadedAds.firstOrNull { it.position == itemPosition }
            val preloadedAdView = preloadedAd?.adView

            if (preloadedAdView != null) {
                // A View can have only one parent, and addView throws if it already has one, so
                // the layout is first detached from the row that showed it before.
                if (preloadedAdView.parent != null) {
                    (preloadedAdView.parent as ViewGroup).removeView(preloadedAdView)
                }

                adContainer.removeAllViews()

                // Reloads the first WebView found among the ad layout's direct children when the
                // ad is shown again.
                preloadedAdView.children.mapNotNull { view ->
                    view as? WebView
                }.firstOrNull()?.reload()

                adContainer.addView(preloadedAdView)
            } else {
                // Handle case when no preloaded ad is available
                loadNewAd(itemPosition) { newAdView ->
                    if (adapterPosition == itemPosition) {
                        adContainer.removeAllViews()
                        adContainer.addView(newAdView)
                    }

                    preloadedAds.add(PreloadedAd(itemPosition, newAdView))
                }
            }

            // Make sure the ad container is visible
            adContainer.visible()
        }

        /**
         * Sets the divider height from the delimiter mode and hides it when the mode requires or
         * the row is a section header. For example, FIRST with isFirstItem false gives height 2
         * and hides the divider, while ALL on a STANDARD row gives height 1 and shows it.
         */
        private fun styleMessageDivider(style: ChatPayloadStyle, messageDelimiter: MessageDelimiter, isFirstItem: Boolean) {
            val messageDividerHeight: Int
            val hideDivider = when (messageDelimiter) {
                MessageDelimiter.ALL -> {
                    messageDividerHeight = 1
                    false
                }
                MessageDelimiter.FIRST -> {
                    messageDividerHeight = 2
                    !isFirstItem
                }
                MessageDelimiter.NONE -> {
                    messageDividerHeight = 0
                    true
                }
            } || style == ChatPayloadStyle.SECTION_HEADER

            messageDivider.setHeight(messageDividerHeight)
            if (hideDivider) {
                messageDivider.gone()
            } else {
                messageDivider.visible()
            }
        }

        /**
         * Section headers get the top divider and a 16dp top margin with no bottom margin; other
         * rows use 12dp above and below.
         */
        private fun styleMessageDividerTop(style: ChatPayloadStyle) {
            if (style == ChatPayloadStyle.SECTION_HEADER) {
                sectionDivider.visible()
                contentLayout.setMargins(top = 16.dpToPx(), bottom = 0.dpToPx())
            } else {
                sectionDivider.gone()
                contentLayout.setMargins(top = 12.dpToPx(), bottom = 12.dpToPx())
            }
        }

        fun bind(topic: ClientTopic, itemPosition: Int, showAdBelow: Boolean) {
            // Apply styles directly to the header and content
            when (topic.style) {
                ChatPayloadStyle.BIG_HEADER -> {
                    header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                    header.typeface = Typeface.DEFAULT
                    header.setTextColor(defaultTextColor)
                    content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                    content.setTextColor(lightTextColor)
                }
                ChatPayloadStyle.SECTION_HEADER -> {
                    header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                    header.typeface = Typeface.DEFAULT_BOLD
                    header.setTextColor(primaryColor)
                    content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
                    content.setTextColor(lightTextColor)
                }
                ChatPayloadStyle.STANDARD -> {
                    header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f)
                    header.typeface = Typeface.DEFAULT_BOLD
                    header.setTextColor(defaultTextColor)
                    content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                    content.setTextColor(defaultTextColor)
                }
            }

            // Here every row passes ALL and false, so the divider is 1 high and shows unless the
            // row is a section header.
            styleMessageDivider(topic.style, MessageDelimiter.ALL, false)
            styleMessageDividerTop(topic.style)

            content.text = topic.text
            header.text = topic.header
            footer.text = topic.footer

            // Rows of topics that cannot be subscribed to are disabled.
            root.isEnabled = topic.canSubscribe

            // Set tag views
            if (topic.tagIds.isEmpty()) {
                tagLayout.gone()
            } else {
                // Old tag views are cleared first because a recycled row may still hold tags of
                // another topic.
                tagLayout.removeAllViews()

                // Fetches every tag whose id is in the topic's list; ids with no stored tag are
                // skipped.
                fragment.realm.where(ClientChatTag::class.java)
                    .`in`("id", topic.tagIds.toTypedArray())
                    .findAll().forEach { tag ->
                        val context = fragment.requireContext()
                        val view = context.inflateLayout(R.layout.item_chat_line_tag, null, false) as TextView
                        val layoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        ).also {
                            it.rightMargin = 4.dpToPx(context)
                        }
                        view.layoutParams = layoutParams

                        // Color.parseColor throws IllegalArgumentException if the stored colour
                        // string cannot be parsed.
                        val tagColor = Color.parseColor(tag.color)
                        val color = tagColor.darkenForDarkMode()
                        view.text = tag.text
                        // Filled tags show white text on a solid pill of the tag colour; outlined
                        // tags show coloured text with a 1dp border and a clear background.
                        view.setTextColor(if (tag.filled) (Color.WHITE) else color)
                        val itemBackground = GradientDrawable().also {
                            it.shape = GradientDrawable.RECTANGLE
                            // A 100dp radius is larger than half a tag's height, so the ends come
                            // out fully rounded.
                            it.cornerRadius = 100.dpToPx(context).toFloat()
                            it.setColor(if (tag.filled) color else Color.TRANSPARENT)
                            it.setStroke(1.dpToPx(context), color)
                        }
                        view.background = itemBackground
                        tagLayout.addView(view)
                    }
                tagLayout.visible()
            }

            // Set inline buttons
            if (topic.allowedInlineActionIds.isEmpty()) {
                inlineButtonsLayout.gone()
            } else {
                inlineButtonsLayout.removeAllViews()
                // Action ids with no stored action are dropped; the rest are grouped by
                // lineSortScore and sorted by score. For example, scores 2, 1 and 2 for actions a,
                // b and c give {1: [b], 2: [a, c]}.
                topic.allowedInlineActionIds
                    .mapNotNull { actionId ->
                        fragment.realm.where(ClientChatAction::class.java)
                            .equalTo("id", actionId)
                            .findFirst()
                    }
                    .groupBy { it.lineSortScore }
                    .toSortedMap()
                    .let {
                        // Clicks are passed on with the topic id, so the receiver can tell which
                        // chat the action belongs to.
                        inlineButtonsLayout.drawChatInlineActions(
                            isEnabled = topic.actionsEnabled,
                            actions = it,
                            onChatActionClicked = { action ->
                                onInlineChatActionClicked?.invoke(topic.id, action)
                            }
                        )
                        inlineButtonsLayout.visible()
                    }
            }

            if (topic.header.isEmpty()) header.gone() else header.visible()
            if (topic.footer.isEmpty()) footer.gone() else footer.visible()

            // A new vote view is built on each bind around the same layout, with the current topic
            // and voting type.
            voteView = TopicVoteView(_voteView, topic, votingType)
            voteView.onClickListener = clickListener

            itemView.setOnClickListener {
                clickListener?.onTopicSelected(topic)
            }

            itemView.setOnLongClickListener {
                // Returns false when no listener is set, so the long press is not consumed.
                clickListener?.onTopicLongClick(topic) ?: false
            }

            if (showAdBelow) {
                showAd(itemPosition)
            } else {
                hideAd()
            }
        }
    }

    /**
     * Extends the vote listener, so one object handles row taps, long presses and votes.
     */
    interface ClickListener : TopicVoteView.ClickListener {
        fun onTopicSelected(topic: ClientTopic)
        fun onTopicLongClick(topic: ClientTopic): Boolean
        fun onLinkClick(link: String)
        override fun onVote(oldVote: VoteType, newVote: VoteType, topic: ClientTopic)
    }

    /**
     * Entries in the list are headers, topics or footers.
     */
    interface TopicsItem

    private inner class LoadingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
