/*
 * Keeps the last 120 signal-strength readings in a ring buffer and serializes a thinned-out recent
 * history of them. add writes at index and wraps it to 0 after slot 119, after which the oldest
 * slots are overwritten; serializeRecent reads backwards from index without changing it.
 */
package com.tm.qos;

import com.tm.db.DateUtil;
import com.tm.signal.SignalStrength2;

import java.util.ArrayList;
import java.util.List;

public final class ConnectionHistory {

    private final int capacity = 120;
    protected List<ConnectionSample> samples = new ArrayList<ConnectionSample>(capacity);
    private final int sampleSize = 30;
    /**
     * Next slot to write; once the buffer has wrapped, the slot at index holds the oldest sample.
     */
    private int index = 0;
    /**
     * Set after the first wrap so serializeRecent knows the slots behind index 0 are filled.
     */
    private boolean wrapped = false;

    public final String serializeRecent() {
        List<Integer> newmax = new ArrayList<Integer>(sampleSize);
        Long lastAdded = 0L;
        // walk backwards from the write position without moving it
        int position = index;
        for (int i = 0; i < capacity; i++) {
            // At slot 0 the walk continues from 119 only if the buffer has wrapped. E.g. index 3,
            // not wrapped: positions 2, 1 and 0 are read, then the loop stops.
            if (position <= 0) {
                if (wrapped) {
                    position = capacity;
                } else {
                    break;
                }
            }

            position--;
            //fill ten newest entries
            if (i < 10) {
                newmax.add(position);
                lastAdded = samples.get(position).timestamp;
            }
            //fill the rest of the samples omitting samples too close to each other
            else if ((lastAdded - samples.get(position).timestamp) >= 5000L) {
                newmax.add(position);
                lastAdded = samples.get(position).timestamp;
            }

            if (newmax.size() == sampleSize) {
                break;
            }
        }

        StringBuilder entryLog = new StringBuilder();
        entryLog.append("v{1}");
        // newmax holds positions newest first, so reading it backwards emits samples oldest first.
        for (int i = newmax.size(); i > 0; --i) {
            ConnectionSample sig = samples.get(newmax.get(i - 1));
            if (sig.connection != null) {
                entryLog.append("i{").append(DateUtil.formatTimestamp(sig.timestamp)).append("}");
                entryLog.append("nwop{").append(sig.connection.cellInfo.toLogString()).append("}");
                entryLog.append(sig.connection.toLogString());
            }
        }
        return entryLog.toString();
    }

    public final void add(SignalStrength2 connection) {
        if (connection == null) return;

        long samplingTimestamp = connection.timestamp;
        int samplingNetworkTypeCode = connection.networkType;

        if (samples != null) {
            // Drops a reading less than 1000 ms after the one in the previous slot; at index 0,
            // including right after a wrap, no comparison is made.
            if (index > 0 && (samplingTimestamp - samples.get(index - 1).timestamp) < 1000L) {
                return;
            }
            ConnectionSample sig = new ConnectionSample(samplingTimestamp, connection, samplingNetworkTypeCode);
            // after wrapping around, overwrite the oldest sample instead of growing the list
            if (index < samples.size())
                samples.set(index, sig);
            else
                samples.add(index, sig);
            ++index;

            if (index == capacity) {
                index = 0;
                wrapped = true;
            }
        }
    }

    final class ConnectionSample {
        long timestamp;
        SignalStrength2 connection;
        private int typeCode;

        public ConnectionSample(long timestamp, SignalStrength2 connection, int networkTypeCode) {
            this.timestamp = timestamp;
            this.connection = connection;
            this.typeCode = networkTypeCode;
        }
    }

}
