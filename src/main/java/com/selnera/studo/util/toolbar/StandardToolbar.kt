package com.selnera.studo.util.toolbar

import android.view.View
import android.widget.ImageView
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatButton
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.typeface.IIcon
import com.mikepenz.iconics.typeface.library.googlematerial.GoogleMaterial
import com.mikepenz.iconics.utils.colorInt
import com.mikepenz.iconics.utils.paddingDp
import com.mikepenz.iconics.utils.sizeDp
import com.selnera.studo.R
import com.selnera.studo.databinding.MbToolbarStandardBinding
import com.selnera.studo.util.font.MbIcon
import com.selnera.studo.util.mb.MbActivity
import com.selnera.studo.util.mb.MbSearchView
import com.selnera.studo.util.mb.MbSearchableActivity
import com.selnera.studo.util.mb.MbToolbar
import com.selnera.studo.util.mb.extensions.dpToPx
import com.selnera.studo.util.mb.extensions.getColor
import com.selnera.studo.util.mb.extensions.gone
import com.selnera.studo.util.mb.extensions.visible
import com.selnera.studo.util.mb.onQueryChange
import com.selnera.studo.util.mb.onQuerySubmit

/** The plain toolbar (R.layout.mb_toolbar_standard): an optional left icon, a title, right icons or a text button, a search view. */
class StandardToolbar(mbActivity: MbActivity, parentView: View? = null) : MbToolbar(mbActivity, parentView) {

    private val binding = MbToolbarStandardBinding.bind(toolbar)

    val searchView: MbSearchView = binding.searchViewStandard
    val textButtonRight: AppCompatButton = binding.textButtonRight

    /** True while the search view holds focus or a query, so that clearing it changes something. */
    val shouldClearSearchView: Boolean
        get() = searchView.isFocused || !searchView.isIconified || searchView.query.isNotEmpty()

    init {
        // Side icons take no space until an icon is set
        binding.iconLeft.layoutParams.width = 0
        binding.iconRight.layoutParams.width = 0
        binding.emojiTextView.gone()
        binding.textButtonRight.gone()
        searchView.gone()
    }

    fun text(text: String): StandardToolbar {
        binding.text.text = text
        binding.text.visible()
        return this
    }

    /** Shows [emoji] in front of the title; an empty or null emoji hides it. */
    fun emoji(emoji: String?): StandardToolbar {
        if (emoji.isNullOrEmpty()) {
            binding.emojiTextView.gone()
        } else {
            binding.emojiTextView.text = emoji
            binding.emojiTextView.visible()
        }
        return this
    }

    /** A back arrow on the left; without an action it goes back like the system back button. */
    fun withUpNavigation(onClick: (() -> Unit)? = null): StandardToolbar =
        withIconLeft(GoogleMaterial.Icon.gmd_arrow_back, R.string.toolbarBackArrowContentDescription, R.color.iconColor.getColor(), 16, onClick ?: { activity.onBackPressed() })

    /** A close icon on the left; without an action it goes back like the system back button. */
    fun withClose(onClick: (() -> Unit)? = null): StandardToolbar =
        withIconLeft(GoogleMaterial.Icon.gmd_close, R.string.toolbarCloseContentDescription, R.color.iconColor.getColor(), 16, onClick ?: { activity.onBackPressed() })

    fun withSupportIcon(onClick: (() -> Unit)? = null): StandardToolbar =
        withIconRight(MbIcon.support.icon, R.string.support, R.color.iconColor.getColor(), 18, onClick)

    /** A text button on the right in place of the icons. */
    fun withTextButtonRight(@StringRes text: Int, onClick: () -> Unit): StandardToolbar {
        binding.iconsRight.gone()
        textButtonRight.setText(text)
        textButtonRight.visible()
        textButtonRight.setOnClickListener { onClick() }
        return this
    }

    override fun withIconLeft(icon: IIcon, @StringRes contentDescription: Int, color: Int, padding: Int, onClick: (() -> Unit)?): StandardToolbar {
        setIcon(binding.iconLeft, icon, contentDescription, color, padding, onClick)
        return this
    }

    override fun withIconRight(icon: IIcon, @StringRes description: Int, color: Int, padding: Int, onClick: (() -> Unit)?): StandardToolbar =
        withIconRight(icon, description as Int?, color, padding, onClick)

    /** With a null [icon] (a screen without a right icon) the right icon is removed. */
    fun withIconRight(icon: IIcon?, @StringRes description: Int?, color: Int?, padding: Int?, onClick: (() -> Unit)?): StandardToolbar {
        if (icon == null) {
            binding.iconRight.layoutParams.width = 0
            binding.iconRight.setImageDrawable(null)
            binding.iconRight.setOnClickListener(null)
            return this
        }
        binding.iconsRight.visible()
        setIcon(binding.iconRight, icon, description, color ?: R.color.iconColor.getColor(), padding ?: 18, onClick)
        return this
    }

    private fun setIcon(view: ImageView, icon: IIcon, @StringRes contentDescription: Int?, color: Int, padding: Int, onClick: (() -> Unit)?) {
        val drawable = IconicsDrawable(activity, icon)
        drawable.colorInt = color
        drawable.sizeDp = ICON_SIZE
        drawable.paddingDp = padding
        view.layoutParams.width = ICON_SIZE.dpToPx(activity)
        view.setImageDrawable(drawable)
        view.contentDescription = contentDescription?.let { view.context.getString(it) }
        view.visible()
        view.setOnClickListener { onClick?.invoke() }
    }

    fun showSearchView() {
        searchView.visible()
    }

    fun hideSearchView() {
        searchView.gone()
    }

    /** Empties and collapses the search view; false if it is not shown, or was already collapsed and unfocused. */
    fun clearSearchView(): Boolean {
        if (!searchView.isShown || !searchView.isFocused && searchView.isIconified) return false
        searchView.setQuery("", true)
        searchView.isIconified = true
        searchView.clearFocus()
        return true
    }

    /** Sends the search view's queries and focus changes to [activity], which must be an [MbSearchableActivity]. */
    fun searchable(activity: MbActivity): StandardToolbar {
        check(activity is MbSearchableActivity) { "Activity must implement MbSearchableActivity interface!" }
        searchView.findViewById<ImageView>(R.id.search_close_btn).setOnClickListener { clearSearchView() }
        searchView.setOnQueryTextFocusChangeListener { _, hasFocus -> activity.onSearchViewFocusChanged(hasFocus) }
        searchView.onQuerySubmit { activity.onQuerySubmit(it) }
        searchView.onQueryChange { activity.onQueryChange(it) }
        return this
    }
}
