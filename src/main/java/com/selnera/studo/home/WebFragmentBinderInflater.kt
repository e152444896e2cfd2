/*
 * Exposes HomeWebFragmentBinding.inflate as a three-argument function object, taking an inflater,
 * an optional parent and an attach flag. Its result is typed Any?, so it can be passed wherever a
 * generic binding factory is expected.
 */
package com.selnera.studo.home

import android.view.LayoutInflater
import android.view.ViewGroup
import com.selnera.studo.databinding.HomeWebFragmentBinding
import kotlin.jvm.functions.Function3
import kotlin.jvm.internal.FunctionReferenceImpl

internal object WebFragmentBinderInflater :
    FunctionReferenceImpl(3, HomeWebFragmentBinding::class.java, "inflate", "inflate(Landroid/view/LayoutInflater;Landroid/view/ViewGroup;Z)Lcom/selnera/studo/databinding/HomeWebFragmentBinding;", 0),
    Function3<LayoutInflater, ViewGroup?, Boolean, Any?> {
    override fun invoke(
        p1: LayoutInflater,
        p2: ViewGroup?,
        p3: Boolean
    ) = HomeWebFragmentBinding.inflate(p1, p2, p3)
}
