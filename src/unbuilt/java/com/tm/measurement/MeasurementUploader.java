/*
 * Starts a measurement upload through NetPerformContext when the parsed flags ask for it and data
 * collection is active, passing a listener whose callbacks keep no result.
 */
package com.tm.measurement;

import com.ixvoza.netperform.NetPerformContext;

public final class MeasurementUploader {

    public MeasurementConfigParser config = new MeasurementConfigParser();
    private NetPerformContext.MessageTransmissionListener transmissionListener = new NetPerformContext.MessageTransmissionListener() {
        @Override
        public final void onTransmissionSuccess() {

        }

        @Override
        public final void onTransmissionSkipped(long millis) {

        }

        @Override
        public final void onTransmissionFailed(NetPerformContext.TransmissionFailedReason reason, String message) {
            new StringBuilder("onTransmissionFailed::").append(reason.toString()).append("::").append(message);
        }
    };

    public final void uploadIfRequested(MeasurementFlags flags) {
        // Both conditions must hold, a flag set by MeasurementConfigParser and active data
        // collection; otherwise the call returns without doing anything.
        if (flags.uploadMeasurements) {
            if (NetPerformContext.isDataCollectionActive())
                NetPerformContext.uploadMeasurements(transmissionListener);
        }
    }

}
