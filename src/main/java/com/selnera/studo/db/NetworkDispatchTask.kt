package com.selnera.studo.db

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicLong

/**
 * A request waiting to be sent. Ids grow with the time of enqueueing.
 */
open class NetworkDispatchTask : RealmObject(), MbRealmObject {
    companion object {
        private val lastId = AtomicLong()
    }

    override val primaryKey: Long
        get() = id

    @PrimaryKey
    var id: Long = 0
    var kind: String = ""
    var dataRaw: String = ""
    var retryCounter: Int = 0

    val data: JSONObject
        get() = JSONObject(dataRaw)

    fun initialize(kind: String, data: JSONObject): NetworkDispatchTask {
        id = lastId.updateAndGet { maxOf(it + 1, System.currentTimeMillis()) }
        this.kind = kind
        dataRaw = data.toString()
        return this
    }
}
