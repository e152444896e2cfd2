package com.selnera.studo.util.network.manager

import com.selnera.studo.app.App

/**
 * A request of the app's network manager to [baseUrl], set up by [requestBuilder].
 */
fun Request(baseUrl: String, requestBuilder: ClientRequest.Builder.() -> Unit = {}): ClientRequest =
    ClientRequest.Builder(App.networkManager, baseUrl).apply(requestBuilder).build()
