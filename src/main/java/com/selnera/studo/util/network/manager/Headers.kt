/*
 * Built only through from, which lowercases every key. The get and containsKey overrides lowercase
 * their argument, while keys and entries expose the stored lowercase names.
 */
package com.selnera.studo.util.network.manager

// Read-only header map; keys are stored lowercase so lookups ignore case.
class Headers private constructor(
    private val map: Map<String, List<String>>,
) : Map<String, List<String>> by map {

    override operator fun get(key: String): List<String>? {
        return map[key.lowercase()]
    }

    override fun containsKey(key: String): Boolean {
        return map.containsKey(key.lowercase())
    }

    override val entries: Set<Map.Entry<String, List<String>>>
        get() = map.entries
    override val keys: Set<String>
        get() = map.keys
    override val values: Collection<List<String>>
        get() = map.values

    fun first(key: String): String? {
        // Returns null when the header is absent or its list is empty.
        return get(key)?.firstOrNull()
    }

    companion object {
        fun from(map: Map<String, List<String>>): Headers {
            val headers = mutableMapOf<String, List<String>>()
            // Keys differing only in case collapse into one entry; the later one in iteration
            // order wins.
            map.forEach { (key, values) ->
                headers[key.lowercase()] = values
            }

            return Headers(headers)
        }
    }
}
