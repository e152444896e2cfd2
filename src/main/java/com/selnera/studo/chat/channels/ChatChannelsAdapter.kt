package com.selnera.studo.chat.channels

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.selnera.studo.R
import com.selnera.studo.chat.chat_view.ChatAdapter
import com.selnera.studo.chat.util.RealmRecyclerItems
import com.selnera.studo.databinding.ChatChannelOverviewItemBinding
import com.selnera.studo.db.ClientChannel
import com.selnera.studo.util.mb.extensions.gone
import com.selnera.studo.util.mb.extensions.visible
import com.selnera.studo.util.mb.themeable.MbColorTheme
import io.realm.RealmResults

internal class ChatChannelsAdapter : ChatAdapter() {

    private var items: RealmRecyclerItems<ClientChannel> = RealmRecyclerItems()
    var clickListener: ClickListener? = null

    interface ClickListener {
        fun onChannelSelected(channel: ClientChannel)
        fun onChannelLongClick(channel: ClientChannel): Boolean
    }

    override fun enableHeaderLoading(loaded: Boolean) {
    }

    override fun enableFooterLoading(loaded: Boolean) {
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.chat_channel_overview_item, parent, false)
        // DataBindingUtil.bind returns null when the layout has no binding, so the theme is only
        // applied when a binding exists.
        DataBindingUtil.bind<ChatChannelOverviewItemBinding>(view)?.colorTheme = MbColorTheme
        return ChannelViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as ChannelViewHolder
        val item = items.get(position)
        holder.bind(item)
    }

    fun setChannels(channels: RealmResults<ClientChannel>) {
        items.setItems(channels)
        // The whole list is replaced, so every row is refreshed.
        notifyDataSetChanged()
    }

    private inner class ChannelViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        private val icon = itemView.findViewById<TextView>(R.id.chat_channel_icon)!!
        private val title = itemView.findViewById<TextView>(R.id.chat_channel_title)!!
        private val subtitle = itemView.findViewById<TextView>(R.id.chat_channel_subtitle)!!
        private val pinned = itemView.findViewById<ImageView>(R.id.pinned)!!

        private var channel: ClientChannel? = null

        fun bind(channel: ClientChannel) {
            this.channel = channel

            icon.text = channel.getIconChar()
            title.text = channel.getName()
            subtitle.text = channel.footer
            // The subtitle is hidden for an empty footer so the row shows no blank line.
            if (channel.footer.isEmpty()) subtitle.gone() else subtitle.visible()
            if (channel.pinned) pinned.visible() else pinned.gone()

            // Listeners are set again on every bind, so a recycled row reports the channel it
            // currently shows and not one from an earlier binding.
            itemView.setOnClickListener {
                clickListener?.onChannelSelected(channel)
            }
            itemView.setOnLongClickListener {
                // Without a listener this returns false, so the long press is not consumed.
                clickListener?.onChannelLongClick(channel) ?: false
            }
        }
    }
}
