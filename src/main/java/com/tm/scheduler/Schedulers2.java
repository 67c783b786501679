/*
 * Hands out three process-wide schedulers: one on the main looper and one each on two dedicated
 * named looper threads. Each is created lazily on first request under the class lock and then
 * reused by every later call, so each background name gets a single thread.
 */
package com.tm.scheduler;

import android.os.Handler;
import android.os.Looper;

/**
 * Static factory methods for creating {@linkplain Scheduler2 schedulers}.
 */
public class Schedulers2 {

	/**
	 * These stay null until the matching factory method first runs.
	 */
	static Scheduler2 computationScheduler;
	static Scheduler2 ioScheduler;
	static Scheduler2 mainScheduler;

	private Schedulers2() {
		throw new IllegalStateException("No instances!");
	}

	public static Scheduler2 mainThread() {
		synchronized (Schedulers2.class) {
			if (mainScheduler == null) {
				Looper mainLooper = Looper.getMainLooper();
				mainScheduler = new HandlerScheduler(new Handler(mainLooper));
			}
		}
		return mainScheduler;
	}

	public static Scheduler2 computation() {
		synchronized (Schedulers2.class) {
			if (computationScheduler == null) {
				computationScheduler = new HandlerScheduler(
						new NamedLooperHandler("NPComputationThread"));
			}
		}
		return computationScheduler;
	}

	public static Scheduler2 io() {
		synchronized (Schedulers2.class) {
			if (ioScheduler == null) {
				ioScheduler = new HandlerScheduler(new NamedLooperHandler(
						"NPIOThread"));
			}
		}
		return ioScheduler;
	}

}
