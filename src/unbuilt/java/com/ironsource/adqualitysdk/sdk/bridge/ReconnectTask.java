/*
 * Deferred retry that is parked with the sender's ReconnectManager while that manager is not
 * ready; when executed, it resends the same callback and supplier.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

public final class ReconnectTask implements Task2 {
    public ResponseSendTask sendTask;
    public ResultCallback callback;
    public ResponseSender.ResponseSupplier supplier;

    public ReconnectTask(ResponseSendTask responseSendTask, ResultCallback resultCallback, ResponseSender.ResponseSupplier responseSupplier) {
        this.sendTask = responseSendTask;
        this.callback = resultCallback;
        this.supplier = responseSupplier;
    }

    @Override
    public final void execute() {
        // Removal comes first, so if the manager is still not ready the resend parks a new task
        // and does not leave this one registered.
        ResponseSender.reconnectOf(this.sendTask.sender).removeTask(this);
        ResponseSender.send(this.sendTask.sender, this.callback, this.supplier);
    }
}
