/*
 * HTTP verbs, each with its uppercase wire name in value.
 */
package com.selnera.studo.util.network.manager

enum class HttpMethod(val value: String) {
    get("GET"),
    post("POST"),
    put("PUT"),
}
