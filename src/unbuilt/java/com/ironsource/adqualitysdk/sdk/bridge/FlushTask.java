/*
 * Runs flush() on Controller.target for the owner held by the ContainsCheckTask that created this
 * task. That task posts it only after a trigger key matched.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

public final class FlushTask extends Task3 {
    public ContainsCheckTask parent;

    public FlushTask(ContainsCheckTask task) {
        parent = task;
    }

    @Override
    public final void execute() {
        Controller.target(parent.owner).flush();
    }
}
