/*
 * Starts a dedicated HandlerThread and binds a SpeedTestHandler to its looper, storing that
 * handler as the callback through a WeakReference.
 */
package com.tm.autotest;

import android.os.HandlerThread;

import java.lang.ref.WeakReference;

final class HandlerThreadTask extends BaseTask
{
	HandlerThreadTask(TaskListener listener, AutoTask task)
	{
		super(listener, task);
		thread = new HandlerThread("AutoSpeedThread");
		thread.start();
		callback = new WeakReference<TaskCallback>(new SpeedTestHandler(listener, task,
			this.thread.getLooper()));
	}
}
