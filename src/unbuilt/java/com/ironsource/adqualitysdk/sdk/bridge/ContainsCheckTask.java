/*
 * A task that, when run, posts a FlushTask to the main handler only if its key is among
 * SdkSettings.triggerKeys. That task then flushes the owner's target.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

public final class ContainsCheckTask extends Task3 {
    public final Controller owner;
    public String key;

    public ContainsCheckTask(
            final Controller owner, final String key) {
        this.owner = owner;
        this.key = key;
    }

    @Override
    public final void execute() {
        if (SdkSettings.triggerKeys.contains(this.key)) {
            MainHandler.post(new FlushTask(this));
        }
    }
}
