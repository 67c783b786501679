/*
 * Collects PersistTask objects and writes them to a TrafficDatabase. SerializeRunnable serializes
 * and then flushes each task in order. It reports each task's failures without stopping the rest
 * and records the elapsed counter value and success in the UsageTracker. It releases serializeLock
 * when done, so whoever starts it must acquire the lock first. nextIntervalMs gives the delay
 * between runs.
 */
package com.tm.db;

import android.text.format.DateUtils;

import com.tm.config.CoreMediator;
import com.tm.device.SystemInfo;
import com.tm.trace.model.UsageTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

public final class DataPersister {

	public static final Semaphore		serializeLock	= new Semaphore(1);

	private final UsageTracker		        timings;

	private static Long		lastInterval	= null;
	private final TrafficDatabase	        dataStore;
	public List<PersistTask>		        tasks;

	public DataPersister(TrafficDatabase dataHelper, UsageTracker t) {
	    super();
		this.tasks				= new ArrayList<>();
		this.dataStore		    = dataHelper;
		this.timings		    = t;
	}

	/**
	 * Gives two minutes on the first call and fifteen on every later one; the value is static, so
	 * all instances share it.
	 */
	public static long nextIntervalMs() {
		if (lastInterval == null) {
			lastInterval = 2 * DateUtils.MINUTE_IN_MILLIS;
		} else {
			lastInterval = 15 * DateUtils.MINUTE_IN_MILLIS;
		}
		return lastInterval;
	}

	public final class SerializeRunnable implements Runnable {

		private List<PersistTask>	tasks;

		public SerializeRunnable(final List<PersistTask> argv) {
			this.tasks		= argv;
		}

		@Override
		public void run() {
			try {
				long startTime = SystemInfo.getSecondaryCounter();
				boolean success = false;

				// When the store is missing or read-only, no task runs and success stays false.
				if (dataStore != null && dataStore.database != null && !dataStore.database.isReadOnly()) {
					PersistTask task;
					for (int i = 0; i < tasks.size(); ++i) {
						task = tasks.get(i);

						new StringBuilder().append("start serialize: ")
								.append(task.getVersionName());

						try {
							task.serialize(dataStore);
						} catch (Exception e) {
							logException(e);
						}

						try {
							task.flush();
						} catch (Exception e) {
							logException(e);
						}

						new StringBuilder().append("end serialize: ")
								.append(task.getVersionName());
					}
					success = true;
				} else {
					new Exception("DataHelper null or not ready!");
				}

				// The counter difference is divided by one million and truncated to int.
				double duration = SystemInfo.getSecondaryCounter() - startTime;
				timings.update((int) (duration / 1000000.), success);
			} finally {
				serializeLock.release();
			}
		}
	}



	/**
	 * Exceptions from isReady are reported and count as not ready.
	 */
	public static boolean checkTask(PersistTask task) {
		try {
			return task.isReady();
		} catch (Exception e) {
			logException(e);
		}

		return false;
	}

	static void logException(Exception e) {
		CoreMediator.reportException(e);
	}

	/**
	 * A null task is ignored and gives false.
	 */
	public final boolean addTask(PersistTask task) {
		if (task != null) {
			return this.tasks.add(task);
		}
		return false;
	}
}
