/*
 * A stored menu entry of a restaurant for one date, keyed by id; the restaurant's name, address
 * and logo are held inline, so every entry of one restaurant repeats them.
 */
package com.selnera.studo.db

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class MenuEntry : RealmObject(), MbRealmObject {
    override val primaryKey: String
        get() = id

    @PrimaryKey
    var id: String = ""
    var uniId: String = ""
    var restaurantId: String = ""
    var restaurantName: String = ""
    var restaurantAddress: String = ""
    var logoUrl: String = ""
    var slogan: String = ""
    var name: String = ""
    var price: Double = 0.0
    var paid: Boolean = false
    var vegetarian: Boolean = false
    var vegan: Boolean = false
    var glutenfree: Boolean = false
    var freeText: String = ""
    var freeTextHtml: Boolean = false
    var date: String = "" // ISO date, e.g. "2024-03-15"
    var sortScore: Double = 0.0
    var source: String = ""
}
