package com.selnera.studo.db

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * Which ad unit and provider fill one place of the app. Both ids are stored by name.
 */
open class AdPosition : RealmObject(), MbRealmObject {
    override val primaryKey: String
        get() = positionIdRaw

    var adId: String = ""
    var providerIdRaw: String = ProviderId.ADMOB.name

    @PrimaryKey
    var positionIdRaw: String = PositionId.HOME.name

    val providerId: ProviderId
        get() = ProviderId.valueOf(providerIdRaw)

    val positionId: PositionId
        get() = PositionId.valueOf(positionIdRaw)

    enum class ProviderId {
        ADMOB, WEBVIEW
    }

    enum class PositionId {
        HOME, NEWS, CHAT
    }
}
