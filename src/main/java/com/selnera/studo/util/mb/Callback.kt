package com.selnera.studo.util.mb

/** The callback of [MbFilePicker.getAttachmentAsync], under the short name its callers import. */
typealias Callback = MbFilePicker.Callback
