/*
 * A stored row keyed by id that pairs a urlRegex pattern with a javaScript string, both kept as
 * plain text.
 */
package com.selnera.studo.db

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class JsFix : RealmObject(), MbRealmObject {
    override val primaryKey: String
        get() = id

    @PrimaryKey
    var id: String = ""
    var uniId: String = ""
    var urlRegex: String = ""
    var javaScript: String = ""
    var source: String = ""
}
