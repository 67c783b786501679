/*
 * Carries a failed response and its reason so that executing it calls onFailure on the request's
 * ResponseListener; ResponseHandler.onFailure posts it.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

public final class FailureCallbackTask extends Task3 {

    public ResponseHandler handler;
    public CachedResponse response;
    public String reason;


    public FailureCallbackTask(ResponseHandler responseHandler, CachedResponse response, String reason) {
        this.handler = responseHandler;
        this.response = response;
        this.reason = reason;
    }

    @Override
    public final void execute() {
        this.handler.outer.callback.onFailure(this.response, this.reason);
    }

}
