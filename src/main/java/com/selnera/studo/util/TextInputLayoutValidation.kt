package com.selnera.studo.util

import com.google.android.material.textfield.TextInputLayout

/**
 * Shows the validator's message as the field's error, or clears it; true when the input is valid.
 */
fun TextInputLayout.validateWith(validator: TextInputLayoutValidator): Boolean {
    val message = validator.validate(editText?.text?.toString().orEmpty())
    error = message
    return message == null
}
