/*
 * Wraps an info listener so that each onInfo call is reposted to TaskExecutor and delivered to the
 * wrapped listener later with the same event and player.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.media.MediaPlayer;

public final class InfoCallbackWrapper implements InfoEvent.InfoListener {
    public final InfoEvent.InfoListener callback;

    public InfoCallbackWrapper(InfoEvent.InfoListener callback) {
        this.callback = callback;
    }

    @Override
    public final void onInfo(InfoEvent wrapper, MediaPlayer player) {
        TaskExecutor.post(new Task3() {
            @Override
            public final void execute() {
                callback.onInfo(wrapper, player);
            }
        });
    }
}
