/*
 * Clears the ticker's scheduled flag, so the next FrameDispatchTask run stops reposting and drops
 * its frame callback.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

public final class ClearScheduledTask extends Task2 {
    public FrameTicker owner;

    public ClearScheduledTask(FrameTicker owner) {
        this.owner = owner;
    }

    @Override
    public final void runTask() {
        FrameTicker.clearScheduledFlag(owner);
    }
}
