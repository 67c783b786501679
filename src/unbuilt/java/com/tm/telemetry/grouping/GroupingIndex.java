/*
 * Sorts items into lists keyed by the LoggableEntry that the indexer derives from each item. Items
 * with equal keys share one list, kept in the order they were added.
 */
package com.tm.telemetry.grouping;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class GroupingIndex<T> {

    public interface Indexer<T>{

        LoggableEntry keyOf(T entry);

        EntryKind getKind();
    }

    public final HashMap<LoggableEntry, List<T>> groups = new HashMap<LoggableEntry, List<T>>();
    public final Indexer<T> indexer;

    public GroupingIndex(Indexer<T> byPackageAndHour) {
        super();
        indexer = byPackageAndHour;
    }

    private void addToGroup(T smsEntry) {
        // Null items are skipped without calling the indexer.
        if(smsEntry == null){
            return;
        }

        final LoggableEntry key = indexer.keyOf(smsEntry);

        List<T> group;
        if(groups.containsKey(key)){
            group = groups.get(key);
        }
        else {
            group = new ArrayList<T>();
        }

        group.add(smsEntry);
        // Putting the list back is needed for a new key; for an existing key it replaces the list
        // with itself.
        groups.put(key, group);
    }

    public final void addAll(List<T> allmms) {
        for (T mmsEntry : allmms) {
            addToGroup(mmsEntry);
        }
    }

}
