/*
 * Runs a callback each time a fragment's view lifecycle is destroyed. It observes the fragment's
 * lifecycle, then its view-owner LiveData, then each new view lifecycle. The outer observer
 * removes itself when the fragment is destroyed. viewBinding creates a FragmentViewBinding tied to
 * the fragment.
 */
package com.garlano.android.fragment

import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding

/**
 * Invokes [block] every time the fragment's view lifecycle is destroyed.
 */
inline fun Fragment.observeOnDestroyView(crossinline block: () -> Unit) {
    lifecycle.addObserver(object : DefaultLifecycleObserver {
        override fun onCreate(owner: LifecycleOwner) {
            // The fragment is the LiveData owner, so each new view adds its own inner observer. A
            // null owner, as after the view is destroyed, adds nothing.
            viewLifecycleOwnerLiveData.observe(this@observeOnDestroyView) { viewOwner ->
                viewOwner?.lifecycle?.addObserver(object : DefaultLifecycleObserver {
                    override fun onCreate(owner: LifecycleOwner) {}

                    override fun onDestroy(owner: LifecycleOwner) {
                        block()
                    }

                    override fun onPause(owner: LifecycleOwner) {}
                    override fun onResume(owner: LifecycleOwner) {}
                    override fun onStart(owner: LifecycleOwner) {}
                    override fun onStop(owner: LifecycleOwner) {}
                })
            }
        }

        override fun onDestroy(owner: LifecycleOwner) {
            lifecycle.removeObserver(this)
        }

        override fun onPause(owner: LifecycleOwner) {}
        override fun onResume(owner: LifecycleOwner) {}
        override fun onStart(owner: LifecycleOwner) {}
        override fun onStop(owner: LifecycleOwner) {}
    })
}

fun <T : ViewBinding> Fragment.viewBinding(): FragmentViewBinding<T> = FragmentViewBinding(this)
