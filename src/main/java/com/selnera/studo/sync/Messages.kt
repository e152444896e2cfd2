package com.selnera.studo.sync

/**
 * Messages the parser service sends to the app.
 */
class Messages {

    /**
     * A notification the parser service asks the app to show; a tap opens [deeplinkUrl].
     */
    class PushNotificationMsg(
        val channelId: String,
        val channelName: String,
        val title: String,
        val message: String,
        val deeplinkUrl: String,
    )
}
