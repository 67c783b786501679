/*
 * Runs one AsyncStorage.DoneCallback's onDone when executed; ResponseHandler posts one per
 * registered callback on status 403.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

public final class ListenerCallTask extends Task3 {

    public AsyncStorage.DoneCallback callback;

    public ListenerCallTask(AsyncStorage.DoneCallback listener) {
        this.callback = listener;
    }

    @Override
    public final void execute() {
        this.callback.onDone();
    }

}
