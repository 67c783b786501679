/*
 * Stores a fragment's ViewBinding as a delegated property and drops it each time the fragment's
 * view is destroyed, so reads outside a live view throw IllegalStateException.
 */
package com.garlano.android.fragment

import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class ViewBindingProperty(
    fragment: Fragment,
) : ReadWriteProperty<Fragment, ViewBinding> {
    private var binding: ViewBinding? = null

    init {
        fragment.observeViewLifecycle {
            // Cleared on every view destroy, so a recreated view needs a fresh setValue before any
            // read.
            binding = null
        }
    }

    override operator fun getValue(
        thisRef: Fragment,
        property: KProperty<*>,
    ): ViewBinding {
        return checkNotNull(binding) {
            "${ViewBindingProperty::class.java.simpleName} must only be used while the view isn't destroyed"
        }
    }

    override operator fun setValue(
        thisRef: Fragment,
        property: KProperty<*>,
        value: ViewBinding,
    ) {
        binding = value
    }
}
