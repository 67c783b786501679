/*
 * Records up to 100 timestamped signal values in a ring buffer and serializes them as text.
 */
package com.tm.qos;

import com.tm.db.ByteCodec;

import java.util.ArrayList;
import java.util.List;

public final class SignalSampleBuffer {

    private final int capacity = 100;
    protected List<SignalSample> samples = new ArrayList<SignalSample>(capacity);
    private int count = 0;
    private boolean full = false;

    public final String serialize() {
        StringBuilder entryLog = new StringBuilder();
        entryLog.append("v{1}");
        // Emits ss{time|signal} per list slot in slot order; once wrapped, slots from count onward
        // hold older samples, e.g. count 5 means slots 5 to 99 predate slots 0 to 4.
        for (SignalSample sig : samples) {
            entryLog.append("ss{").append(ByteCodec.formatLong(sig.timestamp, false))
                    .append("|").append(sig.signal).append("}");
        }
        return entryLog.toString();
    }

    public final void add(long timestamp, int signal) {
        if (samples != null) {
            // A value less than 1000 ms after the previous slot's is dropped; at count 0,
            // including right after a wrap, nothing is compared.
            if (count > 0 && (timestamp - samples.get(count - 1).timestamp) < 1000L) {
                return;
            }
            SignalSample sig = new SignalSample(timestamp, signal);
            // after wrapping around, overwrite the oldest sample instead of growing the list
            if (count < samples.size())
                samples.set(count, sig);
            else
                samples.add(count, sig);
            ++count;

            if (count == capacity) {
                count = 0;
                full = true;
            }
        }
    }

    final class SignalSample {
        long timestamp;
        int signal;

        public SignalSample(long timestamp, int signal) {
            this.timestamp = timestamp;
            this.signal = signal;
        }
    }

}
