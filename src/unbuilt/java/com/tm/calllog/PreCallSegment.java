package com.tm.calllog;

import java.util.List;

/**
 * Represents the 'precall' component of a call, i.e. the phase before call setup.
 */
public final class PreCallSegment extends CallRecord
{
    /**
     * Signaling ID of the call.
     */
    String signalingId;

    public PreCallSegment(
            long startTime,
            long endTime,
            List<SignalSnapshot> stats,
            String signalingId,
            int signalCount,
            StringBuilder eventLog,
            int wifiInfo)
    {
        super(startTime, endTime, stats, signalCount, eventLog, wifiInfo);

        this.signalingId = signalingId;
    }

    /**
     * Helper method to create a string-based representation of the session segment
     */
    public final void appendPreCallDetails(StringBuilder output)
    {
        // Only the start details are written. signalingId is not output here; it serves as the
        // fallback in CellSession.getCallId.
        super.appendTo(output, "start");
    }
}
