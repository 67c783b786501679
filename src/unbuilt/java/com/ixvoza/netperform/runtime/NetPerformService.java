/*
 * Drives the measurement core's state machine from an Android service. Lifecycle callbacks go to
 * the scheduler trigger whenever the mediator instance exists, and onCreate, onBind,
 * onStartCommand and the battery receiver all call initialize to fetch the state controller
 * lazily. On entering WAITING_FOR_PERMISSIONS, onEnter posts an ACTIVATE retry five seconds later.
 * On Lollipop or higher, battery broadcasts either retry activation or re-check permissions while
 * active. onDestroy drops pending handler work and the receiver before notifying the mediator.
 */
package com.ixvoza.netperform.runtime;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import com.tm.config.CoreMediator;
import com.tm.config.StateController;
import com.tm.config.StateMachine;
import com.tm.config.StateMachine.Event;
import com.tm.config.StateMachine.State;
import com.tm.device.SystemInfo;
import com.tm.device2.PlatformRegistry;
import com.tm.trace.ServiceLifecycleTracer.LifecycleEvent;

/**
 * NetPerform {@link Service}. It reports its lifecycle events, drives the state machine
 * and listens for battery changes to (re-)activate NetPerform.
 */
public class NetPerformService extends Service implements StateMachine.StateListener
{
	/**
	 * Static so isCarrierServiceBound works without an instance; only onBind sets it and only
	 * onUnbind clears it, and only for intents carrying the carrier-service action.
	 */
	private static boolean carrierServiceBound;

	/**
	 * Both callbacks do nothing. bind() needs the connection only so BIND_AUTO_CREATE keeps the
	 * service created; the returned binder is never used.
	 */
	private static ServiceConnection serviceConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
		}
	};

	/**
	 * Tries to bind to this service
	 *
	 * @param context calling Context
	 */
	public static void bind(Context context)
	{
		Intent intent = new Intent(context, NetPerformService.class);
		context.bindService(intent, serviceConnection, BIND_AUTO_CREATE);
	}

	/**
	 * Helper function to immediately start the standard Service
	 *
	 * @param context calling Context
	 */
	public static void start(Context context)
	{
		Intent intent = new Intent(context, NetPerformService.class);
		context.startService(intent);
	}

	/**
	 * Indicates whether the service has been bound as CarrierService or not
	 */
	public static boolean isCarrierServiceBound()
	{
		return carrierServiceBound;
	}

	private static void reportLifecycleEvent(LifecycleEvent lifecycleEvent)
	{
		if (CoreMediator.instance != null)
		{
			CoreMediator.instance.schedulerTrigger.onLifecycleEvent(lifecycleEvent);
		}
	}

	/**
	 * A null action yields false instead of throwing, so ordinary binds leave the carrier flag
	 * untouched.
	 */
	private static boolean isCarrierServiceIntent(Intent intent)
	{
		return intent.getAction() != null && intent.getAction().equals("android.service.carrier.CarrierService");
	}

	private StateController stateMachine;

	/**
	 * Created with no looper argument, so it uses the looper of the thread constructing the
	 * service, and activateRunnable runs on that thread.
	 */
	private final Handler handler = new Handler();

	private Runnable activateRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			stateMachine.updateState(Event.ACTIVATE);
		}
	};

	/**
	 * Fetches the controller only while the field is null, so the repeated calls from the
	 * lifecycle methods and the receiver refresh the state once. If getHandler returns null, the
	 * next call tries again.
	 */
	private void initialize()
	{
		if (this.stateMachine == null)
		{
			this.stateMachine = CoreMediator.getHandler();
			// we refresh the initial state here
			if (this.stateMachine != null)
			{
				StateController.refreshState(this);
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		final boolean carrierServiceIntent = isCarrierServiceIntent(intent);
		if (carrierServiceIntent)
		{
			carrierServiceBound = true;
		}

		initialize();

		return new Binder();
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		reportLifecycleEvent(LifecycleEvent.OnCreate);

		initialize();

		// The battery receiver is registered only from Lollipop on.
		if (PlatformRegistry.getSdkVersion() >= Build.VERSION_CODES.LOLLIPOP)
		{
			final IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

			registerReceiver(batteryReceiver, ifilter);
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		reportLifecycleEvent(LifecycleEvent.OnDestroy);

		// Clearing the handler first stops a pending activateRunnable from firing after the
		// service is destroyed.
		try
		{
			//clear all messages and callbacks of handler
			handler.removeCallbacksAndMessages(null);
			unregisterReceiver(batteryReceiver);
			CoreMediator.instance.onServiceDestroyed();

		} catch (Exception e)
		{
			CoreMediator.reportException(e);
		}
	}

	@Override
	public void onEnter(State newState)
	{
		switch (newState)
		{
			case WAITING_FOR_PERMISSIONS:
			{
				// Removing before posting keeps at most one pending retry. Repeated entries into
				// WAITING_FOR_PERMISSIONS restart the 5000 ms delay instead of stacking runnables.
				handler.removeCallbacks(activateRunnable);
				handler.postDelayed(activateRunnable, 5 * 1000);

				break;
			}
			case UNKNOWN:
			{
				break;
            }
			default:
			{
				break;
			}
		}
	}

	@Override
	public void onExit(State oldState)
	{
	}

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();

		reportLifecycleEvent(LifecycleEvent.OnLowMemory);
	}

	@Override
	public void onNoTransition()
	{
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		super.onStartCommand(intent, flags, startId);

		reportLifecycleEvent(LifecycleEvent.OnStartCommand);

		initialize();

		return START_STICKY;
	}

	@Override
	public void onTaskRemoved(Intent rootIntent)
	{
		super.onTaskRemoved(rootIntent);

		reportLifecycleEvent(LifecycleEvent.OnTaskRemoved);
	}

	@Override
	public void onTrimMemory(int level)
	{
		super.onTrimMemory(level);

		if (CoreMediator.instance != null && CoreMediator.instance.packetCounter != null)
		{
			// Counts trim-memory callbacks; skipped while the mediator or its packet counter is
			// absent.
			CoreMediator.instance.packetCounter.trimMemoryCount += 1;
		}

		reportLifecycleEvent(LifecycleEvent.OnTrimMemory);
	}

	@Override
	public boolean onUnbind(Intent intent)
	{
		final boolean carrierServiceIntent = isCarrierServiceIntent(intent);
		if (carrierServiceIntent)
		{
			carrierServiceBound = false;
		}

		return super.onUnbind(intent);
	}

	/**
	 *	Broadcast Receiver to listen for Battery change notifications
	 *  and activate NetPerform accordingly
	 */
	final class BatteryReceiver extends BroadcastReceiver
	{
		// timestamp of the last activation
		long lastActivationTime;

		@Override
		public void onReceive(Context context, Intent intent)
		{
			try
			{
		    	initialize();

				final String action = intent.getAction();

				// still waiting for permissions: try to activate again
				if (stateMachine != null && StateController.instance.stateMachine.currentState == State.WAITING_FOR_PERMISSIONS)
				{
					// While permissions are pending, any broadcast retries activation at once and
					// bypasses the throttle below.
					stateMachine.updateState(Event.ACTIVATE);
					return;
				}

				if (stateMachine != null && 
					StateController.instance.stateMachine.currentState == State.ACTIVE &&
					action != null && 
					action.equals(Intent.ACTION_BATTERY_CHANGED))
				{
					// Throttle: lastActivationTime starts at 0 and is updated only when the gap
					// exceeds 20000. With last=100000, now=115000 gives 15000, so nothing happens;
					// now=125000 acts and stores 125000. Math.abs lets a counter that moved
					// backwards by more than 20000 also trigger.
					final long now = SystemInfo.getQuaternaryCounter();
					// check for abs in future case (clock reset.. etc..)
					if(Math.abs(now - this.lastActivationTime) > 20000)
					{
						// last activation was more than 20 sec ago
						this.lastActivationTime = now;
						// check if the required permissions are granted
						if (CoreMediator.getLocationHelper().hasRequiredPermissions())
						{
							// permissions available, activate service
							stateMachine.updateState(Event.ACTIVATE);
						}
						else
						{
							// permissions missing
							stateMachine.updateState(Event.NO_PERMISSIONS);
						}
					}
				}

			} catch (Exception e)
			{
				CoreMediator.reportException(e);
			}
		}
	}

	/**
	 * A single instance is passed to both registerReceiver and unregisterReceiver, so the object
	 * removed is the one that was registered.
	 */
	private final BatteryReceiver batteryReceiver = new BatteryReceiver();
};
