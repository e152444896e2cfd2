package com.selnera.studo.db

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import org.json.JSONObject

/**
 * A request waiting to be sent. Ids grow with the time of enqueueing.
 */
open class NetworkDispatchTask : RealmObject(), MbRealmObject {
    override val primaryKey: Long
        get() = id

    @PrimaryKey
    var id: Long = 0
    var kind: String = ""
    var dataRaw: String = ""
    var retryCounter: Int = 0

    val data: JSONObject
        get() = JSONObject(dataRaw)
}
