/*
 * Groups consecutive traffic samples into sessions and hands each finished session to a
 * ConnectionAnalyzer. addSample appends a sample that continues the current session; otherwise it
 * flushes and starts a new session with that sample. The UidSampler's app map is attached to the
 * second sample when it joins and to the last sample at flush, the two points ConnectionAnalyzer
 * compares.
 */
package com.tm.traffic;

import java.util.ArrayList;

public final class SessionTracker {
	enum Direction {
		UNKNOWN, DOWNLOAD, UPLOAD
	}

	/**
	 * Set from the first pair of samples in a session and kept until reset. A later pair in the
	 * other direction ends the session.
	 */
	Direction direction;
	ArrayList<TrafficSample> samples;
	UidSampler uidSampler = new UidSampler();
	private String tag;

	SessionTracker(String tag) {
		this.tag = tag;
		direction = Direction.UNKNOWN;
		samples = new ArrayList<>();
	}

	private static Direction detectDirection(TrafficSample s, TrafficSample p) {
		long deltaRx = s.rxBytes - p.rxBytes;
		long deltaTx = s.txBytes - p.txBytes;

		// Ties, including no traffic at all, count as UPLOAD.
		if (deltaRx > deltaTx)
			return Direction.DOWNLOAD;
		else
			return Direction.UPLOAD;
	}

	private void reset() {
		samples.clear();
		direction = Direction.UNKNOWN;
	}

	public final void addSample(TrafficSample newSample) {
		if (samples.isEmpty()) {
			samples.add(newSample);
		} else {
			TrafficSample lastSample = samples.get(samples.size() - 1);

			if (direction == Direction.UNKNOWN)
				direction = detectDirection(newSample, lastSample);

			Direction mergedDirection = direction;
			Direction testedDirection = detectDirection(newSample, lastSample);

			boolean mergedSampling = testedDirection == mergedDirection;

			if (mergedSampling) {
				long deltaRx = newSample.rxBytes - lastSample.rxBytes;
				long deltaTx = newSample.txBytes - lastSample.txBytes;

				long deltaTime = newSample.timestamp - lastSample.timestamp;
				// merge only close samples with traffic and an unchanged network state
				boolean mergedTraffic =
						deltaTime <= 2500L && (deltaRx / deltaTime > 1 || deltaTx / deltaTime > 1);
				mergedTraffic = mergedTraffic && newSample.connection != null && lastSample.connection != null &&
						lastSample.connection.equals(newSample.connection);
				mergedTraffic =
						mergedTraffic && newSample.operator != null && lastSample.operator != null &&
								lastSample.operator.equals(newSample.operator);
				mergedTraffic = mergedTraffic && newSample.dataEnabled == lastSample.dataEnabled;
				// Both flags must be non-null, so samples with an unknown flag never merge.
				mergedTraffic = mergedTraffic && newSample.flag != null && lastSample.flag != null &&
						lastSample.flag == newSample.flag;
				mergedTraffic = mergedTraffic && newSample.roaming == lastSample.roaming;

				if (mergedTraffic) {
					samples.add(newSample);
					if (samples.size() == 2) {
						samples.get(1).appUsage = uidSampler.buildUidMap();
					}
					return;
				}
			}

			// A sample that does not match closes the session and becomes the first sample of the
			// next one.
			flush();
			samples.add(newSample);
		}
	}

	final boolean flush() {
		// Sessions of fewer than three samples are dropped without analysis.
		boolean valid = samples.size() >= 3;

		if (valid) {
			// The analyzer gets a copy, so reset() can clear the list while the thread reads it.
			ArrayList<TrafficSample> actual = new ArrayList<>(samples);
			actual.get(actual.size() - 1).appUsage = uidSampler.buildUidMap();
			ConnectionAnalyzer analyzer = new ConnectionAnalyzer(actual, tag);
			new Thread(analyzer).start();
		}

		reset();

		return valid;
	}
}
