package com.selnera.studo.util.mb.extensions

import com.mikepenz.materialdrawer.model.PrimaryDrawerItem

/**
 * Runs [onClick] when the item is clicked; the drawer then closes.
 */
fun PrimaryDrawerItem.withOnDrawerItemClick(onClick: () -> Unit): PrimaryDrawerItem = apply {
    onDrawerItemClickListener = { _, _, _ ->
        onClick()
        false
    }
}
