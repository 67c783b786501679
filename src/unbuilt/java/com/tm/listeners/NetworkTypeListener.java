/*
 * Callback receiving the new RoamingState whenever NetworkTypeMonitor sees it change.
 */
package com.tm.listeners;

import com.tm.roaming.RoamingDetector.RoamingState;

public interface NetworkTypeListener
{
	void onNetworkTypeChanged(final RoamingState rstate);
}
