/*
 * Turns one session of traffic samples into figures for a report; SessionTracker.flush runs it on
 * a new thread. run validates the list, then derives a screen state, the highest source value and
 * a score. It also derives the top five distinct interval bitrates and total throughput, plus the
 * share of the UID that carried most of the traffic when one clearly did. Results stay in package
 * fields that TrafficReportBuilder reads, and the report is stored under the tag only when
 * FeatureFlags.isAppsBgTput() is true.
 */
package com.tm.traffic;

import com.tm.config.CoreMediator;
import com.tm.flags.FeatureFlags;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public final class ConnectionAnalyzer implements Runnable {
	private List<TrafficSample> samples;
	TrafficSample firstSample;
	TrafficSample secondSample;
	TrafficSample lastSample;
	int rxKb;
	int txKb;
	int rxRate;
	int txRate;
	int appRxKb;
	int appTxKb;
	int appRxRate;
	int appTxRate;
	int networkType = -1;
	int screenState = -1;
	int score = 0;
	TreeSet<Integer> bitrates = new TreeSet<>();
	UidSample bestUid = null;

	private String tag;

	ConnectionAnalyzer(List<TrafficSample> samples, String tag) {
		this.samples = samples;
		this.tag = tag;
	}

	/**
	 * Returns the start-map entry whose growth, in its own dominant direction, is largest. Only
	 * UIDs present in both maps count. A delta must exceed the running maximum, which starts at 0,
	 * so UIDs with no growth are never picked. Returns null if either map is null or empty.
	 */
	private static UidSample findBusiestUid(HashMap<Integer, UidSample> start, HashMap<Integer, UidSample> end) {
		UidSample best = null;
		if (start != null && !start.isEmpty() && end != null && !end.isEmpty()) {
			long maxDelta = 0;

			for (Map.Entry<Integer, UidSample> entry : start.entrySet()) {
				if (end.containsKey(entry.getKey())) {
					UidSample endSample = end.get(entry.getKey());
					long rxDelta = endSample.rxBytes - entry.getValue().rxBytes;
					long txDelta = endSample.txBytes - entry.getValue().txBytes;

					if (rxDelta > txDelta && rxDelta > maxDelta) {
						maxDelta = rxDelta;
						best = entry.getValue();
					} else if (rxDelta <= txDelta && txDelta > maxDelta) {
						maxDelta = txDelta;
						best = entry.getValue();
					}
				}
			}
		}

		return best;
	}

	final boolean hasBestUid() {
		return bestUid != null;
	}

	@Override
	public final void run() {
		if (samples == null || samples.size() < 2)
			return;

		firstSample = samples.get(0);
		secondSample = samples.get(1);
		lastSample = samples.get(samples.size() - 1);
		// A session needs a nonzero first timestamp, app maps on the second and last samples, and
		// a span over 2000 timestamp units. The span check also keeps the total rate divisions
		// below from dividing by zero.
		boolean valid = firstSample != null && secondSample != null && lastSample != null;
		valid = valid && firstSample.timestamp != 0 && !secondSample.appUsage.isEmpty() && !lastSample.appUsage.isEmpty();
		valid = valid && lastSample.timestamp - firstSample.timestamp > 2000L;

		if (valid) {
			// Analyze connection
			screenState = firstSample.flag == null ? -1 : (firstSample.flag ? 1 : 0);

			// A false flag on the first sample gives screenState 0 and adds 1 to the score; a null
			// flag gives -1.
			if (screenState == 0)
				score += 1;
			int source = -1;
			if (!samples.isEmpty()) {
				for (TrafficSample sample : samples) {
					if (sample.source > source)
						source = sample.source;
				}
			}
			// networkType is the largest source value over all samples, or -1 if none is higher; a
			// value of 3 adds 4 to the score.
			networkType = source;
			if (networkType == 3)
				score += 4;

			TreeSet<Integer> bitrates = new TreeSet<>();
			if (!samples.isEmpty()) {
				TrafficSample start = samples.get(0);
				TrafficSample end = samples.get(samples.size() - 1);
				// Rates follow the session's overall dominant direction, with ties counting as
				// upload. Intervals with no elapsed time add a rate of 0.
				boolean majorityRx = (end.rxBytes - start.rxBytes) > (end.txBytes - start.txBytes);
				for (int i = 1; i < samples.size(); ++i) {
					TrafficSample s0 = samples.get(i - 1);
					TrafficSample s1 = samples.get(i);
					long delta = s1.timestamp - s0.timestamp;
					int rate = 0;
					if (delta > 0)
						rate = (int) ((majorityRx ? (s1.rxBytes - s0.rxBytes) : (s1.txBytes - s0.txBytes)) * 8 / delta);
					bitrates.add(rate);
				}
				// The TreeSet drops duplicate rates and keeps them sorted, so polling the smallest
				// leaves the five highest. Example: rates 0,100,200,300,400,500 keep 100 to 500.
				while (bitrates.size() > 5)
					bitrates.pollFirst();
			}
			this.bitrates = bitrates;

			UidSample bestUid = null;

			// The busiest UID is judged between the second and last samples because those are the
			// ones given app maps. With exactly two samples they are the same object, every delta
			// is 0 and no UID is chosen.
			if ((bestUid = findBusiestUid(secondSample.appUsage, lastSample.appUsage)) != null) {
				if (!(secondSample.appUsage.containsKey(bestUid.uid) && lastSample.appUsage.containsKey(bestUid.uid)))
					bestUid = null;
				else {
					long deltaRx = (lastSample.rxBytes - secondSample.rxBytes) / 1000L;
					long deltaTx = (lastSample.txBytes - secondSample.txBytes) / 1000L;

					long deltaAppRx =
							(lastSample.appUsage.get(bestUid.uid).rxBytes - secondSample.appUsage.get(bestUid.uid).rxBytes) / 1000L;
					long deltaAppTx =
							(lastSample.appUsage.get(bestUid.uid).txBytes - secondSample.appUsage.get(bestUid.uid).txBytes) / 1000L;

					// The UID is kept only if it moved over 70% of the device traffic, in
					// kilobytes, in the dominant direction. Example: total rx 1000 with app rx 701
					// gives 7010 > 7000 and passes; app rx 700 fails. Equal rx and tx totals keep
					// nothing.
					if (!((deltaRx > deltaTx && deltaAppRx * 10 > deltaRx * 7)
							|| (deltaRx < deltaTx && deltaAppTx * 10 > deltaTx * 7)))
						bestUid = null;
				}
			}

			this.bestUid = bestUid;

			long deltaFull = lastSample.timestamp - firstSample.timestamp;

			// Device totals and rates span the first to the last sample, while the app figures
			// below span the second to the last, matching the app maps.
			rxKb = (int) (lastSample.rxBytes - firstSample.rxBytes) / 1000;
			txKb = (int) (lastSample.txBytes - firstSample.txBytes) / 1000;
			rxRate = (int) ((lastSample.rxBytes - firstSample.rxBytes) * 8 / deltaFull);
			txRate = (int) ((lastSample.txBytes - firstSample.txBytes) * 8 / deltaFull);

			if (bestUid != null) {
				long deltaAuto = lastSample.timestamp - secondSample.timestamp;
				appRxKb = (int) (lastSample.appUsage.get(bestUid.uid).rxBytes -
						secondSample.appUsage.get(bestUid.uid).rxBytes) / 1000;
				appTxKb = (int) (lastSample.appUsage.get(bestUid.uid).txBytes -
						secondSample.appUsage.get(bestUid.uid).txBytes) / 1000;
				appRxRate = (int) ((lastSample.appUsage.get(bestUid.uid).rxBytes -
						secondSample.appUsage.get(bestUid.uid).rxBytes) * 8 / deltaAuto);
				appTxRate = (int) ((lastSample.appUsage.get(bestUid.uid).txBytes -
						secondSample.appUsage.get(bestUid.uid).txBytes) * 8 / deltaAuto);
			}

			TrafficReportBuilder builder = new TrafficReportBuilder(this, this.tag);
			if (FeatureFlags.isAppsBgTput()) {
				StringBuilder b = new StringBuilder();
				builder.appendTo(b);
				CoreMediator.instance.putTag(builder.tag, b.toString());
			}
		}
	}
}
