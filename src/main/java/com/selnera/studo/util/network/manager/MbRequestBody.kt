package com.selnera.studo.util.network.manager

import okhttp3.MediaType
import java.nio.charset.Charset

sealed class MbRequestBody

object EmptyRequestBody : MbRequestBody()

/**
 * [payload] is serialized to JSON when the request is sent.
 */
class JsonBody(val payload: Any, val charset: Charset) : MbRequestBody()

class RawStringBody(string: String, mediaType: MediaType?) : MbRequestBody() {
    val rawString = string
    val contentType = mediaType
}

/**
 * Each key is sent once per value.
 */
class UrlEncodedForm(val params: Map<String, List<String>>, val charset: Charset = Charsets.UTF_8) : MbRequestBody()

/**
 * The body type of a response whose body is not read.
 */
object EmptyResponseBody
