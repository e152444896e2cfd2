package com.selnera.studo.home.grades.gradesAdd

import com.selnera.studo.app.App
import com.selnera.studo.db.ExamResult
import io.realm.Realm
import io.realm.RealmResults
import io.realm.Sort

/**
 * The grades the user entered (those without a university) and which grades are hidden.
 */
class GradesModel(val realm: Realm) {

    /**
     * Stores a new grade, or replaces the one with the same id.
     */
    fun saveCustomGrade(examResult: ExamResult) {
        realm.executeTransaction { it.copyToRealmOrUpdate(examResult) }
    }

    fun deleteCustomGrade(examResultId: String) {
        realm.executeTransaction {
            it.where(ExamResult::class.java).equalTo("id", examResultId).findAll().deleteAllFromRealm()
        }
    }

    /**
     * Hides or shows the grade. Hidden ids are also kept in the settings, so a grade synced again
     * stays hidden.
     */
    fun setGradeVisibility(examResultId: String, hidden: Boolean) {
        realm.executeTransaction {
            it.where(ExamResult::class.java).equalTo("id", examResultId).findAll().forEach { result -> result.hidden = hidden }
        }
        val hiddenGradeIds = App.settings.hiddenGradeIds - examResultId
        App.settings.hiddenGradeIds = if (hidden) hiddenGradeIds + examResultId else hiddenGradeIds
    }

    fun getHiddenGrades(): RealmResults<ExamResult> {
        return realm.where(ExamResult::class.java)
            .equalTo("hidden", true)
            .sort("sortScore", Sort.DESCENDING)
            .findAll()
    }
}
