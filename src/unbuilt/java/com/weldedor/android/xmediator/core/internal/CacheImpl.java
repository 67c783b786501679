/*
 * Keeps a bounded cache of loaded ad entries for one placement and keeps three parties in step
 * with it: an AdRepository that records each add, pop, eviction and expiry, an ExpirationTracker
 * that watches each cached loadable, and observers kept per placement in a static map. Adding goes
 * through addItem, which rejects loadables already present and then trims to maxSize; taking goes
 * through pop. When the tracker reports an entry expired, removeExpired drops it and tells
 * observers. Evicted entries get a coroutine launched on a scope owned by this cache.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationInfo;
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable;
import com.drabenex.xmediator.core.utils.XMediatorToggles;
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.SupervisorKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CacheImpl implements AdCache {
    @NotNull
    public final AdRepository eventListener;
    @NotNull
    public final AdPlacement adapterKey;
    /**
     * Capacity given to the repository at construction and used as the trim limit after every
     * addItem; isFull compares against it.
     */
    public final int maxSize;
    @NotNull
    public final ComparableQueue store;
    @NotNull
    public final ExpirationTracker loadableManager;
    @NotNull
    public final CoroutineScope scope;
    /**
     * Prefix put before every message this cache logs: the placement's string form followed by
     * "(cache)".
     */
    @NotNull
    public final String logTag;
    // Observer lists keyed by placement, shared by all cache instances
    @NotNull
    public static final LinkedHashMap observers = new LinkedHashMap<>();

    public CacheImpl(
        @NotNull ComparableQueue store,
        int maxSize,
        @NotNull AdPlacement adapterKey,
        @NotNull ExpirationTracker loadableManager,
        @NotNull CoroutineScopeProvider coroutineScopeProvider,
        @NotNull AdRepository eventListener
    ) {
        this.store = store;
        this.maxSize = maxSize;
        this.adapterKey = adapterKey;
        this.loadableManager = loadableManager;
        this.eventListener = eventListener;
        this.logTag = adapterKey + "(cache)";
        // The SupervisorJob keeps one failed coroutine launched here from cancelling the scope, so
        // later launches still run; work goes to the provider's default dispatcher.
        this.scope = CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob$default(null, 1, null)
                .plus((CoroutineContext) coroutineScopeProvider.defaultDispatcher.getValue()));
        // put replaces any list already stored under this placement, so the observer list starts
        // empty each time a cache for it is built.
        observers.put(adapterKey, new CopyOnWriteArrayList<>());
        // The repository gets the capacity and a supplier that reads the live store size whenever
        // it is called.
        eventListener.storeWithTimeout(adapterKey, maxSize, () -> storeSizeOf(this));
    }

    @Override
    @Nullable
    public final CacheEntry.CacheItemInfo peekBest() {
        // Reads without removing anything and raises no repository event; null comes back when no
        // entry is found.
        CacheEntry entry = (CacheEntry) kotlin.collections.g0.U0(this.store.items);
        CacheEntry.CacheItemInfo info;
        if (entry != null) {
            info = entry.getInfo();
        } else {
            info = null;
        }

        CacheEntry.CacheItemInfo best = info;
        logDebug(this.logTag, () -> peekBestMessage(best));
        return info;
    }

    @Override
    @Nullable
    public final CacheEntry pop() {
        CacheEntry entry = (CacheEntry) this.store.pop();
        logInfo(this.logTag, () -> popMessage(entry, this));
        logDebug(this.logTag, () -> popItemsMessage(entry, this));
        // Only a non-null entry is reported as POPPED, removed from expiration tracking and sent
        // to observers as onRemoved; an empty store returns null with only the log lines.
        if (entry != null) {
            this.eventListener.storeWithLoadable(this.adapterKey, entry.getInfo(), CacheEvent.POPPED, entry.loadable);
            this.notifyRemoved(entry);
        }

        return entry;
    }

    @Override
    @NotNull
    public final ArrayList getAll() {
        Iterable all = this.store.getAll();
        // collectionSizeOrDefault presizes the list with the collection's size, or 10 when the
        // iterable is not a Collection.
        ArrayList infos = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(all, 10));
        for (CacheEntry entry : (Iterable<CacheEntry>) all) {
            infos.add(entry.getInfo());
        }

        return infos;
    }

    @Override
    public final int size() {
        return this.store.items.size();
    }

    @Override
    public final boolean addItem(@NotNull CacheEntry cacheEntry) {
        // Duplicates are found by comparing loadables with equals, not whole entries, so a new
        // entry wrapping an already cached loadable counts as present.
        Iterable all = this.store.getAll();
        ArrayList loadables = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(all, 10));
        for (CacheEntry entry : (Iterable<CacheEntry>) all) {
            loadables.add(entry.loadable);
        }

        // A duplicate still triggers the trim and returns false, with no repository event and no
        // observer call.
        if (loadables.contains(cacheEntry.loadable)) {
            this.evictOverflow(this.maxSize);
            logInfo(this.logTag, () -> existsMessage(cacheEntry, this));
            return false;
        } else {
            // The entry is stored, recorded and announced before eviction runs: with maxSize 3 and
            // three cached entries, a fourth is added, reported with storeValue and sent to
            // observers, and only then is drainTo(3) asked to trim.
            boolean added = this.store.items.add(cacheEntry);
            logInfo(this.logTag, () -> addedMessage(cacheEntry, added, this));
            logDebug(this.logTag, () -> addedCacheMessage(added, this));
            if (added) {
                this.eventListener.storeValue(this.adapterKey, cacheEntry.getInfo());
                this.notifyAdded(cacheEntry);
            }

            this.evictOverflow(this.maxSize);
            return added;
        }
    }

    @Override
    public final boolean isFull() {
        // With maxSize 0 or less the cache counts as full even when empty; between the add and the
        // trim in addItem the size can exceed maxSize.
        return this.store.items.size() >= this.maxSize;
    }

    @Override
    public final void addObserver(@NotNull AdCache.AdCacheObserver observer) {
        CopyOnWriteArrayList list = (CopyOnWriteArrayList) observers.get(this.adapterKey);
        // added stays null when no list exists for this placement, and is logged as "is registered
        // = null".
        Boolean added = list != null ? Boolean.valueOf(list.add(observer)) : null;
        logDebug(this.logTag, () -> observerRegisteredMessage(observer, added, this));
        // A newly registered observer is told about the current best entry
        CacheEntry best = (CacheEntry) kotlin.collections.g0.U0(this.store.items);
        if (best != null) {
            // notifyAdded walks the whole list, so every observer already registered also hears
            // onAdded again for this entry, and the entry is touched and handed to the tracker
            // again.
            this.notifyAdded(best);
        }
    }

    @Override
    public final void removeObserver(@NotNull AdCache.AdCacheObserver observer) {
        CopyOnWriteArrayList list = (CopyOnWriteArrayList) observers.get(this.adapterKey);
        Boolean removed = list != null ? Boolean.valueOf(list.remove(observer)) : null;
        logDebug(this.logTag, () -> observerUnregisteredMessage(observer, removed, this));
    }

    /**
     * Whatever store.drainTo returns for the limit is treated as evicted: each entry is reported
     * as SIZE_LIMIT_EVICTION with its loadable, dropped from the expiration tracker and given a
     * DestroyLambda coroutine. Observers are not called for these entries.
     */
    public final void evictOverflow(int maxSize) {
        List removed = this.store.drainTo(maxSize);
        if (!removed.isEmpty()) {
            logDebug(this.logTag, () -> evictionMessage(removed, this));
            for (CacheEntry entry : (Iterable<CacheEntry>) removed) {
                this.eventListener.storeWithLoadable(this.adapterKey, entry.getInfo(), CacheEvent.SIZE_LIMIT_EVICTION, entry.loadable);
                this.loadableManager.evict(entry.loadable);
                // The launch does not wait, so evictOverflow returns before any of that
                // coroutine's work has run.
                BuildersKt.launch$default(this.scope, null, null, new DestroyLambda(entry, null), 3, null);
            }
        }
    }

    public final void removeExpired(CacheEntry cacheEntry) {
        // remove succeeds only if the entry is still stored, so an entry already popped or evicted
        // before its expiry callback fires is ignored and reported nowhere.
        cacheEntry = this.store.items.remove(cacheEntry) ? cacheEntry : null;
        if (cacheEntry != null) {
            CacheEntry expired = cacheEntry;
            logDebug(this.logTag, () -> expiredMessage(expired, this));
            this.eventListener.storeWithLoadable(this.adapterKey, cacheEntry.getInfo(), CacheEvent.EXPIRED, cacheEntry.loadable);
            this.notifyExpired(cacheEntry);
        }
    }

    /**
     * The entry is touched and tracked with its config before observers hear of it, and the
     * tracker's callback leads back to removeExpired for this same entry.
     */
    public final void notifyAdded(CacheEntry cacheEntry) {
        Loadable loadable = cacheEntry.loadable;
        cacheEntry.touch();
        this.loadableManager.track(loadable, cacheEntry.config,
                given -> onEntryExpired(this, cacheEntry, (AdapterExpirationInfo) given));
        logDebug(this.logTag, () -> notifyAddedMessage(this, cacheEntry));
        Iterable observerList = (CopyOnWriteArrayList) observers.get(this.adapterKey);
        if (observerList != null) {
            for (AdCache.AdCacheObserver observer : (Iterable<AdCache.AdCacheObserver>) observerList) {
                // getInfo is called once per observer rather than once for the whole loop.
                observer.onAdded(cacheEntry.getInfo());
            }
        }
    }

    public final void notifyRemoved(CacheEntry cacheEntry) {
        // Untracking first stops the tracker from later firing expiry for an entry that has
        // already left the cache.
        this.loadableManager.untrack(cacheEntry.loadable);
        CacheEntry.CacheItemInfo info = cacheEntry.getInfo();
        logDebug(this.logTag, () -> notifyRemovedMessage(this, info));
        Iterable observerList = (CopyOnWriteArrayList) observers.get(this.adapterKey);
        if (observerList != null) {
            for (AdCache.AdCacheObserver observer : (Iterable<AdCache.AdCacheObserver>) observerList) {
                observer.onRemoved(info);
            }
        }
    }

    public final void notifyExpired(CacheEntry cacheEntry) {
        // Same order as notifyRemoved: the entry stops being tracked before observers hear about
        // it.
        this.loadableManager.untrack(cacheEntry.loadable);
        CacheEntry.CacheItemInfo info = cacheEntry.getInfo();
        logDebug(this.logTag, () -> notifyExpiredMessage(this, info));
        Iterable observerList = (CopyOnWriteArrayList) observers.get(this.adapterKey);
        if (observerList != null) {
            for (AdCache.AdCacheObserver observer : (Iterable<AdCache.AdCacheObserver>) observerList) {
                // The toggle is read for each observer; when it reports the fix disabled,
                // observers get onRemoved instead of onExpired.
                if (XMediatorToggles.INSTANCE.isFixExpirationWithFillOnCloseDisabled()) {
                    observer.onRemoved(info);
                } else {
                    observer.onExpired(info);
                }
            }
        }
    }

    /**
     * Both helpers log under the shared repository tag and prefix the text with this cache's tag:
     * tag "T" and message "Pop best is = null newSize 0" give "T -> Pop best is = null newSize 0".
     * The message supplier runs only when the wrapping lambda is invoked.
     */
    public static void logDebug(String tag, Function0 message) {
        XMediatorLogger logger = XMediatorLogger.INSTANCE;
        logger.debug(AdLogUtils.adRepoTag, () -> formatDebug(tag, message));
    }

    public static void logInfo(String tag, Function0 message) {
        XMediatorLogger logger = XMediatorLogger.INSTANCE;
        logger.info(AdLogUtils.adRepoTag, () -> formatInfo(tag, message));
    }

    /**
     * Supplier handed to storeWithTimeout; it reads the store size at call time, not at
     * construction.
     */
    public static final int storeSizeOf(CacheImpl cache) {
        return cache.store.items.size();
    }

    public static final String peekBestMessage(CacheEntry.CacheItemInfo best) {
        return "Get best is = " + best;
    }

    public static final String popMessage(CacheEntry entry, CacheImpl cache) {
        return "Pop best is = " + entry + " newSize " + cache.store.items.size();
    }

    public static final String popItemsMessage(CacheEntry entry, CacheImpl cache) {
        Iterable all = cache.store.getAll();
        ArrayList infos = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(all, 10));
        for (CacheEntry item : (Iterable<CacheEntry>) all) {
            infos.add(item.getInfo());
        }

        return "Pop best is = " + entry + " items in cache = " + infos;
    }

    public static final String existsMessage(CacheEntry cacheEntry, CacheImpl cache) {
        return "Instance " + cacheEntry + " exists in cache, cache size = " + cache.store.items.size();
    }

    public static final String addedMessage(CacheEntry cacheEntry, boolean added, CacheImpl cache) {
        return "Instance " + cacheEntry + " is added = " + added + ", cache size = " + cache.store.items.size();
    }

    public static final String addedCacheMessage(boolean added, CacheImpl cache) {
        return "Instance added = " + added + ", cache = " + cache.store.getAll();
    }

    public static final String observerRegisteredMessage(AdCache.AdCacheObserver observer, Boolean registered, CacheImpl cache) {
        CopyOnWriteArrayList list = (CopyOnWriteArrayList) observers.get(cache.adapterKey);
        return "Observer = " + observer + " is registered = " + registered + ", total observers = "
                + (list != null ? Integer.valueOf(list.size()) : null);
    }

    public static final String observerUnregisteredMessage(AdCache.AdCacheObserver observer, Boolean unregistered, CacheImpl cache) {
        CopyOnWriteArrayList list = (CopyOnWriteArrayList) observers.get(cache.adapterKey);
        return "Observer = " + observer + " is unregister = " + unregistered + " total observers = "
                + (list != null ? Integer.valueOf(list.size()) : null);
    }

    public static final String evictionMessage(List removed, CacheImpl cache) {
        return "removing " + removed.size() + " size " + cache.store.items.size();
    }

    public static final String expiredMessage(CacheEntry entry, CacheImpl cache) {
        return "Instance expired = " + entry + ", cache = " + cache.store.getAll();
    }

    /**
     * Expiry callback from the tracker: the expiration info goes unused, and only the entry
     * captured at tracking time is removed.
     */
    public static final Unit onEntryExpired(CacheImpl cache, CacheEntry cacheEntry, AdapterExpirationInfo info) {
        cache.removeExpired(cacheEntry);
        return Unit.INSTANCE;
    }

    public static final String notifyAddedMessage(CacheImpl cache, CacheEntry cacheEntry) {
        CopyOnWriteArrayList list = (CopyOnWriteArrayList) observers.get(cache.adapterKey);
        return "notify " + (list != null ? Integer.valueOf(list.size()) : null) + " observers added " + cacheEntry;
    }

    public static final String notifyRemovedMessage(CacheImpl cache, CacheEntry.CacheItemInfo info) {
        CopyOnWriteArrayList list = (CopyOnWriteArrayList) observers.get(cache.adapterKey);
        // Removal and expiry messages name the instance by its id and adapter name through
        // InstanceValue instead of printing the whole info.
        return "notify " + (list != null ? Integer.valueOf(list.size()) : null) + " observers remove "
                + new InstanceValue(info.instance.id, info.instance.adapter.name);
    }

    public static final String notifyExpiredMessage(CacheImpl cache, CacheEntry.CacheItemInfo info) {
        CopyOnWriteArrayList list = (CopyOnWriteArrayList) observers.get(cache.adapterKey);
        return "notify " + (list != null ? Integer.valueOf(list.size()) : null) + " observers expired "
                + new InstanceValue(info.instance.id, info.instance.adapter.name);
    }

    public static final String formatDebug(String tag, Function0 message) {
        return tag + " -> " + (String) message.invoke();
    }

    public static final String formatInfo(String tag, Function0 message) {
        return tag + " -> " + (String) message.invoke();
    }
}
