/*
 * Wraps a new DataTransferTask for the same listener and state as this BaseTask's weakly
 * referenced callback.
 */
package com.tm.autotest;

import java.lang.ref.WeakReference;

final class DataTransferTaskHolder extends BaseTask
{
	DataTransferTaskHolder(final TaskListener taskListener, final AutoTask state)
	{
		super(taskListener,state);

		callback = new WeakReference<TaskCallback>(new DataTransferTask(taskListener,state));
	}
}
