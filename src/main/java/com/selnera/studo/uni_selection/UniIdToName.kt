package com.selnera.studo.uni_selection

/**
 * A university offered in the request list; the list shows its name.
 */
class UniIdToName(val id: String, val name: String) {
    override fun toString() = name
}
