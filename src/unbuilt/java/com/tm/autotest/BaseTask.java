/*
 * Pool-run base for one unit of autotest work: run calls execute on the TimeoutTask worker, fires
 * the callback's onStart and then polls every 500 ms until finished is set. The finished flag is
 * set either by cancelWorker or by abortTask through cleanup. Cleanup notifies and drops the
 * weakly held callback and quits any live HandlerThread.
 */
package com.tm.autotest;

import android.os.HandlerThread;

import com.tm.config.CoreMediator;

import java.lang.ref.WeakReference;

abstract class BaseTask implements Runnable
{
	private TimeoutTask worker;
	WeakReference<TaskCallback> callback;
	HandlerThread thread;
	private static final String TAG = "q";
	/**
	 * Set by cleanup and cancelWorker; it is the only exit from the wait loop in run.
	 */
	private boolean finished = false;

	BaseTask(final TaskListener taskListener, final AutoTask task)
	{
		worker = new TimeoutTask(taskListener, task);
	}

	/**
	 * onCleanup runs only if the referent is still alive; clearing and nulling the reference makes
	 * any later abort skip the callback entirely.
	 */
	private void cleanup()
	{
		if (callback != null)
		{
			if (callback.get() != null)
			{
				callback.get().onCleanup();
			}
			callback.clear();
			callback = null;
		}
		if (thread != null && thread.isAlive())
		{
			thread.interrupt();
			thread.quit();
			thread = null;
		}
		finished = true;
	}

	public final void cancelWorker()
	{
		if (worker != null)
		{
			worker.cancel(true);
			worker = null;
		}
		finished = true;
	}

	/**
	 * An exception thrown by onFinish is reported and does not stop cleanup from running.
	 */
	public final void abortTask()
	{
		try
		{
			if (callback != null && callback.get() != null)
			{
				callback.get().onFinish();
			}
		}
		catch (final Exception e)
		{
			CoreMediator.reportException(e);
		}
		cleanup();
	}

	@Override
	public void run()
	{
		try
		{
			// Without a live callback the worker is never executed, and the loop still waits until
			// finished is set from outside.
			if (callback != null && callback.get() != null)
			{
				TimeoutTask workerTask = worker;
				if (workerTask != null)
				{
					workerTask.execute();
				}
				callback.get().onStart();
			}
			// keeps the pool thread busy until the task is finished or cancelled
			while (!finished)
			{
				try
				{
					Thread.sleep(500);
				}
				catch (InterruptedException e)
				{
					continue;
				}
			}
		}
		catch (final Exception e)
		{
			CoreMediator.reportException(e);
		}
	}

}
