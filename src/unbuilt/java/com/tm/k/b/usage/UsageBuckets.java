/*
 * Turns call sessions into CdrData usage events, each keyed by a type id and a second constructor
 * argument. createEvents builds the events for one call. bucketize sums many sessions into per-day
 * sets of counters. Both pass their output through filterValid, so only events with a positive
 * value and a positive timestamp are returned.
 */
package com.tm.k.b.usage;

import com.tm.config.CdrData;
import com.tm.calllog.CellSession;
import com.tm.db.DateUtil;
import com.tm.location.PlaceType;

import java.util.ArrayList;
import java.util.List;

final class UsageBuckets {

	/**
	 * Remove all events that have a non positive value or non positive timestamp
	 * 
	 * @param l {@link ArrayList} of {@link CdrData}
	 * @return filtered {@link ArrayList} of {@link CdrData}
	 */
	private static ArrayList<CdrData> filterValid(ArrayList<CdrData> l) {
		// Builds a new list and leaves the input unchanged. A null element would throw.
		ArrayList<CdrData> filtered = new ArrayList<CdrData>();
		for (CdrData cdrData : l)
			if (cdrData.value > 0 && cdrData.timestamp > 0)
				filtered.add(cdrData);

		return filtered;
	}

	// Type ids per place: count, seconds, total (all 0-2, home 5-7, work 8-10, roaming 11-13)
	static List<CdrData> createEvents(long time, int duration, int typeId, PlaceType state) {
		// typeId 1 and typeId 2 each give a count event and a seconds event, which differ only in
		// the second argument: 1 for typeId 1 and 0 for typeId 2. typeId 3 gives one total event
		// with argument 1. Any other typeId or place, including null, gives an empty list.
		ArrayList<CdrData> cdrDataList = new ArrayList<CdrData>();

		try {
			CdrData seconds = null;
			CdrData count = null;
			CdrData alld = null;
			if (state == PlaceType.SPENT_OUT) {
				if (typeId == 1) {
					count = new CdrData(0, 1);
					// One is added to whatever value the constructor set on the count. The seconds
					// value is replaced by duration.
					count.value++;
					seconds = new CdrData(1, 1);
					seconds.value = duration;
				} else if (typeId == 2) {
					count = new CdrData(0, 0);
					count.value++;
					seconds = new CdrData(1, 0);
					seconds.value = duration;
				} else if (typeId == 3) {
					alld = new CdrData(2, 1);
					alld.value++;
				}
			} else if (state == PlaceType.HOME) {
				if (typeId == 1) {
					count = new CdrData(5, 1);
					count.value++;
					seconds = new CdrData(6, 1);
					seconds.value = duration;
				} else if (typeId == 2) {
					count = new CdrData(5, 0);
					count.value++;
					seconds = new CdrData(6, 0);
					seconds.value = duration;
				} else if (typeId == 3) {
					alld = new CdrData(7, 1);
					alld.value++;
				}
			} else if (state == PlaceType.WORK) {
				if (typeId == 1) {
					count = new CdrData(8, 1);
					count.value++;
					seconds = new CdrData(9, 1);
					seconds.value = duration;
				} else if (typeId == 2) {
					count = new CdrData(8, 0);
					count.value++;
					seconds = new CdrData(9, 0);
					seconds.value = duration;
				} else if (typeId == 3) {
					alld = new CdrData(10, 1);
					alld.value++;
				}
			} else if (state == PlaceType.ROAMING) {
				if (typeId == 1) {
					count = new CdrData(11, 1);
					count.value++;
					seconds = new CdrData(12, 1);
					seconds.value = duration;
				} else if (typeId == 2) {
					count = new CdrData(11, 0);
					count.value++;
					seconds = new CdrData(12, 0);
					seconds.value = duration;
				} else if (typeId == 3) {
					alld = new CdrData(13, 1);
					alld.value++;
				}
			}
			// All events from one call share the same timestamp. Example: createEvents(1000, 30,
			// 1, HOME) yields a (5, 1) count and a (6, 1) event with value 30, both at 1000. A
			// duration of 0 drops the seconds event, and a time of 0 drops all events.
			if (count != null) {
				count.timestamp = time;
				cdrDataList.add(count);
			}
			if (seconds != null) {
				seconds.timestamp = time;
				cdrDataList.add(seconds);
			}
			if (alld != null) {
				alld.timestamp = time;
				cdrDataList.add(alld);
			}
		} catch (Exception e) {
		}

		// An exception above is swallowed, and the events built until then are still filtered and
		// returned.
		return filterValid(cdrDataList);
	}

	/**
	 * @param callSessions {@link CellSession} array
	 * @param min time
	 * @param max time
	 * @return {@link CdrData} array
	 */
	static CdrData[] bucketize(CellSession[] callSessions, long min, long max) {

		// EMPTY
		CdrData[] cdrData = new CdrData[0];
		// callSessions must not be null. An empty array returns the zero-length array that is also
		// passed to toArray below.
		if (callSessions.length == 0) {
			return cdrData;
		}

		ArrayList<CdrData> cdrDataList = new ArrayList<CdrData>();

		CdrData countAllDPre;
		CdrData streamingAllDPre;
		CdrData allDPre;
		CdrData countHomeDPre;
		CdrData streamingHomeDPre;
		CdrData homeDPre;
		CdrData countWorkDPre;
		CdrData streamingWorkDPre;
		CdrData workDPre;
		CdrData countRoamingDPre;
		CdrData streamingRoamingDPre;
		CdrData roamingDPre;
		CdrData countAllDRt;
		CdrData streamingAllDRt;
		CdrData allDRt;
		CdrData countHomeDRt;
		CdrData streamingHomeDRt;
		CdrData homeDRt;
		CdrData countWorkDRt;
		CdrData streamingWorkDRt;
		CdrData workDRt;
		CdrData countRoamingDRt;
		CdrData streamingRoamingDRt;
		CdrData roamingDRt;

		long currentDay = 0;

		// A set holds 24 counters. For each of the four places there is a count, a seconds sum and
		// a total, once with argument 1 for sessions with a pre-call and once with 0 for
		// in-call-only sessions.
		countAllDPre = new CdrData(0, 1);
		streamingAllDPre = new CdrData(1, 1);
		allDPre = new CdrData(2, 1);
		countHomeDPre = new CdrData(5, 1);
		streamingHomeDPre = new CdrData(6, 1);
		homeDPre = new CdrData(7, 1);
		countWorkDPre = new CdrData(8, 1);
		streamingWorkDPre = new CdrData(9, 1);
		workDPre = new CdrData(10, 1);
		countRoamingDPre = new CdrData(11, 1);
		streamingRoamingDPre = new CdrData(12, 1);
		roamingDPre = new CdrData(13, 1);
		countAllDRt = new CdrData(0, 0);
		streamingAllDRt = new CdrData(1, 0);
		allDRt = new CdrData(2, 0);
		countHomeDRt = new CdrData(5, 0);
		streamingHomeDRt = new CdrData(6, 0);
		homeDRt = new CdrData(7, 0);
		countWorkDRt = new CdrData(8, 0);
		streamingWorkDRt = new CdrData(9, 0);
		workDRt = new CdrData(10, 0);
		countRoamingDRt = new CdrData(11, 0);
		streamingRoamingDRt = new CdrData(12, 0);
		roamingDRt = new CdrData(13, 0);

		// This first set collects updates only if DateUtil.startOfDay returns 0 for an in-range
		// session. Any other day replaces it at once.
		cdrDataList.add(countAllDPre);
		cdrDataList.add(streamingAllDPre);
		cdrDataList.add(allDPre);
		cdrDataList.add(countHomeDPre);
		cdrDataList.add(streamingHomeDPre);
		cdrDataList.add(homeDPre);
		cdrDataList.add(countWorkDPre);
		cdrDataList.add(streamingWorkDPre);
		cdrDataList.add(workDPre);
		cdrDataList.add(countRoamingDPre);
		cdrDataList.add(streamingRoamingDPre);
		cdrDataList.add(roamingDPre);

		cdrDataList.add(countAllDRt);
		cdrDataList.add(streamingAllDRt);
		cdrDataList.add(allDRt);
		cdrDataList.add(countHomeDRt);
		cdrDataList.add(streamingHomeDRt);
		cdrDataList.add(homeDRt);
		cdrDataList.add(countWorkDRt);
		cdrDataList.add(streamingWorkDRt);
		cdrDataList.add(workDRt);
		cdrDataList.add(countRoamingDRt);
		cdrDataList.add(streamingRoamingDRt);
		cdrDataList.add(roamingDRt);

		for (CellSession callSession : callSessions) {
			long t = callSession.getInCallTime();
			// Bounds are exclusive, so sessions at exactly min or max are skipped.
			if (min < t && t < max) {
				long day = DateUtil.startOfDay(t);
				// A new set is appended whenever a session's day differs from the previous counted
				// session's day, so each run of same-day sessions gets one set. Input that returns
				// to an earlier day opens another set for that day.
				if (currentDay != day) {
					countAllDPre = new CdrData(0, 1);
					streamingAllDPre = new CdrData(1, 1);
					allDPre = new CdrData(2, 1);
					countHomeDPre = new CdrData(5, 1);
					streamingHomeDPre = new CdrData(6, 1);
					homeDPre = new CdrData(7, 1);
					countWorkDPre = new CdrData(8, 1);
					streamingWorkDPre = new CdrData(9, 1);
					workDPre = new CdrData(10, 1);
					countRoamingDPre = new CdrData(11, 1);
					streamingRoamingDPre = new CdrData(12, 1);
					roamingDPre = new CdrData(13, 1);
					countAllDRt = new CdrData(0, 0);
					streamingAllDRt = new CdrData(1, 0);
					allDRt = new CdrData(2, 0);
					countHomeDRt = new CdrData(5, 0);
					streamingHomeDRt = new CdrData(6, 0);
					homeDRt = new CdrData(7, 0);
					countWorkDRt = new CdrData(8, 0);
					streamingWorkDRt = new CdrData(9, 0);
					workDRt = new CdrData(10, 0);
					countRoamingDRt = new CdrData(11, 0);
					streamingRoamingDRt = new CdrData(12, 0);
					roamingDRt = new CdrData(13, 0);

					currentDay = day;

					cdrDataList.add(countAllDPre);
					cdrDataList.add(streamingAllDPre);
					cdrDataList.add(allDPre);
					cdrDataList.add(countHomeDPre);
					cdrDataList.add(streamingHomeDPre);
					cdrDataList.add(homeDPre);
					cdrDataList.add(countWorkDPre);
					cdrDataList.add(streamingWorkDPre);
					cdrDataList.add(workDPre);
					cdrDataList.add(countRoamingDPre);
					cdrDataList.add(streamingRoamingDPre);
					cdrDataList.add(roamingDPre);

					cdrDataList.add(countAllDRt);
					cdrDataList.add(streamingAllDRt);
					cdrDataList.add(allDRt);
					cdrDataList.add(countHomeDRt);
					cdrDataList.add(streamingHomeDRt);
					cdrDataList.add(homeDRt);
					cdrDataList.add(countWorkDRt);
					cdrDataList.add(streamingWorkDRt);
					cdrDataList.add(workDRt);
					cdrDataList.add(countRoamingDRt);
					cdrDataList.add(streamingRoamingDRt);
					cdrDataList.add(roamingDRt);
				}

				// The summary count is used when it is non-zero, and otherwise the duration in
				// seconds. A session whose result is 0 or negative adds to no counter.
				int duration = callSession.getSummaryCount();
				if (duration == 0) {
					duration = callSession.getDurationSeconds();
				}
				// The first matching branch wins, so a session that has both a pre-call and
				// in-call-only status counts as pre-call. States other than the four places are
				// not counted. Example: HOME pre-call sessions of 60 and 30 seconds on one day,
				// processed in that order, add 2 to the count and 90 to the seconds. Both counters
				// end with the second session's timestamp.
				if (callSession.hasPreCall() && duration > 0 && callSession.state == PlaceType.SPENT_OUT) {
					countAllDPre.value++;
					streamingAllDPre.value += duration;
					countAllDPre.timestamp = t;
					streamingAllDPre.timestamp = t;
					// The total counters (ids 2, 7, 10 and 13) only ever get a timestamp here.
					// Whether filterValid keeps them depends on the value CdrData's constructor
					// sets.
					allDPre.timestamp = t;
				} else if (callSession.isInCallOnly() && duration > 0 && callSession.state == PlaceType.SPENT_OUT) {
					countAllDRt.value++;
					streamingAllDRt.value += duration;
					countAllDRt.timestamp = t;
					streamingAllDRt.timestamp = t;
					allDRt.timestamp = t;
				} else if (callSession.hasPreCall() && duration > 0 && callSession.state == PlaceType.HOME) {
					countHomeDPre.value++;
					streamingHomeDPre.value += duration;
					countHomeDPre.timestamp = t;
					streamingHomeDPre.timestamp = t;
					homeDPre.timestamp = t;
				} else if (callSession.isInCallOnly() && duration > 0 && callSession.state == PlaceType.HOME) {
					countHomeDRt.value++;
					streamingHomeDRt.value += duration;
					countHomeDRt.timestamp = t;
					streamingHomeDRt.timestamp = t;
					homeDRt.timestamp = t;
				} else if (callSession.hasPreCall() && duration > 0 && callSession.state == PlaceType.WORK) {
					countWorkDPre.value++;
					streamingWorkDPre.value += duration;
					countWorkDPre.timestamp = t;
					streamingWorkDPre.timestamp = t;
					workDPre.timestamp = t;
				} else if (callSession.isInCallOnly() && duration > 0 && callSession.state == PlaceType.WORK) {
					countWorkDRt.value++;
					streamingWorkDRt.value += duration;
					countWorkDRt.timestamp = t;
					streamingWorkDRt.timestamp = t;
					workDRt.timestamp = t;
				} else if (callSession.hasPreCall() && duration > 0 && callSession.state == PlaceType.ROAMING) {
					countRoamingDPre.value++;
					streamingRoamingDPre.value += duration;
					countRoamingDPre.timestamp = t;
					streamingRoamingDPre.timestamp = t;
					roamingDPre.timestamp = t;
				} else if (callSession.isInCallOnly() && duration > 0 && callSession.state == PlaceType.ROAMING) {
					countRoamingDRt.value++;
					streamingRoamingDRt.value += duration;
					countRoamingDRt.timestamp = t;
					streamingRoamingDRt.timestamp = t;
					roamingDRt.timestamp = t;
				}
			}
		}

		// Drops every counter whose value or timestamp is not positive, so a day's set may come
		// back with only some of its 24 counters.
		cdrDataList = filterValid(cdrDataList);

		return cdrDataList.toArray(cdrData);
	}
}
