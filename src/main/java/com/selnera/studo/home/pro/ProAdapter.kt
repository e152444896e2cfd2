/*
 * Turns a ProScreen into a list of mixed rows. setProScreen flattens it into items,
 * getItemViewType maps each item class to a view-type constant, onCreateViewHolder inflates the
 * matching layout and holder, and onBindViewHolder hands the item to that holder. The callback
 * stored by actionButtonClickCallback is passed to button and subscription-detail rows at bind
 * time. Rows bound before it is set get null, so their clicks do nothing.
 */
package com.selnera.studo.home.pro

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.selnera.studo.R
import com.selnera.studo.util.mb.MbAdapter

class ProAdapter : MbAdapter<Any>() {
    /**
     * These are the view types; getItemViewType and onCreateViewHolder must agree on them, and an
     * unmatched value throws.
     */
    companion object {
        const val HEADER_ITEM = 0
        const val FEATURES_ITEM = 1
        const val BUTTONS_ITEM = 2
        const val ACTION_DESCRIPTION_ITEM = 3
        const val ABO_DETAILS_ITEM = 4
        const val BONUSES_ITEM = 5
        const val SEPARATOR_ITEM = 6
        const val LOADING_INDICATOR_ITEM = 7
        const val TERMS_OF_SERVICE_ITEM = 8
    }

    /**
     * Replaced as a whole by setProScreen; adapter positions index straight into this list.
     */
    private var items: List<ProItem> = mutableListOf()
    /**
     * Set when the loading row is bound and null until then.
     */
    var loadingIndicator: LoadingIndicatorViewHolder? = null
    private var actionButtonClick: ((ButtonAction, String?, String?) -> Unit)? = null
    /**
     * Invoked after each setProScreen, once the new items are in place.
     */
    private var onProScreenInitialized: (() -> Unit)? = null

    /**
     * Builds a string key from the item's own text. For example, ButtonsItem titles "Monthly" and
     * "Yearly" give "Monthly, Yearly".
     */
    override fun getItemId(item: Any): String {
        val itemId = when (item) {
            is HeaderItem -> item.title
            is FeaturesItem -> item.title
            is ButtonsItem -> item.buttons.joinToString { it.title }
            is ActionDescriptionItem -> item.description
            is AboDetailsItem -> item.description
            is BonusesItem -> item.title
            is SeparatorItem -> item.id
            is LoadingIndicatorItem -> item.id
            is TermsOfServiceItem -> item.termsOfService + item.linkText
            else -> throw IllegalArgumentException("Unknown item type")
        }

        // Appending the class name keeps items of different types apart even when their text
        // matches, such as a HeaderItem and a BonusesItem both titled "Pro".
        return itemId + item::class.java.name
    }

    override fun getItemViewType(i: Int): Int {
        val item = items[i]
        return when (item) {
            is HeaderItem -> HEADER_ITEM
            is FeaturesItem -> FEATURES_ITEM
            is ButtonsItem -> BUTTONS_ITEM
            is ActionDescriptionItem -> ACTION_DESCRIPTION_ITEM
            is AboDetailsItem -> ABO_DETAILS_ITEM
            is BonusesItem -> BONUSES_ITEM
            is SeparatorItem -> SEPARATOR_ITEM
            is LoadingIndicatorItem -> LOADING_INDICATOR_ITEM
            is TermsOfServiceItem -> TERMS_OF_SERVICE_ITEM
            else -> throw IllegalArgumentException("Unknown item type: $item")
        }
    }

    override fun getItems(): List<Any> {
        return items
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        val item = items[i]

        // Dispatches on the holder class created for this position's view type, so each cast
        // matches the item. The loading row binds no data and only records its holder.
        // SeparatorViewHolder needs no data and falls to the empty branch.
        when (holder) {
            is HeaderViewHolder -> holder.bind(item as HeaderItem)
            is FeaturesViewHolder -> holder.bind(item as FeaturesItem)
            is ButtonsViewHolder -> holder.bind(item as ButtonsItem, actionButtonClick)
            is ActionDescriptionViewHolder -> holder.bind(item as ActionDescriptionItem)
            is AboDetailsViewHolder -> holder.bind(item as AboDetailsItem, actionButtonClick)
            is BonusesViewHolder -> holder.bind(item as BonusesItem)
            is LoadingIndicatorViewHolder -> loadingIndicator = holder
            is TermsOfServiceViewHolder -> holder.bind(item as TermsOfServiceItem)
            else -> {}
        }
    }

    /**
     * Each view type inflates its own layout against the parent without attaching it, as
     * RecyclerView expects; an unknown type throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, i: Int): RecyclerView.ViewHolder {
        val view: View
        when (i) {
            HEADER_ITEM -> {
                view = LayoutInflater.from(parent.context).inflate(R.layout.proscreen_header, parent, false)
                return HeaderViewHolder(view)
            }

            FEATURES_ITEM -> {
                view = LayoutInflater.from(parent.context).inflate(R.layout.proscreen_features, parent, false)
                return FeaturesViewHolder(view)
            }

            BUTTONS_ITEM -> {
                view = LayoutInflater.from(parent.context).inflate(R.layout.proscreen_buttons, parent, false)
                return ButtonsViewHolder(view)
            }

            ACTION_DESCRIPTION_ITEM -> {
                view = LayoutInflater.from(parent.context).inflate(R.layout.proscreen_action_description, parent, false)
                return ActionDescriptionViewHolder(view)
            }

            ABO_DETAILS_ITEM -> {
                view = LayoutInflater.from(parent.context).inflate(R.layout.proscreen_abo_details, parent, false)
                return AboDetailsViewHolder(view)
            }

            BONUSES_ITEM -> {
                view = LayoutInflater.from(parent.context).inflate(R.layout.proscreen_bonuses, parent, false)
                return BonusesViewHolder(view)
            }

            SEPARATOR_ITEM -> {
                view = LayoutInflater.from(parent.context).inflate(R.layout.item_separator, parent, false)
                return SeparatorViewHolder(view)
            }

            LOADING_INDICATOR_ITEM -> {
                view = LayoutInflater.from(parent.context).inflate(R.layout.proscreen_loading_indicator, parent, false)
                return LoadingIndicatorViewHolder(view)
            }

            TERMS_OF_SERVICE_ITEM -> {
                view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.proscreen_terms_of_service, parent, false)
                return TermsOfServiceViewHolder(view)
            }

            else -> throw IllegalArgumentException("Invalid pro item type: $i")
        }
    }

    /**
     * Holders receive this callback at their next bind; rows bound earlier keep the callback they
     * captured then.
     */
    fun actionButtonClickCallback(callback: (ButtonAction, String?, String?) -> Unit) {
        this.actionButtonClick = callback
    }

    fun onProScreenInitialized(onProScreenInitialized: () -> Unit) {
        this.onProScreenInitialized = onProScreenInitialized
    }

    /**
     * notifyDataSetChanged only schedules a rebind, so the initialization callback fires before
     * the new rows are actually bound on the next layout pass.
     */
    fun setProScreen(proScreen: ProScreen) {
        this.items = proScreen.toList()
        notifyDataSetChanged()

        onProScreenInitialized?.invoke()
    }
}
