/*
 * Shows the distinct, non-empty federal states of the visible universities in one country as a
 * clickable list. The init block queries UniDescriptor rows where hidden is false and country
 * matches, then hands them to the observe extension. The onInitialized callback passed to observe
 * rebuilds the list and reports its size through onItemChange. refresh reduces the descriptors to
 * sorted, unique state names in federalStates, which getItems returns to binding and to the click
 * handler.
 */
package com.selnera.studo.uni_selection

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selnera.studo.R
import com.selnera.studo.db.UniDescriptor
import com.selnera.studo.util.mb.MbAdapter
import com.selnera.studo.util.mb.MbFragment
import com.selnera.studo.util.mb.extensions.observe
import io.realm.RealmResults
import io.realm.Sort
import io.realm.kotlin.where

class SelectFederalStateAdapter(
    val fragment: MbFragment,
    val country: String,
    val recyclerView: RecyclerView,
    onItemChange: (size: Int) -> Unit
) : MbAdapter<String>() {

    private val _uniDescriptors: RealmResults<UniDescriptor>
    private val federalStates = mutableListOf<String>()

    var onItemClickListener: ((federalState: String) -> Unit)? = null

    init {
        _uniDescriptors = fragment.realm.where<UniDescriptor>()
            .equalTo("hidden", false)
            .equalTo("country", country)
            .findAll()
            .sort("name", Sort.ASCENDING)
            .observe(fragment, this, recyclerView, onInitialized = {
                refresh()
                onItemChange(getItems().size)
            })
        // refresh also runs here, so the list is filled from the query before the observe callback
        // fires.
        refresh()
    }

    override fun getItems(): List<String> = federalStates

    override fun getItemViewType(position: Int) = VIEW_TYPE_ITEM

    /**
     * The state name is the item id; refresh removes duplicates, so ids are distinct within the
     * list.
     */
    override fun getItemId(item: String) = item

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItems()[position]

        val viewHolder = (holder as ViewHolderItem)
        viewHolder.federalState.text = item
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            VIEW_TYPE_ITEM -> {
                return ViewHolderItem(LayoutInflater.from(fragment.context).inflate(R.layout.select_federal_state_listitem, parent, false))
            }
            else -> throw IllegalArgumentException("Invalid view type: $viewType")
        }
    }

    /**
     * Example: states "Tirol", "", "Wien", "Tirol" give ["Tirol", "Wien"]. The empty name is
     * dropped, toSet removes the duplicate, and sorted applies natural string order, so the
     * query's sort by name has no effect on this order.
     */
    protected fun refresh() {
        federalStates.clear()

        federalStates.addAll(
            _uniDescriptors.map {
                it.federalState
            }.filter { it.isNotEmpty() }.toSet().sorted()
        )
    }

    private inner class ViewHolderItem internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val federalState: TextView = itemView.findViewById(R.id.federalState)

        init {
            itemView.setOnClickListener {
                // layoutPosition indexes the current federalStates list, so the listener receives
                // the name of the row as it is laid out.
                val federalState = getItems()[layoutPosition]
                onItemClickListener?.invoke(federalState)
            }
        }
    }

    companion object {
        private const val VIEW_TYPE_ITEM = 1
    }
}
