/*
 * Encodes and decodes JSON with the shared Json instance, choosing a serializer when the caller
 * gives none. Encoding first resolves one from the TypeInfo. On a SerializationException it
 * guesses one from the runtime value, recursing through lists, sets and maps.
 */
package com.selnera.backend.core.utils

import io.ktor.util.reflect.TypeInfo
import kotlin.reflect.KType
import kotlin.reflect.typeOf
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.SetSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.JsonBuilder
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.serializer
import kotlinx.serialization.serializerOrNull

abstract class AbstractJsonHandler(
    configureKotlinxSerializer: JsonBuilder.() -> Unit,
) : AbstractCommonJsonHandler(configureKotlinxSerializer) {

    fun <T> toJsonString(o: T, serializer: KSerializer<T>): String = kotlinxSerializer.encodeToString(serializer, o)
    fun <T> fromJson(json: String, serializer: KSerializer<T>): T = kotlinxSerializer.decodeFromString(serializer, json)

    /**
     * When the [T] can be represented as a json object, the serializer is inferred automatically,
     * as long as the constructor parameters are properly annotated. Else an exception is thrown.
     */
    inline fun <reified T : Any> toJsonString(payload: T): String {
        // The full type is optional; fall back to the class only when it cannot be resolved
        val kotlinType = try {
            // If typeOf throws, the null type makes serializerFromTypeInfo use the class alone.
            typeOf<T>()
        } catch (_: Throwable) {
            null
        }
        return this.toJsonString(payload, TypeInfo(T::class, kotlinType))
    }

    /**
     * When the [T] can be represented as a json object, the serializer is inferred automatically
     */
    fun <T : Any> toJsonString(payload: T, typeInfo: TypeInfo): String {
        // Only a SerializationException falls through to guessing; other exceptions propagate to
        // the caller.
        val serializer = try {
            serializerFromTypeInfo(typeInfo, kotlinxSerializer.serializersModule)
        } catch (_: SerializationException) {
            /* Try to infer */
            guessSerializer(payload, kotlinxSerializer.serializersModule)
        }
        return this.toJsonString(payload, serializer.cast())
    }

    /**
     * The module resolves the full KType, including its generic arguments and contextual types.
     */
    override fun <T> fromJson(json: String, type: KType): T =
        fromJson(json, kotlinxSerializer.serializersModule.serializer(type).cast())

    /*** Functionality to produce a serializer from TypeInfo special Ktor helpers */

    private fun <T> KSerializer<*>.cast(): KSerializer<T> = this as KSerializer<T>

    private fun elementSerializer(collection: Collection<*>, module: SerializersModule): KSerializer<*> {
        // Nulls are skipped and serializers are deduplicated by serial name, so [1, 2, null]
        // yields a single Int serializer.
        val serializers = collection.filterNotNull().map { guessSerializer(it, module) }
            .distinctBy { it.descriptor.serialName }

        // Mixed element types such as [1, "a"] give two serial names and fail with an
        // IllegalStateException.
        if (serializers.size > 1) error(
            "Serializing collections of different element types " +
                    "is not yet supported. Selected serializers: ${serializers.map { it.descriptor.serialName }}"
        )

        // An empty or all-null collection yields no guessed serializer and defaults to String.
        val serializer = serializers.singleOrNull() ?: String.serializer()

        // Any null element forces the nullable variant, so [1, null] encodes with Int?.
        if (!serializer.descriptor.isNullable && (collection.any { it == null })) {
            return serializer.nullable
        }

        return serializer as KSerializer<Any>
    }

    /**
     * Map keys and values are guessed as separate collections, and other values prefer a
     * contextual serializer for their runtime class.
     */
    private fun guessSerializer(value: Any, module: SerializersModule): KSerializer<Any> =
        when (value) {
            is List<*> -> ListSerializer(elementSerializer(value, module))
            is Array<*> -> value.firstOrNull()?.let { guessSerializer(it, module) }
                ?: ListSerializer(String.serializer())

            is Set<*> -> SetSerializer(elementSerializer(value, module))
            is Map<*, *> -> MapSerializer(
                elementSerializer(value.keys as Collection<*>, module),
                elementSerializer(value.values, module)
            )

            else -> module.getContextual(value::class) ?: value::class.serializer()
        }.cast()

    private fun serializerFromTypeInfo(
        info: TypeInfo,
        module: SerializersModule,
    ): KSerializer<*> {
        // Only a type with arguments, such as List<Int>, is resolved through the module, and a
        // failed lookup falls through.
        info.kotlinType
            ?.takeIf { it.arguments.isNotEmpty() }
            ?.let { module.serializerOrNull(it) }
            ?.let { return it }

        // A class without a contextual or generated serializer throws a SerializationException
        // here, which sends toJsonString to guessing.
        return module.getContextual(info.type) ?: info.type.serializer()
    }
}
