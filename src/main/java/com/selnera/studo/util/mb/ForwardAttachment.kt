package com.selnera.studo.util.mb

import android.content.Context
import java.io.File

/**
 * An attachment taken over from a mail being forwarded: it keeps the content id, the inline flag
 * and the charset it had in that mail.
 */
class ForwardAttachment(
    file: File,
    context: Context,
    val contentId: String,
    val inline: Boolean,
    val charset: String,
) : Attachment(file, context)
