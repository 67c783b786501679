/*
 * Task that passes one CachedResponse to a ResultCallback's onSuccess when run; ResponseSendTask
 * submits it after a supplier returns a non-null response.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

public final class CachedResponseTask extends Task3 {
    public ResultCallback callback;
    public CachedResponse response;

    public CachedResponseTask(ResultCallback resultCallback, CachedResponse cachedResponse) {
        this.callback = resultCallback;
        this.response = cachedResponse;
    }

    @Override
    public final void run() {
        this.callback.onSuccess(this.response);
    }
}
