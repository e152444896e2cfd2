/*
 * A Realm record of a course keyed by id, with name, url, type, semester and subtitle strings and
 * some flags. infoActions is a RealmList of InfoAction objects that starts empty, and active
 * starts true.
 */
package com.selnera.studo.db

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class Course : RealmObject(), MbRealmObject {
    override val primaryKey: String
        get() = id

    @PrimaryKey
    var id: String = ""
    var uniId: String = ""
    var name: String = ""
    var url: String = ""
    var type: String = ""
    var semester: String = ""
    var subtitle: String = ""
    var active: Boolean = true
    var examRegistrationAvailable: Boolean = false
    var infoActions: RealmList<InfoAction> = RealmList()
    var source: String = ""
}
