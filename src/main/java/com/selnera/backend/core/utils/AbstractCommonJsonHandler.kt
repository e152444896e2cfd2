/*
 * Builds one shared kotlinx Json instance with fixed lenient settings, and turns the reified type
 * of fromJson into a KType for the abstract overload that subclasses implement.
 */
package com.selnera.backend.core.utils

import kotlin.reflect.KType
import kotlin.reflect.typeOf
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder

abstract class AbstractCommonJsonHandler(
    configureKotlinxSerializer: JsonBuilder.() -> Unit,
) {
    protected val kotlinxSerializer = Json {
        this.classDiscriminator = Companion.classDiscriminator
        this.encodeDefaults = true
        this.ignoreUnknownKeys = true
        this.allowSpecialFloatingPointValues = true
        this.isLenient = true
        // Runs after the defaults, so the subclass's builder can override any of them.
        configureKotlinxSerializer()
    }

    inline fun <reified T> fromJson(json: String): T = fromJson(json, typeOf<T>())
    abstract fun <T> fromJson(json: String, type: KType): T

    companion object {
        const val classDiscriminator = "@class"
    }
}
