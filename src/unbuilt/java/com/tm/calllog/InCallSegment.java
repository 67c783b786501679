/*
 * Holds the in-call part of a session: a call record plus a connection history created empty with
 * it. appendInCallDetails writes the start details, then the recent connection history wrapped in
 * an SIt block, then the end details.
 */
package com.tm.calllog;

import com.tm.qos.ConnectionHistory;

import java.util.List;

public final class InCallSegment extends CallRecord 
{
    /**
     * Connection changes recorded during the course of this segment.
     */
    ConnectionHistory stats;
    
    public InCallSegment(long startTime, long endTime, List<SignalSnapshot> history, int signalCount, StringBuilder eventLog, int wifiInfo)
    {
        super(startTime, endTime, history, signalCount, eventLog, wifiInfo);
        
        stats = new ConnectionHistory();
    }
    
    public final void appendInCallDetails(StringBuilder output)
    {
        super.appendTo(output, "start");
        
        // connection history of this segment
        output.append("SIt{");
        output.append(stats.serializeRecent());
        output.append("}");
        
        super.appendTo(output, "end");
    }
}
