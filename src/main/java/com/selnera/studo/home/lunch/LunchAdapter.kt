/*
 * A RecyclerView adapter that turns stored lunch menu entries into one flat list of mixed rows:
 * date headers, restaurant headers, slogans, menu or free-text rows, dividers and "more" rows.
 * refresh() rebuilds that list from a date-sorted Realm query, keeping either the coming week or
 * one fixed date, and orders restaurants by favourite and paid status. onCreateViewHolder and
 * onBindViewHolder then map each row's type number to a layout and a holder. Tapping the star
 * toggles a restaurant id in the app settings, rebuilds and redraws the list, and sends the new
 * state to the backend off the main thread.
 */
package com.selnera.studo.home.lunch

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.typeface.library.googlematerial.GoogleMaterial
import com.mikepenz.iconics.utils.colorInt
import com.mikepenz.iconics.utils.colorRes
import com.mikepenz.iconics.utils.paddingDp
import com.mikepenz.iconics.utils.sizeDp
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.db.MenuEntry
import com.selnera.studo.util.DialogManager
import com.selnera.studo.util.runAsync
import com.selnera.studo.util.extensions.setHtmlString
import com.selnera.studo.util.mb.MbAdapter
import com.selnera.studo.util.mb.MbFragment
import com.selnera.studo.util.mb.extensions.getColor
import com.selnera.studo.util.mb.extensions.gone
import com.selnera.studo.util.mb.extensions.isToday
import com.selnera.studo.util.mb.extensions.isTomorrow
import com.selnera.studo.util.mb.extensions.observe
import com.selnera.studo.util.mb.extensions.toDateFromIsoString
import com.selnera.studo.util.mb.extensions.toIsoString
import com.selnera.studo.util.mb.extensions.toString
import com.selnera.studo.util.mb.extensions.visible
import com.selnera.studo.util.mb.themeable.MbColorTheme
import com.squareup.picasso.Picasso
import io.realm.RealmResults
import io.realm.Sort
import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedList
import java.util.Locale
import org.json.JSONObject

class LunchAdapter(
	val fragment: MbFragment,
	val recyclerView: RecyclerView,
	val date: String?
) : MbAdapter<LunchAdapter.Item>() {
	/**
	 * Entries come sorted by their date string in ascending order, and refresh() depends on that
	 * order when it groups them. The adapter and recycler view are passed to observe, whose
	 * onInitialized callback rebuilds the rows.
	 */
	private val _menuEntries: RealmResults<MenuEntry> = fragment.realm.where(MenuEntry::class.java)
		.sort("date", Sort.ASCENDING)
		.findAll()
		.observe(fragment, this, recyclerView, onInitialized = {
			refresh()
		})

	/**
	 * These drawables are built once per adapter and shared by every holder that shows them.
	 */
	val favouriteDrawable = IconicsDrawable(fragment.requireContext(), GoogleMaterial.Icon.gmd_star).apply {
		colorRes = R.color.yellow
		sizeDp = 56
		paddingDp = 16
	}

	val noFavouriteDrawable = IconicsDrawable(fragment.requireContext(), GoogleMaterial.Icon.gmd_star_border).apply {
		colorRes = R.color.icon_default
		sizeDp = 56
		paddingDp = 16
	}

	val restaurantDrawable = IconicsDrawable(fragment.requireContext(), GoogleMaterial.Icon.gmd_restaurant).apply {
		colorInt = MbColorTheme.primaryColor
		sizeDp = 24
		paddingDp = 4
	}

	/**
	 * Each type number is what getItemViewType returns, and it must match a case in
	 * onCreateViewHolder.
	 */
	sealed class Item(val type: Int) {
		class DateItem(val date: Date) : Item(1)
		class RestaurantItem(val restaurantId: String, val restaurantName: String, val restaurantAddress: String, val logoUrl: String) : Item(2)
		class SloganItem(val slogan: String, val restaurantId: String) : Item(3)
		class MenuItem(val menuEntry: MenuEntry) : Item(4)
		class MoreItem(val date: String) : Item(5)
		class FreeTextItem(val menuEntry: MenuEntry) : Item(6)
		class DividerItem(val restaurantId: String) : Item(7)
	}

	private val items = LinkedList<Item>()

	override fun getItems(): List<Item> = items

	/**
	 * The class name is appended to the key so that rows sharing a key stay distinct. For example,
	 * restaurant "r1" gives different ids for its header, slogan and divider.
	 */
	override fun getItemId(item: Item): String {
		return when (item) {
			is Item.DateItem -> item.date.toString()
			is Item.RestaurantItem -> item.restaurantId
			is Item.SloganItem -> item.restaurantId
			is Item.MenuItem -> item.menuEntry.id
			is Item.MoreItem -> item.date
			is Item.FreeTextItem -> item.menuEntry.id
			is Item.DividerItem -> item.restaurantId
		} + item.javaClass.name
	}

	override fun getItemViewType(i: Int): Int = items[i].type

	/**
	 * Here i is the view type from getItemViewType, not a position.
	 */
	override fun onCreateViewHolder(parent: ViewGroup, i: Int): RecyclerView.ViewHolder = when (i) {
		1 -> {
			val view = LayoutInflater.from(fragment.context).inflate(R.layout.cell_lunch_date, parent, false)
			DateViewHolder(view)
		}
		2 -> {
			val view = LayoutInflater.from(fragment.context).inflate(R.layout.cell_lunch_restaurant, parent, false)
			RestaurantVH(view)
		}
		3 -> {
			val view = LayoutInflater.from(fragment.context).inflate(R.layout.cell_lunch_slogan, parent, false)
			SloganVH(view)
		}
		4 -> {
			val view = LayoutInflater.from(fragment.context).inflate(R.layout.cell_lunch_menu, parent, false)
			MenuVH(view)
		}
		5 -> {
			val view = LayoutInflater.from(fragment.context).inflate(R.layout.cell_lunch_more, parent, false)
			MoreVH(view)
		}
		6 -> {
			val view = LayoutInflater.from(fragment.context).inflate(R.layout.cell_lunch_free_text, parent, false)
			FreeTextVH(view)
		}
		7 -> {
			val view = LayoutInflater.from(fragment.context).inflate(R.layout.cell_lunch_divider, parent, false)
			DividerVH(view)
		}
		else -> throw IllegalArgumentException("Invalid view type: $i")
	}

	private inner class DateViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
		val date: TextView = itemView.findViewById(R.id.date)
	}

	private inner class RestaurantVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
		val restaurantTag: TextView = itemView.findViewById(R.id.restaurantTag)
		val restaurantLogo: ImageView = itemView.findViewById(R.id.restaurantLogo)
		val restaurantName: TextView = itemView.findViewById(R.id.restaurantName)
		val restaurantAddress: TextView = itemView.findViewById(R.id.restaurantAddress)
		val favourite: ImageView = itemView.findViewById(R.id.favourite)

		/**
		 * Only "&" is escaped so it cannot end the q parameter early: "A & B" becomes "A %26 B".
		 * The row is looked up by layoutPosition at click time.
		 */
		init {
			itemView.setOnClickListener {
				val item = items[layoutPosition] as Item.RestaurantItem
				val address = item.restaurantAddress.replace("&", "%26")
				val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://maps.google.com/?q=$address"))
				fragment.startActivity(intent)
			}
			// Users without pro see a dialog and nothing changes. Otherwise the id is toggled in
			// the set, and the set is assigned back to the setting.
			favourite.setOnClickListener {
				if (!App.settings.isPro) {
					DialogManager.showGoProDialog(fragment.mbActivity!!, R.string.go_pro_lunch_favourites)
					return@setOnClickListener
				}
				val item = items[layoutPosition] as Item.RestaurantItem
				val isFavourite = App.settings.lunchFavourites.contains(item.restaurantId)
				val lunchFavourites = App.settings.lunchFavourites
				if (isFavourite) {
					lunchFavourites.remove(item.restaurantId)
				} else {
					lunchFavourites.add(item.restaurantId)
				}
				App.settings.lunchFavourites = lunchFavourites
				// A new favourite moves into the first group, so the rows are rebuilt and fully
				// redrawn before the background sync.
				refresh()
				notifyDataSetChanged()
				runAsync {
					syncLunchFavourite(item)
				}
			}
		}

		/**
		 * The favourite state is read again when this runs, not taken from the click. The request
		 * also carries the current time as an ISO string.
		 */
		fun syncLunchFavourite(item: Item.RestaurantItem) {
			val json = JSONObject()
				.put("restaurantId", item.restaurantId)
				.put("isFavourite", App.settings.lunchFavourites.contains(item.restaurantId))
				.put("date", Date().toIsoString())
			App.networkDispatcher.enqueueRaw("${App.STUDO_BACKEND}/api/v1/settings/lunchFavourites", json)
		}
	}

	private inner class SloganVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
		val slogan: TextView = itemView.findViewById(R.id.slogan)
	}

	private inner class MenuVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
		val menuName: TextView = itemView.findViewById(R.id.menuName)
		val menuInfo: TextView = itemView.findViewById(R.id.menuInfo)
		val menuPrice: TextView = itemView.findViewById(R.id.menuPrice)
	}

	private inner class FreeTextVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
		val freeText: TextView = itemView.findViewById(R.id.freeText)
	}

	private inner class DividerVH(itemView: View) : RecyclerView.ViewHolder(itemView)

	/**
	 * On click, this passes the row's date string to onMoreClickListener, or does nothing if no
	 * listener is set.
	 */
	private inner class MoreVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
		val icon: ImageView = itemView.findViewById(R.id.more_icon)

		init {
			icon.setImageDrawable(restaurantDrawable)
			itemView.setOnClickListener {
				onMoreClickListener?.invoke((items[layoutPosition] as Item.MoreItem).date)
			}
		}

	}

	@SuppressLint("SetTextI18n")
	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
		// Each branch casts the item to the type that matches its holder. It relies on the view
		// type having chosen that holder.
		val item = items[i]

		when {
			holder is DateViewHolder -> {
				item as Item.DateItem
				// Today and tomorrow use string resources. Other dates show as weekday plus
				// "dd.MM.", for example "Monday, 03.06.".
				holder.date.text = when {
					item.date.isToday() -> fragment.requireContext().getString(R.string.today)
					item.date.isTomorrow() -> fragment.requireContext().getString(R.string.tomorrow)
					else -> "${item.date.toString("EEEE")}, ${item.date.toString("dd.MM.")}"
				}
			}
			holder is RestaurantVH -> {
				item as Item.RestaurantItem
				val restaurantName = item.restaurantName
				// Only the part before the first comma is shown, so "Main St 1, 1010 City" becomes
				// "Main St 1". The tag is the name's first letter upper-cased, so the name must
				// not be empty.
				val restaurantAddress = item.restaurantAddress.split(",").first()
				holder.restaurantTag.text = restaurantName.first().uppercase()
				holder.restaurantName.text = restaurantName
				holder.restaurantAddress.text = restaurantAddress

				val isFavourite = App.settings.lunchFavourites.contains(item.restaurantId)
				holder.favourite.setImageDrawable(if (isFavourite) favouriteDrawable else noFavouriteDrawable)

				// The holder may be recycled, so any pending load is cancelled first so an older
				// logo cannot land in this view. Without a logo URL, the image is cleared and the
				// letter tag shows on the primary colour.
				Picasso.get().cancelRequest(holder.restaurantLogo)
				if (item.logoUrl.isNotEmpty()) {
					holder.restaurantTag.gone()
					Picasso.get().load(item.logoUrl).into(holder.restaurantLogo)
				} else {
					holder.restaurantTag.visible()
					holder.restaurantLogo.setImageDrawable(null)
					holder.restaurantLogo.setBackgroundColor(R.color.primary.getColor())
				}
			}
			holder is SloganVH -> {
				item as Item.SloganItem
				holder.slogan.text = item.slogan
			}
			holder is MenuVH -> {
				item as Item.MenuItem
				holder.menuName.text = item.menuEntry.name

				// A price of 0.0 counts as no price and shows empty. Any other price is formatted
				// in the default locale with two decimals, so 7.5 shows as "7.50 €".
				val price = if (item.menuEntry.price == 0.0) ""
				else "%.2f €".format(item.menuEntry.price)
				holder.menuPrice.text = price

				val vegetarian = if (item.menuEntry.vegetarian) fragment.getString(R.string.vegetarian) else ""
				val vegan = if (item.menuEntry.vegan) fragment.getString(R.string.vegan) else ""
				val glutenFree = if (item.menuEntry.glutenfree) fragment.getString(R.string.gluten_free) else ""
				// Only the labels that apply are joined with ", ". The view is hidden when no diet
				// flag is set.
				val menuInfo = listOf(vegetarian, vegan, glutenFree).filter { it.isNotEmpty() }.joinToString(", ")
				holder.menuInfo.text = menuInfo
				if (!item.menuEntry.glutenfree && !item.menuEntry.vegetarian && !item.menuEntry.vegan) {
					holder.menuInfo.gone()
				} else {
					holder.menuInfo.visible()
				}
			}
			holder is FreeTextVH -> {
				item as Item.FreeTextItem
				if (item.menuEntry.freeTextHtml) {
					holder.freeText.setHtmlString(item.menuEntry.freeText)
				} else {
					holder.freeText.text = item.menuEntry.freeText
					// For plain text this clears any movement method left on the reused view by an
					// earlier HTML binding.
					holder.freeText.movementMethod = null
				}
			}
			holder is MoreVH -> {
				item as Item.MoreItem
				// Nothing to bind
			}
		}
	}

	/**
	 * The owner sets this listener, and it receives the date string of the tapped MoreItem.
	 */
	var onMoreClickListener: ((String) -> Unit)? = null

	/**
	 * This block must stay below the declarations of items and _menuEntries, because refresh()
	 * uses both.
	 */
	init {
		refresh()
	}

	/**
	 * This only rebuilds items and notifies nothing. updateUi and the favourite click call
	 * notifyDataSetChanged afterwards.
	 */
	protected fun refresh() {
		items.clear()

		// With no fixed date, the window runs from local midnight today to exactly seven days
		// later, inclusive, which is 7 × 86,400,000 ms. Entries whose date cannot be parsed are
		// dropped. With a fixed date, entries must match its string exactly.
		val filteredMenuEntries = if (date == null) {
			val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
			// Formatting and then parsing the day string cuts the current time down to local
			// midnight.
			val currentDate = sdf.parse(sdf.format(Date()))!!
			val start = currentDate.time
			val end = start + 604800000L// 1 Week

			_menuEntries.filter {
				val menuDate = it.date.toDateFromIsoString()?.time
				menuDate != null && menuDate in start..end
			}
		} else {
			_menuEntries.filter { it.date == date }
		}

		val lunchFavourites = App.settings.lunchFavourites

		// groupBy keeps the order in which keys first appear, so the dates stay ascending. Inside
		// this loop, date means the group key and this.date means the adapter's fixed date. The !!
		// requires every kept date string to parse.
		filteredMenuEntries.groupBy { it.date }.forEach { (date, menuEntries) ->
			items.add(Item.DateItem(date.toDateFromIsoString()!!))

			// Favourite restaurants come first, then paid ones, then the rest.
			fun getGroup(entry: MenuEntry) = when {
				lunchFavourites.contains(entry.restaurantId) -> 1
				entry.paid -> 2
				else -> 3
			}
			var previousRestaurantName: String? = null
			// Each later sort is stable, so the last one has the highest priority. The final order
			// is by group, then the settings' favourite restaurant name first, then name, then
			// price high to low. Zero prices count as highest, so 0, 8.5 and 5.9 sort as 0, 8.5,
			// 5.9.
			menuEntries.filter {
				// Without a fixed date only favourite and paid restaurants are listed
				this.date != null || getGroup(it) < 3
			}.sortedByDescending { entry ->
				entry.price.let { if (it == 0.0) Double.MAX_VALUE else it }
			}.sortedBy {
				it.restaurantName
			}.sortedByDescending {
				if (it.restaurantName == App.settings.favouriteLunchRestaurantName) 1 else 0
			}.sortedBy {
				getGroup(it)
			}.forEach { entry ->
				val restaurantName = entry.restaurantName
				// A new restaurant starts with its header (and a divider after previous menus)
				if (previousRestaurantName == null || previousRestaurantName != restaurantName) {
					// items is never empty here because the date header was added first. A divider
					// is added only after menu rows, not directly below a date header.
					if (items.last() is Item.MenuItem || items.last() is Item.FreeTextItem) {
						items.add(Item.DividerItem(entry.restaurantId))
					}
					items.add(
						Item.RestaurantItem(
							entry.restaurantId,
							entry.restaurantName,
							entry.restaurantAddress,
							entry.logoUrl
						)
					)
					if (entry.slogan.isNotEmpty()) {
						items.add(Item.SloganItem(entry.slogan, entry.restaurantId))
					}
				}
				// An entry with free text becomes a free-text row instead of a menu row.
				if (entry.freeText.isEmpty()) {
					items.add(Item.MenuItem(entry))
				} else {
					items.add(Item.FreeTextItem(entry))
				}
				previousRestaurantName = restaurantName
			}

			// In week mode, unpaid entries are hidden above. A "more" row is appended for any date
			// that has at least one of them.
			if (filteredMenuEntries.filter { it.date == date }.any { !it.paid } && this.date == null) {
				Item.MoreItem(date).let {
					items.add(it)
				}
			}
		}
	}

	/**
	 * This rebuilds the rows and redraws everything, because refresh() alone leaves the view
	 * stale.
	 */
	fun updateUi() {
		refresh()
		@Suppress("NotifyDataSetChanged")
		notifyDataSetChanged()
	}

	companion object
}
