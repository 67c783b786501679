/*
 * Builds a Handler bound to a newly started HandlerThread with the given name. The constructor
 * blocks on a semaphore until the new thread has prepared its Looper, so the Handler is never
 * created before that Looper exists.
 */
package com.tm.scheduler;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.Semaphore;

public final class NamedLooperHandler extends Handler {

	NamedLooperHandler(String tag) {
		this(tag, 0);
	}

	private NamedLooperHandler(String tag, int priority) {
		super(startLooperThread(tag, priority));
	}

	private static Looper startLooperThread(String tag, int priority) {

		final Semaphore startedLatch = new Semaphore(0);

		HandlerThread thread = new HandlerThread(tag, priority) {
			@Override
			protected final void onLooperPrepared() {
				startedLatch.release();
			}
		};
		thread.start();

		startedLatch.acquireUninterruptibly();

		return thread.getLooper();
	}
}
