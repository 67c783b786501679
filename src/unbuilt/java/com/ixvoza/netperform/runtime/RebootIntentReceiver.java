package com.ixvoza.netperform.runtime;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.tm.config.CoreMediator;
import com.tm.device2.PlatformRegistry;
import com.tm.prefs.AppPrefs;
import com.tm.trace.ServiceLifecycleTracer.LifecycleEvent;

/**
 * This receiver handles the reboot broadcast: it reports the event, schedules
 * a job on Android O or higher and counts the reboots.
 */
@SuppressWarnings("unused,WeakerAccess")
public class RebootIntentReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		// A null CoreMediator.instance throws on the next line. The catch then skips both the job
		// scheduling and the reboot count.
		try
		{
			// log a reboot intent
			CoreMediator.instance.schedulerTrigger.onLifecycleEvent(LifecycleEvent.OnStartFromRebootIntent);

			if (PlatformRegistry.getSdkVersion() >= Build.VERSION_CODES.O)
			{
				CoreMediator mediator = CoreMediator.instance;
				if (mediator.activityController != null)
				{
					// The job is scheduled only from O on, and only when activityController is
					// present. Without it, no job is scheduled and the reboot is still counted.
					mediator.activityController.scheduleJob(26031989, 40000L);
				}
			}

			// count the reboots
			AppPrefs.setRebootNumber(AppPrefs.getRebootNumber() + 1);

		} catch (Exception e)
		{
			CoreMediator.reportException(e);
		}
	}
}
