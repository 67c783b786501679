/*
 * Runs a block each time the fragment's view is destroyed. An observer on the fragment lifecycle
 * starts watching viewLifecycleOwnerLiveData at onCreate. It gives every non-null view owner it
 * emits its own DestroyBlockObserver, so the block fires once per view instance.
 */
package com.garlano.android.fragment

import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

fun Fragment.observeViewLifecycle(block: () -> Unit) {
    lifecycle.addObserver(object : DefaultLifecycleObserver {
        override fun onCreate(owner: LifecycleOwner) =
            viewLifecycleOwnerLiveData.observe(this@observeViewLifecycle) {
                addDestroyObserver(block, it)
            }

        // Stop observing the fragment lifecycle once the fragment is destroyed
        override fun onDestroy(owner: LifecycleOwner) =
            this@observeViewLifecycle.lifecycle.removeObserver(this)

        private fun addDestroyObserver(block: () -> Unit, lifecycleOwner: LifecycleOwner?) =
            lifecycleOwner?.lifecycle?.addObserver(DestroyBlockObserver(block))
    })
}
