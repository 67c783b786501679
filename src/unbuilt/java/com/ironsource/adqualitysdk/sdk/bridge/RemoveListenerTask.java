/*
 * Drops the listener's entry from the pending map. The running loop stops calling it on the next
 * frame, because each pass copies the map fresh.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

public final class RemoveListenerTask extends Task2 {
    public Listener listener;
    public FrameTicker owner;

    public RemoveListenerTask(FrameTicker owner, Listener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public final void runTask() {
        FrameTicker.getPending(owner).remove(listener);
    }
}
