/*
 * Runs tasks on an Android Handler's thread, either once after a delay or repeatedly at a fixed
 * period. Each call wraps the Runnable in a ScheduledTask or RepeatingTask, posts that wrapper and
 * returns it as the Cancelable, so cancel acts on the very object the handler holds.
 */
package com.tm.scheduler;

import android.os.Handler;

import com.tm.config.CoreMediator;

import java.util.concurrent.TimeUnit;

public final class HandlerScheduler extends Scheduler2 {

	private final Handler handler;

	HandlerScheduler(Handler handler) {
		if (handler == null)
			throw new NullPointerException("handler == null");
		this.handler = handler;
	}

	@Override
	public final Handler getHandler() {
		return handler;
	}

	@Override
	public final Cancelable schedule(Runnable run, long delay, TimeUnit unit) {
		if (run == null)
			throw new NullPointerException("run == null");
		if (unit == null)
			throw new NullPointerException("unit == null");
		ScheduledTask scheduledTask = new ScheduledTask(handler, run);
		handler.postDelayed(scheduledTask, unit.toMillis(delay));
		return scheduledTask;
	}

	@Override
	public final Cancelable scheduleRepeating(Runnable run, long delay,
			TimeUnit unit) {
		if (run == null)
			throw new NullPointerException("run == null");
		if (unit == null)
			throw new NullPointerException("unit == null");
		RepeatingTask repeatTask = new RepeatingTask(handler, run, delay, unit);
		handler.postDelayed(repeatTask, unit.toMillis(delay));
		return repeatTask;
	}

	static final class RepeatingTask extends ScheduledTask {
		private final long periodMillis;
		private final TimeUnit timeUnit;

		RepeatingTask(Handler h, Runnable run, long delay, TimeUnit unit) {
			super(h, run);
			this.periodMillis = delay;
			this.timeUnit = unit;
		}

		@Override
		public final void run() {
			super.run();
			// Reposting after the task has run makes each period count from the end of the
			// previous run, so a 200 ms task with a 1 s period starts about every 1.2 s.
			handler.postDelayed(this, timeUnit.toMillis(periodMillis));
		}
	}

	static class ScheduledTask implements Cancelable, Runnable {
		final Handler handler;
		private final Runnable task;
		private boolean cancelled = false;

		ScheduledTask(Handler h, Runnable scheduleJob) {
			handler = h;
			task = scheduleJob;
		}

		@Override
		public final void cancel() {
			// removeCallbacks drops a post still waiting in the queue, and the flag makes a run
			// that was already dequeued return without calling the task.
			cancelled = true;
			handler.removeCallbacks(this);
		}

		@Override
		public void run() {
			if (cancelled) {
				return;
			}

			try {
				task.run();
			} catch (Throwable e) {
				CoreMediator.reportThrowable(e);
			}
		}
	}
}
