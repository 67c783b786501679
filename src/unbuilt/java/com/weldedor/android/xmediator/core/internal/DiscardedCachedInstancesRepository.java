/*
 * Collects discarded cached instances in a concurrent queue and hands them out in one batch.
 * setAll appends a non-empty list and getAll drains everything queued so far, so each instance is
 * handed out at most once. Both sides log under the cache category, using message lambdas that
 * join each instance's id, loss ecpm and notify params.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.XMediatorToggles;
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DiscardedCachedInstancesRepository implements ArrayStorage {

    /**
     * A ConcurrentLinkedQueue lets setAll and getAll run on different threads without extra
     * locking.
     */
    @NotNull
    public final ConcurrentLinkedQueue<CachedInstance> discardedInstances = new ConcurrentLinkedQueue<>();

    @Override
    public final void setAll(@NotNull ArrayList discardedInstances) {
        // An empty list is only logged at debug level and leaves the queue untouched.
        if (discardedInstances.isEmpty()) {
            XMediatorLogger.INSTANCE.debug(CacheLogTags.category, DiscardedCachedInstancesRepository::noDiscardedInstancesToAddMessage);
            return;
        }
        XMediatorLogger.INSTANCE.info(CacheLogTags.category, () -> addingMessage(discardedInstances));
        this.discardedInstances.addAll(discardedInstances);
    }

    @Override
    @Nullable
    public final ArrayList getAll() {
        // With instance caching disabled it returns null and leaves queued instances in place for
        // a later call.
        if (!XMediatorToggles.INSTANCE.isInstanceCachingEnabled()) {
            return null;
        }
        ArrayList arrayList = new ArrayList();
        // poll can still return null if another thread empties the queue between the check and the
        // call, so nulls are skipped. Example: three queued instances give a list of three and an
        // empty queue.
        while (!this.discardedInstances.isEmpty()) {
            CachedInstance poll = this.discardedInstances.poll();
            if (poll != null) {
                arrayList.add(poll);
            }
        }
        logDiscardedInstances(arrayList);
        return arrayList;
    }

    /**
     * Logs the drained batch at debug level when it is empty, and at info level with the count and
     * details otherwise.
     */
    public static void logDiscardedInstances(ArrayList discardedInstances) {
        if (discardedInstances.isEmpty()) {
            XMediatorLogger.INSTANCE.debug(CacheLogTags.category, DiscardedCachedInstancesRepository::noDiscardedInstancesFoundMessage);
        } else {
            XMediatorLogger.INSTANCE.info(CacheLogTags.category, () -> reportingMessage(discardedInstances));
        }
    }

    public static String noDiscardedInstancesFoundMessage() {
        return "Discarded cached instances repository - No discarded instances found.";
    }

    public static String reportingMessage(List list) {
        return "Discarded cached instances repository - Reporting " + list.size() + " discarded instances: " + kotlin.collections.CollectionsKt.joinToString$default(list, null, null, null, 0, null, item -> describeReportedInstance((CachedInstance) item), 31, null);
    }

    public static String noDiscardedInstancesToAddMessage() {
        return "Discarded cached instances repository - No discarded instances to add.";
    }

    public static String addingMessage(List list) {
        return "Discarded cached instances repository - Adding " + list.size() + " discarded instances: " + kotlin.collections.CollectionsKt.joinToString$default(list, null, null, null, 0, null, item -> describeAddedInstance((CachedInstance) item), 31, null);
    }

    /**
     * Example: id "a" and lossEcpm 1.5 start the text "[id=a, lossEcpm=1.5, notifyParams=", then
     * MapAppender appends the params with ']' as the closing character.
     */
    public static CharSequence describeReportedInstance(CachedInstance cachedInstance) {
        StringBuilder sb = new StringBuilder("[id=");
        sb.append(cachedInstance.id);
        sb.append(", lossEcpm=");
        sb.append(cachedInstance.lossEcpm);
        sb.append(", notifyParams=");
        return MapAppender.appendMapWithSeparator(sb, cachedInstance.notifyParams, ']');
    }

    /**
     * Same format as describeReportedInstance, used for the adding message instead.
     */
    public static CharSequence describeAddedInstance(CachedInstance cachedInstance) {
        StringBuilder sb = new StringBuilder("[id=");
        sb.append(cachedInstance.id);
        sb.append(", lossEcpm=");
        sb.append(cachedInstance.lossEcpm);
        sb.append(", notifyParams=");
        return MapAppender.appendMapWithSeparator(sb, cachedInstance.notifyParams, ']');
    }
}
