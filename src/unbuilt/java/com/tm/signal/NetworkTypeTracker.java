/*
 * Learns, for each network class, whether its signal readings count as valid, and stores that
 * verdict in app prefs under storageKey. Callers pass each reading to endSample. It closes the
 * previous sample, adds that sample's signal and duration to the class's SignalHistogram and bumps
 * the class counter, then opens a new sample. When a counter reaches ten, updateEnabled classifies
 * the histogram and may store a new verdict. isEnabled answers from enabledByClass, which is
 * seeded with the constructor default and then overridden by any persisted values.
 */
package com.tm.signal;

import com.tm.device.SystemInfo;
import com.tm.network.NetworkTypes;
import com.tm.prefs.AppPrefs;

import java.util.HashMap;
import java.util.Set;

public final class NetworkTypeTracker {
    private Integer lastSignal = null;
    private Long lastTimestamp = null;
    /**
     * Ordinal of the network class in effect when the current sample began; durations and counters
     * are charged to this class, not to the class current at endSample.
     */
    private int currentClass = NetworkTypes.getNetworkClass(NetworkTypes.getNetworkType()).ordinal();
    private HashMap<Integer, SignalHistogram> durations = null;
    private HashMap<Integer, Boolean> enabledByClass = null;
    private HashMap<Integer, Long> countersByClass = null;
    private String storageKey = "";

    /**
     * Each of the four classes starts with the given default before the persisted values are
     * applied, so loadEnabled can only override these keys. Every counter starts at zero.
     */
    public NetworkTypeTracker(boolean defaults, String storageKey) {
        this.storageKey = storageKey;
        enabledByClass = new HashMap<>(4);
        enabledByClass.put(NetworkTypes.NetworkClass.CLASS_2G.ordinal(), defaults);
        enabledByClass.put(NetworkTypes.NetworkClass.CLASS_3G.ordinal(), defaults);
        enabledByClass.put(NetworkTypes.NetworkClass.CLASS_4G.ordinal(), defaults);
        enabledByClass.put(NetworkTypes.NetworkClass.UNKNOWN.ordinal(), defaults);
        loadEnabled();
        durations = new HashMap<>(4);
        countersByClass = new HashMap<>(4);
        countersByClass.put(NetworkTypes.NetworkClass.CLASS_2G.ordinal(), 0L);
        countersByClass.put(NetworkTypes.NetworkClass.CLASS_3G.ordinal(), 0L);
        countersByClass.put(NetworkTypes.NetworkClass.CLASS_4G.ordinal(), 0L);
        countersByClass.put(NetworkTypes.NetworkClass.UNKNOWN.ordinal(), 0L);
    }

    /**
     * Parses the form written by saveEnabled: for example "0,1#2,0#" enables class 0 and disables
     * class 2. Pieces without exactly two comma parts, and keys that are not already in the map,
     * are skipped.
     */
    private void loadEnabled() {
        String persistedLine = AppPrefs.getSignalLevelValidity(storageKey);
        if (persistedLine == null) {
            return;
        }
        String[] keyValuePairs = persistedLine.split("#");
        if (keyValuePairs == null) {
            return;
        }
        for (String x : keyValuePairs) {
            if (x == null) {
                continue;
            }
            String[] s = x.split(",");
            if (s != null && s.length == 2) {
                int key = Integer.valueOf(s[0]);
                if (enabledByClass.containsKey(key)) {
                    enabledByClass.put(key, s[1].equals("1"));
                }
            }
        }
    }

    /**
     * Classes not created in the constructor get no counter.
     */
    private void setCounter(long newValue) {
        if (countersByClass.containsKey(currentClass)) {
            countersByClass.put(currentClass, newValue);
        }
    }

    /**
     * Writes one "ordinal,1#" or "ordinal,0#" piece per class, replacing the whole stored line.
     */
    private void saveEnabled() {
        if (enabledByClass == null) {
            return;
        }
        StringBuilder b = new StringBuilder();
        int k;
        String v;
        Set<Integer> d = enabledByClass.keySet();
        for (Integer p : d) {
            k = p.intValue();
            v = enabledByClass.get(k) ? "1" : "0";
            b.append(k).append(",").append(v).append("#");
        }
        AppPrefs.setSignalLevelValidity(storageKey, b.toString());
    }

    /**
     * Counts finished samples for the current class. With 9 stored, updateEnabled runs. A
     * non-final result resets the value to 0, so 1 is stored and another ten samples are gathered.
     * A final result stores 10, and from then on the early return stops all counting for that
     * class.
     */
    private void bumpCounter() {
        Long counter = getCounter();
        if (counter == null) {
            return;
        }//no counter for this network type
        if (counter >= 10) {
            return;
        }
        long newValue = counter;
        if ((newValue + 1) >= 10) {
            //re-evaluate the validity and restart counting unless the result is final
            if (updateEnabled() == false) {
                newValue = 0;
            }
        }
        newValue++;
        setCounter(newValue);
    }

    private void startSample(int signal) {
        lastSignal = signal;
        lastTimestamp = SystemInfo.getQuaternaryCounter();
        currentClass = NetworkTypes.getNetworkClass(NetworkTypes.getNetworkType()).ordinal();
    }

    /**
     * Levels 1 and 5 are final: 1 stores enabled and 5 stores disabled. Other levels below 2 also
     * store disabled but are not final, so counting starts over. Returns false while the class has
     * no histogram.
     */
    private boolean updateEnabled() {
        boolean out = false;
        if (durations.containsKey(currentClass)) {
            int level = durations.get(currentClass).classify();
            out = (level == 1) || (level == 5);
            if ((level < 2) || (level == 5)) {
                enabledByClass.put(currentClass, (level == 1));
                saveEnabled();
            }
        }
        return out;
    }

    private Long getCounter() {
        Long counter = null;
        if (countersByClass.containsKey(currentClass)) {
            counter = countersByClass.get(currentClass);
        }
        return counter;
    }

    public boolean isEnabled(int networkClass) {
        boolean enabled = false;
        if (!enabledByClass.containsKey(networkClass)) {
            return false;
        }
        enabled = enabledByClass.get(networkClass);
        return enabled;
    }

    /**
     * On the first call, or when the elapsed time rounds outside 1 to 300 seconds (400 ms rounds
     * to 0), the call only opens a new sample. Otherwise the previous signal is charged with the
     * elapsed whole seconds under the class that was current when the sample began.
     */
    public void endSample(int newSignal) {
        if (lastSignal == null || lastTimestamp == null) {
            startSample(newSignal);
            return;//missed beginning, so nothing to do here...
        }
        double tmp = SystemInfo.getQuaternaryCounter() - lastTimestamp;
        int duration = (int) Math.round(tmp / 1000.);//seconds
        int upperLimit = 5 * 60;//5 minutes->seconds
        if (duration <= 0 || duration > upperLimit) {
            startSample(newSignal);
            return;
        }
        // The histogram is created on first use and then put into the map.
        SignalHistogram hist = durations.containsKey(currentClass) ? durations.get(currentClass) : new SignalHistogram();
        hist.add(lastSignal, duration, SystemInfo.getPrimaryCounter());
        durations.put(currentClass, hist);
        bumpCounter();
        startSample(newSignal);
    }
}
