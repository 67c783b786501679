/*
 * Holds one process-wide set of platform service proxies and hands them out through static
 * accessors. The first call to getOrCreate copies every proxy and the Context from a
 * PlatformBuilder into a single instance. Later calls return that instance and ignore their
 * builder. Accessors go through getInstance, which throws unless the static context has been set
 * and builds a registry from that context if none exists. The roaming helpers choose a per-SIM
 * telephony proxy from the subscriptions in CoreMediator's heartbeat.
 */
package com.tm.device2;

import android.content.Context;

import com.tm.config.CoreMediator;
import com.tm.dualsim.DualSimInfo;
import com.tm.dualsim.SimInfo;
import com.tm.platform.services.ActivityManagerProxy;
import com.tm.platform.services.ConnectivityProxy;
import com.tm.platform.services.DataUsageProvider;
import com.tm.platform.services.DefaultDisplayProvider;
import com.tm.platform.services.DisplayProvider;
import com.tm.platform.services.JobSchedulerProxy;
import com.tm.platform.services.LocationProxy;
import com.tm.platform.services.NetworkStatsProxy;
import com.tm.platform.services.PackageProxy;
import com.tm.platform.services.PermissionChecker;
import com.tm.platform.services.PowerManagerProxy;
import com.tm.platform.services.RadioStateProvider;
import com.tm.platform.services.SensorProxy;
import com.tm.platform.services.ServiceMarker;
import com.tm.platform.services.StorageStatsProxy;
import com.tm.platform.services.SubscriptionProxy;
import com.tm.platform.services.TelephonyProxy;
import com.tm.platform.services.UsageStatsProxy;
import com.tm.platform.services.WifiProxy;

public final class PlatformRegistry
{

    /**
     * Recreated by getSdkVersion if it is ever null.
     */
    private static RadioStateProvider sdkVersionProvider = new BuildVersionProvider();
    /**
     * The single registry, set by getOrCreate or getInstance and never cleared.
     */
    private static PlatformRegistry instance = null;
    /**
     * Static so getInstance can build a registry from it; it is assigned only in the constructor,
     * so it stays null until the first registry is constructed.
     */
    private static Context context;
    private final DataUsageProvider pageAccess;
    private final WifiProxy telephonyAccess;
    private final TelephonyProxy roamingAccess;
    private final ServiceMarker signalAccess;
    private final SubscriptionProxy powerAccess;
    private final com.tm.platform.services.DeviceStateProvider audioAccess;
    private final ConnectivityProxy connectivityAccess;
    private final com.tm.platform.services.AlarmScheduler2 alarmAccess;
    private final PowerManagerProxy locationAccess;
    private final LocationProxy displayAccess;
    private final UsageStatsProxy serviceAccess;
    private final ActivityManagerProxy appOpsAccess;
    private final DisplayProvider cellAccess;
    private final NetworkStatsProxy networkStatsAccess;
    private final SensorProxy packageAccess;
    private final DefaultDisplayProvider subscriptionAccess;
    private final PermissionChecker permissionAccess;
    private final JobSchedulerProxy jobAccess;
    private final StorageStatsProxy networkAccess;
    private final PackageProxy memoryAccess;

    private PlatformRegistry(PlatformBuilder builder)
    {
        // Writes the shared static context, so constructing the first registry is what makes
        // getInstance usable.
        context = builder.context;
        pageAccess = builder.pageAccess;
        telephonyAccess = builder.telephonyAccess;
        roamingAccess = builder.roamingAccess;
        signalAccess = builder.signalAccess;
        powerAccess = builder.powerAccess;
        audioAccess = builder.audioAccess;
        connectivityAccess = builder.connectivityAccess;
        alarmAccess = builder.alarmAccess;
        locationAccess = builder.locationAccess;
        displayAccess = builder.displayAccess;
        serviceAccess = builder.serviceAccess;
        appOpsAccess = builder.appOpsAccess;
        cellAccess = builder.cellAccess;
        networkStatsAccess = builder.networkStatsAccess;
        packageAccess = builder.packageAccess;
        subscriptionAccess = builder.subscriptionAccess;
        permissionAccess = builder.permissionAccess;
        jobAccess = builder.jobAccess;
        networkAccess = builder.networkAccess;
        memoryAccess = builder.memoryAccess;
    }

    /**
     * Maps a missing SIM to -1; for example, a SIM with subscriptionId 2 gives 2, and no SIM gives
     * -1.
     */
    private static int getSignalLevel(SimInfo simInfo)
    {
        return simInfo != null ? simInfo.subscriptionId : -1;
    }

    /**
     * Selects which SIM's subscription getRoamingSourceFor looks up.
     */
    enum SubscriptionType
    {
        NONE,
        VOICE,
        SMS,
        DATA
    }

    /**
     * If an instance already exists the builder is not read at all, so a second builder's proxies
     * and context are dropped.
     */
    static PlatformRegistry getOrCreate(PlatformBuilder builder)
    {
        if (instance == null)
        {
            instance = new PlatformRegistry(builder);
        }
        return instance;
    }

    /**
     * Like the other proxy accessors, this goes through getInstance and returns the proxy exactly
     * as the builder supplied it.
     */
    public static WifiProxy telephony()
    {
        return getInstance().telephonyAccess;
    }

    public static TelephonyProxy roaming()
    {
        return getInstance().roamingAccess;
    }

    public static SubscriptionProxy power()
    {
        return getInstance().powerAccess;
    }

    /**
     * Returns audio manager
     *
     * @return audio manager proxy
     */
    public static com.tm.platform.services.DeviceStateProvider audio()
    {
        return getInstance().audioAccess;
    }

    /**
     * Returns connectivity manager
     *
     * @return connectivity proxy
     */
    public static ConnectivityProxy connectivity()
    {
        return getInstance().connectivityAccess;
    }

    /**
     * Accesses alarm manager
     *
     * @return alarm scheduler proxy
     */
    public static com.tm.platform.services.AlarmScheduler2 alarms()
    {
        return getInstance().alarmAccess;
    }

    public static PowerManagerProxy location()
    {
        return getInstance().locationAccess;
    }

    /**
     * Accesses location manager
     *
     * @return location proxy
     */
    public static LocationProxy display()
    {
        return getInstance().displayAccess;
    }

    public static UsageStatsProxy service()
    {
        return getInstance().serviceAccess;
    }

    /**
     * Accesses activity manager
     *
     * @return activity manager proxy
     */
    public static ActivityManagerProxy appOps()
    {
        return getInstance().appOpsAccess;
    }

    /**
     * Accesses display manager
     *
     * @return display proxy
     */
    public static DisplayProvider cell()
    {
        return getInstance().cellAccess;
    }

    /**
     * Accesses network stats manager
     *
     * @return network stats proxy
     */
    public static NetworkStatsProxy networkStats()
    {
        return getInstance().networkStatsAccess;
    }

    public static SensorProxy jobs()
    {
        return getInstance().packageAccess;
    }

    public static DefaultDisplayProvider subscriptions()
    {
        return getInstance().subscriptionAccess;
    }

    /**
     * Accesses AppOps helper
     *
     * @return permission checker
     */
    public static PermissionChecker permissions()
    {
        return getInstance().permissionAccess;
    }

    /**
     * Accesses job scheduler
     *
     * @return job proxy
     */
    public static JobSchedulerProxy network()
    {
        return getInstance().jobAccess;
    }

    public static StorageStatsProxy memory()
    {
        return getInstance().networkAccess;
    }

    /**
     * Accesses package manager
     *
     * @return package proxy
     */
    public static PackageProxy packages()
    {
        return getInstance().memoryAccess;
    }

    public static DataUsageProvider pages()
    {
        return getInstance().pageAccess;
    }

    /**
     * Returns the context the registry was created with
     *
     * @return context
     */
    public static Context getContext()
    {
        // Reads the static field without getInstance, so before any registry exists it returns
        // null rather than throwing.
        return context;
    }

    /**
     * Returns the telephony proxy for the data SIM card.
     *
     * @return the data telephony proxy
     */
    public static TelephonyProxy dataRoaming()
    {
        return getRoamingSourceFor(SubscriptionType.DATA);
    }

    /**
     * Returns the telephony proxy for the SMS SIM card.
     *
     * @return the SMS telephony proxy
     */
    public static TelephonyProxy smsRoaming()
    {
        return getRoamingSourceFor(SubscriptionType.SMS);
    }

    /**
     * Returns the telephony proxy for the voice SIM card.
     *
     * @return the voice telephony proxy
     */
    public static TelephonyProxy voiceRoaming()
    {
        return getRoamingSourceFor(SubscriptionType.VOICE);
    }

    /**
     * Does not touch the registry, so it can be called before getOrCreate.
     */
    public static int getSdkVersion()
    {
        if (sdkVersionProvider == null)
        {
            sdkVersionProvider = new BuildVersionProvider();
        }
        return sdkVersionProvider.getRadioState();
    }

    /**
     * Resolves the telephony proxy bound to the subscription of the given type; without known subscriptions the default proxy is returned.
     */
    private static TelephonyProxy getRoamingSourceFor(SubscriptionType subscriptionType)
    {
        // Reads instance directly rather than through getInstance, so the registry must already
        // exist before any of the three roaming helpers is called.
        if (instance.roamingAccess == null)
        {
            return null;
        }

        // The heartbeat is read on every call, so the choice follows whatever subscription list is
        // current.
        final DualSimInfo heartbeat = CoreMediator.instance.heartbeat;

        // With no heartbeat, or with an empty subscription list, the default proxy at the end is
        // returned without scoping.
        if (heartbeat != null && heartbeat.subscriptions != null && !heartbeat.subscriptions.isEmpty())
        {
            // Stays -1 when the chosen SIM is missing, and for NONE, which the switch has no case
            // for.
            int subscriptionId = -1;

            switch (subscriptionType)
            {
                case DATA:
                    subscriptionId = getSignalLevel(heartbeat.getDataSubscription());
                    break;
                case SMS:
                    subscriptionId = getSignalLevel(heartbeat.getSmsSubscription());
                    break;
                case VOICE:
                    subscriptionId = getSignalLevel(heartbeat.getVoiceSubscription());
                    break;
            }

            // Once subscriptions are known the proxy is always scoped, even to -1; for example, a
            // voice SIM with id 1 leads to forSubscription(1).
            return instance.roamingAccess.forSubscription(subscriptionId);
        }

        return instance.roamingAccess;
    }

    private static PlatformRegistry getInstance()
    {
        // Checked before the instance, so no registry can be built from a null context.
        if (context == null)
        {
            throw new NullPointerException("The context must not be null while initialize the AndroidRE");
        }

        if (instance == null)
        {
            // Builds from the stored context with a fresh PlatformBuilder rather than a builder
            // supplied by a caller.
            instance = new PlatformBuilder().build(context);
        }
        return instance;
    }

}
