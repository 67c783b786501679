/*
 * Serves usage data through asynchronous requests: each request wraps an AsyncTask in an
 * AsyncDataRequest, runs it on AsyncTask.THREAD_POOL_EXECUTOR and passes the result to a callback
 * from onPostExecute. The daily request builds a day-keyed map of counters from recent RAT
 * entries. The summary request turns each stored day of the daily traffic cache into a
 * UsageBucket, joined with roaming, work, home and spent-out traffic from the cell tracker. The
 * history request builds per-uid counters either from a DataTrace or from queried traffic buckets,
 * and may append an extra computed entry. sumInRange folds such day buckets into one total, and
 * both the summary and history paths call recordDailyTotals on the cell info before reading it.
 */
package com.tm.trace.model;

import android.os.AsyncTask;

import com.tm.config.CoreMediator;
import com.tm.config.TraceManager;
import com.tm.config.TrafficCounters;
import com.tm.db.AsyncDataRequest;
import com.tm.db.DateUtil;
import com.tm.device.SystemInfo;
import com.tm.device2.PlatformRegistry;
import com.tm.location.LocationTraffic;
import com.tm.network.NetworkTypes;
import com.tm.trace.RatEntry;
import com.tm.trace.RatTraceRecorder;
import com.tm.trace.TrafficSnapshot;
import com.ixvoza.netperform.data.DataRequest;
import com.ixvoza.netperform.data.NetPerformData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.RejectedExecutionException;

/**
 * Loads usage history, per-day usage and usage summaries in background tasks.
 */
public final class HistoryLoader
{
	/**
	 * Aggregate of usage snapshots for a period; SummaryTask builds one per stored day, and
	 * addBucket folds such buckets into an accumulator while tracking the first and last start and
	 * a count.
	 */
	public static final class UsageBucket
	{
		/** Start time of the first added bucket */
		public long startTime = 0;
		/** Start time of the last added bucket */
		long endTime = 0;
		/**
		 * Starts at 1 and grows by one per addBucket call, so an accumulator that receives two
		 * buckets ends at 3.
		 */
		long count = 1;
		/** Total usage */
		public TrafficSnapshot totalUsage = new TrafficSnapshot();
		/** Total usage minus roaming usage */
		public TrafficSnapshot deltaUsage = new TrafficSnapshot();
		/** Roaming usage */
		public TrafficSnapshot roamingUsage = new TrafficSnapshot();
		/** Usage at work */
		public TrafficSnapshot workUsage = new TrafficSnapshot();
		/** Usage at home */
		public TrafficSnapshot homeUsage = new TrafficSnapshot();
		/**
		 * Package-private unlike the other snapshots; filled from the SPENT_OUT place traffic and
		 * summed like the others in addBucket.
		 */
		TrafficSnapshot spentOutUsage = new TrafficSnapshot();

		public UsageBucket()
		{

		}

		/**
		 * Adds each of the six snapshots of the given bucket into this one; the given bucket is
		 * only read.
		 */
		public final void addBucket(UsageBucket bucket)
		{
            // Only a bucket arriving while startTime is still 0 sets it, so an accumulator created
            // with a non-zero startTime keeps its own.
            if (startTime == 0) {
                startTime = bucket.startTime;
            }
			this.totalUsage.accumulate(bucket.totalUsage);
			this.roamingUsage.accumulate(bucket.roamingUsage);
			this.deltaUsage.accumulate(bucket.deltaUsage);
			this.workUsage.accumulate(bucket.workUsage);
			this.homeUsage.accumulate(bucket.homeUsage);
			this.spentOutUsage.accumulate(bucket.spentOutUsage);

            // endTime follows the start of the most recently added bucket, so it is the latest
            // start only when buckets arrive in time order. Example: sumInRange over starts 100,
            // 200, 300 with range 150..300 gives startTime 200, endTime 300 and count 3.
            endTime = bucket.startTime;
            count++;

		}
	}

	/**
	 * Sums up the buckets whose start time lies within the given range.
	 */
	public static UsageBucket sumInRange(List<UsageBucket> dailyBuckets, long dayStartMs, long dayEndMs)
	{
		UsageBucket out = new UsageBucket();
		// A null list yields the fresh bucket: zero snapshots, startTime 0, count 1.
		if (null == dailyBuckets)
			return out;
		// Only startTime is tested and both bounds are inclusive, so a bucket starting exactly at
		// dayEndMs is included.
		for (UsageBucket b : dailyBuckets)
			if ((b.startTime >= dayStartMs) && (b.startTime <= dayEndMs))
				out.addBucket(b);
		return out;
	}


	/**
	 * Receives the per-uid counters of a history request, called from onPostExecute on the main
	 * thread.
	 */
	public interface HistoryCallback
	{
		void onHistory(List<TrafficCounter> usageList);
	}

	/**
	 * Receives one UsageBucket per stored day of the period, in ascending day-key order as
	 * iterated from the TreeMap.
	 */
	public interface SummaryCallback
	{
		void onSummary(List<UsageBucket> usageBuckets);
	}

    /**
     * Lazily created singleton; the instance request methods synchronize on it.
     */
    private static HistoryLoader instance;

	private HistoryLoader()
	{

	}

	/**
	 * Static synchronized, so concurrent first calls still create only one instance.
	 */
	public synchronized static HistoryLoader getInstance()
	{
		if (null == instance)
			instance = new HistoryLoader();
		return instance;
	}


	/**
	 * Requests the usage of the last days, one entry per day, filtered by the given technology.
	 *
	 * @param daysBack   number of days to load
	 * @param technology the radio access technologies to include
	 * @param callback   receives the per-day usage
	 * @return handle to the request
	 */
	public static DataRequest requestDailyUsage(int daysBack, NetPerformData.RadioAccessTechnology technology, DailyUsageCallback callback)
	{
		// Each call gets its own task, since an AsyncTask can be executed only once.
		DailyUsageTask task = new DailyUsageTask(daysBack, technology, callback);
		// Calls executeOnExecutor directly rather than executeTask, so a
		// RejectedExecutionException from the pool reaches the caller instead of being dropped.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		return new AsyncDataRequest(task);
	}

	/**
	 * Runs the task on the thread pool executor.
	 *
	 * @param task the task
	 */
	private static void executeTask(AsyncTask task)
	{
		// A rejected task never runs and its callback is never invoked. Callers still receive a
		// AsyncDataRequest for it.
		try
		{
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		catch (RejectedExecutionException ignored)
		{
            // a rejected task is dropped
		}
	}


	/**
	 * Requests the usage history per uid for the given period.
	 *
	 * @param callback usage callback
	 * @param startTimeMillis start of the period
	 * @param endTimeMillis end of the period
	 * @return handle to the request, or null if there is no worker
	 */
	public final synchronized DataRequest requestUsageHistory(HistoryCallback callback, long startTimeMillis, long endTimeMillis)
	{
		// Without a worker there is no trace store to read, so no task is created and null is
		// returned.
		TraceManager worker = CoreMediator.getWorker();
		if (worker != null)
		{
			BaseHistoryTask task;
			UsageTracker tracker = worker.traceStore;
            // The task type follows the store type: a DataTrace is read by BaseHistoryTask, and
            // any other store is cast to AppUsageCollector for CellHistoryTask.
            if (tracker instanceof DataTrace) {
                task = new BaseHistoryTask((DataTrace) tracker, callback, startTimeMillis, endTimeMillis);
            } else {
                task = new CellHistoryTask((AppUsageCollector) tracker, callback, startTimeMillis, endTimeMillis);
            }
            executeTask(task);
            return new AsyncDataRequest(task);
        } else {
            return null;
        }
	}

	/**
	 * Requests usage summaries as a list of UsageBuckets, one per stored traffic record
	 * within the given period.
	 *
	 * @param callback usage callback
	 * @param startTimeMillis start of the period
	 * @param endTimeMillis end of the period
	 * @return handle to the request
	 */
	public final synchronized DataRequest requestSummary(SummaryCallback callback,
		long startTimeMillis, long endTimeMillis)
	{
		// No worker check happens here; the task itself returns an empty list when no worker
		// exists.
		SummaryTask task = new SummaryTask(callback, startTimeMillis, endTimeMillis);
		executeTask(task);
		return new AsyncDataRequest(task);
	}

	// ------------------------------------------------------------------------
	// daily usage
	// ------------------------------------------------------------------------

	public interface DailyUsageCallback
	{
		/**
		 * The map is keyed by start-of-day milliseconds, one key per requested day, in ascending
		 * order.
		 */
		void onDailyUsage(TreeMap<Long, TrafficCounters> dailyUsage);
	}

	/**
	 * Builds a timeline of daysBack days ending today, keyed by the start of each day,
	 * and adds up the recorded usage per network class.
	 */
	static final class DailyUsageTask extends AsyncTask
	{
		private int daysBack;
		private NetPerformData.RadioAccessTechnology technology;
		private DailyUsageCallback callback;

		DailyUsageTask(int daysBack, NetPerformData.RadioAccessTechnology technology, DailyUsageCallback callback)
		{
			this.daysBack = daysBack;
			this.technology = technology;
			this.callback = callback;
		}

		@Override
		protected final Object doInBackground(Object[] objects)
		{
            // Keys start at the start of the day derived from SystemInfo.getPrimaryCounter() and
            // step back one fixed day per iteration.
            long todayStart = DateUtil.startOfDay(SystemInfo.getPrimaryCounter());
            TreeMap<Long, TrafficCounters> timeline = new TreeMap<>();

            // Example: daysBack 3 and a day start T give keys T, T-86400000 and T-172800000, each
            // with zero counters; daysBack 0 or less gives an empty map, so every record is
            // ignored.
            for (int i = 0; i < daysBack; i++) {
                timeline.put(todayStart, new TrafficCounters());
                todayStart -= 86400000L; // one day
            }

            // A record counts only when its timestamp equals one of the day keys exactly.
            for (RatEntry cacheRecord : RatTraceRecorder.getRecentEntries(daysBack)) {
                if (timeline.containsKey(cacheRecord.timestamp)) {
                    TrafficCounters calendarRecord = timeline.get(cacheRecord.timestamp);
                    // MOBILE_ONLY drops records of the WiFi class, MOBILE_AND_WIFI keeps all, and
                    // any other technology value skips every record through continue.
                    switch (technology) {
                        case MOBILE_ONLY:
                            if (NetworkTypes.getNetworkClass(cacheRecord.rat) ==
                                    NetworkTypes.NetworkClass.CLASS_WIFI) {
                                continue;
                            }
                            break;
                        case MOBILE_AND_WIFI:
                            //nothing to filter here
                            break;
                        default:
                            continue;
                    }
                    NetworkTypes.NetworkClass networkClass = NetworkTypes.getNetworkClass(cacheRecord.rat);
                    long recordSum = cacheRecord.durationMs;
                    // Unknown classes are skipped before the total is touched, so totalBytes only
                    // holds classified records.
                    if (networkClass == NetworkTypes.NetworkClass.UNKNOWN) { // skip unknown network types
                        continue;
                    }
                    // Every kept record adds to the total; the switch below adds the same amount
                    // to one per-class field, and classes without a case add to the total only.
                    calendarRecord.totalBytes += recordSum;

                    switch (networkClass) {
                        case CLASS_4G:
                            calendarRecord.mobileTxBytes += recordSum;
                            break;
                        case CLASS_3G:
                            calendarRecord.mobileRxBytes += recordSum;
                            break;
                        case CLASS_2G:
                            calendarRecord.wifiBytes += recordSum;
                            break;
                        case CLASS_WIFI:
                            calendarRecord.wifiRxBytes += recordSum;
                            break;
                        default:
                            break;
                    }

                }
            }
            // Returned as Object and cast back in onPostExecute, because the task extends the raw
            // AsyncTask.
            return timeline;
		}


		@Override
		protected final void onPostExecute(Object objects)
		{
			var list = (TreeMap<Long, TrafficCounters>) objects;
			super.onPostExecute(list);

			// The callback is called unconditionally, so requestDailyUsage needs a non-null
			// callback.
			callback.onDailyUsage(list);

		}
	}

	// ------------------------------------------------------------------------
	// summary task
	// ------------------------------------------------------------------------

	static final class SummaryTask extends AsyncTask
	{
		private SummaryCallback callback;
		private long startTimeMillis;
		private long endTimeMillis;

		SummaryTask(SummaryCallback callback,
					long startTimeMillis, long endTimeMillis)
		{
			this.callback = callback;
			this.startTimeMillis = startTimeMillis;
			this.endTimeMillis = endTimeMillis;
		}

		@Override
		protected final Object doInBackground(Object[] objects)
		{
			List<UsageBucket> list = new ArrayList<>();

			// Without a worker the task returns the empty list.
			TraceManager worker = CoreMediator.getWorker();

			if (worker != null)
			{
				// The worker is stopped before the daily cache is read and its totals are
				// recorded.
				CoreMediator.instance.stopWorker();

				DailyTrafficCache cellInfo = CoreMediator.instance.getCellInfo();

				if (cellInfo != null)
				{
					// Called before subMapByTime, the same order BaseHistoryTask.buildUsageList
					// uses before sumRange.
					cellInfo.recordDailyTotals();
					// records within the requested period
					TreeMap<Long, TrafficSnapshot> totalTrafficDailyMap = cellInfo.subMapByTime(startTimeMillis, endTimeMillis);

					// The place maps stay null when there is no cell tracker, and the matching
					// snapshots of every bucket then stay at zero.
					TreeMap<Long, TrafficSnapshot> trafficRoamingMap = null;
					TreeMap<Long, TrafficSnapshot> trafficWorkPlaceMap = null;
					TreeMap<Long, TrafficSnapshot> trafficHomePlaceMap = null;
					TreeMap<Long, TrafficSnapshot> trafficSpentOutPlaceMap = null;
					LocationTraffic cellTraffic = CoreMediator.instance.getCellTracker();

					if (cellTraffic != null)
					{
						trafficRoamingMap = cellTraffic.getTraffic(LocationTraffic.PlaceType.ROAMING, startTimeMillis, endTimeMillis);
						trafficWorkPlaceMap = cellTraffic.getTraffic(LocationTraffic.PlaceType.WORK, startTimeMillis, endTimeMillis);
						trafficHomePlaceMap = cellTraffic.getTraffic(LocationTraffic.PlaceType.HOME, startTimeMillis, endTimeMillis);
						trafficSpentOutPlaceMap = cellTraffic.getTraffic(LocationTraffic.PlaceType.SPENT_OUT, startTimeMillis, endTimeMillis);
					}

					// One bucket per day key of the total map; the place maps are looked up by the
					// same key, so only place entries sharing a day key with the total map are
					// used.
					for (var el : totalTrafficDailyMap.entrySet())
					{
						UsageBucket summary = new UsageBucket();
						summary.startTime = el.getKey();

						summary.totalUsage.copyFrom(el.getValue());

						if (trafficRoamingMap != null)
							summary.roamingUsage.copyFrom(trafficRoamingMap.get(summary.startTime));

                        if (trafficWorkPlaceMap != null)
                            summary.workUsage.copyFrom(trafficWorkPlaceMap.get(summary.startTime));
                        if (trafficHomePlaceMap != null)
                            summary.homeUsage.copyFrom(trafficHomePlaceMap.get(summary.startTime));
                        if (trafficSpentOutPlaceMap != null)
                            summary.spentOutUsage.copyFrom(trafficSpentOutPlaceMap.get(summary.startTime));

                        // deltaUsage is total minus roaming on four fields. Example: total rxBytes
                        // 500 and roaming rxBytes 120 give delta rxBytes 380; without a cell
                        // tracker the delta equals the total.
                        summary.deltaUsage.copyFrom(summary.totalUsage);
                        summary.deltaUsage.rxBytes -= summary.roamingUsage.rxBytes;
                        summary.deltaUsage.txBytes -= summary.roamingUsage.txBytes;
                        summary.deltaUsage.rxPackets -= summary.roamingUsage.rxPackets;
                        summary.deltaUsage.txPackets -= summary.roamingUsage.txPackets;
                        list.add(summary);
                    }
                }
            }

            // Empty when the worker or the daily cache is missing.
            return list;
		}


		@Override
		protected final void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected final void onPostExecute(Object objects)
		{
			var list = (List<UsageBucket>) objects;
			super.onPostExecute(list);

			// A null callback only skips delivery; the background work has already run.
			if (null != callback)
				callback.onSummary(list);

		}
	} // end class SummaryTask

	// ------------------------------------------------------------------------
	// base history task
	// ------------------------------------------------------------------------

	static class BaseHistoryTask extends AsyncTask
	{
        /**
         * Set only by the four-argument constructor; CellHistoryTask uses the empty constructor
         * and overrides buildUsageList, so it never reads this field.
         */
        private DataTrace monitor;
        HistoryCallback callback;
        long fromTime;
        long toTime;

        /**
         * Leaves every field at its default for a subclass that assigns callback and the time
         * range itself.
         */
        BaseHistoryTask()
        {
        }

        BaseHistoryTask(DataTrace monitor, HistoryCallback callback, long fromTime, long toTime)
        {
            this.monitor = monitor;
            this.callback = callback;
            this.fromTime = fromTime;
            this.toTime = toTime;
        }

        /**
         * Compares the uid 1 entry with the sum of all other entries and returns a uid 6 entry
         * with the absolute difference per counter, or null when no uid 1 entry exists, as for an
         * empty list.
         */
        private static TrafficCounter computeDelta(List<TrafficCounter> list)
        {
            TrafficCounter primaryEntry = null;
            long mobileRxTotal = 0;
            long mobileTxTotal = 0;
            long wifiRxTotal = 0;
            long wifiTxTotal = 0;

            List<TrafficCounter> copy = list;
            if (!copy.isEmpty()) {
                for (var elem : copy) {
                    // If several entries have uid 1 the last one is used; every other uid, 6
                    // included, adds to the totals.
                    if (elem.uid == 1) {
                        primaryEntry = elem;
                    } else {
                        mobileRxTotal += elem.mobileRx;
                        mobileTxTotal += elem.mobileTx;
                        wifiRxTotal += elem.wifiRx;
                        wifiTxTotal += elem.wifiTx;
                    }
                }
            }
            TrafficCounter delta = null;
            if (null != primaryEntry) {
                delta = new TrafficCounter(6, false, false);
                // Example: uid 1 mobileRx 1000 against others of 300 and 200 gives 500; others
                // summing to 1200 give 200, since the difference is taken as absolute.
                delta.addMobileRx(Math.abs(primaryEntry.mobileRx - mobileRxTotal));
                delta.addMobileTx(Math.abs(primaryEntry.mobileTx - mobileTxTotal));
                delta.addWifiRx(Math.abs(primaryEntry.wifiRx - wifiRxTotal));
                delta.addWifiTx(Math.abs(primaryEntry.wifiTx - wifiTxTotal));
            }
            return delta;
        }

        /**
         * Reads the overall counters for the range from the daily cache, summarizes every trace of
         * the monitor per uid, then appends the computed difference entry.
         */
        protected List<TrafficCounter> buildUsageList()
        {
            List<TrafficCounter> usageList = new ArrayList<>();
            // Stays all zero when there is no daily cache, so the sum compared below is zero.
            TrafficSnapshot primaryCounter = new TrafficSnapshot();

            DailyTrafficCache cellInfo = CoreMediator.instance.getCellInfo();
            if (cellInfo != null) {
                cellInfo.recordDailyTotals();
                primaryCounter = cellInfo.sumRange(fromTime, toTime);
            }

            // With no traces the result is empty and no difference entry is added.
            List<UidTrace> uids = monitor.getEntries();
            if ((uids != null) && !uids.isEmpty()) {

                for (var t : uids) {
                    var cp = t.buildSummary(fromTime, toTime);
                    // uid 1: use the overall counters when they exceed the traced sum
                    if (t.uid == 1) {
                        // The uid 1 entry takes the larger of the traced mobile plus WiFi total
                        // and the sum of the four snapshot fields; on a tie the traced summary is
                        // kept, and a replacement keeps the summary's uid and foreground flag.
                        long traceval = cp.getMobileTotal() + cp.getWifiTotal();
                        long sum = (primaryCounter.rxBytes + primaryCounter.txBytes
                                + primaryCounter.rxPackets + primaryCounter.txPackets);
                        if (sum > traceval) {
                            var tc = new TrafficCounter(cp.uid, cp.foreground, false);
                            tc.addMobileRx(primaryCounter.rxBytes);
                            tc.addMobileTx(primaryCounter.txBytes);
                            tc.addWifiRx(primaryCounter.rxPackets);
                            tc.addWifiTx(primaryCounter.txPackets);
                            usageList.add(tc);
                        } else {
                            usageList.add(cp);
                        }
                    } else if (t.uid != 2) { // uid 2 is left out
                        usageList.add(cp);
                    }
                }

                // add the usage of uid 1 that is not attributed to the other uids
                TrafficCounter delta = computeDelta(usageList);
                // computeDelta returns null when no uid 1 entry was added, and then nothing is
                // appended.
                if (null != delta) {
                    usageList.add(delta);
                }
            }
            return usageList;
        }

        @Override
        protected Object doInBackground(Object[] objects) {

            return buildUsageList();
        }


		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

        @Override
        protected void onPostExecute(Object objects)
        {
            var list = (List<TrafficCounter>) objects;
            super.onPostExecute(list);

            // As in SummaryTask, delivery is skipped for a null callback.
            if (null != callback)
                callback.onHistory(list);

        }
	}

	/**
	 * History task that builds the usage per uid from the queried traffic buckets.
	 */
	static final class CellHistoryTask extends BaseHistoryTask
	{
		private AppUsageCollector source;

		/**
		 * Raises fromTime to the oldest day held in the daily cache, so the queried range never
		 * starts before it; toTime is kept as given.
		 */
		CellHistoryTask(AppUsageCollector source,
					   HistoryCallback callback, long fromTime, long toTime)
		{
			this.source = source;
			this.callback = callback;

			// find the oldest stored day
			long head;
			if (CoreMediator.instance.getCellInfo() != null)
			{
				// The keys of these entries are used as day-of-year numbers below.
				Map<Integer, ?> listRcd = CoreMediator.instance.getCellInfo().entries;
				if (listRcd != null && !listRcd.isEmpty())
				{

					long now = SystemInfo.getPrimaryCounter();
					Calendar c = Calendar.getInstance();
					// head starts at now and can only move earlier.
					head = now;

					for (int i : listRcd.keySet())
					{
						// Each key keeps the current year and time of day, with only the day of
						// year replaced.
						c.setTimeInMillis(now);
						c.set(Calendar.DAY_OF_YEAR, i);
						long d = c.getTimeInMillis();

						// A day of year later than today is taken from the previous year. Example:
						// on day 40, key 350 becomes day 350 of last year, older than key 30 of
						// this year.
						if (d > now)
						{
							c.add(Calendar.YEAR, -1);
							d = c.getTimeInMillis();
						}
						head = Math.min(head, d);
					}
				}
				else
				{
					// With no stored days head is now, so any earlier fromTime is raised to now.
					head = SystemInfo.getPrimaryCounter();
				}
			}
			else
			{
				head = SystemInfo.getPrimaryCounter();
			}

            // fromTime is not earlier than the oldest stored day
            if (fromTime < head) {
                fromTime = head;
            }

            // Assigned after clamping, because the empty superclass constructor left both at 0.
            this.fromTime = fromTime;
            this.toTime = toTime;

        }

            /**
             * Static, so it hides the base class method: this version appends a uid 1 entry
             * holding the sum of every entry in the list, whatever its uid; for an empty list that
             * entry is all zero.
             */
            private static void computeDelta(List<TrafficCounter> list)
            {
                TrafficCounter primaryEntry = new TrafficCounter(1, false, false);
                List<TrafficCounter> list2 = list;
                for (var elem : list2) {
                    primaryEntry.addMobileRx(elem.mobileRx);
                    primaryEntry.addMobileTx(elem.mobileTx);
                    primaryEntry.addWifiRx(elem.wifiRx);
                    primaryEntry.addWifiTx(elem.wifiTx);
                }
                list.add(primaryEntry);
            }

            @Override
            protected final List<TrafficCounter> buildUsageList() {

                List<TrafficStatsReader.TrafficBucket> trafficCounters;
                List<TrafficStatsReader.TrafficBucket> wifiTrafficCounters;
                final boolean isRoaming;

                // The roaming state is read once and passed to queryBucketList.
                isRoaming = PlatformRegistry.dataRoaming().isEnabled();

                trafficCounters = TrafficStatsReader.queryBucketList(fromTime, toTime, isRoaming);
                wifiTrafficCounters = TrafficStatsReader.queryMobileBuckets(fromTime, toTime);

                HashMap<Integer, TrafficCounter> sumEntries = new HashMap<>();
                // The map holds one counter per uid: getOrCreateCounter receives the map and the
                // bucket, and the put below stores the counter under its uid.
                for (TrafficStatsReader.TrafficBucket data : trafficCounters) {
                    var tc = AppUsageCollector.getOrCreateCounter(sumEntries, data);
                    tc.addMobileRx(data.rxBytes);
                    tc.addMobileTx(data.txBytes);
                    sumEntries.put(tc.uid, tc);
                }

                // Buckets from queryMobileBuckets go into the WiFi counters of the per-uid
                // entries.
                for (TrafficStatsReader.TrafficBucket data : wifiTrafficCounters) {
                    var tc = AppUsageCollector.getOrCreateCounter(sumEntries, data);
                    tc.addWifiRx(data.rxBytes);
                    tc.addWifiTx(data.txBytes);
                }


                // HashMap order is unspecified, so the per-uid entries come in no fixed order, and
                // computeDelta then appends the sum entry last.
                List<TrafficCounter> list = new ArrayList<>(sumEntries.values());
                computeDelta(list);
                return list;
            }

            @Override
            protected final Object doInBackground(Object[] objects) {
                return buildUsageList();

            }
    } // end class CellHistoryTask

}
