/*
 * Receives package-change broadcasts and fans them out to IntentListeners. Additions become
 * onPackageAdded calls, while full removals and UID removals are forwarded to onIntent with the
 * original intent. start registers a filter limited to the package data scheme, and stop
 * unregisters it through the base class.
 */
package com.tm.listeners;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tm.config.CoreMediator;
import com.tm.device2.PlatformRegistry;

public final class PackageReceiver extends BroadcastObserver<IntentListener>
{
    PackageReceiver(final Context c)
    {
        super(c);
        // Appends this class's name to the tag inherited from the base class.
        tag = tag + this.getClass().getName();
    }

    private void notifyPackageAdded()
    {
        // Listener iteration is synchronized on this receiver, the same lock that dispatchIntent
        // uses.
        synchronized(this)
        {
            for(IntentListener l : getListeners())
            {
                l.onPackageAdded();
            }
        }
    }

    private void dispatchIntent(Intent intent)
    {
        synchronized(this)
        {
            for(IntentListener l : getListeners())
            {
                l.onIntent(intent);
            }
        }
    }

    @Override
    final void start()
    {
        final IntentFilter intentFilter = new IntentFilter();
        // ACTION_PACKAGE_FULLY_REMOVED is added only on API 14 and newer.
        if (PlatformRegistry.getSdkVersion() >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            intentFilter.addAction(Intent.ACTION_PACKAGE_FULLY_REMOVED);
        }
        intentFilter.addAction(Intent.ACTION_UID_REMOVED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_INSTALL);
        intentFilter.addDataScheme("package");
        registerReceiver2(intentFilter);
    }

    @Override
    public final void onIntentReceived(Intent intent)
    {
        if (null == intent)
        {
            return;
        }

        try
        {
            // A null action makes the string switch throw NullPointerException, which is caught
            // and reported. Actions with no case below are ignored.
            switch(intent.getAction())
            {
                case Intent.ACTION_PACKAGE_FULLY_REMOVED:
                case Intent.ACTION_UID_REMOVED:
                    dispatchIntent(intent);
                    break;
                case Intent.ACTION_PACKAGE_ADDED:
                    notifyPackageAdded();
                    break;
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
        unregisterReceiver2();
    }
}
