package com.selnera.studo.util.mb.binding

import android.os.Bundle
import android.view.LayoutInflater
import androidx.viewbinding.ViewBinding
import com.selnera.studo.util.mb.MbActivity

/**
 * An activity whose content view is the root of a binding made by [binderInflater] in onCreate.
 */
abstract class MbBindingActivity<Binding : ViewBinding>(useSelectedColorTheme: Boolean = true) : MbActivity(useSelectedColorTheme) {
    private var _binding: Binding? = null

    /** Valid from onCreate on. */
    val binding: Binding
        get() = _binding!!

    abstract val binderInflater: (LayoutInflater) -> Binding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        _binding = binderInflater(layoutInflater)
        setContentView(binding.root)
    }
}
