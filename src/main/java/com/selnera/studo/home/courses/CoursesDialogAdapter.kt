/*
 * Backs the list inside the course dialog, with one row per Detail showing its text. The tap
 * handler relies on the dialog that CoursesAdapter stored on the fragment, and it dismisses that
 * dialog before opening the URL.
 */
package com.selnera.studo.home.courses

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selnera.studo.R
import com.selnera.studo.home.WebFragment
import com.selnera.studo.util.mb.MbFragment

/**
 * The links of the course [courseId] in a dialog; a tap opens the link and closes the dialog.
 */
class CoursesDialogAdapter(
    val fragment: MbFragment,
    val courseId: String,
    val details: List<Detail>,
) : RecyclerView.Adapter<CoursesDialogAdapter.DetailViewHolder>() {

    /**
     * A plain copy of one course link, so the dialog holds no Realm object.
     */
    class Detail(val text: String, val url: String)

    class DetailViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val textView: TextView = view.findViewById(R.id.textView)
    }

    override fun getItemCount() = details.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DetailViewHolder {
        return DetailViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_materialdialog_list, parent, false))
    }

    override fun onBindViewHolder(holder: DetailViewHolder, position: Int) {
        val detail = details[position]
        holder.textView.text = detail.text
        holder.itemView.setOnClickListener {
            // When no dialog is stored, the null-safe call skips the dismiss and the link still
            // opens.
            fragment.dialog?.dismiss()
            WebFragment.open(fragment.requireContext(), detail.url, false)
        }
    }
}
