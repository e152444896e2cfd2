/*
 * Default Realm lookup: the name of the course with this id, or null when no course matches.
 */
package com.selnera.studo.home.workload

import com.selnera.studo.db.Course
import io.realm.Realm

interface WorkloadModel : WorkloadContract.Model {
    override fun getCourseName(realm: Realm, courseId: String): String? =
        realm.where(Course::class.java).equalTo("id", courseId).findFirst()?.name
}
