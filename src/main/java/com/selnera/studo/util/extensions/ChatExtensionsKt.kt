package com.selnera.studo.util.extensions

import com.selnera.studo.db.ClientTab
import com.selnera.studo.db.NetworkDispatchTask
import com.selnera.studo.db.TopicTypeDescriptor
import io.realm.Realm
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicLong

/**
 * The stored descriptors of the tab's topic types, in their order; the first is the default.
 */
fun ClientTab.topicTypes(realm: Realm): List<TopicTypeDescriptor> = topicTypeIds.mapNotNull { typeId ->
    realm.where(TopicTypeDescriptor::class.java).equalTo("id", typeId).findFirst()
}

fun ClientTab.defaultTopicType(realm: Realm): TopicTypeDescriptor = topicTypes(realm).first()

private val lastNetworkDispatchTaskId = AtomicLong()

/**
 * Fills in a new task; ids grow with the time of enqueueing, so the newest task has the highest.
 */
fun NetworkDispatchTask.initialize(kind: String, data: JSONObject): NetworkDispatchTask {
    id = lastNetworkDispatchTaskId.updateAndGet { maxOf(it + 1, System.currentTimeMillis()) }
    this.kind = kind
    dataRaw = data.toString()
    return this
}
