/*
 * Runs the daily workload tracking screen for one course, with lecture, learning and writing
 * sliders, a date label between two arrows, and one info line. Strings, colors and icons are
 * resolved in onAttach, the course id is read and checked in onCreate, and onViewCreated tints the
 * sliders, wires the arrows and sliders to the presenter, then attaches the presenter with that
 * id. The contract's View methods only write to the binding: date text, arrow visibility, info
 * line state and each slider's label, color, progress and max. The presenter is detached in
 * onDestroyView before the base class handles the view.
 */
package com.selnera.studo.home.workload

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar

import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat

import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.typeface.library.googlematerial.GoogleMaterial
import com.mikepenz.iconics.utils.colorInt
import com.mikepenz.iconics.utils.sizeDp
import com.selnera.studo.R
import com.selnera.studo.databinding.WorkloadWorkloadOverviewBinding
import com.selnera.studo.util.mb.MbFragment
import com.selnera.studo.util.mb.binding.MbBindingFragment
import com.selnera.studo.util.mb.extensions.getColor
import com.selnera.studo.util.mb.extensions.invisible
import com.selnera.studo.util.mb.extensions.isToday
import com.selnera.studo.util.mb.extensions.isYesterday
import com.selnera.studo.util.mb.extensions.toString
import com.selnera.studo.util.mb.extensions.visible

import kotlinx.parcelize.Parcelize

import java.util.Date

import kotlin.properties.Delegates

class WorkloadTrackingFragment : MbBindingFragment<WorkloadWorkloadOverviewBinding>(), WorkloadTrackingContract.View {

    @Parcelize
    data class Params(val courseId: String) : MbFragment.AbstractMbParams(), Parcelable

    override val analyticsScreenName get() = ""

    private lateinit var params: Params

    /**
     * The anonymous model overrides nothing, which compiles only because every
     * WorkloadTrackingModel member has a default body or there are none.
     */
    private val presenter = WorkloadTrackingPresenter<WorkloadTrackingFragment, WorkloadTrackingModel>(model = object : WorkloadTrackingModel {})

    override val binderInflater: (LayoutInflater, ViewGroup?, Boolean) -> WorkloadWorkloadOverviewBinding = WorkloadWorkloadOverviewBinding::inflate

    /**
     * These notNull delegates throw IllegalStateException if read before onAttach assigns them, so
     * every use below must come after attachment.
     */
    private var textPleaseSelect by Delegates.notNull<String>()
    private var infoErrorText by Delegates.notNull<String>()
    private var infoSuccessText by Delegates.notNull<String>()
    private var colorRed by Delegates.notNull<Int>()
    private var colorGreen by Delegates.notNull<Int>()
    private var colorTextLight by Delegates.notNull<Int>()

    private var infoErrorIcon by Delegates.notNull<IconicsDrawable>()
    private var infoSuccessIcon by Delegates.notNull<IconicsDrawable>()

    /**
     * The colors must be assigned before the icons are built, because each icon copies colorRed or
     * colorGreen at creation and would otherwise read an unset delegate.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        textPleaseSelect = getString(R.string.workload_please_insert)
        infoErrorText = getString(R.string.workload_error_info)
        infoSuccessText = getString(R.string.workload_success_info)
        colorRed = R.color.red.getColor()
        colorGreen = R.color.green.getColor()
        colorTextLight = R.color.text_light.getColor()

        infoErrorIcon = IconicsDrawable(context, GoogleMaterial.Icon.gmd_error).apply {
            sizeDp = 14
            colorInt = colorRed
        }
        infoSuccessIcon = IconicsDrawable(context, GoogleMaterial.Icon.gmd_check_circle).apply {
            sizeDp = 14
            colorInt = colorGreen
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The `!!` turns missing params into a NullPointerException, and the empty-id check below
        // fails fast with a clearer message, so the presenter never gets attached without a course
        // id.
        params = getMbParams(Params::class.java)!!

        // check params validity
        if (params.courseId.isEmpty()) {
            throw IllegalArgumentException("Params: courseId is missing")
        }
    }

    override fun onDestroyView() {
        // The presenter is detached before super so it lets go of this view before the base class
        // tears the view down.
        presenter.detachView()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        preventRootViewClickThrough(binding.root)

        // SRC_IN keeps each drawable's shape and alpha but replaces its color with green, for both
        // the track and the thumb.
        binding.lectureSlider.run {
            progressDrawable.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(colorGreen, BlendModeCompat.SRC_IN))
            thumb.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(colorGreen, BlendModeCompat.SRC_IN))
        }
        binding.learningSlider.run {
            progressDrawable.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(colorGreen, BlendModeCompat.SRC_IN))
            thumb.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(colorGreen, BlendModeCompat.SRC_IN))
        }
        binding.writingSlider.run {
            progressDrawable.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(colorGreen, BlendModeCompat.SRC_IN))
            thumb.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(colorGreen, BlendModeCompat.SRC_IN))
        }

        binding.arrowLeft.setOnClickListener {
            presenter.onLeftArrowClick()
        }
        binding.arrowRight.setOnClickListener {
            presenter.onRightArrowClick()
        }

        binding.lectureSlider.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Setting progress from code in the update methods also fires onProgressChanged
                // with fromUser false, so this guard keeps presenter updates from echoing back to
                // the presenter.
                if (!fromUser) return
                presenter.onLectureSliderSlide(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) = Unit

            // Releasing any of the three sliders ends a slide the same way, with no note of which
            // slider it was.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                presenter.onSlideEnd()
            }
        })

        binding.learningSlider.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (!fromUser) return
                presenter.onLearningSliderSlide(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) = Unit

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                presenter.onSlideEnd()
            }
        })

        binding.writingSlider.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (!fromUser) return
                presenter.onWritingSliderSlide(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) = Unit

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                presenter.onSlideEnd()
            }
        })

        // Attaching comes last, so listeners, tints and the course id are all in place before the
        // presenter can drive the view.
        presenter.attachView(this, params.courseId)
    }

    override fun setDate(date: Date) {
        // Today and yesterday get fixed strings, and any other date is formatted with the "E,
        // d.M." pattern.
        val dateString = when {
            date.isToday() -> getString(R.string.workload_today)
            date.isYesterday() -> getString(R.string.workload_yesterday)
            else -> date.toString("E, d.M.")
        }
        binding.date.text = dateString
    }

    /**
     * showError and showSuccess share one icon and text pair, so each call overwrites whatever the
     * other last showed.
     */
    override fun showError() {
        binding.inputInfoIcon.setImageDrawable(infoErrorIcon)
        binding.inputInfoText.text = infoErrorText
        binding.inputInfoText.setTextColor(colorRed)
    }

    override fun hideLeftArrow() {
        binding.arrowLeft.invisible()
    }

    override fun hideRightArrow() {
        binding.arrowRight.invisible()
    }

    override fun showLeftArrow() {
        binding.arrowLeft.visible()
    }

    override fun showRightArrow() {
        binding.arrowRight.visible()
    }

    override fun showSuccess() {
        binding.inputInfoIcon.setImageDrawable(infoSuccessIcon)
        binding.inputInfoText.text = infoSuccessText
        binding.inputInfoText.setTextColor(colorGreen)
    }

    /**
     * The value is a count of steps, not minutes, and a value equal to max marks "not chosen yet",
     * which shows the prompt in light text instead of a time.
     */
    override fun updateLearningTrackingUi(
        value: Int,
        max: Int,
        stepSize: Int,
    ) {
        // The minutes come from steps times step size, so a stepSize of 15 and a value of 5 give
        // 75 minutes, shown as "1h 15m".
        val minutes = stepSize * value
        binding.learningTime.text = when (value) {
            max -> textPleaseSelect
            else -> "${minutes / 60}h ${minutes % 60}m"
        }
        binding.learningTime.setTextColor(when (value) {
            max -> colorTextLight
            else -> colorGreen
        })
        binding.learningSlider.progress = value
        binding.learningSlider.max = max
    }

    /**
     * This matches the learning update, but also sets whether the slider is enabled and fills the
     * calendar line from calendarMinutesString.
     */
    override fun updateLectureTrackingUi(
        value: Int,
        max: Int,
        stepSize: Int,
        calendarMinutesString: String,
        enabled: Boolean,
    ) {
        val minutes = stepSize * value
        binding.lectureTime.text = when (value) {
            max -> textPleaseSelect
            else -> "${minutes / 60}h ${minutes % 60}m"
        }
        // The label is light when nothing is chosen or the slider is disabled, and green only for
        // an enabled slider with a chosen value.
        binding.lectureTime.setTextColor(
            when {
                value == max -> colorTextLight
                !enabled -> colorTextLight
                else -> colorGreen
            }
        )
        binding.lectureSlider.run {
            progress = value
            this.max = max
            isEnabled = enabled
        }
        binding.lectureTimeCalendar.run {
            // The calendar line passes calendarMinutesString through unchanged as the format
            // argument of the string resource.
            text = context.getString(R.string.workload_tracking_info_calendar, calendarMinutesString)
        }
    }

    /**
     * This works like the learning update: value times stepSize gives minutes, and value equal to
     * max shows the prompt in light text.
     */
    override fun updateWritingTrackingUi(
        value: Int,
        max: Int,
        stepSize: Int,
    ) {
        val minutes = stepSize * value
        binding.writingTime.text = when (value) {
            max -> textPleaseSelect
            else -> "${minutes / 60}h ${minutes % 60}m"
        }
        binding.writingTime.setTextColor(when (value) {
            max -> colorTextLight
            else -> colorGreen
        })
        binding.writingSlider.progress = value
        binding.writingSlider.max = max
    }

}
