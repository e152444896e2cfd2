/*
 * Stores a user's workload entry in Realm. The duration map is kept as a JSON string in
 * workloadDurationRaw, and workloadDuration converts it through JsonHandler on each access.
 */
package com.selnera.studo.db

import com.selnera.backend.core.utils.JsonHandler

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class ClientWorkloadUserEntry: RealmObject(), MbRealmObject {
    /**
     * Each read parses workloadDurationRaw anew, and each assignment replaces the raw string with
     * the whole map serialized.
     */
    var workloadDuration: Map<String, Int>
        @Ignore
        get() {
            return JsonHandler.fromJson<Map<String, Int>>(workloadDurationRaw)
        }
        @Ignore
        set(value) {
            workloadDurationRaw = JsonHandler.toJsonString(value)
        }

    var workloadDurationRaw: String = "" // #!Ignore json

    override val primaryKey: String
        get() = id

    @PrimaryKey
    var id: String = "" // #!PrimaryKey

    var date: Int = 0 // #!Index
    var courseId: String = "" // #!Index
}
