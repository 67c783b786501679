/*
 * Handler-thread step of getAsync: reads the key synchronously through AsyncStorage.get, then
 * wraps the result in a DeliverTask and posts it to TaskExecutor, so the callback receives it
 * there.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

public final class LoadTask extends Task3 {

    public AsyncStorage asyncStorage;
    public String key;
    public final AsyncStorage.ValueCallback2 callback;

    public LoadTask(AsyncStorage asyncStorage, String key, AsyncStorage.ValueCallback2 callback) {
        this.asyncStorage = asyncStorage;
        this.key = key;
        this.callback = callback;
    }

    @Override
    public final void execute() {
        String value = asyncStorage.get(key);
        TaskExecutor.post(new DeliverTask(this, value));
    }
}
