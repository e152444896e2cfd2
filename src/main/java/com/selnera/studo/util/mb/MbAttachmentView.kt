/*
 * Compound view that shows an attachment's file name and extension label, with a remove icon
 * exposed for callers to wire up. It can also hold the Attachment it displays.
 */
package com.selnera.studo.util.mb

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.mikepenz.iconics.view.IconicsImageView
import com.selnera.studo.R

class MbAttachmentView : FrameLayout {
    lateinit var extension: TextView
    lateinit var fileName: TextView
    lateinit var remove: IconicsImageView
    private var attachment: Attachment? = null

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init()
    }

    fun set(fileName: String) {
        this.fileName.text = fileName
        // The extension is the text after the last dot, so archive.tar.gz shows gz; a name with no
        // dot shows the whole name.
        this.extension.text = fileName.split(".").lastOrNull() ?: "?"
    }

    fun set(attachment: Attachment) {
        set(attachment.systemFileName())
        this.attachment = attachment
    }

    private fun init() {
        // The layout is inflated without a parent and then added as this FrameLayout's child, so
        // the layout's root sits inside this view.
        View.inflate(context, R.layout.include_attachment_thumbnail_item, null)
            .apply {
                extension = findViewById(R.id.attachmentExt)
                fileName = findViewById(R.id.attachmentName)
                remove = findViewById(R.id.attachmentRemove)
                this@MbAttachmentView.addView(this)
            }
    }


    fun getAttachment(): Attachment? = attachment

    /**
     * Stores the attachment without touching the labels, unlike set(attachment).
     */
    fun setAttachment(attachment: Attachment?) {
        this.attachment = attachment
    }
}
