/*
 * Watchdog run in the background for one task. It polls every 500 ms until timeoutSeconds have
 * passed on the quaternary counter, or until it is cancelled. It then aborts the task's
 * timeoutTask, marks the task EXTERNAL_TIMEOUT and notifies the listener.
 */
package com.tm.autotest;

import android.os.AsyncTask;

import com.tm.config.CoreMediator;
import com.tm.device.SystemInfo;

/**
 * watchdog task that aborts the running task when its timeout is reached
 */
final class TimeoutTask extends AsyncTask<Object, Void, Object> {
	
	private TaskListener listener;
	private AutoTask task;

	/**
	 * Defaultconstructor
	 *
	 */

	TimeoutTask(TaskListener listener, AutoTask task)
	{
		this.listener = listener;
		this.task = task;
	}


	@Override
	protected final Object doInBackground(Object... params)
	{
			try
			{
				if(task.timeoutSeconds == -1)
					return null;
				long tStartMillis = SystemInfo.getQuaternaryCounter();
				// Seconds become milliseconds: 30 gives 30000, added to the start reading.
				long tMillss =(long) task.timeoutSeconds*1000;
				long timeout = tStartMillis+ tMillss;
				if ( timeout > 0 ) 
				{					
					// The 500 ms sleep means the timeout can fire up to about half a second late;
					// interrupts are ignored and the loop checks again.
					while(SystemInfo.getQuaternaryCounter()<timeout &&  !isCancelled())
					{
						try { Thread.sleep(500);} catch (InterruptedException e) { 
						}
					}
					// A cancelled watchdog returns without aborting the task.
					if(isCancelled())
						return null;
					
					//force used tasks to abort, stop and do something
					if(task.timeoutTask != null)
					{
						task.timeoutTask.abortTask();
						task.status = AutoTestEnums.TaskStatus.EXTERNAL_TIMEOUT;
						if(listener!=null)
							listener.onAborted(task);
					}

				}

			}
			catch(Exception excp)
			{
				CoreMediator.reportException(excp);
			}

			return null;

		}

	};
