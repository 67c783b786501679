/*
 * Listens for two in-process local broadcast actions and turns the VoLTE one into onVolteSsi calls
 * to every registered VolteListener. start registers the base class's receiver with
 * LocalBroadcastManager, so only broadcasts sent within this app arrive. stop unregisters that
 * same receiver, so start must come first. Any exception while reading extras or calling listeners
 * is reported through CoreMediator rather than thrown.
 */
package com.tm.listeners;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tm.config.CoreMediator;

public final class VolteReceiver extends BroadcastObserver<VolteListener>
{
	private final String             volteAction                  = "com.ro.tmc.volte.ssc";
	private final String       extraVolteSsi                = "EXTRA_VOLTE_SSI";
	private final String  extraVolteTimestamp          = "EXTRA_VOLTE_TIMESTAMP";
	private final String                extraTestInfo                = "EXTRA_TEST_INFO";
    private final String                   tcAction                     = "com.ro.tmc.tc";
    private final String       extraExtendedApiAvailable    = "EXTRA_EXTENDED_API_AVAILABLE";
    private final String       extraExtendedApiRegistered   = "EXTRA_EXTENDED_API_REGISTERED";

	public VolteReceiver(final Context c)
	{
		super(c);
	}

	@Override
	final void start()
	{
		final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(volteAction);
        intentFilter.addAction(tcAction);
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter);
	}

	@Override
	public final void onIntentReceived(Intent intent)
	{
	    // A null intent, a null action or an intent without an extras bundle is dropped here, and
	    // nothing reaches the listeners.
	    if (null == intent)
	    {
	        return;
	    }

	    try
        {
	        String action = intent.getAction();
	        if(null == action)
	        {
	            return;
	        }

	        if (null == intent.getExtras())
	        {
	            return;
	        }

	        // Only volteAction has a handler here.
	        if (action.equals(volteAction))
	        {
	            // Both extras must be present. A null SSI value is passed on as the text "null",
	            // so listeners never receive a null string.
	            if (intent.hasExtra(extraVolteSsi) && intent.hasExtra(extraVolteTimestamp))
	            {
	                final String ssi = intent.getStringExtra(extraVolteSsi);
	                final String ssiStr;
	                if(null != ssi){
	                    ssiStr = ssi;
	                }else{
	                    ssiStr = "null";
	                }
	                // getLongExtra returns the 0 default if the stored value is not a long.
	                final long timestamp = intent.getLongExtra(extraVolteTimestamp, 0L);

	                for(VolteListener l : getListeners())
	                {
	                    l.onVolteSsi(timestamp, ssiStr);
	                }
	            }
	        }
        }
        catch (final Exception e)
        {
            CoreMediator.reportException(e);
        }
	}

	@Override
	final void stop()
	{
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }
}
