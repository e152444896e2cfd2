/*
 * Backs a RecyclerView that lists universities from UniDescriptor items and, outside the
 * single-uni flavor, ends with a request row. setItems replaces the list, getItemViewType maps
 * request rows to type 2 and everything else to type 1, and onCreateViewHolder inflates the
 * matching holder for each type. Binding fills a row's name, login hint and image, and greys out
 * universities that already have non-temporary UniCredentials unless the host activity is
 * SignInActivity. Clicks report a uniId, or null for the request row, through onItemClickListener,
 * and clicks on greyed universities outside sign-in are not reported.
 */
package com.selnera.studo.uni_selection

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.selnera.studo.R
import com.selnera.studo.auth.SignInActivity
import com.selnera.studo.db.UniCredentials
import com.selnera.studo.db.UniDescriptor
import com.selnera.studo.util.mb.MbAdapter
import com.selnera.studo.util.mb.MbFragment
import com.selnera.studo.util.mb.MbSysinfo
import com.selnera.studo.util.mb.extensions.getColor
import com.selnera.studo.util.mb.extensions.gone
import com.selnera.studo.util.mb.extensions.visible
import com.squareup.picasso.Picasso

import io.realm.kotlin.where

class SelectUniAdapter(val fragment: MbFragment) : MbAdapter<SelectUniAdapter.SelectUniItem>() {
    private var items = listOf<SelectUniItem>()
    /**
     * Queried once when the adapter is built, so credentials linked later only show up in a newly
     * created adapter.
     */
    private val linkedUniIds =
        fragment.realm.where<UniCredentials>().equalTo(UniCredentials::temporary.name, false).findAll()
            .map { it.uniId }

    /**
     * Receives the uniId for a university row and null for the request row.
     */
    var onItemClickListener: ((String?) -> Unit)? = null

    private val colorTextDefault = R.color.text_default.getColor()
    private val colorTextLight = R.color.text_light.getColor()
    private val colorAccent = R.color.shared_color_accent.getColor()

    /**
     * The class name is appended so a university and a request row can never share a key even if
     * their id strings match, e.g. "request-uni-item" becomes "request-uni-item" plus the
     * RequestUniItem class name; any other SelectUniItem type throws.
     */
    override fun getItemId(item: SelectUniItem): String {
        return when (item) {
            is UniDescriptor -> item.uniId
            is RequestUniItem -> item.id
            else -> throw IllegalStateException("Unknown item type")
        } + item::class.java.name
    }

    /**
     * These numbers must match the cases in onCreateViewHolder; any item that is not a
     * RequestUniItem gets type 1, not only UniDescriptor.
     */
    override fun getItemViewType(position: Int): Int {
        return when (items[position]) {
            is RequestUniItem -> 2
            else -> 1
        }
    }

    override fun getItems() = items

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val item = items[position]) {
            is UniDescriptor -> {
                holder as ViewHolderItem
                val uniId = item.uniId
                holder.uniName.text = item.name
                holder.uniSystemLoginHint.text = item.uniSystemLoginHint
                // The dark-mode URL is used while app dark mode is on; an empty URL hides the
                // image instead of loading it.
                val imageUrl = if (MbSysinfo.isAppDarkModeEnabled) item.selectUniImageDarkModeUrl else item.selectUniImageUrl
                if (imageUrl.isNotEmpty()) {
                    Picasso.get().load(imageUrl).into(holder.uniImageView)
                    holder.uniImageView.visible()
                } else {
                    holder.uniImageView.gone()
                }
                // During sign-in every university uses the default name color; elsewhere linked
                // universities get the light color, which matches the click handler ignoring them.
                if (fragment.activity is SignInActivity) {
                    holder.uniName.setTextColor(colorTextDefault)
                    holder.uniSystemLoginHint.setTextColor(colorTextLight)
                } else {
                    if (linkedUniIds.contains(uniId)) {
                        holder.uniName.setTextColor(colorTextLight)
                        holder.uniSystemLoginHint.setTextColor(colorTextLight)
                    } else {
                        holder.uniName.setTextColor(colorTextDefault)
                        holder.uniSystemLoginHint.setTextColor(colorTextLight)
                    }
                }
            }

            is RequestUniItem -> {
                // Nothing to bind
            }
        }
    }

    /**
     * Any viewType other than the two produced by getItemViewType throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            1 -> {
                val view = LayoutInflater.from(fragment.context).inflate(R.layout.uni_selection_list_item, parent, false)
                ViewHolderItem(view)
            }

            2 -> {
                val view =
                    LayoutInflater.from(fragment.context).inflate(R.layout.uni_selection_request_list_item, parent, false)
                RequestUniViewHolderItem(view)
            }

            else -> {
                throw IllegalArgumentException("Invalid view type: $viewType")
            }
        }
    }

    interface SelectUniItem

    class RequestUniItem(val id: String) : SelectUniItem

    /**
     * The request row is added after the given items, so it is always last; `+` builds a new list
     * and leaves the caller's list untouched.
     */
    fun setItems(items: List<SelectUniItem>) {
        this.items =
            if (MbSysinfo.isSingleUniFlavor) {
                // In a single-uni flavor, hide the "Request Uni" row.
                items
            } else {
                // In all other flavors, append the "Request Uni" item.
                items + RequestUniItem("request-uni-item")
            }
    }

    private inner class ViewHolderItem(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val uniName: TextView = itemView.findViewById(R.id.uniName)
        val uniSystemLoginHint: TextView = itemView.findViewById(R.id.uniSystemLoginHint)
        val uniImageView: ImageView = itemView.findViewById(R.id.uniImageView)

        init {
            itemView.setOnClickListener {
                // layoutPosition is read at click time, so it reflects the current list rather
                // than the position at bind time.
                val uniId = (items[layoutPosition] as UniDescriptor).uniId
                // There is no else branch: a linked university clicked outside SignInActivity does
                // nothing.
                when {
                    fragment.activity is SignInActivity -> {
                        onItemClickListener?.invoke(uniId)
                    }

                    !linkedUniIds.contains(uniId) -> {
                        onItemClickListener?.invoke(uniId)
                    }
                }
            }
        }
    }

    private inner class RequestUniViewHolderItem(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener {
                onItemClickListener?.invoke(null) // null stands for the request-uni item
            }
        }
    }
}
