/*
 * Wraps a touch callback so that each touch is reposted to TaskExecutor and delivered to the
 * wrapped callback later with the same wrapper, view and event.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.view.MotionEvent;
import android.view.View;

public final class TouchCallbackWrapper implements TouchListenerWrapper.TouchCallback {
    public final TouchListenerWrapper.TouchCallback callback;

    public TouchCallbackWrapper(TouchListenerWrapper.TouchCallback callback) {
        this.callback = callback;
    }

    @Override
    public final boolean onTouch(TouchListenerWrapper wrapper, View view, MotionEvent event) {
        TaskExecutor.post(new Task3() {
            @Override
            public final void execute() {
                callback.onTouch(wrapper, view, event);
            }
        });
        // Returns false at once, since the wrapped callback's answer is known only after the
        // posted task runs.
        return false;
    }
}
