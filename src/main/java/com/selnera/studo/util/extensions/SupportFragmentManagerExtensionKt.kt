/*
 * Finds fragments held directly by a FragmentManager, by type and predicate. It also flattens
 * MbFragment trees into one list by walking the child managers depth-first.
 */
package com.selnera.studo.util.extensions

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.selnera.studo.util.mb.MbFragment

/**
 * Only fragments of type T reach the predicate. Returns null when none match.
 */
inline fun <reified T: Fragment> FragmentManager.find(predicate: (T) -> Boolean) =
    fragments.firstOrNull { it is T && predicate.invoke(it) } as T?

inline fun <reified T: Fragment> FragmentManager.getFragmentOrNull(): T? =
    fragments.firstOrNull { it is T } as? T

/**
 * The first entry in the manager's list is treated as current; its visibility is not checked.
 */
fun FragmentManager.getCurrentFragment(): Fragment? =
    fragments.firstOrNull()

fun FragmentManager.listAllFragmentsRecursively(): List<MbFragment> {
    val result = mutableListOf<MbFragment>()
    fragments.filterIsInstance<MbFragment>().forEach { fragment: MbFragment ->
        val childFragments = fragment.safeChildFragmentManager?.listAllFragmentsRecursively() ?: emptyList()
        result.addAll (
                listOf(fragment) + childFragments
        )
    }
    return result
}
