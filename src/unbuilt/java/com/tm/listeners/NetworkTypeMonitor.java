/*
 * Tracks the current RoamingState and tells every NetworkTypeListener when it changes. start seeds
 * the state without notifying and subscribes to the sensor hub's cell, battery and screen feeds.
 * onIntent, onCellLocation and onScreenOn each re-read the state, while the other feed callbacks
 * do nothing. stop removes the same three subscriptions.
 */
package com.tm.listeners;

import android.content.Intent;

import com.tm.cell.CellBase;
import com.tm.cell.CellRecord;
import com.tm.config.CoreMediator;
import com.tm.device2.PlatformRegistry;
import com.tm.roaming.RoamingDetector.RoamingState;
import com.tm.signal.SignalStrength2;

public final class NetworkTypeMonitor extends ObservableListeners<NetworkTypeListener> implements IntentListener2,
																								  CellChangeListener, ScreenStateListener
{
    /**
     * Last state seen; listeners hear only about transitions away from it.
     */
    private RoamingState    currentNetworkType  = RoamingState.UNKNOWN;

	NetworkTypeMonitor()
	{
		super();
	}

	private void notifyNetworkType(RoamingState rstate)
	{
		for(NetworkTypeListener l : getListeners())
		{
			l.onNetworkTypeChanged(rstate);
		}
	}

	private void refreshNetworkType()
	{
        try
        {
            // If reading the state fails, the error is reported and the stored state stays
            // unchanged.
            final RoamingState nstate = CoreMediator.instance.throughputCounter.getRoamingState(PlatformRegistry.roaming());

            if (currentNetworkType != nstate)
            {
                currentNetworkType = nstate;

                notifyNetworkType(currentNetworkType);
            }
        }
        catch (final Exception e)
        {
        	CoreMediator.reportException(e);
        }
	}

	@Override
	final void start()
	{
		// Unlike in refreshNetworkType, an exception here is not caught. A null sensor registry
		// skips the subscriptions.
		currentNetworkType = CoreMediator.instance.throughputCounter.getRoamingState(PlatformRegistry.roaming());
		ObserverHub o = CoreMediator.instance.getSensorRegistry();
		if (null != o)
		{
		    o.addCellInfoListener(this);
            o.addBatteryListener(this);
            o.addScreenListener(this);
		}
	}

	@Override
    public final void onIntent(Intent intent)
    {
    	refreshNetworkType();
    }

    @Override
	public final void onCellInfo(CellRecord cell)
	{
	}

	@Override
	public final void onCellLocation(CellBase cell)
	{
		refreshNetworkType();
	}

	@Override
	public final void onScreenOn(ScreenStateReceiver.ScreenState screenState)
	{
		refreshNetworkType();
	}

	@Override
	public final void onScreenOff(ScreenStateReceiver.ScreenState state)
	{
	}

	@Override
    public final void onSignalChanged(SignalStrength2 signalstrength)
	{
	}

	@Override
	final void stop()
	{
		ObserverHub o = CoreMediator.instance.getSensorRegistry();
		if (null != o)
		{
		    o.removeCellInfoListener(this);
            o.removeBatteryListener(this);
            o.removeScreenListener(this);
		}
	}
}
