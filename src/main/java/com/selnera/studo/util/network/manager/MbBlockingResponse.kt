/*
 * Lets callers outside coroutines, including Java, wait for an MbResponse. Every helper ends in
 * the extension executeBlocking, which runs execute inside runBlocking and blocks the calling
 * thread until it returns. The reified forms only supply the body class and, for get, post and
 * put, the method.
 */
package com.selnera.studo.util.network.manager

import kotlin.reflect.KClass
import kotlinx.coroutines.runBlocking

/**
 * Non suspending request. Will throw on mainthread
 */
fun <BodyType : Any> ClientRequest.executeBlocking(
    method: HttpMethod,
    clazz: KClass<BodyType>
): MbResponse<BodyType>? =
    runBlocking { execute(method, clazz) }

/**
 * The JVM name keeps Java's view of this plain function apart from the extension.
 */
@JvmName("executeBlockingRequest")
fun <BodyType : Any> executeBlocking(
    request: ClientRequest,
    method: HttpMethod,
    responseClazz: KClass<BodyType>
): MbResponse<BodyType>? = request.executeBlocking(method, responseClazz)

inline fun <reified BodyType : Any> executeBlocking(request: ClientRequest, method: HttpMethod): MbResponse<BodyType>? =
    request.executeBlocking(method, BodyType::class)


inline fun <reified BodyType : Any> ClientRequest.getBlocking(): MbResponse<BodyType>? {
    return executeBlocking(HttpMethod.get, BodyType::class)
}

inline fun <reified BodyType : Any> ClientRequest.postBlocking(): MbResponse<BodyType>? {
    return executeBlocking(HttpMethod.post, BodyType::class)
}

inline fun <reified BodyType : Any> ClientRequest.putBlocking(): MbResponse<BodyType>? {
    return executeBlocking(HttpMethod.put, BodyType::class)
}
