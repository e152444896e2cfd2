/*
 * A Realm record of one background work run, keyed by a generated object id. Timestamps stay 0
 * until set. The task and completion types are stored as enum names in string columns and are read
 * and written through the typed properties. Because the raw strings start empty, reading taskType
 * or completionType before setting it throws IllegalArgumentException from valueOf.
 */
package com.selnera.studo.db

import com.selnera.studo.util.mb.MbRealm
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * One run of background work; the enums are stored by name, empty until set.
 */
open class BackgroundTask : RealmObject(), MbRealmObject {
    override val primaryKey: String
        get() = id

    /**
     * Each new instance gets a fresh id from MbRealm.generateObjectId when it is constructed.
     */
    @PrimaryKey
    var id: String = MbRealm.generateObjectId()
    var startTimestamp: Long = 0
    var endTimestamp: Long = 0
    var parserFinishedTimestamp: Long = 0
    var mailFinishedTimestamp: Long = 0
    var taskTypeRaw: String = ""
    var completionTypeRaw: String = ""

    var taskType: BackgroundTaskType
        get() = BackgroundTaskType.valueOf(taskTypeRaw)
        set(value) {
            taskTypeRaw = value.name
        }

    var completionType: BackgroundTaskCompletionType
        get() = BackgroundTaskCompletionType.valueOf(completionTypeRaw)
        set(value) {
            completionTypeRaw = value.name
        }
}
