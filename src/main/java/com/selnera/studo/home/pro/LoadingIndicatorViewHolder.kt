/*
 * Holds the loading spinner row; the adapter keeps the bound instance so callers can switch the
 * spinner on and off.
 */
package com.selnera.studo.home.pro

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.selnera.studo.R
import com.selnera.studo.util.mb.themeable.MbProgressBar
import com.selnera.studo.util.runDelayedOnUiThread

class LoadingIndicatorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val loadingIndicator = itemView.findViewById<MbProgressBar>(R.id.loadingIndicator)

    fun show() {
        this.loadingIndicator.visibility = View.VISIBLE
    }

    // Hide the loading indicator after a delay
    fun hide() {
        // The delay is 1000 ms, so the spinner stays up one second after hide is called.
        runDelayedOnUiThread(1000) {
            this.loadingIndicator.visibility = View.GONE
        }
    }
}
