package com.tm.calllog;

import com.tm.qos.SignalSampleBuffer;

import java.util.List;

/**
 * The segment of a cell session following call release.
 */
public final class PostCallSegment extends CallRecord
{
    /**
     * Statistics sampled over the course of this segment.
     */
    public SignalSampleBuffer stats;

    public PostCallSegment(long startTime, long endTime, List<SignalSnapshot> callEct, int signalCount, StringBuilder eventData, int wifiInfo)
    {
        super(startTime, endTime, callEct, signalCount, eventData, wifiInfo);
        // Each post-call segment gets its own fresh sample buffer.
        stats = new SignalSampleBuffer();
    }
    
    /**
     * Helper method to create a string-based representation of the session segment.
     */
    public final void appendPostCallDetails(StringBuilder output)
    {
        // The sampled statistics sit between the start and end details, so the output reads start,
        // STt, end.
        super.appendTo(output, "start");
        
        output.append("STt{");
        output.append(stats.serialize());
        output.append("}");
        
        super.appendTo(output, "end");
    }
}
