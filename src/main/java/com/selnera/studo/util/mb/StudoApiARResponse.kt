package com.selnera.studo.util.mb

import com.selnera.studo.util.network.ClientSettingsUpdate

/** The backend's answer to an OAuth authorization response: success or the error, and new settings. */
data class StudoApiARResponse(
    val success: Boolean? = null,
    val errorString: String? = null,
    val clientSettingsUpdate: ClientSettingsUpdate? = null,
)
