/*
 * Window callback that passes every call on to the original, while each non-null touch event is
 * first shown to a listener.
 */
package com.ixdatra

import android.view.MotionEvent
import android.view.Window

internal class WindowCallbackWrapper(
    private val original: Window.Callback,
    private val onTouchEvent: (MotionEvent) -> Unit
) : Window.Callback by original {
    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        if (event != null) {
            // A failure in the listener is swallowed, so the touch still reaches the original
            // callback.
            runCatching { onTouchEvent(event) }
        }

        return original.dispatchTouchEvent(event)
    }
}
