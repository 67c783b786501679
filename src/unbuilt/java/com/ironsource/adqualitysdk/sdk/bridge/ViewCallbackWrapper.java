/*
 * Wraps a click handler so that each click is reposted to TaskExecutor and reaches the wrapped
 * handler later with the same wrapper and view.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.view.View;

public final class ViewCallbackWrapper implements ClickListenerWrapper.ClickHandler {
    public final ClickListenerWrapper.ClickHandler callback;

    public ViewCallbackWrapper(ClickListenerWrapper.ClickHandler callback) {
        this.callback = callback;
    }

    @Override
    public final void onClick(ClickListenerWrapper wrapper, View view) {
        TaskExecutor.post(new Task3() {
            @Override
            public final void execute() {
                callback.onClick(wrapper, view);
            }
        });
    }
}
