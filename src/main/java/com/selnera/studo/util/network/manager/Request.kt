package com.selnera.studo.util.network.manager

import com.selnera.studo.app.App

/**
 * A request of the app's network manager to [url], set up by [requestBuilder].
 */
fun Request(url: String, requestBuilder: ClientRequest.Builder.() -> Unit = {}): ClientRequest =
    ClientRequest.Builder(App.networkManager, url).apply(requestBuilder).build()
