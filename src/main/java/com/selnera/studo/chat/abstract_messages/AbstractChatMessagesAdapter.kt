/*
 * Adapts a list of chat items into RecyclerView rows, binding each ClientMessage into a post
 * layout with a styled header, content, footer, tags, inline action buttons, inline image,
 * attachment, votes and an optional ad below it. Callers supply data through setMessages, which
 * hands the query results to the subclass's setItemList and then stores the voting type, the
 * scroll-highlight id and the mention deeplinks before redrawing. The other setters also store
 * adapter-wide state and redraw every row. Ads are fetched ten rows ahead and kept in preloadedAds
 * by position, so MessageViewHolder.showAd can reuse them when that row is bound. User
 * interactions leave through ClickListener and the inline-action callback.
 */
package com.selnera.studo.chat.abstract_messages

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.text.Spannable
import android.text.SpannableString
import android.text.util.Linkify
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView

import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.chat.chat_view.ChatAdapter
import com.selnera.studo.chat.util.ChatAtMentionSpan
import com.selnera.studo.chat.util.ChatInlineButtonsLayout
import com.selnera.studo.chat.util.getAtMentionRanges
import com.selnera.studo.chat.util.vote_view.MessageVoteView
import com.selnera.studo.db.AdPosition
import com.selnera.studo.db.ChatPayloadStyle
import com.selnera.studo.db.ChatSetting
import com.selnera.studo.db.ClientChatAction
import com.selnera.studo.db.ClientChatTag
import com.selnera.studo.db.ClientMessage
import com.selnera.studo.db.MessageDelimiter
import com.selnera.studo.db.VoteType
import com.selnera.studo.db.VotingType
import com.selnera.studo.util.LinkClickedHandlingMovementMethod
import com.selnera.studo.util.RoundedBackgroundSpan
import com.selnera.studo.util.getUserInfosFromDeeplink
import com.selnera.studo.util.mb.MbAttachmentView
import com.selnera.studo.util.mb.MbFragment
import com.selnera.studo.util.mb.MbLog
import com.selnera.studo.util.mb.ad.MbAd
import com.selnera.studo.util.mb.extensions.darkenForDarkMode
import com.selnera.studo.util.mb.extensions.dpToPx
import com.selnera.studo.util.mb.extensions.getColor
import com.selnera.studo.util.mb.extensions.getDisplayWidth
import com.selnera.studo.util.mb.extensions.htmlToSpanned
import com.selnera.studo.util.mb.extensions.highlightAnimation
import com.selnera.studo.util.mb.extensions.inflateLayout
import com.selnera.studo.util.mb.extensions.runRealm
import com.selnera.studo.util.mb.extensions.disableChildClickEvents
import com.selnera.studo.util.mb.extensions.gone
import com.selnera.studo.util.mb.extensions.setHeight
import com.selnera.studo.util.mb.extensions.setMargins
import com.selnera.studo.util.mb.extensions.visible
import com.selnera.studo.util.mb.themeable.MbColorTheme
import com.squareup.picasso.Picasso

import io.realm.RealmResults

import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Base adapter whose subclasses choose the concrete list type and decide how RealmResults become
 * items. topicAdFrequency is passed to shouldShowAdBasedOnFrequency both when showing and when
 * preloading ads. isSearch turns ads off for every row. onInlineChatActionClicked receives the
 * message id and the tapped action.
 */
abstract class AbstractChatMessagesAdapter<ItemList : List<AbstractChatMessagesAdapter.Item>>(
    val fragment: MbFragment,
    val topicAdFrequency: Int,
    val isSearch: Boolean = false,
    val onInlineChatActionClicked: ((String, ClientChatAction) -> Unit)? = null
) : ChatAdapter() {

    /**
     * Marker type for list entries; getItemViewType maps HeaderLoadingItem, ClientMessage and
     * FooterLoadingItem to view types and throws for anything else.
     */
    interface Item

    class HeaderLoadingItem : Item

    class FooterLoadingItem : Item

    /**
     * An ad layout loaded for one adapter position; that position is the lookup key used by
     * preloadAdIfNeeded and showAd.
     */
    private class PreloadedAd(val position: Int, var adView: RelativeLayout?)

    /**
     * Read when a row is bound, so a listener set after rows are bound only reaches them on their
     * next bind.
     */
    var clickListener: ClickListener? = null
    /**
     * Read once at construction and used by shouldShowAdBelow; preloadAdIfNeeded reads
     * App.settings.isPro afresh on each call instead.
     */
    private var isUserPro: Boolean = App.settings.isPro

    /**
     * Id of the message whose row gets the warning background; it is set through highlightMessage.
     */
    protected var editMessageHighlightMessageId: String? = null
        private set
    protected var isInEditMessageMode: Boolean = false
        private set
    /**
     * One-shot target for the scroll highlight animation; bind clears it after the matching row
     * has animated.
     */
    protected var scrollToMessageHighlightMessageId: String? = null
    /**
     * Set once the scroll highlight has played. Nothing in this class sets it back to false, so a
     * later id passed to setMessages only animates if a subclass resets it.
     */
    protected var wasMessageHighlighted = false
    /**
     * Shared by all holders; this class only ever adds entries and never removes them.
     */
    private val preloadedAds: MutableList<PreloadedAd> = mutableListOf()

    protected var votingType = VotingType.UP_AND_DOWN
        private set
    protected var currentMessageDelimiter: MessageDelimiter = MessageDelimiter.FIRST

    /**
     * Maps a mentioned username, without its leading @, to that user's private channel deeplink.
     * While the map is empty, mentions are left unstyled and no mention click handler is set.
     */
    private var atMentionUsernameToPrivateChannelDeeplinks: Map<String, String> = emptyMap()
    /**
     * Read from Realm once when the adapter is created, and null if no ChatSetting row with this
     * id exists. It is compared with the channel parsed from mention deeplinks to mark mentions of
     * the user's own channel.
     */
    private val ownPrivateChannelId = runRealm {
        it.where(ChatSetting::class.java)
            .equalTo("id", "ownPrivateChannelId")
            .findFirst()?.value
    }

    /**
     * Subclasses back this with their list; item count, view types and binding all index into it.
     */
    abstract var items: ItemList

    /** If true, message content is linkified. */
    abstract val linkifyMessageContent: Boolean

    /**
     * Stores the id and redraws all rows, since any row may gain or lose the warning background;
     * passing null clears the highlight.
     */
    fun highlightMessage(editMessageHighlightMessageId: String?) {
        this.editMessageHighlightMessageId = editMessageHighlightMessageId

        notifyDataSetChanged()
    }

    /**
     * Redraws all rows because bind ends by enabling or disabling child clicks based on this flag.
     */
    fun setIsInEditMessageMode(isInEditMessageMode: Boolean) {
        this.isInEditMessageMode = isInEditMessageMode
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int {
        return when (items[position]) {
            is HeaderLoadingItem -> HEADER_LOADING_ITEM
            is ClientMessage -> MESSAGE_ITEM
            is FooterLoadingItem -> FOOTER_LOADING_ITEM
            else -> throw IllegalArgumentException("Item type not supported!: ${items[position]}")
        }
    }

    /**
     * Only message rows are bound, because loading rows carry no data. Preloading runs first so
     * the look-ahead ad request starts as soon as this position is reached.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is AbstractChatMessagesAdapter<*>.MessageViewHolder -> {
                preloadAdIfNeeded(position)
                val item = items[position] as ClientMessage
                // Don't show ads in search mode
                val isAdItem = !isSearch && shouldShowAdBelow(item, position)
                holder.bind(position, item, isAdItem)
            }
        }
    }

    /**
     * A HeaderLoadingItem passes getItemViewType but fails here, so subclasses must not put one in
     * items.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            HEADER_LOADING_ITEM -> throw NotImplementedError("Header loading item is not supported yet!")
            MESSAGE_ITEM -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.recycler_item_chat_post, parent, false)
                return MessageViewHolder(view)
            }
            FOOTER_LOADING_ITEM -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.chat_loading_item, parent, false)
                return LoadingViewHolder(view)
            }
            else -> throw IllegalArgumentException("Item view type not supported!")
        }
    }

    /**
     * Returns the index among ClientMessage entries only, skipping loading items, or -1 when no
     * message has this id. If a non-message item comes first in the list, this index differs from
     * the adapter position.
     */
    fun getMessagePosition(messageId: String): Int {
        return items.filterIsInstance<ClientMessage>().indexOfFirst { it.id == messageId }
    }

    /**
     * Subclass hook that converts query results into items; setMessages calls it before
     * notifyDataSetChanged.
     */
    protected abstract fun setItemList(messages: RealmResults<ClientMessage>)

    fun setMessageDelimiter(messageDelimiter: MessageDelimiter) {
        currentMessageDelimiter = messageDelimiter
        notifyDataSetChanged()
    }

    /**
     * All four values are stored before the single notifyDataSetChanged, so every rebound row sees
     * the new list together with the matching voting type and mention map.
     */
    fun setMessages(
        messages: RealmResults<ClientMessage>,
        votingType: VotingType,
        scrollToMessageHighlightMessageId: String?,
        atMentionUsernameToPrivateChannelDeeplinks: Map<String, String>
    ) {
        setItemList(messages)
        this.votingType = votingType
        this.scrollToMessageHighlightMessageId = scrollToMessageHighlightMessageId
        this.atMentionUsernameToPrivateChannelDeeplinks = atMentionUsernameToPrivateChannelDeeplinks

        notifyDataSetChanged()
    }

    /**
     * An ad goes below a message only when the user is not pro and either the message asks for one
     * or the frequency rule picks this position.
     */
    private fun shouldShowAdBelow(item: ClientMessage, position: Int): Boolean {
        return !isUserPro && (item.showAdBelow || shouldShowAdBasedOnFrequency(topicAdFrequency, position))
    }

    /**
     * Looks ten positions ahead. Binding row 5 checks row 15; if no ad is cached for 15 and one
     * would show there, it is fetched so showAd can find it later. A position that already has an
     * entry is not fetched again.
     */
    private fun preloadAdIfNeeded(position: Int) {
        val itemPosition = position + 10

        if (!App.settings.isPro) {
            if (preloadedAds.isEmpty() || preloadedAds.none { it.position == itemPosition }) {
                val item = (items.getOrNull(itemPosition) as? ClientMessage)

                if (item != null && item.showAdBelow || shouldShowAdBasedOnFrequency(topicAdFrequency, itemPosition)) {
                    // The layout is cached under the look-ahead position once MbAd delivers it. A
                    // row bound before that happens loads its own ad in showAd.
                    loadNewAd(itemPosition) { relativeLayout ->
                        preloadedAds.add(PreloadedAd(itemPosition, relativeLayout))
                    }
                }
            }
        }
    }

    /**
     * Requests a chat ad for the position from MbAd; the optional callback receives the ad layout
     * once it is available.
     */
    private fun loadNewAd(position: Int, onAdLoaded: ((RelativeLayout) -> Unit)? = null) = MbAd.showAd(
        fragment.requireActivity(),
        AdPosition.PositionId.CHAT,
        position
    ) { onAdLoaded?.invoke(it) }

    /**
     * Holder for one post row. Because holders are recycled, bind sets each view's visibility,
     * text and listeners in both branches, so nothing from the previous message remains.
     */
    protected inner class MessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val root = itemView.findViewById<LinearLayout>(R.id.root)
        private val tagLayout = itemView.findViewById<LinearLayout>(R.id.tagLayout)
        private val inlineButtonsLayout = itemView.findViewById<ChatInlineButtonsLayout>(R.id.inlineButtonsLayout)
        private val header: TextView = itemView.findViewById(R.id.header)
        private val content: TextView = itemView.findViewById(R.id.content)
        private val footer: TextView = itemView.findViewById(R.id.footer)
        private val _voteView: RelativeLayout = itemView.findViewById(R.id.voteLayout)
        /**
         * Recreated on every bind, wrapping _voteView with the current message and voting type.
         */
        private lateinit var voteView: MessageVoteView
        private val attachmentView: MbAttachmentView = itemView.findViewById(R.id.attachmentView)
        private val sectionDivider: View = itemView.findViewById(R.id.sectionDivider)
        private val messageDivider: View = itemView.findViewById(R.id.messageDivider)
        private val contentLayout: LinearLayout = itemView.findViewById(R.id.contentLayout)
        private val inlineImageView: ImageView = itemView.findViewById(R.id.inlineImageView)

        private val imageAndAttachmentLayout: LinearLayout = itemView.findViewById(R.id.imageAndAttachmentLayout)

        private val adContainer: RelativeLayout = itemView.findViewById(R.id.adContainer)

        private val defaultTextColor = getColor(R.color.default_text_color)
        private val lightTextColor = getColor(R.color.light_text_color)
        private val primaryColor = MbColorTheme.primaryColor

        /**
         * Both are set in bind and called through the movement method installed on content. A bind
         * that doesn't set them leaves the previous values in place.
         */
        private var onMessageContentLinkClicked: ((String) -> Unit)? = null
        private var onMessageContentMentionClicked: ((String) -> Unit)? = null

        private fun hideAd() {
            adContainer.gone()
        }

        /**
         * Reuses a cached ad for this position, or else loads one. A View can only have one
         * parent, so a cached ad still attached to another row is detached first. Its WebView, if
         * it has one, is reloaded before the ad is shown here.
         */
        private fun showAd(position: Int) {
            val ad = preloadedAds.find { it.position == position }?.adView

            if (ad != null) {
                if (ad.parent != null)
                    (ad.parent as ViewGroup).removeView(ad)
                adContainer.removeAllViews()
                ad.children.find { it is WebView }?.let { it as WebView }?.reload()
                adContainer.addView(ad)
            } else {
                // The callback may arrive after this holder has been recycled for another
                // position, so the ad is attached only if the holder still sits at the requested
                // position. It is cached either way.
                loadNewAd(position) { relativeLayout ->
                    if (adapterPosition == position) {
                        adContainer.removeAllViews()
                        adContainer.addView(relativeLayout)
                    }
                    preloadedAds.add(PreloadedAd(position, relativeLayout))
                }
            }

            adContainer.visible()
        }

        /**
         * The divider's height value comes from the delimiter mode: ALL gives 1, FIRST gives 2 and
         * NONE gives 0.
         */
        private fun styleBottomMessageDivider(
            style: ChatPayloadStyle,
            messageDelimiter: MessageDelimiter,
            isFirst: Boolean,
        ) {
            val divider = when (messageDelimiter) {
                MessageDelimiter.ALL -> 1
                MessageDelimiter.FIRST -> 2
                MessageDelimiter.NONE -> 0
            }
            // ALL shows the divider on every row, FIRST only at position 0, and NONE never.
            var hide = when (messageDelimiter) {
                MessageDelimiter.ALL -> false
                MessageDelimiter.FIRST -> isFirst.not()
                MessageDelimiter.NONE -> true
            }

            // Section headers never get a bottom divider, regardless of delimiter preference
            if (style == ChatPayloadStyle.SECTION_HEADER) {
                hide = true
            }

            messageDivider.setHeight(divider)
            if (hide)
                messageDivider.gone()
            else
                messageDivider.visible()
        }

        /**
         * Section headers show the section divider and drop the bottom margin; other styles use
         * 12dp margins above and below.
         */
        private fun styleTopMessageDivider(style: ChatPayloadStyle) {
            if (style == ChatPayloadStyle.SECTION_HEADER) {
                sectionDivider.visible()

                contentLayout.setMargins(top = 16.dpToPx(), bottom = 0.dpToPx())
            } else {
                sectionDivider.gone()

                contentLayout.setMargins(top = 12.dpToPx(), bottom = 12.dpToPx())
            }
        }

        /**
         * Runs the whole row setup in order: text style, dividers, header and content spans,
         * footer, tags, inline actions, image, attachment, visibility, votes, listeners, highlight
         * and ad. The edit-mode click lock comes last, after all listeners have been attached.
         */
        fun bind(position: Int, message: ClientMessage, isAdItem: Boolean) {
            // Each branch sets header size, typeface and colour and content size and colour, so no
            // style leaks between recycled rows.
            when (message.style) {
                ChatPayloadStyle.STANDARD -> {
                    header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f)
                    header.typeface = Typeface.DEFAULT_BOLD
                    header.setTextColor(defaultTextColor)

                    content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                    content.setTextColor(defaultTextColor)
                }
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
            }

            // Only adapter position 0 counts as first for the FIRST delimiter mode.
            val isFirst = position == 0
            val delimiter = this@AbstractChatMessagesAdapter.currentMessageDelimiter
            styleBottomMessageDivider(message.style, delimiter, isFirst)
            styleTopMessageDivider(message.style)

            header.text = message.header

            // HTML messages skip mention styling and get no custom movement method in this branch.
            if (message.htmlText) {
                content.text = message.text.htmlToSpanned()
            } else {
                val spannable: Spannable = SpannableString.valueOf(message.text)
                // Mention spans are built only when a mention map exists; a mention with no entry
                // in the map stays plain text.
                if (atMentionUsernameToPrivateChannelDeeplinks.isNotEmpty()) {
                    val atMentionRanges = message.text.getAtMentionRanges()
                    for (atMentionRange in atMentionRanges) {
                        // Ranges are inclusive, hence last + 1 as the span end. In "hi @anna" the
                        // range 3..7 yields "@anna", the key "anna" and a span from 3 to 8.
                        val atMention = spannable.substring(atMentionRange).substringAfter("@")
                        atMentionUsernameToPrivateChannelDeeplinks[atMention]?.let { deeplink ->
                            spannable.setSpan(
                                ChatAtMentionSpan(atMention),
                                atMentionRange.first,
                                atMentionRange.last + 1,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                            // Mentions pointing to the user's own private channel also get a grey
                            // rounded background in the secondary colour.
                            if (getUserInfosFromDeeplink(deeplink)["channel"] == ownPrivateChannelId) {
                                spannable.setSpan(
                                    RoundedBackgroundSpan(
                                        color = getColor(R.color.very_light_grey),
                                        textColor = MbColorTheme.secondaryColor
                                    ),
                                    atMentionRange.first,
                                    atMentionRange.last + 1,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                )
                            }
                        }
                    }
                    // Looks the mention up again when it is clicked; a miss is logged, with the
                    // name only at info level.
                    onMessageContentMentionClicked = { atMention ->
                        val deeplink = atMentionUsernameToPrivateChannelDeeplinks[atMention]
                        if (deeplink != null) {
                            App.performInAppDeeplinkWith(fragment, deeplink, true)
                        } else {
                            MbLog.info("No private channel found for mention: $atMention")
                            MbLog.error("No private channel found for mention")
                        }
                    }
                }
                // A new movement method is installed on every bind. Its lambdas read the holder
                // fields, so the callbacks in place at click time are the ones used.
                content.movementMethod = LinkClickedHandlingMovementMethod(
                    onLinkClicked = { url -> onMessageContentLinkClicked?.invoke(url) },
                    onAtMentionClicked = { atMention -> onMessageContentMentionClicked?.invoke(atMention) }
                )
                content.text = spannable
            }

            footer.text = message.footer

            if (message.tagIds.isEmpty()) {
                tagLayout.gone()
            } else {
                tagLayout.removeAllViews()
                // Tags are loaded from the fragment's Realm by id; ids with no stored tag produce
                // nothing.
                val tags = fragment.realm.where(ClientChatTag::class.java).`in`("id", message.tagIds.toTypedArray()).findAll()
                for (tag in tags) {
                    val tagTextView = fragment.requireContext().inflateLayout(R.layout.tag_layout, parent = null, attachToParent = false) as TextView
                    val tagLayoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                    tagLayoutParams.rightMargin = 4.dpToPx(fragment.requireContext())
                    tagTextView.layoutParams = tagLayoutParams
                    // Color.parseColor throws on a string it can't parse. Filled tags get white
                    // text on the darkened colour. Outlined tags use the darkened colour for the
                    // text and a 1dp stroke over a transparent fill. The large corner radius
                    // rounds the ends fully.
                    val darkenedColor = Color.parseColor(tag.color).darkenForDarkMode()
                    tagTextView.text = tag.text
                    tagTextView.setTextColor(if (tag.filled) Color.WHITE else darkenedColor)
                    tagTextView.background = GradientDrawable().apply {
                        shape = GradientDrawable.RECTANGLE
                        cornerRadius = 100.dpToPx(fragment.requireContext()).toFloat()
                        setColor(if (tag.filled) darkenedColor else Color.TRANSPARENT)
                        setStroke(1.dpToPx(fragment.requireContext()), darkenedColor)
                    }
                    tagLayout.addView(tagTextView)
                }
                tagLayout.visible()
            }

            if (message.allowedInlineActionIds.isEmpty()) {
                inlineButtonsLayout.gone()
            } else {
                inlineButtonsLayout.removeAllViews()
                // Ids with no stored action are dropped by mapNotNull. The rest are grouped by
                // lineSortScore into a map sorted by ascending score before drawing.
                val inlineActions = message.allowedInlineActionIds
                    .mapNotNull {
                        fragment.realm.where(ClientChatAction::class.java)
                            .equalTo("id", it)
                            .findFirst()
                    }
                    .groupBy { it.lineSortScore }
                    .toSortedMap()

                inlineButtonsLayout.drawChatInlineActions(message.actionsEnabled, inlineActions) {
                    onInlineChatActionClicked?.invoke(message.id, it)
                }
                inlineButtonsLayout.visible()
            }

            if (message.inlineImageUrl.isNotEmpty()) {
                inlineImageView.visible()

                // The width is the display width minus 16dp on each side, minus 52dp when votes
                // are shown, capped by the message's own maximum width. The height keeps the ratio
                // through inlineImageScale. For example, at 1080px and 3x density the limit is
                // 1080 - 96 - 156 = 828, a maximum width of 600 wins, and a scale of 1.5 gives a
                // height of 400.
                val displayWidth = fragment.requireContext().getDisplayWidth()
                val maxContentWidth = displayWidth - 16.dpToPx(fragment.requireContext()) - 16.dpToPx(fragment.requireContext())
                val pollPresentSize = if (votingType != VotingType.NONE) 52.dpToPx(fragment.requireContext()) else 0
                val widthLimit = maxContentWidth - pollPresentSize
                val maxWidth = min(message.inlineImageMaxWidth, widthLimit)
                val imageHeight = (maxWidth / message.inlineImageScale).roundToInt()

                inlineImageView.layoutParams.height = imageHeight
                inlineImageView.layoutParams.width = maxWidth

                Picasso.get()
                    .load(message.inlineImageUrl)
                    .into(inlineImageView)
            } else {
                inlineImageView.gone()
            }

            if (message.showAttachmentLayout) {
                attachmentView.visible()
            } else {
                attachmentView.gone()
            }

            // The attachment row needs both a download URL and a file name; tapping it passes both
            // to the listener.
            if (message.downloadUrl.isNotEmpty() && message.fileName.isNotEmpty()) {
                attachmentView.set(message.fileName)

                imageAndAttachmentLayout.visible()
                imageAndAttachmentLayout.setOnClickListener {
                    clickListener?.onAttachmentClick(message.fileName, message.downloadUrl)
                }
            } else {
                imageAndAttachmentLayout.gone()
            }

            // Visibility is decided after the text is set, so an empty string hides its view.
            if (message.header.isEmpty())
                header.gone()
            else
                header.visible()

            if (message.text.isEmpty())
                content.gone()
            else
                content.visible()

            if (message.footer.isEmpty())
                footer.gone()
            else
                footer.visible()

            // clickListener is copied into the vote view when the row is bound.
            voteView = MessageVoteView(_voteView, message, votingType).apply {
                onClickListener = clickListener
            }

            itemView.setOnClickListener {
                clickListener?.onMessageClick(message)
            }
            itemView.setOnLongClickListener {
                clickListener?.onMessageLongClick(message) ?: false
            }

            // With linkifying on, a tap and a long press on content with no text selection both go
            // to onMessageLongClick. The long press always consumes the event.
            if (linkifyMessageContent) {
                content.setOnClickListener {
                    if (content.selectionStart == -1 && content.selectionEnd == -1) {
                        clickListener?.onMessageLongClick(message)
                    }
                }
                content.setOnLongClickListener {
                    if (content.selectionStart == -1 && content.selectionEnd == -1) {
                        clickListener?.onMessageLongClick(message)
                    }
                    true
                }

                // URL spans are added after the text is set; onMessageContentLinkClicked then
                // routes link taps to onLinkClick.
                Linkify.addLinks(content, Linkify.WEB_URLS)

                onMessageContentLinkClicked = { url -> clickListener?.onLinkClick(url) }
            }

            // Plays the highlight once for the target message; the flag and the cleared id stop
            // rebinding from replaying it.
            scrollToMessageHighlightMessageId?.let {
                if (!wasMessageHighlighted && it == message.id) {
                    wasMessageHighlighted = true

                    itemView.highlightAnimation()

                    scrollToMessageHighlightMessageId = null
                }
            }

            // Both branches set a background so a recycled row drops an earlier highlight.
            if (editMessageHighlightMessageId != null && editMessageHighlightMessageId == message.id) {
                itemView.background = ColorDrawable(getColor(R.color.warning))
            } else {
                itemView.background = ColorDrawable(getColor(R.color.white_future_dynamic_black))
            }

            if (isAdItem) {
                showAd(position)
            } else {
                hideAd()
            }

            // disable interactive element clicks for child items if edit mode is switched on
            root.disableChildClickEvents(isInEditMessageMode)
        }
    }

    /**
     * Inflated from the loading layout, with nothing to bind.
     */
    protected inner class LoadingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Callbacks for row interactions. It extends the vote view's listener, so one object also
     * receives votes.
     */
    interface ClickListener : MessageVoteView.ClickListener {
        fun onMessageClick(message: ClientMessage)
        fun onMessageLongClick(message: ClientMessage): Boolean
        fun onAttachmentClick(fileName: String, downloadUrl: String)
        fun onLinkClick(url: String)
        override fun onVote(voteType: VoteType, message: ClientMessage)
    }

    /**
     * View type ids returned by getItemViewType and matched in onCreateViewHolder.
     */
    companion object {
        const val HEADER_LOADING_ITEM = 0
        const val MESSAGE_ITEM = 1
        const val FOOTER_LOADING_ITEM = 2
    }
}
