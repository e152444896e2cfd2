package com.selnera.studo.home.pro

enum class ButtonStyle { FILL, FLAT }

/**
 * A button of the pro screen. Its [title] may hold {{PRICE_PLACEHOLDER}} for the store price of
 * [androidSku]; [deeplink] is opened for [ButtonAction.DEEPLINK].
 */
class ProButton(
    val title: String = "",
    val style: ButtonStyle = ButtonStyle.FILL,
    val action: ButtonAction = ButtonAction.DEEPLINK,
    val deeplink: String? = null,
    val androidSku: String? = null,
)
