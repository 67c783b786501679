/*
 * Runs the supplied block when the observed lifecycle reaches its destroy event.
 */
package com.garlano.android.fragment

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

class DestroyBlockObserver(private val block: () -> Unit) : DefaultLifecycleObserver {
    override fun onDestroy(owner: LifecycleOwner) = block()
}
