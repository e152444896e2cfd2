package com.selnera.studo.db

import io.realm.RealmObject

/**
 * A filter value of a grade; held in ExamResult.filterSections, with no key of its own.
 */
open class FilterSection : RealmObject() {
    var uniId: String = ""
    var sectionName: String = ""
    var sectionValue: String = ""
    var sectionType: String = ""
}
