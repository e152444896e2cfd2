/*
 * Lets the user enter a new self-recorded grade or edit an existing one, then stores it as an
 * ExamResult through GradesModel. onCreate reads the New or Edit params. onViewLazilyCreated then
 * loads the grade distribution chart config from Realm, passes it to setupUi, and for Edit keeps
 * the stored record in previousGrade. setupUi fills the fields, wires the grade, date, close and
 * save actions, and validates ECTS while typing. Save matches the grade against the chart's bar
 * names, builds the record and finishes the activity, while close compares the fields with
 * previousGrade and asks before discarding edits.
 */
package com.selnera.studo.home.grades.gradesAdd

import android.app.Activity
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.afollestad.materialdialogs.MaterialDialog
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.typeface.library.googlematerial.GoogleMaterial
import com.mikepenz.iconics.utils.colorRes
import com.mikepenz.iconics.utils.paddingDp
import com.mikepenz.iconics.utils.sizeDp
import com.selnera.backend.core.utils.JsonHandler
import com.selnera.studo.R
import com.selnera.studo.app.payloads.BarChartConfig
import com.selnera.studo.app.payloads.BarName
import com.selnera.studo.databinding.HomeGradesAddBinding
import com.selnera.studo.db.ExamResult
import com.selnera.studo.home.HomeFragment
import com.selnera.studo.util.DialogManager
import com.selnera.studo.util.KeyboardUtil
import com.selnera.studo.util.applyMaterialDialogThemeColors
import com.selnera.studo.util.font.Studo
import com.selnera.studo.util.mb.MbRealm
import com.selnera.studo.util.mb.extensions.addRippleEffectOnClick
import com.selnera.studo.util.mb.extensions.getColor
import com.selnera.studo.util.mb.extensions.htmlToSpanned
import com.selnera.studo.util.mb.extensions.toEpochDay
import com.selnera.studo.util.mb.extensions.toString
import com.selnera.studo.util.mb.themeable.MbColorTheme
import com.selnera.studo.util.toast
import io.realm.RealmList
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.abs

class GradesAddFragment : HomeFragment<HomeGradesAddBinding>() {
    sealed class Params : HomeParams() {
        /**
         * Carries no data: it writes one int so the parcel is not empty, and createFromParcel
         * reads that int back and ignores it, keeping reads and writes in step.
         */
        class New : Params(), Parcelable {
            override fun describeContents() = 0
            override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeInt(1)
            }

            companion object CREATOR : Parcelable.Creator<New> {
                override fun createFromParcel(parcel: Parcel) = New().apply { parcel.readInt() }
                override fun newArray(size: Int) = arrayOfNulls<New?>(size)
            }
        }

        /**
         * Holds the id of the ExamResult being edited; createFromParcel asserts the string is
         * non-null, so a parcel without it throws.
         */
        class Edit(val examResultId: String) : Params(), Parcelable {
            override fun describeContents() = 0
            override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeString(examResultId)
            }

            companion object CREATOR : Parcelable.Creator<Edit> {
                override fun createFromParcel(parcel: Parcel) = Edit(parcel.readString()!!)
                override fun newArray(size: Int) = arrayOfNulls<Edit?>(size)
            }
        }
    }

    /**
     * Built when the field is initialised, using the realm that HomeFragment provides.
     */
    private val gradesModel: GradesModel = GradesModel(realm)
    private lateinit var params: Params

    /**
     * The four-digit-year format is used for the date text field and for parsing it back, while
     * PERSIST_DATE_FORMAT only produces the stored dateString.
     */
    private val DISPLAY_DATE_FORMAT = "dd.MM.yyyy"
    private val PERSIST_DATE_FORMAT = "dd.MM.yy"

    /**
     * Set only in Edit mode, after setupUi has run; it stays null for New and is the baseline for
     * hasBeenModified.
     */
    private var previousGrade: ExamResult? = null
    /**
     * Shared between the date item click, which seeds it from the text field, and the picker,
     * which reads it as the start date and writes the chosen day back.
     */
    private var selectedDate: Calendar = Calendar.getInstance()

    override val binderInflater: (LayoutInflater, ViewGroup?, Boolean) -> HomeGradesAddBinding = HomeGradesAddBinding::inflate

    /**
     * An exact name match wins. Otherwise a numeric grade maps to the nearest bar, skipping bars
     * whose value is -1.0. Ties go to the larger value because the second key is negated: with
     * bars 1.0 and 2.0, grade "1.5" is 0.5 from each, and -2.0 sorts first, so the 2.0 bar is
     * returned. Non-numeric text with no name match, or no usable bars, gives null.
     */
    private fun findBarName(config: BarChartConfig, grade: String): BarName? {
        config.barNames.firstOrNull { it.name == grade }?.let { return it }

        val gradeValue = grade.toDoubleOrNull()
        if (gradeValue != null) {
            return config.barNames
                .filter { it.gradeValue != -1.0 }
                .minWithOrNull(
                    compareBy({ abs(gradeValue - it.gradeValue) }, { -it.gradeValue })
                )
        }
        return null
    }

    /**
     * Null or non-numeric text is invalid, and both bounds are inclusive.
     */
    private fun isCustomGradeValid(grade: String?, minGrade: Double, maxGrade: Double): Boolean {
        val gradeValue = grade?.toDoubleOrNull() ?: return false
        return gradeValue in minGrade..maxGrade
    }

    /**
     * ECTS is optional, so blank text is accepted, and non-numeric text counts as 0.0 here. Only
     * values of 999 or more are flagged: "999" is invalid, while "998.5" and "abc" pass.
     */
    private fun isECTSAmountInvalid(ectsString: String): Boolean {
        return !ectsString.isBlank() && (ectsString.toDoubleOrNull() ?: 0.0) >= 999.0
    }

    /**
     * Checks run in this order, and only the first failure shows a toast.
     */
    private fun isValidInput(ects: String, name: String, grade: String, date: String): Boolean {
        return when {
            name.isBlank() -> {
                toast(getString(R.string.grades_name_invalid))
                false
            }

            grade.isBlank() -> {
                toast(getString(R.string.grades_grade_invalid))
                false
            }

            date.isBlank() -> {
                toast(getString(R.string.grades_no_date))
                false
            }

            isECTSAmountInvalid(ects) -> {
                toast(getString(R.string.grades_ects_invalid))
                false
            }

            else -> {
                true
            }
        }
    }

    /**
     * Returns the ECTS TextWatcher it registers on ectsText.
     */
    private fun setupUi(barChartConfig: BarChartConfig): TextWatcher {
        val binding = binding

        // Prepopulate if editing
        val params = params
        // In Edit mode the fields are filled from the stored record, and the fragment is closed if
        // no record has that id.
        if (params is Params.Edit) {
            val examResult = realm.where(ExamResult::class.java)
                .equalTo(ExamResult::id.name, params.examResultId)
                .findFirst()
            if (examResult != null) {
                binding.name.setText(examResult.name)
                binding.gradeText.setText(examResult.grade)
                // dateOrNull holds epoch milliseconds, which are shown in the display format.
                examResult.dateOrNull?.let { binding.dateText.setText(Date(it).toString(DISPLAY_DATE_FORMAT)) }
                examResult.ectsOrNull?.let { binding.ectsText.setText(it.toString()) }
            } else {
                closeFragment()
            }
        }

        binding.appBarLayout.setBackgroundColor(MbColorTheme.primaryColor)

        // Grade Icon
        binding.gradeIcon.setImageDrawable(
            IconicsDrawable(requireContext(), GoogleMaterial.Icon.gmd_star).apply {
                colorRes = R.color.colorSecondary
                sizeDp = 50
                paddingDp = 5
            })

        // Date Icon
        binding.dateIcon.setImageDrawable(
            IconicsDrawable(requireContext(), Studo.Icon.stu_menu_calendar).apply {
                colorRes = R.color.colorSecondary
                sizeDp = 50
                paddingDp = 5
            })

        // Close Icon
        binding.close.setImageDrawable(
            IconicsDrawable(requireContext(), GoogleMaterial.Icon.gmd_close).apply {
                colorRes = R.color.colorOnPrimary
                sizeDp = 56
                paddingDp = 20
            })

        // When there are unsaved changes, the discard dialog opens and the fragment stays until
        // the user confirms.
        binding.close.setOnClickListener {
            KeyboardUtil.hideKeyboard(requireActivity())
            if (!showDiscardDialogIfNecessary()) {
                closeFragment()
            }
        }

        // Info text
        binding.newGradeInfo.movementMethod = LinkMovementMethod.getInstance()
        binding.newGradeInfo.setLinkTextColor(R.color.colorSecondary.getColor())
        binding.newGradeInfo.text = barChartConfig.newGradeInfoHtml.htmlToSpanned()

        binding.gradeItem.addRippleEffectOnClick()
        binding.gradeItem.setOnClickListener {
            KeyboardUtil.hideKeyboard(requireActivity())

            // Bars whose value truncates to -1 have no numeric value. The remaining values set the
            // allowed range for a custom grade, and with none left the click does nothing.
            val numericGrades = barChartConfig.barNames
                .filter { it.gradeValue.toInt() != -1 }
                .map { it.gradeValue }
            if (numericGrades.isNotEmpty()) {
                val minGrade = numericGrades.min()
                val maxGrade = numericGrades.max()

                // Adds "other grade option" to the list
                val grades = barChartConfig.barNames.map { it.name }
                    .plus(listOf(ContextCompat.getString(binding.gradeItem.context, R.string.grades_your_own)))

                DialogManager.showGradeSelectionDialog(
                    binding.gradeItem.context,
                    grades,
                    checkIndex = grades.indexOf(binding.gradeText.text),
                    actionOnSelected = { gradeNameSelected, _ ->
                        if (gradeNameSelected == ContextCompat.getString(binding.gradeItem.context, R.string.grades_your_own)) {
                            // The custom value has its comma turned into a dot, then becomes a
                            // plain integer string when whole, else two decimals with trailing
                            // zeros removed: "3,0" gives "3", "2,50" gives "2.5", "1.234" gives
                            // "1.23". Unparseable text becomes null, which fails validation and
                            // shows a toast.
                            DialogManager.showCustomGradeDialog(
                                binding.gradeItem.context,
                                minGrade,
                                maxGrade
                            ) { gradeValue ->
                                val checkedGrades = gradeValue
                                    .replace(',', '.')
                                    .toDoubleOrNull()
                                    ?.let {
                                        if (it % 1 == 0.0) it.toInt().toString()
                                        else String.format(Locale.US, "%.2f", it).trimEnd('0').trimEnd('.')
                                    }

                                if (isCustomGradeValid(checkedGrades, minGrade, maxGrade)) {
                                    binding.gradeText.setText(checkedGrades)
                                } else {
                                    toast(getString(R.string.grades_custom_grade_invalid))
                                }
                            }
                        } else {
                            binding.gradeText.setText(gradeNameSelected)
                        }
                    })
            }
        }

        binding.dateItem.addRippleEffectOnClick()
        binding.dateItem.setOnClickListener {
            // Seeds selectedDate from the shown date so the picker opens on it rather than on
            // today or an older pick.
            if (binding.dateText.text.isNotEmpty()) {
                val parsedDate = SimpleDateFormat(
                    DISPLAY_DATE_FORMAT,
                    Locale.getDefault()
                ).parse(binding.dateText.text.toString())

                if (selectedDate.time != parsedDate) {
                    selectedDate.time = parsedDate!!
                }
            }
            KeyboardUtil.hideKeyboard(activity as Activity)

            // The picker callback updates selectedDate and writes the chosen day, at midnight,
            // into the text field in display format.
            DialogManager.showDatePicker(
                this,
                getString(R.string.time_select_date),
                selectedDate,
                false,
                onSelectButtonClick = { day, month, year ->
                    selectedDate.set(year, month, day)
                    // Also set time part to 0
                    val calendar = Calendar.getInstance().apply {
                        set(year, month, day, 0, 0, 0)
                        set(Calendar.MILLISECOND, 0)
                    }
                    val date = calendar.time
                    binding.dateText.setText(date.toString(DISPLAY_DATE_FORMAT))
                })
        }

        binding.save.setOnClickListener {
            KeyboardUtil.hideKeyboard(requireActivity())

            val name = binding.name.text.toString()
            val grade = binding.gradeText.text.toString()
            val date = binding.dateText.text.toString()
            val ects = binding.ectsText.text.toString()

            if (isValidInput(ects, name, grade, date)) {
                // If name, grade and date are not blank, create grade
                val examResult = ExamResult().apply {
                    val matchedBarName = findBarName(
                        barChartConfig, grade
                    )
                    // New records get a freshly generated id, while Edit reuses the edited
                    // record's id so the same record is written again.
                    id = when (params) {
                        is Params.New -> MbRealm.generateObjectId()
                        is Params.Edit -> params.examResultId
                    }
                    // With no matching bar, passed defaults to true, the chart bar name falls back
                    // to the raw grade text, and the unweighted value is -1.0.
                    passed = matchedBarName?.passed ?: true
                    this.grade = grade
                    gradeChartBarName = matchedBarName?.name ?: grade
                    type = "GRADE"
                    this.name = name
                    gradeChartUnweightedValueOrNull = matchedBarName?.gradeValue ?: -1.0
                    filterSections = RealmList()

                    // The shown date is parsed again and cut to local midnight, so dateOrNull,
                    // dateString and sortScore all come from the same day.
                    val localDate = SimpleDateFormat(
                        DISPLAY_DATE_FORMAT,
                        Locale.getDefault()
                    ).parse(date)!!.let {
                        Calendar.getInstance().apply {
                            time = it
                            set(Calendar.HOUR_OF_DAY, 0)
                            set(Calendar.MINUTE, 0)
                            set(Calendar.SECOND, 0)
                            set(Calendar.MILLISECOND, 0)
                        }.time
                    }

                    dateOrNull = localDate.time
                    dateString = localDate.toString(PERSIST_DATE_FORMAT)
                    sortScore = localDate.toEpochDay()

                    // Blank ECTS leaves ectsOrNull unset, and non-numeric text is stored as 0.0.
                    if (ects.isNotBlank()) {
                        ectsOrNull = ects.toDoubleOrNull() ?: 0.0
                    }
                }
                gradesModel.saveCustomGrade(examResult)
                toast(getString(R.string.grades_save_success))
                // Saving ends the hosting activity rather than only this fragment.
                mbActivity?.finish()
            }
        }

        // Runs after every change to ectsText, showing the ECTS error while the value is 999 or
        // more and clearing it otherwise.
        val onChangeTextListener = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (isECTSAmountInvalid(binding.ectsText.text.toString())) {
                    binding.ectsText.error = getString(R.string.grades_ects_invalid)
                } else {
                    binding.ectsText.error = null
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        }
        binding.ectsText.addTextChangedListener(onChangeTextListener)

        return onChangeTextListener
    }

    /**
     * Returns true when the discard dialog was shown, so the caller does not close the fragment
     * itself.
     */
    private fun showDiscardDialogIfNecessary(): Boolean {
        val name = binding.name.text.toString()
        val grade = binding.gradeText.text.toString()
        val date = binding.dateText.text.toString()
        val ects = binding.ectsText.text.toString()

        if (hasBeenModified(name, grade, date, ects)) {
            showDialogDiscardChanges()
            return true
        }

        return false
    }

    private fun showDialogDiscardChanges() {
        val materialDialog = MaterialDialog(requireContext()).apply {
            message(R.string.grades_discard_changes_message)
            negativeButton(R.string.general_cancel)
            positiveButton(R.string.grades_discard) {
                // Confirming the discard triggers the activity's back action.
                mbActivity?.onBackPressed()
            }
            cancelable(true)
            applyMaterialDialogThemeColors()
        }

        materialDialog.show()
        dialog = materialDialog
    }

    /**
     * In New mode any non-blank field counts as a change. In Edit mode each field is compared with
     * previousGrade: a missing stored date is formatted from epoch 0, and ECTS is compared as a
     * number, so a stored 6.0 and the text "6" are equal. Without previousGrade this returns
     * false.
     */
    private fun hasBeenModified(name: String, grade: String, date: String, ects: String): Boolean {
        return when (params) {
            is Params.New -> name.isNotBlank() || grade.isNotBlank() || date.isNotBlank() || ects.isNotBlank()

            is Params.Edit -> {
                previousGrade?.let {
                    return it.name != name || Date(
                        it.dateOrNull ?: 0
                    ).toString(
                        DISPLAY_DATE_FORMAT
                    ) != date || it.grade != grade || it.ectsOrNull != ects.toDoubleOrNull()
                }

                false
            }
        }
    }

    override val analyticsScreenName: String get() = "Grades Add"

    override fun title(): String = getString(R.string.grades_save)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Params are required: the non-null assertion throws if the fragment was opened without
        // them.
        params = getMbParams(Params::class.java)!!
    }

    override fun onViewLazilyCreated(view: View, savedInstanceState: Bundle?) {
        // Requires a GRADE_DISTRIBUTION_CHART record; its config JSON is parsed into the chart
        // config that drives grade choices and matching, and a missing record throws.
        val barChartConfig =
            realm.where(ExamResult::class.java).equalTo(ExamResult::type.name, "GRADE_DISTRIBUTION_CHART")
                .findFirst()!!.let {
                    JsonHandler.fromJson<BarChartConfig>(it.config)
                }

        setupUi(barChartConfig)

        KeyboardUtil.showKeyboard(binding.name)

        // Remember the original grade to detect unsaved changes
        when (params) {
            is Params.New -> {}
            is Params.Edit -> {
                // Uses the same id query as the prefill in setupUi, giving the baseline for
                // detecting unsaved edits.
                previousGrade = realm.where(ExamResult::class.java)
                    .equalTo(ExamResult::id.name, (params as Params.Edit).examResultId).findFirst()
            }
        }
    }
}
