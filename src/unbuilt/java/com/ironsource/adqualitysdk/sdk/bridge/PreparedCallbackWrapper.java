/*
 * Wraps a seek-complete handler so that each onSeekComplete call is reposted to TaskExecutor and
 * delivered to the wrapped handler later with the same wrapper and player.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.media.MediaPlayer;

public final class PreparedCallbackWrapper implements SeekCompleteWrapper.SeekHandler {
    public final SeekCompleteWrapper.SeekHandler callback;

    public PreparedCallbackWrapper(SeekCompleteWrapper.SeekHandler callback) {
        this.callback = callback;
    }

    @Override
    public final void onSeekComplete(SeekCompleteWrapper wrapper, MediaPlayer player) {
        TaskExecutor.post(new Task3() {
            @Override
            public final void execute() {
                callback.onSeekComplete(wrapper, player);
            }
        });
    }
}
