/*
 * A stored study entry keyed by id that is also a StudiesAdapter item and holds a list of
 * InfoAction rows; it starts active.
 */
package com.selnera.studo.db

import io.realm.RealmList
import com.selnera.studo.home.studies.StudiesAdapter
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class StudyState : RealmObject(), MbRealmObject, StudiesAdapter.StudyItem {
    override val primaryKey: String
        get() = id

    @PrimaryKey
    var id: String = ""
    var uniId: String = ""
    var name: String = ""
    var subtitle: String = ""
    var active: Boolean = true
    var infoActions: RealmList<InfoAction> = RealmList()
    var source: String = ""
}
