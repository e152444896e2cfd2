/*
 * A stored room of a uni keyed by id, with two names, an address, coordinates and image urls.
 */
package com.selnera.studo.db

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class Room : RealmObject(), MbRealmObject {
    override val primaryKey: String
        get() = id

    @PrimaryKey
    var id: String = ""
    var uniId: String = ""
    var studoId: String = ""
    var nameInternal: String = ""
    var namePublic: String = ""
    var address: String = ""
    var latitude: Double = 0.0
    var longitude: Double = 0.0
    var infoUrl: String = ""
    var outdoorPhotoUrl: String = ""
    var outdoorImgUrl: String = ""
    var indoorImgUrl: String = ""
    /**
     * Both dot coordinates default to -1.0, unlike latitude and longitude, which start at 0.0.
     */
    var indoorDotLeft: Double = -1.0
    var indoorDotTop: Double = -1.0
    var source: String = ""
}
