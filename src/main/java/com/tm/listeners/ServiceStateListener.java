/*
 * Callback receiving each telephony ServiceState that ServiceStateMonitor forwards.
 */
package com.tm.listeners;

import android.telephony.ServiceState;

public interface ServiceStateListener
{
	void onServiceStateChanged(ServiceState stateInfo);
}
