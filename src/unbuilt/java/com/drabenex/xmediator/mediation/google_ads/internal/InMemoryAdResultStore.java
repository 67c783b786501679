/*
 * Keeps ad results in memory keyed by ad unit id; the ConcurrentHashMap lets get, put and remove
 * be called from different threads. Every put and remove logs under c2sLogTag, while get logs only
 * on a hit.
 */
package com.drabenex.xmediator.mediation.google_ads.internal;

import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

import java.util.concurrent.ConcurrentHashMap;

import kotlin.jvm.functions.Function0;

public final class InMemoryAdResultStore<T extends Object> implements AdResultStore<T> {
    /**
     * One entry per ad unit id; a put for an id already present replaces its result.
     */
    public final ConcurrentHashMap<String, T> cache = new ConcurrentHashMap<>();

    public static final String cacheHitMessage(String string) {
        return "Returning cached ad result for " + string;
    }

    public static final String removeMessage(String string) {
        return "Removing ad result for " + string;
    }

    public static final String storeMessage(String string) {
        return "Storing ad result for " + string;
    }

    @Override
    public T get(final String adUnitId) {
        Object cachedData = this.cache.get(adUnitId);
        if (cachedData != null) {
            XMediatorLogger.INSTANCE.info(LogTags.c2sLogTag, new Function0() {
                public final Object invoke() {
                    return InMemoryAdResultStore.cacheHitMessage(adUnitId);
                }
            });
            return (T) cachedData;
        } else {
            return null;
        }
    }

    @Override
    public boolean remove(final String adUnitId) {
        XMediatorLogger.INSTANCE.info(LogTags.c2sLogTag, new Function0() {
            public final Object invoke() {
                return InMemoryAdResultStore.removeMessage(adUnitId);
            }
        });
        return this.cache.remove(adUnitId) != null;
    }

    @Override
    public void put(T data, final String adUnitId) {
        XMediatorLogger.INSTANCE.info(LogTags.c2sLogTag, new Function0() {
            public final Object invoke() {
                return InMemoryAdResultStore.storeMessage(adUnitId);
            }
        });
        this.cache.put(adUnitId, data);
    }
}
