package com.selnera.studo.util

/** Checks the text of a TextInputLayout: [validate] gives the error to show, or null if it is fine. */
abstract class TextInputLayoutValidator {
    abstract fun validate(input: String): String?
}
