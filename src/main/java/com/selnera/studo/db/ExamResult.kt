/*
 * Realm record for one row of the grades list, which GradesAdapter also diffs. Optional numbers
 * are stored as non-null fields, with -1 marking absence. The matching OrNull properties translate
 * between that value and null. id is both the database primary key and the diff identifier.
 * areContentsTheSame then decides whether a row with the same id has changed.
 */
package com.selnera.studo.db

import com.selnera.studo.home.grades.GradesAdapter
import com.selnera.studo.util.extensions.DiffableAdapterItem

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class ExamResult : RealmObject(), MbRealmObject, GradesAdapter.GradeAdapterItem {

    // -1 is stored to mark a missing value
    var dateOrNull: Long?
        @Ignore
        get() = date.takeIf { it != -1L }
        /**
         * Writing null stores -1, and reading -1 returns null, so a real date of -1 would also
         * read back as null.
         */
        @Ignore
        set(value) {
            date = value ?: -1
        }
    @Deprecated("")
    var date: Long = -1

    var dateString: String = ""

    var ectsOrNull: Double?
        @Ignore
        get() = ects.takeIf { it != -1.0 }
        /**
         * Same -1.0 convention as dateOrNull: assigning null stores -1.0, so an actual -1.0 credit
         * value cannot be told apart from a missing one.
         */
        @Ignore
        set(value) {
            ects = value ?: -1.0
        }
    @Deprecated("")
    var ects: Double = -1.0

    var grade: String = ""

    var gradeChartUnweightedValueOrNull: Double?
        @Ignore
        get() = gradeChartUnweightedValue.takeIf { it != -1.0 }
        @Ignore
        set(value) {
            gradeChartUnweightedValue = value ?: -1.0
        }
    @Deprecated("")
    var gradeChartUnweightedValue: Double = -1.0

    var gradeChartBarName: String = ""
    var highlightText: String = ""

    @PrimaryKey
    var id: String = "" // #!PrimaryKey Add to write operations

    var name: String = ""

    var type: String = "" // #!Enum GRADE ADDITIONAL_INFO ECTS_SUM_CHART GRADE_DISTRIBUTION_CHART

    var passed: Boolean = true
    var infoActions: RealmList<InfoAction> = RealmList()
    var config: String = "" // #!Ignore

    var filterSections: RealmList<FilterSection> = RealmList()

    var hidden: Boolean = false

    var uniId: String = ""

    var source: String = ""

    var sortScore: Double = 0.0

    override val diffIdentifier: String
        get() = id

    override val primaryKey: String
        @Ignore
        get() = id

    /**
     * Only the listed fields are compared. A change confined to passed, hidden, config,
     * filterSections, uniId, source or sortScore still reports equal contents. The OrNull forms
     * are compared, so two rows both holding -1 match as null equals null.
     */
    override fun areContentsTheSame(other: DiffableAdapterItem<GradesAdapter.GradeAdapterItem>): Boolean {
        return other is ExamResult
                && other.dateString == dateString
                && other.grade == grade
                && other.name == name
                && other.highlightText == highlightText
                && other.type == type
                && other.dateOrNull == dateOrNull
                && other.ectsOrNull == ectsOrNull
                && other.gradeChartBarName == gradeChartBarName
                && other.gradeChartUnweightedValueOrNull == gradeChartUnweightedValueOrNull
                && other.infoActions == infoActions
    }

    /**
     * These constant names match those noted for the string field type. Type is stored as a plain
     * String and is not converted through this enum here.
     */
    enum class Type {
        GRADE,
        ADDITIONAL_INFO,
        ECTS_SUM_CHART,
        GRADE_DISTRIBUTION_CHART,
        ;
    }
}
