/*
 * Wraps a prepared callback so that each onPrepared call is reposted as a Task3 to TaskExecutor.
 * The call reaches the wrapped callback later with the same wrapper and player, rather than on the
 * thread that reported it.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.media.MediaPlayer;

public final class CompletionCallbackWrapper implements PreparedListenerWrapper.PreparedCallback {
    public final PreparedListenerWrapper.PreparedCallback callback;

    public CompletionCallbackWrapper(PreparedListenerWrapper.PreparedCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onPrepared(PreparedListenerWrapper wrapper, MediaPlayer player) {
        TaskExecutor.post(new Task3() {
            @Override
            public final void execute() {
                callback.onPrepared(wrapper, player);
            }
        });
    }
}
