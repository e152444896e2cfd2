/*
 * Base fragment that inflates a ViewBinding through the subclass's binderInflater in onCreateView
 * and clears it in onDestroyView. The binding property asserts the main thread and a live view.
 * bindingOrNull lets callers check whether the view currently exists without risking a crash.
 */
package com.selnera.studo.util.mb.binding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.selnera.studo.util.mb.MbFragment
import com.selnera.studo.util.mb.extensions.requireMainThread

/**
 * A simple fragment using binding.
 */
abstract class MbBindingFragment<Binding : ViewBinding> : MbFragment() {
    private var _binding: Binding? = null

    // This property is only valid between onCreateView and onDestroyView
    val binding: Binding
        get() {
            requireMainThread("Use runOnUiThreadIfAttached to access binding!")
            // This throws if called before onCreateView or after onDestroyView.
            return _binding!!
        }

    abstract val binderInflater: (LayoutInflater, ViewGroup?, Boolean) -> Binding
    val bindingOrNull: Binding?
        get() {
            return _binding
        }

    internal fun inflateAndBindView(inflater: LayoutInflater, container: ViewGroup?, attachToRoot: Boolean): View {
        _binding = binderInflater(inflater, container, attachToRoot)
        // Reading through binding rather than _binding also enforces the main-thread check.
        return binding.root
    }

    @Deprecated("Deprecated in Java")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflateAndBindView(inflater, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the reference releases the destroyed view hierarchy while the fragment instance
        // itself may live on.
        _binding = null
    }
}
