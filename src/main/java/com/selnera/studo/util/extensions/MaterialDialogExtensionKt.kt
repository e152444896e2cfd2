/*
 * Adds two MaterialDialog builders: a clickable list whose rows show text in an emoji-capable text
 * view, and a progress bar beside an optional message. Both build their views from the dialog's
 * windowContext and install them through the library's custom list adapter or custom view hooks.
 */
package com.selnera.studo.util.extensions

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.list.customListAdapter
import com.afollestad.materialdialogs.utils.MDUtil
import com.aghajari.emojiview.view.AXEmojiTextView
import com.selnera.studo.R
import com.selnera.studo.util.applyMaterialDialogThemeColors
import com.selnera.studo.util.mb.extensions.dpToPx
import com.selnera.studo.util.mb.themeable.MbProgressBar

/**
 * Each tap reports the tapped index to onClickListener and then dismisses the dialog. Theme
 * colours are applied after the adapter has been installed.
 */
fun MaterialDialog.listItemsWithEmojiSupport(items: List<CharSequence>, onClickListener: (Int) -> Unit) {
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * The whole row container takes the click, so a tap anywhere on the item counts, not only
         * a tap on the text.
         */
        val root = itemView.findViewById<FrameLayout>(R.id.root)

        val textView = itemView.findViewById<AXEmojiTextView>(R.id.textView)
    }

    customListAdapter(object : RecyclerView.Adapter<ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                ViewHolder(with(MDUtil) { parent.inflate<View>(windowContext, R.layout.item_materialdialog_list) })

        override fun getItemCount() = items.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.textView.text = items[position]
            // The listener is set again on every bind so that the captured position matches the
            // item currently shown. With items ["A", "B"], tapping the second row calls
            // onClickListener(1).
            holder.root.setOnClickListener {
                onClickListener(position)
                dismiss()
            }
        }
    })
    applyMaterialDialogThemeColors()
}

/**
 * If both message and messageResId are given, the resource text is set last and wins.
 */
fun MaterialDialog.progressBar(message: String? = null, messageResId: Int? = null) {
    val dialogLayout = LinearLayout(windowContext).apply {
        gravity = Gravity.CENTER_VERTICAL
        setPadding(16.dpToPx(), 0, 16.dpToPx(), 16.dpToPx())
    }
    // The horizontal padding separates the text from the progress bar. The outer layout already
    // supplies the side and bottom padding.
    val textView = TextView(windowContext).apply {
        setPadding(16.dpToPx(), 0, 16.dpToPx(), 0)
        textSize = 16f
    }
    dialogLayout.addView(MbProgressBar(windowContext))
    dialogLayout.addView(textView)
    message?.also { textView.text = it }
    messageResId?.also { textView.setText(it) }
    customView(view = dialogLayout)
}
