/*
 * Lists linked universities in a RecyclerView, with one row per uni descriptor sorted by name and
 * an optional add row at the end. refresh() rebuilds the items list in the init block and again
 * whenever the observed non-temporary UniCredentials results change. Each uni row holds its
 * descriptor and credentials plus the mail account credential with the latest successful sync.
 * Binding formats the uni and mail sync times and one error line. A click on a uni row opens a
 * dialog whose actions open a link or call onRemove, and the add row calls onAdd; the host sets
 * both callbacks.
 */
package com.selnera.studo.home.settings.linkedunis

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItems
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.typeface.library.googlematerial.GoogleMaterial
import com.mikepenz.iconics.utils.colorRes
import com.mikepenz.iconics.utils.sizeDp
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.databinding.SettingsSettingsLinkedUnisAddItemBinding
import com.selnera.studo.db.MailAccountCredential
import com.selnera.studo.db.MailAccountDescriptor
import com.selnera.studo.db.UniCredentials
import com.selnera.studo.db.UniDescriptor
import com.selnera.studo.home.WebFragment
import com.selnera.studo.home.mail.getSyncErrorMessage
import com.selnera.studo.util.applyMaterialDialogThemeColors
import com.selnera.studo.util.mb.MbAdapter
import com.selnera.studo.util.mb.MbFragment
import com.selnera.studo.util.mb.MbSysinfo
import com.selnera.studo.util.mb.extensions.copyFromRealm
import com.selnera.studo.util.mb.extensions.emptyToNull
import com.selnera.studo.util.mb.extensions.gone
import com.selnera.studo.util.mb.extensions.observe
import com.selnera.studo.util.mb.extensions.toString
import com.selnera.studo.util.mb.extensions.toValiDate
import com.selnera.studo.util.mb.extensions.visible
import com.selnera.studo.util.mb.themeable.MbColorTheme
import io.realm.Sort
import java.util.Date
import java.util.LinkedList

class LinkedUnisAdapter(val fragment: MbFragment, val recyclerView: RecyclerView) : MbAdapter<LinkedUnisAdapter.Item>() {

	var onAdd: (() -> Unit)? = null
	/**
	 * Receives the uniId of the row the user chose to remove; the adapter deletes nothing itself.
	 */
	var onRemove: ((String) -> Unit)? = null

	sealed class Item {
		class UniItem(val uniDescriptor: UniDescriptor, val uniCredentials: UniCredentials, val mailDescriptor: MailAccountDescriptor?, val mailCredential: MailAccountCredential?) : Item()
		class AddItem : Item()
	}

	override fun getItemId(item: Item): String {
		val itemId = when (item) {
			is Item.UniItem -> item.uniCredentials.uniId
			is Item.AddItem -> "add-item"
		}
		// The class name is appended so keys of different item kinds stay distinct, e.g. a uni
		// with id "tu" gets "tu" plus the UniItem class name.
		return itemId + item.javaClass.name
	}

	/**
	 * Only non-temporary credentials are queried, and refresh() looks credentials up only here, so
	 * a descriptor with no matching entry makes the !! in refresh() throw.
	 */
	private val _credentials = fragment.realm
			.where(UniCredentials::class.java)
			.equalTo(UniCredentials::temporary.name, false)
			.findAll()
			.observe(fragment, this, recyclerView, false) {
				refresh()
			}
	private val items = arrayListOf<Item>()
	override fun getItems() = items
	private val stringLastSyncNever = fragment.getString(R.string.last_sync_never)
	private val errorIcon = IconicsDrawable(fragment.requireContext(), GoogleMaterial.Icon.gmd_warning).apply {
		colorRes = R.color.red_light
		sizeDp = 24
	}

	/**
	 * This block runs after the field initializers above, so _credentials and items already exist
	 * when refresh() uses them.
	 */
	init {
		refresh()
	}

	/**
	 * The values 1 and 2 must match the cases in onCreateViewHolder, which throws on any other
	 * type.
	 */
	override fun getItemViewType(position: Int): Int {
		// The uni rows come first in items and the add row after them.
		return if (items[position] is Item.UniItem) {
			// uni view
			1
		} else {
			// add view
			2
		}
	}

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		val item = items[position]
		if (holder is UniViewHolder) {
			item as Item.UniItem
			val uniDescriptor = item.uniDescriptor
			val uniCredentials = item.uniCredentials
			val mailDescriptor = item.mailDescriptor
			val mailCredential = item.mailCredential

			val lastSync = uniCredentials.lastSuccessfulFullSync
			// With no mail credential this falls back to 1. Like 0, that value is treated as never
			// synced: Date(1) is not today, the date template is skipped, and the error message of
			// a null credential gives "".
			val lastMailSync = mailCredential?.lastSuccessfulSync ?: 1
			holder.uniName.text = uniDescriptor.name

			// last uni sync
			holder.lastSync.text = if (lastSync == 0L) {
				fragment.getString(R.string.last_sync_format_date, stringLastSyncNever)
			} else {
				fragment.getString(R.string.last_sync_format_date, Date(lastSync).toString("dd.MM.yyyy, HH:mm"))
			}

			// last mail sync
			val lastMailSyncFormatted = if (uniDescriptor.mailAccountDescriptors.isEmpty()) {
				// uni does not support mail
				""
			} else {
				val date = Date(lastMailSync)
				// If the sync falls on the same toValiDate as now, only the time is shown; older
				// valid syncs show both time and date.
				if (date.toValiDate() == Date().toValiDate()) {
					// today
					fragment.getString(R.string.last_sync_today_template, date.toString("HH:mm"))
				} else if (lastMailSync != 1L && lastMailSync != 0L) {
					// sync completed
					fragment.getString(R.string.last_sync_date_template, date.toString("HH:mm"), date.toString("dd.MM.yyyy"))
				} else {
					mailCredential?.getSyncErrorMessage() ?: ""
				}
			}
			holder.lastMailSync.text = lastMailSyncFormatted

			// error message
			val errorMessage = uniCredentials.parserErrorMessage.emptyToNull()
			// Counts only when the uni logs in via mail or the descriptor enables the login UI,
			// and the credential is explicitly invalid. A missing credential is not an error.
			val mailPasswordError = (uniDescriptor.authViaMail || mailDescriptor?.enableLoginUI == true) && mailCredential?.valid == false
			// The parser error takes precedence over the mail error because both share one message
			// view.
			if (errorMessage != null) {
				holder.errorMessage.text = uniCredentials.parserErrorMessage
			} else if (mailPasswordError) {
				// Without a system name the label is built from the short name, e.g. "TUG" plus
				// the localized mail account word.
				val mailAccountName = mailDescriptor?.systemName?.emptyToNull() ?: "${uniDescriptor.shortName} ${App.instance.getString(R.string.linked_unis_mail_account)}"
				holder.errorMessage.text = fragment.getString(R.string.mail_error_message_invalid_credentials, mailAccountName)
			}

			// Visibility is set both ways because holders are recycled and may still show a
			// previous row's error.
			if (errorMessage != null || mailPasswordError) {
				holder.errorLayout.visible()
			} else {
				holder.errorLayout.gone()
			}
		}
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		when (viewType) {
			1 -> {
				// uni view
				val view = LayoutInflater.from(fragment.context).inflate(R.layout.settings_settings_linked_unis_item, parent, false)
				return UniViewHolder(view).apply {
					// The qualified this is needed because the holder's own errorIcon field
					// shadows the adapter's. One drawable instance is given to every uni row.
					errorIcon.setImageDrawable(this@LinkedUnisAdapter.errorIcon)
				}
			}

			2 -> {
				// add view
				val view = LayoutInflater.from(fragment.context).inflate(R.layout.settings_settings_linked_unis_add_item, parent, false)
				// The binding only receives the color theme and is not kept; the holder gets the
				// plain view.
				DataBindingUtil.bind<SettingsSettingsLinkedUnisAddItemBinding>(view)?.apply {
					colorTheme = MbColorTheme
				}
				return AddViewHolder(view)
			}

			else -> throw IllegalArgumentException("Invalid view type: $viewType")
		}
	}

	protected fun refresh() {
		// Items are cleared and rebuilt from scratch, so any earlier item order or item set is
		// discarded.
		items.clear()

		val uniDescriptors = App.syncManager.getUniDescriptors(fragment.realm)
		val uniDescriptorsSorted = uniDescriptors.sortedBy { it.name }

		uniDescriptorsSorted.forEach { uniDescriptor ->
			val uniCredentials = _credentials.firstOrNull { it.uniId == uniDescriptor.uniId }!!

			// A descending sort puts the credential with the most recent lastSuccessfulSync first,
			// so firstOrNull picks the latest one or null when there are none.
			val mailAccountCredentials = uniCredentials.mailAccountCredentials.sort(MailAccountCredential::lastSuccessfulSync.name, Sort.DESCENDING)
			val lastMailSyncMailAccountCredential = mailAccountCredentials.firstOrNull()
			val lastMailSyncMailAccountDescriptor = lastMailSyncMailAccountCredential?.let {
				// first throws if the uni descriptor has no mail account with that credential's
				// mailAccountId.
				uniDescriptor.mailAccountDescriptors.first { it.mailAccountId == lastMailSyncMailAccountCredential.mailAccountId }
			}

			items.add(Item.UniItem(uniDescriptor.copyFromRealm(), uniCredentials.copyFromRealm(), lastMailSyncMailAccountDescriptor?.copyFromRealm(), lastMailSyncMailAccountCredential?.copyFromRealm()))
		}
		// Show add item only in full flavor and if a demo code has not been entered
		if (App.settings.demoCode == null && !MbSysinfo.isSingleUniFlavor) items.add(Item.AddItem())
	}

	private inner class UniViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
		var errorLayout: LinearLayout = itemView.findViewById(R.id.errorLayout)
		var errorIcon: ImageView = itemView.findViewById(R.id.errorIcon)
		var errorMessage: TextView = itemView.findViewById(R.id.errorMessage)
		var uniName: TextView = itemView.findViewById(R.id.uniName)
		var lastSync: TextView = itemView.findViewById(R.id.lastSync)
		var lastMailSync: TextView = itemView.findViewById(R.id.lastMailSync)

		init {
			// Without this listener, users with a demo code get no dialog menu.
			if (App.settings.demoCode == null) {
				itemView.setOnClickListener {
					// The item is looked up from layoutPosition at click time, not at bind time.
					val uniItem = items[layoutPosition] as Item.UniItem
					val uniId = uniItem.uniCredentials.uniId

					// these actions will be shown in a dialog menu when clicking on a uni
					val menu = LinkedList<Pair<String, () -> Unit>>()
					val parserErrorResolveLongText = uniItem.uniCredentials.parserErrorResolveLongText.emptyToNull()
					val parserErrorResolveUrl = uniItem.uniCredentials.parserErrorResolveUrl

					if (parserErrorResolveLongText != null) {
						// The action appears only when its label text is non-empty; the URL itself
						// is passed as stored.
						menu.add(parserErrorResolveLongText to { openLink(parserErrorResolveUrl) })
					}

					menu.add(fragment.requireContext().getString(R.string.linked_unis_remove_uni) to { notifyRemove(uniId) })

					MaterialDialog(fragment.requireContext()).apply {
						title(text = uniItem.uniDescriptor.name)
						listItems(items = menu.map { it.first }, selection = { dialog, index, text ->
							runSelectedAction(menu, dialog, index, text)
						})
						applyMaterialDialogThemeColors()
					}.show()
				}
			}
		}

		private fun runSelectedAction(menu: LinkedList<Pair<String, () -> Unit>>, dialog: MaterialDialog, index: Int, text: CharSequence) {
			// The index from the dialog selects the action at the same position in menu.
			menu[index].second()
		}

		private fun openLink(url: String) {
			// Deep links are handled inside the app; any other URL opens in a WebFragment.
			if (App.isSelneraDeeplink(url)) {
				App.performInAppDeeplinkWith(fragment, url)
			} else {
				WebFragment.open(fragment.requireContext(), url, false)
			}
		}

		private fun notifyRemove(uniId: String) {
			onRemove?.invoke(uniId)
		}

	}

	private inner class AddViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
		init {
			// Starting the add flow is left entirely to the host through onAdd.
			itemView.setOnClickListener { onAdd?.invoke() }
		}
	}

}
