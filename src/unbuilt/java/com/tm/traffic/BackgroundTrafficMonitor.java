/*
 * Samples device-wide received and sent byte totals and caches the latest data-capable cell and
 * signal reported through the registered cell listener. Each sample() call builds a TrafficSample,
 * hands it to a SessionTracker that groups samples into sessions, and appends it to a local window
 * that analyzeSamples inspects. checkAndStart drives polling: it counts calls against a limit of
 * 30 and moves a TrafficSampler from IDLE to STARTING when enough bytes have moved. stopMonitoring
 * finishes the sampler, flushes the tracker and, when FeatureFlags.isAppsBgTput() is true, stores
 * the sampler's report under the tag BGT.
 */
package com.tm.traffic;

import android.net.TrafficStats;

import com.tm.cell.CellBase;
import com.tm.cell.CellRecord;
import com.tm.config.ConnectionInfo;
import com.tm.config.CoreMediator;
import com.tm.config.ListenerRegistry;
import com.tm.device.NetworkUtil;
import com.tm.device.SystemInfo;
import com.tm.flags.FeatureFlags;
import com.tm.listeners.CellChangeListener;
import com.tm.device2.PlatformRegistry;
import com.tm.signal.SignalStrength2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class BackgroundTrafficMonitor implements ConnectionInfo, CellChangeListener {

    private TrafficSampler stateMachine = null;
    /**
     * Rolling window read by analyzeSamples; after each analyzed span it is cut down to its last
     * sample.
     */
    private List<TrafficSample> samples = new ArrayList<>();
    private SessionTracker tracker = new SessionTracker("BGT");
    private CellBase lastConnection = null;
    private boolean screenOn = false;

    public int updateCount = 0;
    public int unchangedCount = 0;
    public boolean enabled = true;

    /**
     * Totals from the last sample that changed. Both start at 0, so the first sample() call
     * records unless the device totals are still zero.
     */
    private long lastRx = 0, lastTx = 0;
    private SignalStrength2 lastSignal = null;
    public Boolean screenFlag = null;

    public BackgroundTrafficMonitor(){
        stateMachine = new TrafficSampler();
        CoreMediator.instance.getSensorRegistry().addEventListener(this);
    }

    /**
     * Once the window spans more than 20000 timestamp units, computes per-interval rates and
     * flushes the ListenerRegistry queue according to the dominant direction. It then restarts the
     * window from the last sample.
     */
    private void analyzeSamples() {
        // Need at least two samples
        if (samples.size() < 2)
            return;

        TrafficSample first = samples.get(0);
        TrafficSample last = samples.get(samples.size() - 1);

        // Reset samples if the first sample has no timestamp
        if (first.timestamp == 0) {
            samples.clear();
            return;
        }

        // Check test duration
        if (last.timestamp - first.timestamp > 20000L) {
            // Index 0 is never written and stays 0, so after sorting the last element is the peak
            // rate, or 0 if no interval moved traffic that way.
            int[] rx = new int[samples.size()];
            int[] tx = new int[samples.size()];

            // Calculate rx & tx speed for each interval
            for (int i = samples.size() - 1; i > 0; --i) {
                TrafficSample a = samples.get(i);
                TrafficSample b = samples.get(i - 1);

                long deltaT = a.timestamp - b.timestamp;

                if (deltaT > 0L) {
                    // Each interval fills only one array, for its dominant direction, and ties
                    // count as upload. Example: 500000 received bytes over deltaT 2000 gives
                    // 500000*8/2000 = 2000 in rx.
                    boolean downloading = (a.rxBytes - b.rxBytes) > (a.txBytes - b.txBytes);
                    if (downloading) {
                        rx[i] = (int) ((a.rxBytes - b.rxBytes) * 8L / deltaT);
                    } else {
                        tx[i] = (int) ((a.txBytes - b.txBytes) * 8L / deltaT);
                    }
                }
            }

            Arrays.sort(rx);
            Arrays.sort(tx);

            long maxDeltaRx = rx[rx.length - 1];
            long maxDeltaTx = tx[tx.length - 1];

            // The download branch needs both a positive peak rx rate and more bytes received than
            // sent over the whole window. Otherwise any positive tx peak triggers the alternate
            // flush.
            boolean mainDowload = (last.rxBytes - first.rxBytes) > (last.txBytes - first.txBytes);
            if (maxDeltaRx > 0 && mainDowload) {
                ListenerRegistry.flushQueueItems();
            } else if (maxDeltaTx > 0) {
                ListenerRegistry.flushQueueItemsAlt();
            }

            // Keep only the last sample
            samples.clear();
            // The last sample becomes the new window start, so the next span is measured from it
            // rather than from an empty list.
            samples.add(last);
        }
    }

	@Override
	public final void onCellInfo(CellRecord info) {}

	@Override
	public final void onCellLocation(CellBase ci) {
        // Only cells that support the DATA service replace the cached connection; other cells
        // leave it unchanged.
        if (ci.supportsService(CellRecord.ServiceType.DATA))
            lastConnection = ci;

        // Updated on every cell location event, whatever the service type, and copied into each
        // sample's dataEnabled field.
        screenOn = NetworkUtil.isCurrentCellIgnored();
    }

	@Override
	public final void onSignalStrength(SignalStrength2 ss) {
        if (ss.hasRadioType(CellRecord.ServiceType.DATA))
            lastSignal = ss;
    }

    /**
     * Zeroing updateCount lets checkAndStart poll another 30 times.
     */
    public final void resetCounters() {
		updateCount = 0;
		unchangedCount = 0;
	}

	/**
	 * Does nothing unless FeatureFlags.isAppsBgTput() is true. Then it resets the counters, takes
	 * the baseline snapshot that checkAndStart compares against, and refreshes the app list used
	 * for per-UID maps.
	 */
	public final void startMonitoring() {
		if (FeatureFlags.isAppsBgTput()) {
			enabled = false;

			updateCount = 0;
			unchangedCount = 0;

            stateMachine.lastSnapshot = TrafficSampler.takeSnapshot();
            stateMachine.state = TrafficSampler.State.IDLE;
            tracker.uidSampler.refreshApps();
        }

    }

	public final void stopMonitoring() {
		try {
			enabled = true;
			// The sampler is finished before the tracker is flushed; a flush holding three or more
			// grouped samples starts a ConnectionAnalyzer thread. Exceptions are reported, not
			// thrown.
			stateMachine.finishSample();
			flushTracker();

			if (FeatureFlags.isAppsBgTput()) {
				StringBuilder b = new StringBuilder();
				stateMachine.appendReports(b);
				CoreMediator.instance.putTag("BGT", b.toString());
			}
		} catch (Exception e) {
			CoreMediator.reportException(e);
		}
	}

    public final boolean checkAndStart() {
        // Polling continues only while fewer than 30 updates have run and a data-capable cell has
        // been seen; otherwise monitoring stops and false is returned. Each call counts toward the
        // limit through sample().
        if (updateCount < 30 && lastConnection != null) {
            sample();
            boolean shouldStart = false;
            if (stateMachine.state == TrafficSampler.State.IDLE) {
                TrafficSample previous = stateMachine.lastSnapshot;
                TrafficSample current = TrafficSampler.takeSnapshot();
                if (previous != null && current != null) {
                    long now = SystemInfo.getPrimaryCounter();
                    // Rounds down to the hour bucket. Example: now 7250000 gives 7250000 - 50000 =
                    // 7200000, the key looked up in startsPerHour.
                    long hour = now - now % 3600000L;
                    // start only with at most 5 starts in this hour and more than 1 MB moved since the last snapshot
                    shouldStart = !(stateMachine.startsPerHour.containsKey(hour) && stateMachine.startsPerHour.get(hour) > 5)
                            && current.rxBytes - previous.rxBytes + (current.txBytes - previous.txBytes) > 1000000L;
                }
            }
            // A start moves the sampler to STARTING, restarts its timer, records the start time
            // and a first measurement, then schedules the next measurement.
            if (shouldStart && stateMachine.state == TrafficSampler.State.IDLE) {
                stateMachine.state = TrafficSampler.State.STARTING;
                stateMachine.timer.restart();
                stateMachine.startTime = SystemInfo.getSecondaryCounter();
                stateMachine.record(stateMachine.measure());
                stateMachine.scheduleNext();
            }
            return true;
        }
        stopMonitoring();
        return false;
    }

    @Override
	public final String getVersionName() {
        return "BGT";
    }

    @Override
	public final String getDeviceId() {
        return "version{11}";
    }

    @Override
	public final Details getDetails() {
        return null;
    }

    public final void flushTracker() {
		tracker.flush();
	}

    /**
     * Every call adds to updateCount. When the totals match the previous sample, only
     * unchangedCount grows and nothing is recorded.
     */
    public final void sample() {
        enabled = false;
		updateCount++;

        long rx = TrafficStats.getTotalRxBytes();
        long tx = TrafficStats.getTotalTxBytes();

        if (rx == lastRx && tx == lastTx) {
			unchangedCount++;
			return;
		}

        TrafficSample ts = new TrafficSample();

        ts.timestamp = SystemInfo.getPrimaryCounter();
        ts.rxBytes = rx;
        ts.txBytes = tx;
		ts.roaming = NetworkUtil.isMobileNetwork(false);
        ts.connection = lastConnection;
        // Cell- and signal-derived fields fall back to empty strings or 0 when no data-capable
        // cell or signal has been cached yet.
        ts.operator = lastConnection != null ? lastConnection.state.getOperatorName() : "";
        ts.dataEnabled = screenOn;
        ts.cellInfo = lastSignal != null ? lastSignal.toLogString() : "";
        ts.extra = lastSignal != null ? lastSignal.timestamp : 0;
        ts.signal = lastConnection != null ? lastConnection.radioType.value : 0;
        ts.source = PlatformRegistry.audio().getMode();
        ts.flag = screenFlag;

        // The same sample object goes to the tracker, which groups it into sessions, and to the
        // local window checked by analyzeSamples.
        tracker.addSample(ts);

        samples.add(ts);

        analyzeSamples();

        lastRx = rx;
        lastTx = tx;
    }
}
