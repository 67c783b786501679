/*
 * Queries per-network traffic statistics through NetworkStatsManager, which is available from
 * Marshmallow (API 23) and looked up lazily from the context. Both queries return null when the
 * service is missing, so callers must check the result before reading buckets. SecurityException
 * and RemoteException from the platform pass through to the caller.
 */
package com.tm.device2;

import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.os.Build;
import android.os.RemoteException;

import com.tm.platform.services.NetworkStatsProxy;

public final class NetworkStatsAccess implements NetworkStatsProxy
{

    private Context context = null;
    private NetworkStatsManager networkStatsManager = null;

    NetworkStatsAccess(Context context)
    {
        this.context = context;
    }

    private NetworkStatsManager getNetworkStatsManager()
    {
        if ((networkStatsManager == null) && (PlatformRegistry.getSdkVersion() >= Build.VERSION_CODES.M))
        {
            networkStatsManager = (NetworkStatsManager) context.getSystemService(Context.NETWORK_STATS_SERVICE);
        }
        return networkStatsManager;
    }

    @Override
    public NetworkStats querySummary(int networkType, String subscriberId, long startTime, long endTime) throws RemoteException, SecurityException
    {
        if (getNetworkStatsManager() != null)
        {
            // querySummary aggregates the interval per uid, while queryDetails below returns
            // buckets over time. startTime and endTime are epoch milliseconds.
            return networkStatsManager.querySummary(networkType, subscriberId, startTime, endTime);
        }
        else
        {
            return null;
        }
    }

    @Override
    public NetworkStats queryDetails(int networkType, String subscriberId, long startTime, long endTime) throws SecurityException, RemoteException
    {
        if (getNetworkStatsManager() != null)
        {
            return networkStatsManager.queryDetails(networkType, subscriberId, startTime, endTime);
        }
        else
        {
            return null;
        }
    }

}
