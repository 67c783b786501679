/*
 * Passes the successful response to the request's ResponseListener onSuccess when executed;
 * ResponseHandler posts it after deleting the sent events.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

public final class SuccessCallbackTask extends Task3 {

    public ResponseHandler handler;
    public CachedResponse response;


    public SuccessCallbackTask(ResponseHandler responseHandler, CachedResponse response) {
        this.handler = responseHandler;
        this.response = response;
    }

    @Override
    public final void execute() {
        handler.outer.callback.onSuccess(this.response);
    }
}
