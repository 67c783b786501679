/*
 * Base for alarm schedulers that deliver numbered alarms to registered listeners. create() picks
 * the implementation, subclasses schedule and cancel alarms, and they call notifyAlarm when an
 * alarm fires.
 */
package com.tm.config.alarm;

import com.tm.device2.PlatformRegistry;

import java.util.ArrayList;
import java.util.List;

public abstract class AlarmScheduler2 {
	public static final Object lock = new Object();

	public static AlarmScheduler2 create() {
		// Target API 26 or higher selects the job-based variant, and anything lower selects the
		// broadcast one.
		boolean jobScheduler = PlatformRegistry.targetApi() >= 26;
		return jobScheduler ? new JobAlarmScheduler() : new LegacyAlarmScheduler();
	}

	/**
	 * Receives the alarms of a scheduler.
	 */
	public interface AlarmListener {
		public void onAlarm(int alarmId);
	}

	public List<AlarmListener> listeners = new ArrayList<AlarmListener>();

	public abstract void cancel();

	/**
	 * Notify all registered listeners about the alarm with the given id.
	 */
	final void notifyAlarm(int alarmId) {
		// The lock is static, so deliveries from every instance run one at a time, and listeners
		// are called while the lock is held.
		synchronized (lock) {
			if (this.listeners.isEmpty()) {
				return;
			}

			for (AlarmListener listener : this.listeners) {
				listener.onAlarm(alarmId);
			}
		}
	}

	public abstract void scheduleRepeating(int alarmId, long timeInMs);

	public abstract void scheduleOnce(int alarmId, long timeInMs);
}
