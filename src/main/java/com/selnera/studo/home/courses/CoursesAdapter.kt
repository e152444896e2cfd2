/*
 * Fills a RecyclerView from one sorted Realm query that is passed to observe with the fragment,
 * this adapter and the list. Each row shows the course name and a subtitle built from the course
 * subtitle and semester. A tap either opens a dialog of the course's info links, drawn by
 * CoursesDialogAdapter, or opens the course URL in WebFragment. The dialog is stored on the
 * fragment so that the dialog adapter can dismiss it later.
 */
package com.selnera.studo.home.courses

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.customListAdapter
import com.selnera.studo.R
import com.selnera.studo.db.Course
import com.selnera.studo.home.WebFragment
import com.selnera.studo.util.applyMaterialDialogThemeColors
import com.selnera.studo.util.mb.MbAdapter
import com.selnera.studo.util.mb.MbFragment
import com.selnera.studo.util.mb.extensions.gone
import com.selnera.studo.util.mb.extensions.observe
import com.selnera.studo.util.mb.extensions.visible
import io.realm.Sort

/**
 * The synced courses, by semester (newest first) and name. A tap shows the course's links, or
 * opens its page when it has none.
 */
class CoursesAdapter(
    val fragment: MbFragment,
    val recyclerView: RecyclerView,
) : MbAdapter<Course>() {

    /**
     * Both getItems and onBindViewHolder index into this same result, so this order is the order
     * of the rows.
     */
    private val courses = fragment.realm.where(Course::class.java)
        .sort(arrayOf("semester", "name"), arrayOf(Sort.DESCENDING, Sort.ASCENDING))
        .findAll()
        .observe(fragment, this, recyclerView, false)

    override fun getItems(): List<Course> = courses

    override fun getItemId(item: Course): String = item.id

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return CourseViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.cell_text_two_line, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A null entry at the position returns early, so the holder keeps what it showed before.
        val course = courses[position] ?: return
        (holder as CourseViewHolder).bind(course)
    }

    private inner class CourseViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val title: TextView = view.findViewById(R.id.title)
        private val subtitle: TextView = view.findViewById(R.id.subtitle)

        fun bind(course: Course) {
            title.text = course.name
            // Blank parts are dropped before joining: subtitle "Lecture" with an empty semester
            // gives just "Lecture", and with both set the parts are joined by " · ".
            val subtitleText = listOf(course.subtitle, course.semester).filter { it.isNotBlank() }.joinToString(" · ")
            subtitle.text = subtitleText
            // The subtitle is hidden when both parts were blank, so the title stands alone.
            if (subtitleText.isEmpty()) subtitle.gone() else subtitle.visible()

            // Plain values are read now, so the listener holds no Realm object.
            val courseId = course.id
            val courseName = course.name
            val url = course.url
            val details = course.infoActions.map { CoursesDialogAdapter.Detail(it.text, it.url) }
            itemView.setOnClickListener {
                // With no links the tap opens the course URL, and it does nothing when that URL is
                // empty as well.
                if (details.isEmpty()) {
                    if (url.isNotEmpty()) WebFragment.open(fragment.requireContext(), url, false)
                } else {
                    // The dialog is stored on the fragment because CoursesDialogAdapter dismisses
                    // it through that field when a link is chosen.
                    fragment.dialog = MaterialDialog(fragment.requireContext()).show {
                        title(text = courseName)
                        customListAdapter(CoursesDialogAdapter(fragment, courseId, details))
                        applyMaterialDialogThemeColors()
                    }
                }
            }
        }
    }
}
