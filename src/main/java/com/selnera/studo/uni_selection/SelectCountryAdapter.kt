/*
 * Builds the country list for university selection from Realm data. The constructor queries
 * visible UniDescriptors and observes them through the fragment. refresh derives a sorted list of
 * distinct, non-empty country names from them. A tapped row maps back to its country, which is
 * handed to onItemClickListener.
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

class SelectCountryAdapter(val fragment: MbFragment, val recyclerView: RecyclerView, onItemChange: (itemCount: Int) -> Unit) : MbAdapter<String>() {

    /**
     * Backing list returned by getItems; refresh replaces its contents in place.
     */
    private val _countries = mutableListOf<String>()// Should never be modified from outside
    private val _uniDescriptors: RealmResults<UniDescriptor>

    var onItemClickListener: ((country: String) -> Unit)? = null

    private inner class ViewHolderItem(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val country: TextView = itemView.findViewById(R.id.item_title)

        init {
            itemView.setOnClickListener {
                // layoutPosition indexes _countries because onBindViewHolder draws rows from that
                // same list.
                val selectedItem = _countries[layoutPosition]
                onItemClickListener?.invoke(selectedItem)
            }
        }
    }

    /**
     * When the observed results are initialized, the list is rebuilt and its size passed to
     * onItemChange. The refresh call that follows works on whatever the query already holds.
     */
    init {
        _uniDescriptors = fragment.realm.where(UniDescriptor::class.java)
                .equalTo("hidden", false)
                .findAll()
                .sort("name", Sort.ASCENDING)
                .observe(fragment, this, recyclerView, onInitialized = {
                    refresh()
                    onItemChange(getItems().size)
                })
        refresh()
    }

    override fun getItems(): List<String> {
        return _countries
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_ITEM -> {
                val v = LayoutInflater.from(fragment.context).inflate(R.layout.uni_selection_item_select_country, parent, false)
                ViewHolderItem(v)
            }
            else -> throw(IllegalArgumentException("Invalid view type: $viewType"))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val country = _countries[position]
        (holder as ViewHolderItem).country.text = country
    }

    override fun getItemViewType(position: Int): Int = TYPE_ITEM

    /**
     * Country names are unique after refresh, so each name serves as its own id.
     */
    override fun getItemId(item: String): String {
        return item
    }

    protected fun refresh() {
        _countries.clear()
        // Example: "Austria", "", "Germany", "Austria" become ["Austria", "Germany"]. The name
        // sort on the query has no effect on this order, because the set is sorted again here.
        _countries.addAll(_uniDescriptors.map { it.country }.filter { it.isNotEmpty() }.toSet().sorted())
    }

    companion object {
        private const val TYPE_ITEM = 1
    }
}
