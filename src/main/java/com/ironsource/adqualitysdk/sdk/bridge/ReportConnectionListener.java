/*
 * Runs when the network monitor fires it: it first unregisters itself from the sender's monitor,
 * so one reconnection triggers only one resend, then resends the held report through
 * ReportSender.sendQueued with the original callback.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

public final class ReportConnectionListener implements ConnectionListener {

    public ReportUploadTask owner;
    public ResultCallback callback;
    public ReportRequest report;

    public ReportConnectionListener(ReportUploadTask owner, ReportRequest report, ResultCallback callback) {
        this.owner = owner;
        this.report = report;
        this.callback = callback;
    }

    @Override
    public final void execute() {
        ReportSender.getReporter(owner.sender).getNetworkMonitor().removeListener(this);
        ReportSender.sendQueued(owner.sender, report, callback);
    }
}
