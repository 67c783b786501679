package com.tm.listeners;

import android.telephony.SubscriptionManager;

import com.tm.config.CoreMediator;
import com.tm.device2.PlatformRegistry;
import com.tm.platform.services.SubscriptionProxy;
import com.tm.scheduler.Cancelable;
import com.tm.scheduler.Schedulers2;

import java.util.concurrent.TimeUnit;

/**
 * Relays subscription-change callbacks to every SubscriptionListener on API 22 and newer. While
 * started, it also keeps a scheduled task that calls CoreMediator's refreshHeartbeat. The platform
 * listener is built in the constructor, registered with the subscription proxy in start and
 * unregistered in stop; on older APIs start does nothing.
 */
public final class SubscriptionMonitor extends ObservableListeners<SubscriptionListener>
{
	private Cancelable 															scheduledTask;

	private SubscriptionManager.OnSubscriptionsChangedListener 					subscriptionsListener;

	SubscriptionMonitor()
	{
		super();

		if (PlatformRegistry.getSdkVersion() >= 22)
		{
			subscriptionsListener = new SubscriptionManager.OnSubscriptionsChangedListener()
			{
				@Override
				public final void onSubscriptionsChanged()
				{
					for(SubscriptionListener l : getListeners())
					{
						l.onSubscriptionsChanged();
					}
				}
			};
		}
	}

	@Override
	final void start()
	{
		// Checking > 21 matches the >= 22 check in the constructor, so the listener is never null
		// when it is registered.
		if (PlatformRegistry.getSdkVersion() > 21)
		{
			final SubscriptionProxy sm = PlatformRegistry.power();
			if (null != sm)
			{
				sm.register(subscriptionsListener);
			}

			// The task runs on the computation scheduler with a time of 5 minutes; the returned
			// Cancelable is kept so that stop can cancel it.
			scheduledTask = Schedulers2.computation().schedule(new Runnable()
			{
				@Override
				public final void run()
				{
					CoreMediator.instance.refreshHeartbeat();
				}
			},5, TimeUnit.MINUTES);
		}
	}

	@Override
	final void stop()
	{
        // The task is cancelled whatever the API level, since it is only ever set on API 22 and
        // newer.
        Cancelable task = scheduledTask;
        if (null != task)
        {
            task.cancel();
        }

        if (PlatformRegistry.getSdkVersion() > 21)
		{
			final SubscriptionProxy sm = PlatformRegistry.power();
			if (null != sm)
			{
				sm.unregister(subscriptionsListener);
			}
		}
	}
}
