package com.ixvoza.netperform.runtime;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.tm.config.CoreMediator;
import com.tm.scheduler.Schedulers2;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link JobService} that forwards job start and stop callbacks to the registered listeners.
 */
public class NetPerformJobService extends JobService
{
	public interface JobServiceListener
	{
		void onStartJob(JobParameters jobParameters);
		void onStopJob(JobParameters jobParameters);
	}

	private static final Object listenersLock = new Object();
	/**
	 * Shared by all instances. Every access goes through listenersLock.
	 */
	private static List<JobServiceListener> listeners = new ArrayList<>();

	public NetPerformJobService()
	{
	}

	/**
	 * Listeners run while the lock is held. A listener must not register or unregister from inside
	 * this callback, because that would modify the list during iteration.
	 */
	static void notifyStartJob(JobParameters params)
	{
		synchronized (listenersLock)
		{
			if (!listeners.isEmpty())
			{
				for (JobServiceListener listener : listeners)
				{
					listener.onStartJob(params);
				}
			}
		}
	}

	static void notifyStopJob(JobParameters params)
	{
		synchronized (listenersLock)
		{
			if (!listeners.isEmpty())
			{
				for (JobServiceListener listener : listeners)
				{
					listener.onStopJob(params);
				}
			}
		}
	}

	public static void registerListener(JobServiceListener listener)
	{
		synchronized (listenersLock)
		{
			// Duplicates are ignored, so each listener is notified once per job.
			if (!listeners.contains(listener))
			{
				listeners.add(listener);
			}
		}
	}

	public static void unregisterListener(JobServiceListener listener)
	{
		synchronized (listenersLock)
		{
			listeners.remove(listener);
		}
	}

	/**
	 * The system has delivered the job to the application;
	 * a return value of true means that jobFinished() must be invoked
	 * once the processing of the job has been completed.
	 *
	 * @return true if jobFinished() must be invoked when the job is completed, false otherwise.
	 */
	@Override
	public boolean onStartJob(final JobParameters params)
	{
		// Work runs on a background executor. Returning true below keeps the job open until
		// jobFinished is called.
		Schedulers2.computation().schedule(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					notifyStartJob(params);

					// Reached only if no listener threw. Otherwise the exception is reported and
					// jobFinished is not called here.
					jobFinished(params, /* needsReschedule: */ false);

				} catch (Exception e)
				{
					CoreMediator.reportException(e);
				}
			}
		});

		return /* needsInvokeFinished: */ true;
	}

	/**
	 * A return value of true means we must inform the JobScheduler that we want to reschedule this job.
	 *
	 * @return true to indicate to the JobManager whether you'd like to reschedule this job based
	 * on the retry criteria provided at job creation-time; false to drop the job. Regardless of the
	 * value returned, your job must stop executing.
	 */
	@Override
	public boolean onStopJob(final JobParameters params)
	{
		Schedulers2.computation().schedule(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					notifyStopJob(params);

				} catch (Exception e)
				{
					CoreMediator.reportException(e);
				}
			}
		});

		// Never asks for a reschedule. Listeners are notified asynchronously, possibly after this
		// has returned.
		return /* needsReschedule: */ false;
	}
}
