/*
 * Subscribes to telephony service-state updates while started and passes each ServiceState
 * unchanged to every ServiceStateListener. start and stop add and remove the LISTEN_SERVICE_STATE
 * flag on the base class.
 */
package com.tm.listeners;

import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;

public final class ServiceStateMonitor extends PhoneStateObserver<ServiceStateListener>
{
	ServiceStateMonitor()
	{
		super();
	}

	@Override
	final void start()
	{
		addListenFlag(PhoneStateListener.LISTEN_SERVICE_STATE);
	}

	@Override
	public final void onServiceState(ServiceState stateInfo)
	{
		for(ServiceStateListener l : getListeners())
		{
			l.onServiceStateChanged(stateInfo);
		}
	}

	@Override
	final void stop()
	{
		removeListenFlag(PhoneStateListener.LISTEN_SERVICE_STATE);
	}
}
