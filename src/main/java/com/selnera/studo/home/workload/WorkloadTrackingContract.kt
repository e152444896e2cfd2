package com.selnera.studo.home.workload

import com.selnera.studo.db.ClientWorkloadUserEntry
import com.selnera.studo.util.mb.MbMvpModel
import com.selnera.studo.util.mb.MbMvpPresenter
import com.selnera.studo.util.mb.MbMvpView
import io.realm.Realm
import java.util.Date

interface WorkloadTrackingContract {

    /**
     * Each slider runs from 0 to max in steps of stepSize minutes; the value max itself means
     * "nothing entered yet".
     */
    interface View : MbMvpView {
        fun setDate(date: Date)

        fun showError()

        fun showSuccess()

        fun hideLeftArrow()

        fun hideRightArrow()

        fun showLeftArrow()

        fun showRightArrow()

        fun updateLectureTrackingUi(value: Int, max: Int, stepSize: Int, calendarMinutesString: String, enabled: Boolean)

        fun updateLearningTrackingUi(value: Int, max: Int, stepSize: Int)

        fun updateWritingTrackingUi(value: Int, max: Int, stepSize: Int)
    }

    interface Model : MbMvpModel {
        /**
         * The most minutes a slider can give.
         */
        fun getSliderMaxValue(): Int

        fun getSliderStepSize(): Int

        /**
         * How many days back an entry can still be made.
         */
        fun getMaxPreviousDays(): Int

        fun getCalendarMinutes(realm: Realm, courseId: String, date: Int): CalendarMinutes

        fun getWorkloadEntry(realm: Realm, courseId: String, date: Int): ClientWorkloadUserEntry?

        /**
         * The lecture time the calendar holds for a day, as text, and whether lecture time may be entered.
         */
        class CalendarMinutes(val durationText: String, val isSliderEnabled: Boolean)
    }

    abstract class Presenter<V : View, M : Model>(model: M) : MbMvpPresenter<V, M>(model) {
        abstract fun attachView(view: V, courseId: String)

        abstract fun onLeftArrowClick()

        abstract fun onRightArrowClick()

        abstract fun onLectureSliderSlide(value: Int)

        abstract fun onLearningSliderSlide(value: Int)

        abstract fun onWritingSliderSlide(value: Int)

        abstract fun onSlideEnd()
    }
}
