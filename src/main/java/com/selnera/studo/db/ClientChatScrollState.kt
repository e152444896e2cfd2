/*
 * A Realm record of whether more chat content should load when scrolling down or up for one
 * payload, keyed by payloadId. The secondary constructor fills all three fields on top of the
 * no-argument one, which leaves the id empty and both flags false.
 */
package com.selnera.studo.db

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * Realm needs the no-argument constructor.
 */
open class ClientChatScrollState() : RealmObject(), MbRealmObject {
    override val primaryKey: String
        get() = payloadId

    @PrimaryKey
    var payloadId: String = ""
    var loadOnScrollDownwards: Boolean = false
    var loadOnScrollUpwards: Boolean = false

    constructor(payloadId: String, loadOnScrollDownwards: Boolean, loadOnScrollUpwards: Boolean) : this() {
        this.payloadId = payloadId
        this.loadOnScrollDownwards = loadOnScrollDownwards
        this.loadOnScrollUpwards = loadOnScrollUpwards
    }
}
