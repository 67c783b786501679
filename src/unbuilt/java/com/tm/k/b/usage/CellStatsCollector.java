package com.tm.k.b.usage;

import com.tm.config.CdrData;
import com.tm.config.CoreMediator;
import com.tm.config.TraceManager;
import com.tm.calllog.CallLogEntry;
import com.tm.calllog.CellSession;
import com.tm.db.TrafficDatabase;
import com.tm.device.SystemInfo;
import com.tm.location.LocationTraffic;
import com.tm.device2.PlatformRegistry;
import com.tm.prefs.AppPrefs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * CellStatsCollector refreshes data gathered from call and session information.
 */
public final class CellStatsCollector {

	/**
	 * Database receiving the collected records
	 */
	public final TrafficDatabase listener;

	UsageBuckets histogram;

	/**
	 * Time of the last collection
	 */
	private long lastUpdate;

	/**
	 * Time of the last cleanup check (currentTime in millis)
	 */
	long lastCheck;

	/**
	 * Constructor.
	 * 
	 * @param listener
	 */
	public CellStatsCollector(TrafficDatabase listener) {
		this.listener = listener;
		this.histogram = new UsageBuckets();
		// The last collection time comes from prefs and defaults to now when none is stored.
		this.lastUpdate = AppPrefs.getLastCallTs(SystemInfo.getPrimaryCounter());
		this.lastCheck = SystemInfo.getPrimaryCounter();
		// Forced, so old records are deleted once at construction.
		refresh(true);
	}

	/**
	 * Collects records from the given cell sessions and returns the number
	 * of collected type 2 records
	 * 
	 * @param aggregate
	 * @return number of collected type 2 records (or -1 on no-data)
	 */
	public final int collectCells(CellSession[] aggregate) {
		// Returns -1 only when the histogram is missing; an empty result returns 0.
		if (this.histogram == null)
			return -1;

		long callTimeEnd = SystemInfo.getPrimaryCounter();
		long elapsed = lastUpdate;
		CdrData[] list = {};
		// From SDK 16 on, events come from the sessions themselves; below it, bucketize covers
		// lastUpdate up to now.
		if (PlatformRegistry.getSdkVersion() >= 16) {
			List<CdrData> events = new ArrayList<CdrData>();
			for (CellSession session : aggregate) {
				if (session == null)
					continue;
				
				// Use the call duration and type of the summary, if available.
				final LocationTraffic.PlaceType callState = session.state;
				final CallLogEntry sessionCallSummary = session.summary;
				long eventStart = 0;
				int eventDuration = 0;
				int eventType = 0;
				if (sessionCallSummary == null) {
					eventStart = session.getFirstTimestamp();
					eventDuration = session.getDurationSeconds();
					eventType = session.getCallState();
				}
				else {
					eventStart = sessionCallSummary.timestampStart;
					eventDuration = sessionCallSummary.duration;
					eventType = sessionCallSummary.type;
					// Summary types above 7 fall back to the session's call state, which is 1 to
					// 3.
					if (eventType > 7) {
						eventType = session.getCallState();
					}
				}
				
				// Skips zero-length calls and sessions without segments, where getFirstTimestamp
				// returns -1.
				if (eventDuration > 0 && eventStart > 0) {
					events.addAll(UsageBuckets.createEvents(
						eventStart,
						eventDuration,
						eventType,
						callState));
				}
				
				// register the call summaries beyond the first and last
				TreeMap<Long, CallLogEntry> summaries = session.summaries;
				// Removes the first and last entries from the session's own map, so the map loses
				// them. Example: five entries record the middle three.
				if (summaries != null && !summaries.isEmpty() && summaries.size()>2) {
					summaries.pollFirstEntry();
					summaries.pollLastEntry();

					for (Map.Entry<Long, CallLogEntry> entry : summaries.entrySet()) {
						CallLogEntry sample = entry.getValue();
						if (sample != null && sample.duration > 0 && sample.timestampStart > 0) {
							events.addAll(UsageBuckets.createEvents(sample.timestampStart, sample.duration, sample.type, session.state));
						}
					}
				}
			}
			list = new CdrData[events.size()];
			events.toArray(list);
		} else {
			list = UsageBuckets.bucketize(aggregate, elapsed, callTimeEnd);
		}

		int count = -1;
		if (list.length > 0) {
			// store the records
			listener.insertCdrs(list);

			TraceManager trace = CoreMediator.getWorker();
			if (trace != null) {
				trace.startSampling();
			}
		}

		count = countType2(list);
		if (count == 0 && PlatformRegistry.getSdkVersion() < 16) {
			TraceManager trace = CoreMediator.getWorker();
			if (trace != null)
				trace.configLoader.apply(1);
		}

		// lastUpdate advances even when nothing was stored, so the next pre-16 window starts here.
		this.lastUpdate = callTimeEnd;
		AppPrefs.setLastCallTs(callTimeEnd);
		// periodic cleanup of old records
		this.refresh(false);
		return count;
	}

	/**
	 * Deletes old records at most once a day, unless forced
	 * 
	 * @param forceUpdate
	 */
	private void refresh(boolean forceUpdate) {
		// Runs at most once per 86,400,000 ms unless forced.
		if ((SystemInfo.getPrimaryCounter() > (lastCheck + 86400000L))
				|| forceUpdate) {
			// delete old Cdr's
			listener.deleteOldCdrs(60);
			lastCheck = SystemInfo.getPrimaryCounter();
		}
	}

	/**
	 * Counts the records of type 2.
	 *
	 * @param list
	 * @return number of records with type 2
	 */
	private static int countType2(CdrData[] list)  {
		int cdrs = 0;
		for(CdrData e: list) {
			if(e.type == 2) {
				cdrs += 1;
			}
		}
		return cdrs;
	}
}
