/*
 * Wraps a separator row's view and adds no fields or binding.
 */
package com.selnera.studo.home.pro

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SeparatorViewHolder(view: View) : RecyclerView.ViewHolder(view)
