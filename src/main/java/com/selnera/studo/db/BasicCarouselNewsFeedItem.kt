/*
 * Persists a carousel entry of the news feed in Realm. Besides the shared NewsFeedItem fields, it
 * stores a title, an action label and URL, and its cards as a JSON string. The cards property
 * converts between that string and a list of cards through JsonHandler on every access. Reading it
 * parses the string again each time, and assigning it rewrites cardsRaw.
 */
package com.selnera.studo.db

import com.selnera.backend.core.utils.JsonHandler
import com.selnera.studo.app.payloads.BasicCarouselNewsFeedItemCard
import com.selnera.studo.util.mb.MbLog

import io.ktor.util.reflect.TypeInfo
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

import kotlin.reflect.KType
import kotlin.reflect.typeOf

import kotlinx.serialization.SerializationException

open class BasicCarouselNewsFeedItem : RealmObject(), NewsFeedItem {
    @PrimaryKey
    override var id: String = ""

    override var sortScore: Double = 0.0

    override var impressionRequests: String = ""

    override var uniId: String = ""

    override var source: String = ""

    var title: String = ""

    var actionLabel: String = ""

    var actionUrl: String = ""

    /**
     * Backing text for cards; the list itself has no backing field, so only this string is stored.
     */
    var cardsRaw: String = ""

    // Stored as JSON in cardsRaw; unparsable or empty data yields an empty list
    @Suppress("UNCHECKED_CAST")
    var cards: List<BasicCarouselNewsFeedItemCard>
        get() {
            val raw = cardsRaw
            var result: List<BasicCarouselNewsFeedItemCard>? = null
            try {
                // Blank text and the literal "null" skip parsing and end as an empty list.
                if (raw != "null" && raw.isNotBlank()) {
                    result = JsonHandler.fromJson(raw, typeOf<List<BasicCarouselNewsFeedItemCard>>()) as List<BasicCarouselNewsFeedItemCard>?
                }
            } catch (e: SerializationException) {
                MbLog.info("Serialization for ${List::class.simpleName} failed. Json:\n$raw")
                MbLog.error(e)
            }
            return result ?: emptyList()
        }
        set(v) {
            // If the type cannot be built, TypeInfo is created with a null KType.
            val type: KType? = try {
                typeOf<List<BasicCarouselNewsFeedItemCard>>()
            } catch (e: Throwable) {
                null
            }
            cardsRaw = JsonHandler.toJsonString(v, TypeInfo(List::class, type))
        }

    var trackLabelClickActionRaw: String = ""
    var trackCardClickActionRaw: String = ""
    var trackSwipeActionRaw: String = ""
}
