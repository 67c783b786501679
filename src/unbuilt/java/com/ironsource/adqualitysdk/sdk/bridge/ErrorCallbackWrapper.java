/*
 * Wraps an error listener so that each error is reposted to TaskExecutor and delivered to the
 * wrapped listener later with the same arguments.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.media.MediaPlayer;

public final class ErrorCallbackWrapper implements ErrorEvent.ErrorListener {
    public final ErrorEvent.ErrorListener callback;

    public ErrorCallbackWrapper(ErrorEvent.ErrorListener callback) {
        this.callback = callback;
    }

    @Override
    public final boolean onError(ErrorEvent wrapper, MediaPlayer player, int what, int extra) {
        TaskExecutor.post(new Task3() {
            @Override
            public final void execute() {
                callback.onError(wrapper, player, what, extra);
            }
        });
        // Returns false at once because the wrapped listener's own result exists only after the
        // posted task runs and cannot be passed back.
        return false;
    }
}
