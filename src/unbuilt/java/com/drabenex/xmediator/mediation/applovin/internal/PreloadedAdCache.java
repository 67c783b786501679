/*
 * Tracks which AppLovinRewardedAd holds each instance key, so that register can refuse a key
 * already held by a live instance. register claims a key and unregister releases it. Entries hold
 * weak references, so an instance that has been garbage collected no longer blocks its key.
 */
package com.drabenex.xmediator.mediation.applovin.internal;

import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;

public final class PreloadedAdCache<InstanceAd> {
    /**
     * Values are WeakReferences, so this map does not keep instances alive.
     */
    public final ConcurrentHashMap<String, WeakReference<AppLovinRewardedAd>> instances = new ConcurrentHashMap<>();

    /**
     * Marks the key as in use by the given instance. Returns false if the key is
     * already held by an instance that is still alive.
     */
    public final boolean register(String instanceKey, AppLovinRewardedAd instance) {
        if (this.instances.containsKey(instanceKey)) {
            WeakReference<AppLovinRewardedAd> weakReference = this.instances.get(instanceKey);
            // A key whose holder has been collected counts as free: it is logged and overwritten
            // below, just like a new key.
            if ((weakReference != null ? weakReference.get() : null) != null) {
                return false;
            }
        }
        XMediatorLogger xMediatorLogger = XMediatorLogger.INSTANCE;
        String str = LogTags.CATEGORY;
        xMediatorLogger.debug(str, () -> PreloadedAdCache.inUseMessage(instanceKey));
        this.instances.put(instanceKey, new WeakReference<>(instance));
        return true;
    }

    /** Releases the key only if it is still held by the given instance. */
    public final void unregister(String instanceKey, AppLovinRewardedAd instance) {
        WeakReference<AppLovinRewardedAd> weakReference = null;
        if (this.instances.containsKey(instanceKey)) {
            WeakReference<AppLovinRewardedAd> weakReference2 = this.instances.get(instanceKey);
            if (weakReference2 != null) {
                weakReference = weakReference2;
            }
            AppLovinRewardedAd appLovinRewardedAd = weakReference != null ? weakReference.get() : null;
            // Only the current holder can release the key; if A holds "k", unregister("k", B)
            // leaves it, and an entry whose instance was collected also stays in the map.
            if (appLovinRewardedAd != null && appLovinRewardedAd.equals(instance)) {
                XMediatorLogger xMediatorLogger = XMediatorLogger.INSTANCE;
                String str = LogTags.CATEGORY;
                xMediatorLogger.debug(str, () -> PreloadedAdCache.removedMessage(instanceKey));
                this.instances.remove(instanceKey);
            }
        }
    }

    public static final String inUseMessage(String str) {
        return "MaxPreloadedAd: Instance Key: " + str + " added in use";
    }

    public static final String removedMessage(String str) {
        return "MaxPreloadedAd: Instance Key: " + str + " removed";
    }
}
