package com.selnera.studo.util.mb.extensions

import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.widget.EditText
import com.google.android.material.textfield.TextInputLayout

/**
 * Calls [onTextChanged] with the arguments of [TextWatcher.onTextChanged] on every change.
 */
fun EditText.addOnTextChangeListener(onTextChanged: (s: CharSequence?, start: Int, before: Int, count: Int) -> Unit) {
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = onTextChanged(s, start, before, count)
        override fun afterTextChanged(s: Editable?) {}
    })
}

/**
 * The keyboard offers digits only.
 */
fun EditText.allowOnlyNumbers() {
    inputType = InputType.TYPE_CLASS_NUMBER
}

/**
 * The [TextInputLayout] around this field.
 */
fun EditText.getTextInputLayout(): TextInputLayout {
    var parent = parent
    while (parent != null && parent !is TextInputLayout) parent = parent.parent
    return parent as? TextInputLayout ?: throw IllegalStateException("EditText is not inside a TextInputLayout")
}

/**
 * The error shown on the field's [TextInputLayout] goes away as soon as the text changes.
 */
fun EditText.clearErrorOnTextChanged() {
    addOnTextChangeListener { _, _, _, _ -> getTextInputLayout().error = null }
}
