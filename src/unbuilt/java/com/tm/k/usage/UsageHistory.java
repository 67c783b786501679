/*
 * Builds per-day usage totals from the records returned by CoreMediator.getPrimaryCells.
 * loadHistory starts a HistoryLoader AsyncTask, which seeds one empty UsageEntry per day of the
 * range, folds each in-range record into its day's entry, and hands the list to the callback.
 * aggregate then merges the entries whose start falls in a range into a single entry.
 */
package com.tm.k.usage;

import android.os.AsyncTask;

import com.tm.config.CdrData;
import com.tm.config.CoreMediator;
import com.tm.db.AsyncDataRequest;
import com.tm.db.DateUtil;
import com.ixvoza.netperform.data.DataRequest;

import java.util.ArrayList;
import java.util.List;

public final class UsageHistory {

	public interface HistoryCallback {
		void onHistoryLoaded(List<UsageEntry> entries);
	}

	public static final class UsageEntry {
		public UsageCounters callCounters = new UsageCounters();
		public UsageCounters dataCounters = new UsageCounters();
		long firstTime = 0;
		long lastTime = 0;
		/**
		 * count is 1 for the entry itself and merge adds one per merged entry, so aggregating
		 * three days into a fresh entry gives a count of 4.
		 */
		long count = 1;

		/**
		 * firstTime is copied only while it is still 0. lastTime becomes the firstTime of the most
		 * recently merged entry, so merging in ascending order leaves the range's last day.
		 */
		public final void merge(UsageEntry other) {
			if (firstTime == 0) {
				firstTime = other.firstTime;
			}

			callCounters.add(other.callCounters);
			dataCounters.add(other.dataCounters);

			lastTime = other.firstTime;
			count++;
		}
	}

	public final synchronized DataRequest loadHistory(HistoryCallback callback, long startTime, long endTime) {
		HistoryLoader task = new HistoryLoader(callback, startTime, endTime);
		task.execute(AsyncTask.THREAD_POOL_EXECUTOR);
		return new AsyncDataRequest(task);
	}

	public static UsageEntry aggregate(List<UsageEntry> rawHistory, long from, long to) {
		UsageEntry imported = new UsageEntry();
		if(rawHistory != null) {
			for (UsageEntry we : rawHistory) {
				// Both bounds are inclusive, and entries are merged in list order.
				if (we.firstTime >= from && we.firstTime <= to) {
					imported.merge(we);
				}
			}
		}
		return imported;
	}

	static final class HistoryLoader extends AsyncTask<Object, Object, Object> {

		private HistoryCallback listener;

		private long startTime;
		private long endTime;

		HistoryLoader(HistoryCallback callback, long from, long to) {
			listener = callback;
			startTime = from;
			endTime = to;
		}

		@Override
		protected final Object doInBackground(Object[] params) {
			long start = startTime;
			long end = endTime;
			final List<UsageEntry> imported = new ArrayList<>();
			// one empty entry per day of the requested range
			for (long dayStart = DateUtil.startOfDay(start); dayStart < end; dayStart += 86400000L) {
				// Example: start day 1 15:00 and end day 3 09:00 seed day 1, day 2 and day 3,
				// because day 3 00:00 is still before end.
				final UsageEntry entry = new UsageEntry();
				entry.firstTime = DateUtil.startOfDay(dayStart);
				imported.add(entry);
			}

			CoreMediator mediator = CoreMediator.instance;
			if (mediator != null) {
				CdrData[] rawHistory = mediator.getPrimaryCells();
				if (rawHistory != null && rawHistory.length > 0) {
					for (CdrData we : rawHistory) {
						// Records are filtered inclusively at both ends. A record whose day has no
						// seeded entry gets a new entry appended at the end of the list.
						if (we.timestamp >= start && (we.timestamp <= end)) {
							UsageEntry entry = null;
							if (!imported.isEmpty()) {
								entry = findEntry(imported,we.timestamp);
								if (entry != null) {
									accumulate(we, entry);
								} else {
									addNewEntry(imported, we);
								}
							} else {
								addNewEntry(imported,we);
							}
						}
					}
				}
			}

			return imported;
		}

		private static UsageEntry findEntry(List<UsageEntry> imported,long timeStamp) {
			long day = DateUtil.startOfDay(timeStamp);
			for(UsageEntry ie : imported) {
				if(day == ie.firstTime) {
					return ie;
				}
			}
			return null;
		}

		private static void addNewEntry(List<UsageEntry> imported,CdrData we) {
			UsageEntry entry = new UsageEntry();
			entry.firstTime = DateUtil.startOfDay(we.timestamp);
			accumulate(we, entry);
			imported.add(entry);
		}

		private static void accumulate(CdrData we,UsageEntry entry) {
			// direction 1 goes to callCounters and any other direction to dataCounters. Types 14,
			// 15 and 16 add to one bucket plus total, 3 adds to total only, and any other type is
			// ignored.
			UsageCounters cc = we.direction == 1 ? entry.callCounters : entry.dataCounters;

			switch (we.type) {
				case 14:
					cc.home += we.value;
					cc.total += we.value;
					break;
				case 15:
					cc.work += we.value;
					cc.total += we.value;
					break;
				case 16:
					cc.roaming += we.value;
					cc.total += we.value;
					break;
				case 3:
					cc.total += we.value;
					break;
			}
		}

		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected final void onPostExecute(Object o) {
			// AsyncTask runs this on the main thread after doInBackground; with a null callback
			// the list is dropped.
			List<UsageEntry> entries = (List<UsageEntry>) o;
			super.onPostExecute(entries);
			if (listener != null) {
				listener.onHistoryLoaded(entries);
			}
		}
	}
}
