/*
 * Shows a title followed by one inflated row per feature string, rebuilt from scratch on every
 * bind.
 */
package com.selnera.studo.home.pro

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.selnera.studo.R

class FeaturesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val featuresHolder = itemView.findViewById<LinearLayout>(R.id.features_holder)
    val title: TextView = itemView.findViewById(R.id.features_title_textView)

    fun bind(featuresItem: FeaturesItem) {
        // Clearing first keeps a recycled view from showing the previous item's rows; with an
        // empty features list only the title remains.
        featuresHolder.removeAllViews()
        title.text = featuresItem.title
        featuresItem.features.forEach { feature ->
            val layout = LayoutInflater.from(itemView.context)
                .inflate(R.layout.features_list_item, null) as LinearLayout
            layout.findViewById<TextView>(R.id.feature_title_textView).text = feature
            featuresHolder.addView(layout)
        }
    }
}
