/*
 * Fills a table with one row per bonus, each showing the bonus title and duration, under a title
 * and a credit heading taken from the item.
 */
package com.selnera.studo.home.pro

import android.view.LayoutInflater
import android.view.View
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.selnera.studo.R

class BonusesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val bonusesHolder = itemView.findViewById<TableLayout>(R.id.bonuses_holder)
    private val bonusTextView = itemView.findViewById<TextView>(R.id.bonuses_title_textView)
    private val bonusCreditTextView = itemView.findViewById<TextView>(R.id.bonuses_credit_textView)

    fun bind(item: BonusesItem) {
        bonusTextView.text = item.title
        bonusCreditTextView.text = item.creditTitle
        // A recycled holder still holds the rows of its previous item, so without this call rows
        // would pile up on each bind. An empty bonuses list leaves the table empty.
        bonusesHolder.removeAllViews()
        item.bonuses.forEach { bonus ->
            val layout = LayoutInflater.from(itemView.context)
                .inflate(R.layout.bonus_list_item, null) as TableRow
            layout.findViewById<TextView>(R.id.bonus_title_textView).text = bonus.title
            layout.findViewById<TextView>(R.id.bonus_duration_textView).text = bonus.duration
            bonusesHolder.addView(layout)
        }
    }
}
