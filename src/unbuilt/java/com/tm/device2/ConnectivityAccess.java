/*
 * Wraps the system ConnectivityManager behind ConnectivityProxy, resolving it lazily from the
 * context and gating calls on the API level that introduced them. Missing services or older
 * platforms yield neutral results: null, an empty Network array, UNKNOWN, false or -1. The class
 * also exposes a reflection helper over the manager's runtime class and reads the hidden
 * mobile-data switch by reflection.
 */
package com.tm.device2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import com.tm.config.CoreMediator;
import com.tm.db.ReflectionHelper2;
import com.tm.platform.services.ConnectivityProxy;

public final class ConnectivityAccess implements ConnectivityProxy
{

    private ConnectivityManager connectivityManager = null;
    private Context context = null;

    ConnectivityAccess(Context context)
    {
        this.context = context;
    }

    /**
     * Only non-null lookups are cached, so a failed lookup is repeated on the next call.
     */
    private ConnectivityManager getConnectivityManager()
    {
        if (connectivityManager == null)
        {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        return connectivityManager;
    }

    @Override
    public NetworkInfo getActiveNetworkInfo()
    {
        if (getConnectivityManager() != null)
        {
            return connectivityManager.getActiveNetworkInfo();
        }
        else
        {
            return null;
        }
    }

    @Override
    public RestrictBackgroundStatus getRestrictBackgroundStatus()
    {
        // Background data restriction status exists from Nougat (API 24). The platform's integer
        // is mapped to the enum, and any unrecognized value becomes UNKNOWN.
        if ((PlatformRegistry.getSdkVersion() >= Build.VERSION_CODES.N) && (getConnectivityManager() != null))
        {
            return RestrictBackgroundStatus.fromCode(connectivityManager.getRestrictBackgroundStatus());
        }
        else
        {
            return RestrictBackgroundStatus.UNKNOWN;
        }
    }

    @Override
    public ReflectionHelper2 getReflectiveAccess()
    {
        // Stays null when the manager is missing or the class lookup throws, so callers must
        // handle a null helper.
        ReflectionHelper2 reflectionHelper = null;
        if (getConnectivityManager() != null)
        {
            try
            {
                // Looks up the manager's runtime class by name rather than using
                // ConnectivityManager.class directly.
                final Class<?> clazz = Class.forName(connectivityManager.getClass().getName());
                if (clazz != null)
                {
                    reflectionHelper = new ReflectionHelper2(connectivityManager, clazz);
                }
            }
            catch (Exception e)
            {
                //nothing can be done
            }
        }
        return reflectionHelper;
    }

    @Override
    public Network[] getAllNetworks2()
    {
        // getAllNetworks, getLinkProperties, getNetworkCapabilities and getNetworkInfo(Network)
        // exist from Lollipop (API 21). Below that, these methods return an empty array or null.
        if (PlatformRegistry.getSdkVersion() >= Build.VERSION_CODES.LOLLIPOP)
        {
            return getConnectivityManager().getAllNetworks();
        }
        else
        {
            return new Network[0];
        }
    }

    @Override
    public void registerDefaultNetworkCallback2(ConnectivityManager.NetworkCallback networkCallback)
    {
        // Default network callbacks exist from Nougat. On older versions, registering and
        // unregistering both do nothing, so paired calls stay balanced.
        if ((PlatformRegistry.getSdkVersion() >= Build.VERSION_CODES.N) && (getConnectivityManager() != null))
        {
            getConnectivityManager().registerDefaultNetworkCallback(networkCallback);
        }
    }

    @Override
    public LinkProperties getLinkProperties2(Network network)
    {
        if (PlatformRegistry.getSdkVersion() >= Build.VERSION_CODES.LOLLIPOP)
        {
            return getConnectivityManager().getLinkProperties(network);
        }
        else
        {
            return null;
        }
    }

    @Override
    public void unregisterNetworkCallback2(ConnectivityManager.NetworkCallback networkCallback)
    {
        if ((PlatformRegistry.getSdkVersion() >= Build.VERSION_CODES.N) && (getConnectivityManager() != null))
        {
            getConnectivityManager().unregisterNetworkCallback(networkCallback);
        }
    }

    @Override
    public NetworkCapabilities getNetworkCapabilities2(Network network)
    {
        // A null network returns null here instead of reaching the platform call.
        if ((PlatformRegistry.getSdkVersion() >= Build.VERSION_CODES.LOLLIPOP)
                && (network != null))
        {
            return getConnectivityManager().getNetworkCapabilities(network);

        }
        else
        {
            return null;
        }
    }

    @Override
    public NetworkInfo getNetworkInfo2(Network network)
    {
        if (PlatformRegistry.getSdkVersion() >= Build.VERSION_CODES.LOLLIPOP)
        {
            return getConnectivityManager().getNetworkInfo(network);
        }
        else
        {
            return null;
        }
    }

    @Override
    public Network getActiveNetwork2()
    {
        // getActiveNetwork exists from Marshmallow (API 23), so older versions get null.
        if (PlatformRegistry.getSdkVersion() >= Build.VERSION_CODES.M)
        {
            return getConnectivityManager().getActiveNetwork();
        }
        else
        {
            return null;
        }
    }

    @Override
    public int isMobileDataEnabled()
    {
        if (getConnectivityManager() != null)
        {
            boolean mobileData = false;
            try
            {
                // hidden API, only reachable by reflection
                mobileData = (Boolean) ConnectivityManager.class.getMethod("getMobileDataEnabled").invoke(connectivityManager);
            }
            catch (Exception e)
            {
                // The failure is reported to CoreMediator and mapped to -1, so it is not confused
                // with a disabled switch.
                CoreMediator.reportException(e);
                return -1;
            }
            if (mobileData)
            {
                return 1;
            }
            else
            {
                return 0;
            }
        }
        return -1;
    }

    @Override
    public boolean isActiveNetworkMetered()
    {
        // isActiveNetworkMetered exists from Jelly Bean (API 16). Before that, and whenever no
        // manager is available, the network counts as unmetered.
        if (PlatformRegistry.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN)
        {
            return ((getConnectivityManager() != null) && (connectivityManager.isActiveNetworkMetered()));
        }
        else
        {
            return false;
        }
    }

    /**
     * Mirrors the platform's restrict-background codes: 1 for disabled, 2 for whitelisted and 3
     * for enabled. Code 0 stands for an unavailable or unrecognized status.
     */
    public enum RestrictBackgroundStatus
    {
        UNKNOWN(0),
        DISABLED(1),
        WHITELISTED(2),
        ENABLED(3);

        public final int code;

        RestrictBackgroundStatus(int code)
        {
            this.code = code;
        }

        public static RestrictBackgroundStatus fromCode(int code)
        {
            // For example, code 2 maps to WHITELISTED, while 0, any negative value or any value
            // above 3 maps to UNKNOWN.
            switch (code)
            {
                case 1:
                    return DISABLED;
                case 2:
                    return WHITELISTED;
                case 3:
                    return ENABLED;
                default:
                    return UNKNOWN;
            }
        }
    }
}
