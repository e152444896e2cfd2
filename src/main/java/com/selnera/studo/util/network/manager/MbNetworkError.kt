package com.selnera.studo.util.network.manager

import kotlin.reflect.KClass

/**
 * The request could not be sent or its response not read.
 */
class MbNetworkError(val request: ClientRequestData, cause: Throwable) :
    Exception("Network error on ${request.url}", cause)

/**
 * The response body could not be turned into the requested type.
 */
class DeserializationException(val response: MbResponse<String>, cause: Throwable) :
    Exception("Could not deserialize the response", cause)

class UnsupportedRawBodyType(clazz: KClass<*>, cause: Throwable?) :
    Exception("Unsupported raw body type ${clazz.simpleName}", cause)
