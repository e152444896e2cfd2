package com.selnera.studo.chat.chat_view

import androidx.recyclerview.widget.RecyclerView

/**
 * The adapter of a chat list, which can show a loading row above and below its items while more
 * are loaded.
 */
abstract class ChatAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    abstract fun enableHeaderLoading(enabled: Boolean)

    abstract fun enableFooterLoading(enabled: Boolean)
}
