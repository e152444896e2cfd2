/*
 * Builds a Material dialog whose custom view is a vertical column of text inputs and buttons added
 * inside the builder block. Each input registers its validators, and every text change re-runs
 * validate over all inputs to enable or disable the buttons that asked for validation; validate
 * also gates every button click and the positive action. builder installs the custom view and
 * turns off auto-dismiss before running the block, then attaches positive, negative and neutral
 * buttons from whatever onPositive, onNegative and onNeutral stored, so those must be called in
 * the block or before builder. show then displays the wrapped dialog.
 */
package com.selnera.studo.util

import android.content.Context
import android.text.InputType
import android.widget.Button
import android.widget.LinearLayout
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.google.android.material.textfield.TextInputLayout
import com.selnera.studo.R
import com.selnera.studo.util.mb.extensions.addOnTextChangeListener
import com.selnera.studo.util.mb.extensions.addRippleEffectOnClick
import com.selnera.studo.util.mb.extensions.dpToPx
import com.selnera.studo.util.mb.extensions.getColor
import com.selnera.studo.util.mb.themeable.MbColorTheme
import com.selnera.studo.util.mb.themeable.MbEditText

/**
 * A material dialog that can have multiple text fields (instead of a single one) and multiple action buttons.
 */
class MultiInputMaterialDialog(private val context: Context) {
    private var materialDialog: MaterialDialog = MaterialDialog(context)
    private val rootLayout: LinearLayout = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        setPadding(16.dpToPx(), 0, 16.dpToPx(), 0)
    }

    private var onPositiveAction: (((MaterialDialog), List<TextInputLayout>) -> Unit)? = null
    /**
     * Defaults to dismissing, so a negative button is added unless onNegative(null) is called
     * before builder finishes.
     */
    private var onNegativeAction: ((MaterialDialog) -> Unit)? = { materialDialog.dismiss() }
    private var onNeutralAction: ((MaterialDialog) -> Unit)? = null

    /**
     * Each input layout in creation order with its optional validators; validate walks this list
     * and the positive action receives the layouts in the same order.
     */
    private val editTextsToInputValidators: MutableList<Pair<TextInputLayout, Array<((CharSequence) -> ValidatorResult)>?>> =
        mutableListOf()
    private val validationEnabledButtons: MutableList<Button> = mutableListOf()

    fun button(
        text: CharSequence? = null,
        onClicked: (() -> Unit)? = null,
        enableValidation: Boolean = false
    ): Button {
        val button = Button(context).apply {
            this.text = text
        }
        // Buttons with validation start disabled and are only enabled by a later text change in
        // which all inputs pass.
        setEnabled(button, !enableValidation)
        button.addRippleEffectOnClick()
        if (enableValidation) validationEnabledButtons.add(button)

        rootLayout.addView(button)
        button.setOnClickListener {
            // Every button click, with or without enableValidation, re-runs validate over all
            // inputs, so one failing field blocks both the callback and the dismissal.
            if (validate()) {
                onClicked?.invoke()
                materialDialog.dismiss()
            }
        }
        return button
    }

    fun input(
        text: CharSequence? = null,
        hint: CharSequence? = null,
        inputTypes: Int = InputType.TYPE_CLASS_TEXT,
        validators: Array<((CharSequence) -> ValidatorResult)>? = null,
        onTextChanged: ((TextInputLayout) -> Unit)? = null
    ): MbEditText {
        val editText = MbEditText(context).apply {
            if (text != null) setText(text)
            if (hint != null) this.hint = hint
            inputType = inputTypes
        }

        // The edit text is placed inside the TextInputLayout so that layout.editText in validate
        // refers to it.
        val inputLayout = TextInputLayout(context).apply {
            addView(editText)
        }

        editTextsToInputValidators.add(inputLayout to validators)
        rootLayout.addView(inputLayout)

        editText.addOnTextChangeListener { _, _, _, _ ->
            onTextChanged?.invoke(inputLayout)
            // validate checks every input, not just the edited one, so a validation-enabled button
            // stays disabled while any field fails.
            val isEnabled = validate()
            validationEnabledButtons.forEach { setEnabled(it, isEnabled) }
            inputLayout.error = null
        }
        return editText
    }

    private fun setEnabled(button: Button, enabled: Boolean) {
        button.isEnabled = enabled
        button.setTextColor(if (enabled) MbColorTheme.primaryColor else R.color.pureGrey600.getColor())
    }

    /**
     * Stops at the first failing validator across all inputs in creation order, shows its message
     * on that layout when one is given and returns false; inputs with null validators are skipped,
     * and with no validators at all the result is true.
     */
    private fun validate(): Boolean {
        editTextsToInputValidators.forEach { (layout, validators) ->
            if (validators == null) return@forEach
            validators.forEach { validator ->
                validator(layout.editText!!.text).let {
                    if (!it.isValid) {
                        if (it.errorMessage != null) layout.error = it.errorMessage
                        return false
                    }
                }
            }
        }
        return true
    }

    /** Sets up the dialog; [button] and [input] are meant to be called inside [build] */
    fun builder(build: MultiInputMaterialDialog.() -> Unit): MultiInputMaterialDialog {
        materialDialog.customView(view = rootLayout)
        // With auto-dismiss off, the dialog closes only where code calls dismiss: a button click
        // after validation, the positive action after validation, the default negative action, or
        // a custom action that dismisses itself.
        materialDialog.noAutoDismiss()

        // The block adds inputs and buttons to rootLayout and may set the actions that are read
        // right below.
        build()

        onPositiveAction?.let { positiveAction ->
            materialDialog.positiveButton {
                if (validate()) {
                    val editTexts = editTextsToInputValidators.map { it.first }
                    positiveAction.invoke(materialDialog, editTexts)
                    materialDialog.dismiss()
                }
            }
        }
        onNegativeAction?.let { negativeAction ->
            materialDialog.negativeButton {
                negativeAction.invoke(materialDialog)
            }
        }
        onNeutralAction?.let { neutralAction ->
            materialDialog.neutralButton {
                neutralAction.invoke(materialDialog)
            }
        }

        // If no actions specified, add bottom padding
        if (onPositiveAction == null && onNegativeAction == null && onNeutralAction == null) {
            // Only reachable after onNegative(null), since the negative action is non-null by
            // default.
            rootLayout.setPadding(
                rootLayout.paddingLeft,
                rootLayout.paddingTop,
                rootLayout.paddingRight,
                rootLayout.paddingBottom + 16.dpToPx()
            )
        }

        return this
    }

    /**
     * Applies the block to the wrapped MaterialDialog and returns this for chaining.
     */
    fun nativeBuilder(block: MaterialDialog.() -> Unit): MultiInputMaterialDialog {
        materialDialog.apply(block)
        return this
    }

    /**
     * Only read when builder runs, so a call after builder does not change the dialog.
     */
    fun onPositive(action: ((MaterialDialog, List<TextInputLayout>) -> Unit)) {
        onPositiveAction = action
    }

    fun onNegative(action: ((MaterialDialog) -> Unit)?) {
        onNegativeAction = action
    }

    fun onNeutral(action: ((MaterialDialog) -> Unit)) {
        onNeutralAction = action
    }

    fun show(): MaterialDialog {
        materialDialog.show()
        return materialDialog
    }
}
