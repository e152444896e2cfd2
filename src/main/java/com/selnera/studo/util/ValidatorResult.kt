package com.selnera.studo.util

import com.selnera.studo.R
import com.selnera.studo.app.App

/** What an input validator says about a text: valid or not, and the error to show if not. */
data class ValidatorResult(val isValid: Boolean, val errorMessage: String? = null)

object DefaultInputValidators {
    val notEmptyInputValidator: (CharSequence) -> ValidatorResult = { input ->
        if (input.isBlank()) ValidatorResult(false, App.instance.getString(R.string.common_field_required_error))
        else ValidatorResult(true)
    }
}
