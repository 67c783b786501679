/*
 * Schedules alarms as Android jobs whose job id is the alarm id, and turns job starts back into
 * alarm notifications. Each schedule call registers this object with NetPerformJobService, builds
 * a JobInfo aimed at that service and submits it. When the service reports onStartJob, the job id
 * is passed to notifyAlarm, and onStopJob does nothing.
 */
package com.tm.config.alarm;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.content.ComponentName;
import android.content.Context;

import com.tm.config.CoreMediator;
import com.tm.device2.PlatformRegistry;
import com.tm.platform.services.JobSchedulerProxy;
import com.ixvoza.netperform.runtime.NetPerformJobService;

public final class JobAlarmScheduler extends AlarmScheduler2 implements NetPerformJobService.JobServiceListener {
	private static void submitJob(JobInfo info) {
		final JobSchedulerProxy proxy = PlatformRegistry.network();
		// Cancelling the same id first makes a new schedule replace any pending job for that alarm
		// instead of adding a second one.
		proxy.cancelJob(info.getId());
		proxy.schedule(info);
	}

	private static JobInfo.Builder newJobBuilder(int alarmId) {
		CoreMediator client = CoreMediator.instance;
		Context context = client.appContext;
		ComponentName serviceName = new ComponentName(context, NetPerformJobService.class);
		JobInfo.Builder jobBuilder = new JobInfo.Builder(alarmId, serviceName);
		return jobBuilder;
	}

	@Override
	public final void cancel() {
		NetPerformJobService.unregisterListener(this);
		// Jobs are cancelled as a whole through the proxy rather than per alarm id.
		PlatformRegistry.network().cancelAll();
	}

	@Override
	public final void scheduleRepeating(int alarmId, long timeInMs) {
		NetPerformJobService.registerListener(this);

		JobInfo.Builder jobBuilder = JobAlarmScheduler.newJobBuilder(alarmId);
		jobBuilder.setPeriodic(timeInMs);
		// Persisted jobs survive a device reboot, which Android allows only for apps holding the
		// boot-completed permission.
		jobBuilder.setPersisted(true);
		JobAlarmScheduler.submitJob(jobBuilder.build());
	}

	@Override
	public final void scheduleOnce(int alarmId, long timeInMs) {
		NetPerformJobService.registerListener(this);

		JobInfo.Builder jobBuilder = JobAlarmScheduler.newJobBuilder(alarmId);
		jobBuilder.setMinimumLatency(timeInMs);
		JobAlarmScheduler.submitJob(jobBuilder.build());
	}

	@Override
	public final void onStartJob(JobParameters parameters) {
		notifyAlarm(parameters.getJobId());
	}

	@Override
	public final void onStopJob(JobParameters parameters) {
	}
}
