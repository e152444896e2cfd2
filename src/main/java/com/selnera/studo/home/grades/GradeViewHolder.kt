/*
 * Fills one grade row from an ExamResult: title, grade, an optional date and credits, an optional
 * university subtitle, and an optional colored highlight after the grade. Each optional view is
 * explicitly shown or hidden on every bind, because recycled holders would otherwise keep the
 * previous row's visibility and text.
 */
package com.selnera.studo.home.grades

import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.selnera.studo.R
import com.selnera.studo.db.ExamResult
import com.selnera.studo.util.mb.extensions.gone
import com.selnera.studo.util.mb.extensions.toMax2DigitString
import com.selnera.studo.util.mb.extensions.toString
import com.selnera.studo.util.mb.extensions.visible
import com.selnera.studo.util.mb.themeable.MbColorTheme

import java.util.Date

class GradeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val gradeTitle: TextView = itemView.findViewById(R.id.grade_title)
    private val gradeInfo: TextView = itemView.findViewById(R.id.grade_info1)
    private val gradeDate: TextView = itemView.findViewById(R.id.grade_date)
    private val ectsText: TextView = itemView.findViewById(R.id.ects_text)
    private val subtitleText: TextView = itemView.findViewById(R.id.subtitle_text)
    private val DISPLAY_DATE_FORMAT = "dd.MM.yyyy"

    fun bind(
        grade: ExamResult,
        uniIdToUniName: Map<String, String>,
        onClick: () -> Unit
    ) {
        gradeTitle.text = grade.name
        // Set plainly first, so a recycled holder drops an earlier row's highlight span when this
        // grade has no highlightText.
        gradeInfo.text = grade.grade
        if (grade.dateOrNull != null) {
            gradeDate.text = Date(grade.dateOrNull!!).toString(DISPLAY_DATE_FORMAT)
            gradeDate.visible()
        } else {
            gradeDate.gone()
        }
        if (grade.ectsOrNull != null) {
            // The formatted number and the localized credits label are joined by a single space.
            ectsText.text = String.format("%s %s", grade.ectsOrNull!!.toFloat().toMax2DigitString(), itemView.context.getString(R.string.credits))
            ectsText.visible()
        } else {
            ectsText.gone()
        }
        // The university name is shown when grades come from more than one university, or when the
        // grade has an empty uniId. A missing map entry falls back to the unknown_uni text.
        if (uniIdToUniName.size > 1 || grade.uniId.isEmpty()) {
            subtitleText.text = uniIdToUniName[grade.uniId] ?: itemView.context.getString(R.string.unknown_uni)
            subtitleText.visible()
        } else {
            subtitleText.gone()
        }
        if (grade.highlightText.isNotEmpty()) {
            val wholeText = "${grade.grade} | ${grade.highlightText}"
            val spannableString = SpannableString(wholeText)
            // With grade "2" and highlight "pass", wholeText is "2 | pass", start = 1 + 3 = 4 and
            // end = 8, so only "pass" gets the theme color.
            val start = grade.grade.length + " | ".length
            val end = start + grade.highlightText.length
            spannableString.setSpan(ForegroundColorSpan(MbColorTheme.primaryColor), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            gradeInfo.text = spannableString
        }

        // Replaced on each bind, so a recycled row invokes the callback for the grade it currently
        // shows.
        itemView.setOnClickListener { onClick() }
    }
}
