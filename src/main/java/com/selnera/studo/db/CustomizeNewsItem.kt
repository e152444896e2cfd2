/*
 * Realm record for one entry in a news customization list. Enum choices are persisted as their
 * constant names in raw string fields. The typed itemType and viewType properties convert these
 * strings with valueOf and name, and primaryKey returns id.
 */
package com.selnera.studo.db

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class CustomizeNewsItem: RealmObject(), MbRealmObject {

    var itemTypeRaw: String = ItemType.SectionHeader.name // #!Enum SectionHeader FollowableItem Info
    /**
     * valueOf throws IllegalArgumentException when itemTypeRaw holds a name not declared in
     * ItemType, so raw values must match a constant name exactly.
     */
    var itemType: ItemType
        @Ignore
        get() = ItemType.valueOf(itemTypeRaw)
        @Ignore
        set(value) {
            itemTypeRaw = value.name
        }

    enum class ViewType {
        Organizations, Topics
    }
    var viewTypeRaw: String = ViewType.Organizations.name // #!Enum Add to write operations
    /**
     * As with itemType, only Organizations or Topics can be read back without an exception.
     */
    var viewType: ViewType
        @Ignore
        get() = ViewType.valueOf(viewTypeRaw)
        @Ignore
        set(value) {
            viewTypeRaw = value.name
        }

    var allowNewsPostNotifications: Boolean = false
    var following: Boolean = false
    @PrimaryKey
    var id: String = "" // #!PrimaryKey
    var logoUrl: String = ""
    var source: String = ""
    var uniId: String = ""
    var pushNotificationOnNewPost: Boolean = false
    var content: String = ""
    var sortScore: Double = 0.0

    enum class ItemType{
        SectionHeader,
        FollowableItem,
        Info,
        ;

        /**
         * Each constant maps to an explicit number, for example Info gives 2, so reordering the
         * constants does not change these values.
         */
        fun toInt(): Int {
            return when(this){
                SectionHeader -> 0
                FollowableItem -> 1
                Info -> 2
            }
        }
    }

    override val primaryKey: Any
        @Ignore
        get() = id
}
