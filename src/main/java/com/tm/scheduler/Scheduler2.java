/*
 * Scheduler contract: a Handler plus delayed and repeating scheduling, each returning a
 * Cancelable; the one-argument schedule forwards with a zero millisecond delay.
 */
package com.tm.scheduler;

import android.os.Handler;

import java.util.concurrent.TimeUnit;

public abstract class Scheduler2 {
	public abstract Handler getHandler();

	public final Cancelable schedule(Runnable runnable) {
		return this.schedule(runnable, 0L, TimeUnit.MILLISECONDS);
	}

	public abstract Cancelable schedule(Runnable run, long delay,
			TimeUnit unit);

	public abstract Cancelable scheduleRepeating(Runnable run, long delay,
			TimeUnit unit);
}
