/*
 * Subscribes to signal-strength updates while started, wraps each platform SignalStrength in a
 * SignalStrength2, and passes it to every SignalListener. start and stop add and remove the
 * LISTEN_SIGNAL_STRENGTHS flag.
 */
package com.tm.listeners;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

import com.tm.config.CoreMediator;
import com.tm.signal.SignalStrength2;

public final class SignalStrengthMonitor extends PhoneStateObserver<SignalListener>
{
	SignalStrengthMonitor()
	{
		super();
	}

	private void notifySignal(SignalStrength2 s)
	{
		for(SignalListener l : getListeners())
		{
			l.onSignalChanged(s);
		}
	}

	@Override
	final void start()
	{
		addListenFlag(PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
	}

	@Override
	public final void onSignalStrength(SignalStrength signal)
	{
		// The base handler runs first. If wrapping then throws, the error is reported and no
		// listener is called.
		super.onSignalStrength(signal);

		try
		{
			final SignalStrength2 signalStrength = new SignalStrength2(signal);

			"update signal level: ".concat(String.valueOf(signalStrength.dbm)).concat(" dBm");

			notifySignal(signalStrength);
		}
        catch (final Exception e)
        {
        	CoreMediator.reportException(e);
        }
	}

	@Override
	final void stop()
	{
		removeListenFlag(PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
	}
}
