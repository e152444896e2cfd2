package com.selnera.studo.home.workload

import com.selnera.studo.app.App
import com.selnera.studo.db.ClientWorkloadUserEntry
import com.selnera.studo.util.mb.extensions.runRealmTransaction
import com.selnera.studo.util.runAsync
import com.selnera.studo.util.runOnUiThread
import com.selnera.studo.util.toValiDate
import org.json.JSONObject
import java.util.Calendar

/**
 * Entering the time spent on a course per day: in lectures, learning and writing, for today or one
 * of the last days. Each entry is stored at once and sent to the backend when a slider is let go.
 */
class WorkloadTrackingPresenter<V : WorkloadTrackingContract.View, M : WorkloadTrackingContract.Model>(model: M) :
    WorkloadTrackingContract.Presenter<V, M>(model) {

    companion object {
        const val LECTURE = "lecture"
        const val LEARNING = "learning"
        const val WRITING = "writing"
    }

    private var courseId = ""

    /**
     * 0 is today, 1 yesterday, and so on up to the model's max previous days.
     */
    private var daysBack = 0

    private val stepSize get() = model.getSliderStepSize()

    /**
     * The slider's top value, which stands for "nothing entered".
     */
    private val sliderMax get() = model.getSliderMaxValue() / stepSize + 1

    private val values = mutableMapOf<String, Int>()
    private var calendarMinutes: WorkloadTrackingContract.Model.CalendarMinutes? = null

    private val valiDate: Int
        get() = Calendar.getInstance().apply { add(Calendar.DATE, -daysBack) }.toValiDate()

    override fun attachView(view: V, courseId: String) {
        super.attachView(view)
        this.courseId = courseId
        loadDay()
    }

    override fun onLeftArrowClick() {
        if (daysBack >= model.getMaxPreviousDays()) return
        daysBack++
        loadDay()
    }

    override fun onRightArrowClick() {
        if (daysBack <= 0) return
        daysBack--
        loadDay()
    }

    override fun onLectureSliderSlide(value: Int) {
        values[LECTURE] = value
        updateLecture()
    }

    override fun onLearningSliderSlide(value: Int) {
        values[LEARNING] = value
        view?.updateLearningTrackingUi(values[LEARNING] ?: sliderMax, sliderMax, stepSize)
    }

    override fun onWritingSliderSlide(value: Int) {
        values[WRITING] = value
        view?.updateWritingTrackingUi(values[WRITING] ?: sliderMax, sliderMax, stepSize)
    }

    /**
     * Stores the entered times of the day shown (in minutes, untouched sliders left out) and sends
     * them to the backend, whose answer decides between success and error.
     */
    override fun onSlideEnd() {
        val duration = values.filterValues { it != sliderMax }.mapValues { it.value * stepSize }
        val date = valiDate
        val entry = ClientWorkloadUserEntry().apply {
            id = "${this@WorkloadTrackingPresenter.courseId}/$date"
            this.courseId = this@WorkloadTrackingPresenter.courseId
            this.date = date
            workloadDuration = duration
        }
        runRealmTransaction { insertOrUpdate(entry) }

        val json = JSONObject()
            .put("id", entry.id)
            .put("courseId", courseId)
            .put("date", date)
            .put("workloadDuration", JSONObject(duration))
        runAsync {
            val url = App.STUDO_BACKEND + "/api/v1/workload/set"
            val verified = App.networkDispatcher.verifyResponse(App.networkManager.getRaw(url, json), url)
            runOnUiThread {
                if (verified) view?.showSuccess() else view?.showError()
            }
        }
    }

    private fun updateLecture() {
        val calendarMinutes = calendarMinutes ?: return
        view?.updateLectureTrackingUi(values[LECTURE] ?: sliderMax, sliderMax, stepSize, calendarMinutes.durationText, calendarMinutes.isSliderEnabled)
    }

    private fun loadDay() {
        val view = view ?: return
        val date = valiDate

        view.setDate(Calendar.getInstance().apply { add(Calendar.DATE, -daysBack) }.time)
        if (daysBack < model.getMaxPreviousDays()) view.showLeftArrow() else view.hideLeftArrow()
        if (daysBack > 0) view.showRightArrow() else view.hideRightArrow()

        // Minutes stored for the day become slider values; a missing kind stays unselected.
        val stored = model.getWorkloadEntry(realm, courseId, date)?.workloadDuration ?: mapOf()
        values.clear()
        stored.forEach { (kind, minutes) -> values[kind] = minutes / stepSize }

        calendarMinutes = model.getCalendarMinutes(realm, courseId, date)
        updateLecture()
        view.updateLearningTrackingUi(values[LEARNING] ?: sliderMax, sliderMax, stepSize)
        view.updateWritingTrackingUi(values[WRITING] ?: sliderMax, sliderMax, stepSize)
    }
}
