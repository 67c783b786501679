/*
 * Holds result listeners and empties the list on the main-thread scheduler.
 */
package com.tm.k.qos;

import com.tm.k.qos.QosRequest.QosListener;
import com.tm.scheduler.Schedulers2;

import java.util.ArrayList;
import java.util.List;

public final class QosListenerRegistry {
	List<QosListener> listeners = new ArrayList<>();

	/**
	 * Clear all results listeners on the scheduler's thread.
	 */
	public final synchronized void clearListeners(final QosThresholds thresholds) {
		// The synchronized lock covers only posting the task, and the clear itself runs later on
		// that thread.
		Schedulers2.mainThread().schedule(new Runnable() {
			@Override
			public final void run() {
				for (QosListener listener : listeners) {
				}
				listeners.clear();
			}
		});
	}
}
