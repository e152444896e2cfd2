package com.selnera.studo.util.extensions

/**
 * An adapter item that [update] can diff: the same [diffIdentifier] means the same item, and
 * [areContentsTheSame] says whether it must be redrawn.
 */
interface DiffableAdapterItem<T> {
    val diffIdentifier: String

    fun areContentsTheSame(other: DiffableAdapterItem<T>): Boolean
}
