/*
 * Lists the grades the user has hidden and lets each one be unhidden through a confirmation
 * dialog. A GradesModel built on the fragment's realm supplies the hidden results, and they are
 * observed so the adapter's items and the empty-state text follow data changes. The empty view is
 * checked once during construction and again from the observe callback. Tapping a row opens a
 * dialog whose positive button passes the result's id to setGradeVisibility, and that dialog is
 * stored on the fragment.
 */
package com.selnera.studo.home.grades

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.db.ExamResult
import com.selnera.studo.home.grades.gradesAdd.GradesModel
import com.selnera.studo.util.applyMaterialDialogThemeColors
import com.selnera.studo.util.mb.MbAdapter
import com.selnera.studo.util.mb.MbFragment
import com.selnera.studo.util.mb.extensions.gone
import com.selnera.studo.util.mb.extensions.observe
import com.selnera.studo.util.mb.extensions.visible

class HiddenGradesAdapter(val fragment: MbFragment, val recyclerView: RecyclerView, val emptyView: TextView)
    : MbAdapter<ExamResult>() {

    private val gradesModel = GradesModel(fragment.realm)
    /**
     * Built once at construction, mapping each university id to its short name; every bound row
     * receives this same map.
     */
    private val uniIdToUniName = App.syncManager.getUniDescriptors(fragment.realm)
        .associate { it.uniId to it.shortName }
    /**
     * The block given to observe calls showEmptyViewIfNeeded, so the empty view is refreshed from
     * the observe callback as well as from init.
     */
    private val items = gradesModel.getHiddenGrades().observe(fragment, this, recyclerView, true) {
        showEmptyViewIfNeeded()
    }
    override fun getItems() = items

    override fun getItemId(item: ExamResult): String {
        return item.id
    }

    /**
     * Property initializers and init blocks run in declaration order, so items is already assigned
     * here; moving this block above items would read it before it is set.
     */
    init {
        showEmptyViewIfNeeded()
    }

    private fun onGradeClicked(result: ExamResult) {
        with(fragment) {
            val materialDialog = MaterialDialog(fragment.requireContext())
            materialDialog.message(text = getString(R.string.unhideGradeDialogMessage, result.name))
            materialDialog.positiveButton(R.string.unhideGradeDialogUnhide) {
                gradesModel.setGradeVisibility(result.id, false)
            }
            materialDialog.negativeButton(R.string.generalCancel)
            materialDialog.applyMaterialDialogThemeColors()
            materialDialog.show()
            // The shown dialog is kept in the fragment's dialog property.
            dialog = materialDialog
        }
    }

    private fun showEmptyViewIfNeeded() {
        if (items.isEmpty()) {
            emptyView.visible()
            emptyView.text = fragment.getString(R.string.gradesEmptyHiddenState)
        } else {
            emptyView.gone()
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Rows are read by adapter position from the observed items.
        val examResult = items[position]!!
        (holder as GradeViewHolder).bind(examResult, uniIdToUniName) {
            onGradeClicked(examResult)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        GradeViewHolder(
            LayoutInflater.from(fragment.context).inflate(R.layout.recycler_item_grade_hidden, parent, false)
        )
}
