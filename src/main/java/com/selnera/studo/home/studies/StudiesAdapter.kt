/*
 * Shows the user's studies as a list read from Realm, sorted by name, with one fixed "add study"
 * row after them. The Realm result feeds both the row list and the click handlers of study rows.
 * getItemViewType and onCreateViewHolder agree on type 0 for a study and 1 for the add row.
 * Binding styles each study by its active flag and subtitle. Tapping a study opens its info link
 * directly or through a picker dialog, and tapping the add row opens settings to manage linked
 * universities.
 */
package com.selnera.studo.home.studies

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItems
import com.selnera.studo.R
import com.selnera.studo.chat.util.RealmRecyclerItems
import com.selnera.studo.databinding.HomeStudiesAddBinding
import com.selnera.studo.db.StudyState
import com.selnera.studo.home.WebFragment
import com.selnera.studo.home.settings.SettingsActivity
import com.selnera.studo.util.applyMaterialDialogThemeColors
import com.selnera.studo.util.mb.MbActivity
import com.selnera.studo.util.mb.MbAdapter
import com.selnera.studo.util.mb.MbFragment
import com.selnera.studo.util.mb.extensions.getColor
import com.selnera.studo.util.mb.extensions.gone
import com.selnera.studo.util.mb.extensions.observe
import com.selnera.studo.util.mb.extensions.visible
import com.selnera.studo.util.mb.themeable.MbColorTheme

import io.realm.Sort

class StudiesAdapter(
    val fragment: MbFragment,
    val recyclerView: RecyclerView,
) : MbAdapter<StudiesAdapter.StudyItem>() {
    companion object

    /**
     * Sorted by name ascending in Realm, so row order follows study names alphabetically; this
     * result is shared by items and by the click handler in StudyStateViewHolder.
     */
    private val studies = fragment.realm.where(StudyState::class.java).sort("name", Sort.ASCENDING).findAll().observe(fragment, this, recyclerView, false)

    // Studies followed by the "add study" entry
    private var items = RealmRecyclerItems<StudyItem>(items = studies, footerItem = AddStudyItem())

    /**
     * Both colors are resolved once when the adapter is built and reused for every bind.
     */
    private val colorTextDefault = R.color.colorText.getColor()
    private val colorTextLight = R.color.colorTextLight.getColor()

    override fun getItemId(item: StudyItem): String {
        val id = when (item) {
            is StudyState -> item.id
            is AddStudyItem -> "add-study-item"
            else -> throw IllegalStateException("Unknown item type")
        }
        // Appending the item's own class name keeps keys of different item types apart, so a study
        // whose id happened to be "add-study-item" would still get a key distinct from the
        // footer's.
        return id + item.javaClass.name
    }

    /**
     * These numbers must match the cases in onCreateViewHolder: 0 for a study, 1 for the add row.
     */
    override fun getItemViewType(index: Int): Int {
        when (val item = items[index]) {
            is StudyState -> return 0
            is AddStudyItem -> return 1
            else -> throw IllegalStateException("Unknown item type: $item")
        }
    }

    override fun getItems(): List<StudyItem> = items

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, index: Int) {
        when (holder) {
            is StudyStateViewHolder -> {
                val studyState = items[index] as StudyState
                holder.studyTitle.text = studyState.name
                holder.studySubtitle.text = studyState.subtitle
                // Both branches set every color because a recycled holder keeps the colors of the
                // row it showed before; the subtitle stays light either way, only the title
                // changes.
                if (!studyState.active) {
                    holder.studyTitle.setTextColor(colorTextLight)
                    holder.studySubtitle.setTextColor(colorTextLight)
                } else {
                    holder.studyTitle.setTextColor(colorTextDefault)
                    holder.studySubtitle.setTextColor(colorTextLight)
                }
                // An empty subtitle is hidden rather than left blank, and shown again when a
                // recycled holder gets a study that has one.
                if (studyState.subtitle.isEmpty())
                    holder.studySubtitle.gone()
                else
                    holder.studySubtitle.visible()
            }

            is AddStudyViewHolder -> {
                // The listener is replaced on each bind; it starts settings opened to the
                // linked-universities screen.
                holder.clickListener = {
                    val activity = fragment.mbActivity!!
                    activity.startActivity(Intent(activity, SettingsActivity::class.java).apply { putExtra(MbActivity.PARAMS, SettingsActivity.Params.ManageLinkedUnis) }, null)
                }
            }

            else -> error("Unknown View holder: $holder")
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            0 -> {
                val view = LayoutInflater.from(fragment.context).inflate(R.layout.home_studies_item, parent, false)
                return StudyStateViewHolder(view)
            }

            1 -> {
                val view = LayoutInflater.from(fragment.context).inflate(R.layout.home_studies_add, parent, false)
                // The binding is used only to hand the color theme to the layout and is not kept.
                val binding = DataBindingUtil.bind<HomeStudiesAddBinding>(view)
                binding?.colorTheme = MbColorTheme
                return AddStudyViewHolder(view)
            }

            else -> {
                error("Unknown viewType: $viewType")
            }
        }
    }

    /**
     * Marker type for rows; the when branches in this adapter accept only StudyState and
     * AddStudyItem and throw on anything else.
     */
    interface StudyItem

    private inner class StudyStateViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var studyTitle: TextView = view.findViewById(R.id.study_title)
        var studySubtitle: TextView = view.findViewById(R.id.study_subtitle)

        init {
            view.setOnClickListener {
                // The position is read at click time, not bind time, and indexes studies directly;
                // this lines up with items because the add row comes after all studies.
                val position = layoutPosition
                val study = studies[position]!!
                // Each action becomes a (text, url) pair: the text labels a dialog entry and the
                // url is what gets opened.
                val actionList = study.infoActions.map { Pair(it.text, it.url) }
                when {
                    actionList.isEmpty() -> Unit // No action to open
                    // One action opens its URL without asking; two or more go through the dialog,
                    // where the chosen index picks the URL from actionList.
                    actionList.size == 1 -> WebFragment.open(fragment.requireContext(), actionList.first().second, true)
                    else -> {
                        MaterialDialog(fragment.requireContext()).apply {
                            title(text = study.name)
                            listItems(items = actionList.map { it.first }) { _, selectedItemIndex, _ ->
                                WebFragment.open(this@StudiesAdapter.fragment.requireContext(), actionList[selectedItemIndex].second, true)
                            }
                            applyMaterialDialogThemeColors()
                            show()
                        }
                    }
                }
            }
        }

    }

    class AddStudyItem : StudyItem

    private inner class AddStudyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Null until the first bind, so a click before that does nothing.
         */
        var clickListener: (() -> Unit)? = null

        init {
            itemView.setOnClickListener { clickListener?.invoke() }
        }
    }

}
