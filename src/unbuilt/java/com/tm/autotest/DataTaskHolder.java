/*
 * Wraps a new CallTask, built from the same listener, state and log, as this BaseTask's weakly
 * referenced callback.
 */
package com.tm.autotest;

import java.lang.ref.WeakReference;

final class DataTaskHolder extends BaseTask
{
	DataTaskHolder(final TaskListener taskListener, final AutoTask state, final TaskLog log)
	{
		super(taskListener, state);

		this.callback = new WeakReference<TaskCallback>(new CallTask(taskListener, state, log));
	}
}
