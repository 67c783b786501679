/*
 * Performs one dispatch pass. While the ticker is scheduled, it posts every pending listener task
 * to the main-thread handler, then re-posts itself through a reused FrameCallbackImpl, so it
 * repeats once per frame. Once the ticker is no longer scheduled, it clears the frame callback and
 * stops.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.view.Choreographer;

import java.util.AbstractMap;
import java.util.Set;

public final class FrameDispatchTask extends Task2 {
    public FrameTicker owner;

    public FrameDispatchTask(FrameTicker owner) {
        this.owner = owner;
    }

    @Override
    public final void runTask() {
        if (FrameTicker.isScheduled(owner)) {
            // Iterating a copy lets listeners be added or removed during the loop without
            // modifying the map being iterated.
            AbstractMap pendingCopy = FrameTicker.copyPending(owner);
            for (Listener listener : (Set<Listener>) pendingCopy.keySet()) {
                FrameTicker.getHandler(owner).post((Runnable) pendingCopy.get(listener));
            }
            if (FrameTicker.getFrameCallback(owner) == null) {
                FrameTicker.setFrameCallback(owner, new FrameCallbackImpl(this));
            }
            Choreographer.getInstance().postFrameCallback(FrameTicker.getFrameCallback(owner));
            return;
        }
        FrameTicker.setFrameCallback(owner, null);
    }
}
