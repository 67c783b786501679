/*
 * Runs through TaskExecutor and passes the value a LoadTask read to that LoadTask's
 * ValueCallback2.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

public final class DeliverTask extends Task3 {

    public LoadTask owner;
    public String value;

    public DeliverTask(LoadTask owner, String value) {
        this.owner = owner;
        this.value = value;
    }

    @Override
    public final void execute() {
        owner.callback.onValue(value);
    }
}
