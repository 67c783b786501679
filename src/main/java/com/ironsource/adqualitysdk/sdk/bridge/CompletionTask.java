/*
 * A Task3 whose constructor ignores its callback and whose execute does nothing.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

public final class CompletionTask extends Task3 {

    public CompletionTask(AsyncStorage.DoneCallback callback) {
    }

    @Override
    public final void execute() {
    }

}
