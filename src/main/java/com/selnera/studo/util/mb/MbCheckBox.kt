/*
 * Checkbox with a separately rendered HTML label whose links are clickable. When touch exploration
 * is on, the label moves onto the checkbox itself so it is announced together with the checkbox.
 */
package com.selnera.studo.util.mb

import android.content.Context
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import com.selnera.studo.R
import com.selnera.studo.util.mb.extensions.gone
import com.selnera.studo.util.mb.extensions.htmlToSpanned
import com.selnera.studo.util.mb.extensions.visible

class MbCheckBox : LinearLayout {
    lateinit var checkBox: AppCompatCheckBox
    lateinit var textView: TextView

    /**
     * The initializer writes the field directly, so updateTextView first runs on the first
     * assignment, after init has set the lateinit views.
     */
    var text: String = ""
        set(value) {
            field = value
            updateTextView()
        }

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init()
    }

    private fun init() {
        View.inflate(context, R.layout.include_selnera_checkbox_item, null)
            .apply {
                checkBox = findViewById(R.id.ctCheckBox)
                textView = findViewById(R.id.ctCheckBoxText)
                textView.movementMethod = LinkMovementMethod.getInstance()
                this@MbCheckBox.addView(this)
            }
    }

    private fun updateTextView() {
        // Touch exploration is checked only when text is assigned; toggling it later has no effect
        // until text is set again.
        if (MbSysinfo.isTouchExplorationEnabled) {
            textView.gone()
            checkBox.text = text.htmlToSpanned()
        } else {
            textView.visible()
            textView.text = text.htmlToSpanned()
        }
    }
}
