/*
 * Runs on TaskExecutor and stores a task that calls the listener's onFrame in the ticker's pending
 * map. Because the map is keyed by listener, re-adding a listener replaces its entry. It then asks
 * the ticker to start dispatch.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

public final class AddListenerTask extends Task2 {
    public final Listener listener;
    public FrameTicker owner;

    public AddListenerTask(FrameTicker owner, Listener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public final void runTask() {
        FrameTicker.getPending(owner).put(listener, new Task2() {
            @Override
            public final void runTask() {
                AddListenerTask.this.listener.onFrame();
            }
        });
        FrameTicker.schedule(owner);
    }
}
