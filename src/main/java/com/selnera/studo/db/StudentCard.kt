/*
 * Stores one student card as a Realm object made of flat fields, keeping the action button and the
 * additional data list as JSON text that JsonHandler decodes on every read and encodes on every
 * write. Derived properties turn the raw fields into typed values: a validity state computed from
 * a millisecond window against the current clock, and the card type enum.
 */
package com.selnera.studo.db

import com.selnera.backend.core.utils.JsonHandler
import com.selnera.studo.app.payloads.ActionButton
import com.selnera.studo.app.payloads.StudentCardAdditionalData
import com.selnera.studo.util.mb.MbLog
import io.ktor.util.reflect.typeInfo
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.time.Instant
import java.time.format.DateTimeFormatter
import java.util.TimeZone
import kotlin.reflect.typeOf
import kotlinx.serialization.SerializationException

open class StudentCard : RealmObject(), MbRealmObject {
    @PrimaryKey
    var id = ""
    var uniId = ""
    var qrCodeTitle = ""
    var qrCodeContent = ""
    var cardName = ""
    var tagContent = ""
    var tagColor = ""
    var cardImageUrl = ""
    var cardImageHologramUrl = ""
    var profilePictureUrl = ""
    var logoUrl = ""
    var accentColor = ""
    var dataField1Title = ""
    var dataField1Content = ""
    var dataField2Title = ""
    var dataField2Content = ""
    var dataField3Title = ""
    var dataField3Content = ""
    var dataField4Title = ""
    var dataField4Content = ""
    var source = ""
    var actionButtonRaw = ""
    var bottomImageUrl = ""
    var bottomImageClickActionUrl = ""
    /**
     * Must hold the exact name of a StudentCardType constant, because getType resolves it with
     * valueOf.
     */
    var typeRaw = "STUDENT_CARD"
    var holoContent = ""
    var barCodeContent = ""
    var barCodeTitle = ""
    var sortScore = 0.0
    /**
     * -1 marks a bound as unset. When validUntil is -1, currentValidity is Unset whatever
     * validFrom holds.
     */
    var validFrom = -1L
    var validUntil = -1L
    var additionalDataListRaw = ""
    var infoContentHtml = ""
    var additionalImageTitle = ""
    var additionalImageUrl = ""
    var additionalImageIsQrCode = false

    override val primaryKey get() = id

    val currentValidity: Validity
        get() {
            // not set -> OK
            if (validUntil == -1L) return Validity.Unset

            val now = System.currentTimeMillis()
            return when {
                // Both bounds are inclusive. With validFrom=1000 and validUntil=2000: now=500
                // gives InFuture, now=2000 gives Valid (it is checked before Expired), and
                // now=2001 gives Expired. If validFrom is -1, this range is empty, so the card is
                // Valid until validUntil.
                now in 0..<validFrom -> Validity.InFuture(this.validFrom)
                (now in validFrom..validUntil) -> Validity.Valid
                (now in validUntil..Long.MAX_VALUE) -> Validity.Expired
                else -> Validity.Unset
            }
        }


    var actionButton: ActionButton?
        get() {
            return try {
                // Blank text and the literal text "null" both give null without parsing. A
                // SerializationException is logged and also gives null.
                if (actionButtonRaw != "null" && actionButtonRaw.isNotBlank()) {
                    JsonHandler.fromJson(actionButtonRaw, typeOf<ActionButton>()) as ActionButton?
                } else {
                    null
                }
            } catch (e: SerializationException) {
                MbLog.info("Serialization for ${ActionButton::class.simpleName} failed. Json:\n$actionButtonRaw")
                MbLog.error(e)
                null
            }
        }
        set(value) {
            // The value is forced non-null here, so assigning null throws instead of clearing the
            // raw text.
            actionButtonRaw = JsonHandler.toJsonString(value!!, typeInfo<ActionButton>())
        }

    var additionalDataList: List<StudentCardAdditionalData>
        get() {
            // Unlike actionButton, parse failures here are not caught and reach the caller. The
            // field's default, empty text, is no list yet.
            if (additionalDataListRaw.isEmpty()) return emptyList()
            return JsonHandler.fromJson(
                additionalDataListRaw,
                typeOf<List<StudentCardAdditionalData>>()
            ) as List<StudentCardAdditionalData>
        }
        set(value) {
            additionalDataListRaw = JsonHandler.toJsonString(value, typeInfo<List<StudentCardAdditionalData>>())
        }

    fun getType(): StudentCardType {
        // valueOf throws IllegalArgumentException when typeRaw does not name a constant.
        return StudentCardType.valueOf(this.typeRaw)
    }


    /**
     * valid is true for Unset and Valid, and false for Expired and InFuture.
     */
    sealed class Validity(val valid: Boolean) {
        object Expired : Validity(false)
        class InFuture(timestampMilliseconds: Long) : Validity(false) {
            /**
             * Computed once, when the object is built, as a date without time in the device's
             * default time zone.
             */
            val dateString = Instant.ofEpochMilli(timestampMilliseconds)
                .atZone(TimeZone.getDefault().toZoneId())
                .format(DateTimeFormatter.ISO_LOCAL_DATE)
        }

        object Unset : Validity(true)
        object Valid : Validity(true)
    }
}
