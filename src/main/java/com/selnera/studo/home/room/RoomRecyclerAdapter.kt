/*
 * Feeds the room list for RoomOverviewFragment from Realm. It holds a RealmResults of one
 * university's rooms, which search swaps for a filtered query. Every query runs on the fragment's
 * realm, so that instance must stay open while the adapter is in use. Each row shows the internal
 * name, public name, address and an optional outdoor photo. Tapping a row replaces the current
 * screen with a RoomFragment for that room.
 */
package com.selnera.studo.home.room

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selnera.studo.R
import com.selnera.studo.db.Room
import com.selnera.studo.util.mb.MbActivity
import com.selnera.studo.util.mb.MbAdapter
import com.selnera.studo.util.mb.extensions.gone
import com.selnera.studo.util.mb.extensions.visible
import com.squareup.picasso.Picasso
import io.realm.Case
import io.realm.RealmResults

class RoomRecyclerAdapter(val fragment: RoomOverviewFragment,
                          val recyclerView: RecyclerView,
                          val uniId: String) : MbAdapter<Room>() {

    /**
     * Starts unfiltered and is replaced by search. getItems returns it directly, so callers always
     * see whichever result set was chosen last.
     */
    private var rooms = getAllRooms()

    override fun getItemId(item: Room): String {
        return item.id
    }

    private fun getAllRooms(): RealmResults<Room> {
        return fragment.realm.where(Room::class.java)
                .equalTo(Room::uniId.name, uniId)
                .findAll()
    }

    /**
     * The uniId condition sits outside the group, so the OR of the three case-insensitive
     * substring matches only applies to that university. For example, "hs" matches a room whose
     * public name contains "HS" or whose address contains "hs".
     */
    private fun getSearchResults(searchText: String): RealmResults<Room> {
        return fragment.realm.where(Room::class.java)
                .equalTo(Room::uniId.name, uniId)
                .beginGroup()
                .contains(Room::address.name, searchText, Case.INSENSITIVE).or()
                .contains(Room::namePublic.name, searchText, Case.INSENSITIVE).or()
                .contains(Room::nameInternal.name, searchText, Case.INSENSITIVE)
                .endGroup()
                .findAll()
    }

    override fun getItems(): MutableList<Room> {
        return rooms
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val room = rooms[position]!!
        (holder as RoomViewHolder).bind(room)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_room, parent, false)
        return RoomViewHolder(itemView)
    }

    fun search(query: String?) {
        // Null means no search and restores all rooms; any other string, including an empty one,
        // goes through getSearchResults.
        rooms = if (query == null) getAllRooms() else getSearchResults(query)
        // Every row is redrawn because the result set was replaced as a whole rather than changed
        // item by item.
        notifyDataSetChanged()
    }

    inner class RoomViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val root: FrameLayout = itemView.findViewById(R.id.root)
        private val roomId: TextView = itemView.findViewById(R.id.nameInternal)
        private val roomName: TextView = itemView.findViewById(R.id.namePublic)
        private val address: TextView = itemView.findViewById(R.id.address)
        private val outdoorPhoto: ImageView = itemView.findViewById(R.id.outdoorPhoto)

        fun bind(room: Room) {
            // The listener is reassigned on every bind, so a recycled row always opens the room it
            // currently shows.
            root.setOnClickListener {
                // Open the room details, replacing the current fragment and keeping it on the back stack
                val params = RoomFragment.Params.RoomParams(room.studoId)
                val mbActivity = fragment.activity as MbActivity
                // Created through its no-argument constructor; the room params travel in the
                // arguments bundle under the "params" key.
                val roomFragment = RoomFragment::class.java.getDeclaredConstructor().newInstance()
                roomFragment.arguments = Bundle().apply { putParcelable("params", params) }
                mbActivity.addFragment(roomFragment,
                        addToBackStack = true,
                        transactionMethod = MbActivity.FragmentTransactionMethod.Replace,
                        sharedElements = emptyList())
            }
            roomId.text = room.nameInternal
            roomName.text = room.namePublic
            address.text = room.address


            val outdoorPhotoUrl = room.outdoorImgUrl
            // An empty URL hides the image view. Otherwise Picasso fits and center-crops the photo
            // into the view, and the view is made visible again in case an earlier bind on this
            // recycled row hid it.
            if (outdoorPhotoUrl.isNotEmpty()) {
                Picasso.get()
                        .load(outdoorPhotoUrl)
                        .fit()
                        .centerCrop()
                        .into(outdoorPhoto)
                outdoorPhoto.visible()
            } else {
                outdoorPhoto.gone()
            }
        }
    }
}
