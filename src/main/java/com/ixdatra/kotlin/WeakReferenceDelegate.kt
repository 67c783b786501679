/*
 * Property delegate that keeps its value only weakly, so the owning object never keeps the
 * referent alive.
 */
package com.ixdatra.kotlin

import androidx.annotation.Keep
import java.lang.ref.WeakReference
import kotlin.reflect.KProperty

@Keep
class WeakReferenceDelegate<T> {
    private var reference: WeakReference<T>? = null

    @Keep constructor()
    @Keep constructor(value: T) {
        reference = WeakReference(value)
    }
    
    /**
     * Returns null when nothing was ever assigned or once the referent has been garbage-collected.
     */
    @Keep operator fun getValue(thisRef: Any, property: KProperty<*>): T? = reference?.get()
    
    @Keep operator fun setValue(thisRef: Any, property: KProperty<*>, value: T) {
        reference = WeakReference(value)
    }
}
