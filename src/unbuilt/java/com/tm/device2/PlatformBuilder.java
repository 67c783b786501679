/*
 * Assembles the set of platform service proxies that PlatformRegistry exposes. Callers may set any
 * public field to their own implementation before calling build. build keeps those fields, fills
 * every remaining null field with a default implementation from this package bound to the given
 * context, and passes itself to PlatformRegistry.getOrCreate. Because getOrCreate only uses a
 * builder when no registry exists yet, fields set on later builders have no effect once a registry
 * is built.
 */
package com.tm.device2;

import android.content.Context;

import com.tm.platform.services.ActivityManagerProxy;
import com.tm.platform.services.ConnectivityProxy;
import com.tm.platform.services.DataUsageProvider;
import com.tm.platform.services.DefaultDisplayProvider;
import com.tm.platform.services.DeviceStateProvider;
import com.tm.platform.services.DisplayProvider;
import com.tm.platform.services.JobSchedulerProxy;
import com.tm.platform.services.LocationProxy;
import com.tm.platform.services.NetworkStatsProxy;
import com.tm.platform.services.PackageProxy;
import com.tm.platform.services.PermissionChecker;
import com.tm.platform.services.PowerManagerProxy;
import com.tm.platform.services.SensorProxy;
import com.tm.platform.services.ServiceMarker;
import com.tm.platform.services.StorageStatsProxy;
import com.tm.platform.services.SubscriptionProxy;
import com.tm.platform.services.TelephonyProxy;
import com.tm.platform.services.UsageStatsProxy;
import com.tm.platform.services.WifiProxy;

public final class PlatformBuilder
{

    /**
     * Copied into the registry's static context on the first build; getInstance refuses to work
     * while that context is null.
     */
    public Context context = null;
    /**
     * The fields are public so callers can inject replacements; a field still null at build time
     * gets the default implementation.
     */
    public DataUsageProvider pageAccess = null;
    public WifiProxy telephonyAccess = null;
    public TelephonyProxy roamingAccess = null;
    public ServiceMarker signalAccess = null;
    public SubscriptionProxy powerAccess = null;
    public DeviceStateProvider audioAccess = null;
    public ConnectivityProxy connectivityAccess = null;
    public com.tm.platform.services.AlarmScheduler2 alarmAccess = null;
    public PowerManagerProxy locationAccess = null;
    public LocationProxy displayAccess = null;
    public UsageStatsProxy serviceAccess = null;
    public ActivityManagerProxy appOpsAccess = null;
    public DisplayProvider cellAccess = null;
    public NetworkStatsProxy networkStatsAccess = null;
    public SensorProxy packageAccess = null;
    public DefaultDisplayProvider subscriptionAccess = null;
    public PermissionChecker permissionAccess = null;
    public JobSchedulerProxy jobAccess = null;
    public StorageStatsProxy networkAccess = null;
    public PackageProxy memoryAccess = null;

    /**
     * The context must be non-null. A null context is stored as is on the first build, after which
     * every registry proxy accessor throws NullPointerException.
     */
    public PlatformRegistry build(Context context)
    {
        // The context is stored on the builder so the registry constructor can copy it into its
        // static field.
        this.context = context;

        if (pageAccess == null)
        {
            // This is the only default created without the context.
            pageAccess = new DataUsageSource();
        }
        if (telephonyAccess == null)
        {
            telephonyAccess = new WifiSource(context);
        }
        if (roamingAccess == null)
        {
            roamingAccess = new TelephonySource(context);
        }
        if (signalAccess == null)
        {
            signalAccess = new ContextBoundSource(context);
        }
        if (powerAccess == null)
        {
            powerAccess = new SubscriptionSource(context);
        }
        if (audioAccess == null)
        {
            audioAccess = new AudioAccess(context);
        }
        if (connectivityAccess == null)
        {
            connectivityAccess = new ConnectivityAccess(context);
        }
        if (alarmAccess == null)
        {
            alarmAccess = new AlarmScheduler2(context);
        }
        if (locationAccess == null)
        {
            locationAccess = new PowerStateProvider(context);
        }
        if (displayAccess == null)
        {
            displayAccess = new LocationAccess(context);
        }
        if (serviceAccess == null)
        {
            serviceAccess = new UsageStatsSource(context);
        }
        if (appOpsAccess == null)
        {
            appOpsAccess = new ActivityManagerAccess(context);
        }
        if (cellAccess == null)
        {
            cellAccess = new DisplayAccess(context);
        }
        if (networkStatsAccess == null)
        {
            networkStatsAccess = new NetworkStatsAccess(context);
        }
        if (packageAccess == null)
        {
            packageAccess = new SensorSource(context);
        }
        if (subscriptionAccess == null)
        {
            subscriptionAccess = new DisplaySource(context);
        }
        if (permissionAccess == null)
        {
            permissionAccess = new AppOpsAccess(context);
        }
        if (jobAccess == null)
        {
            jobAccess = new JobSchedulerAccess(context);
        }
        if (networkAccess == null)
        {
            networkAccess = new StorageStatsSource(context);
        }
        if (memoryAccess == null)
        {
            memoryAccess = new PackageAccess(context);
        }
        // Returns the existing registry if one was already built, and the proxies created above
        // are then discarded. For example, a second build with a custom audioAccess still yields
        // the first registry's audio proxy.
        return PlatformRegistry.getOrCreate(this);
    }

}
