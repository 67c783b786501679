package com.garlano.android.fragment

import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import kotlin.reflect.KProperty

/**
 * Simple delegate for viewBinding with a Fragment.
 *
 * The binding is cleared when the fragment's view is destroyed.
 */
class FragmentViewBinding<T : ViewBinding>(fragment: Fragment) {

    private var binding: T? = null

    init {
        fragment.observeOnDestroyView {
            // Clearing on view destroy stops the binding of a torn-down view from being held or
            // read.
            binding = null
        }
    }

    /**
     * This throws until setValue runs for the current view, and again after each view destroy.
     */
    operator fun getValue(thisRef: Fragment, property: KProperty<*>): T {
        return binding ?: throw IllegalStateException(
            "FragmentViewBinding must only be used while the view isn't destroyed"
        )
    }

    operator fun setValue(thisRef: Fragment, property: KProperty<*>, value: T) {
        binding = value
    }
}
