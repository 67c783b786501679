/*
 * Keeps a map from string keys to StoreEntry objects and answers questions about their states.
 * Entries are added and read by key, and the map is shared with the task classes through the
 * static getters. isSatisfied builds a lowercased key list from NameSource and returns true only
 * when every listed key is ACTIVE and at least one unlisted key is ACTIVE too.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ItemStore {
    public Map<String, StoreEntry> entries = new HashMap<>();

    public ItemStore() {
        new Handler(Looper.getMainLooper());
    }

    public static StoreEntry getEntry(ItemStore store, String key) {
        return store.entries != null ? store.entries.get(key) : null;
    }

    // Getters

    public static Map<String, StoreEntry> getEntries(ItemStore store) {
        return store.entries;
    }

    // Methods

    public final String getValue(String key) {
        StoreEntry entry = entries != null ? entries.get(key) : null;
        return (entry != null ? entry.getValue() : null);
    }

    public final boolean allInState(List<String> keys) {
        for (String key : keys) {
            StoreEntry entry = entries != null ? entries.get(key) : null;
            // A key with no entry fails the check, so a store missing any listed key returns
            // false; an empty key list returns true.
            if (entry == null || !(entry.getState() == StoreEntry.State.ACTIVE)) return false;
        }

        return true;
    }

    public final void addEntry(String key) {
        entries.put(key, new StoreEntry(key));
    }

    public final boolean hasActiveOutside(List<String> keys) {
        if (entries != null && !entries.isEmpty()) {
            for (String key : entries.keySet()) {
                // Keys are compared exactly, so callers must pass them in the stored case;
                // isSatisfied lowercases them first.
                if (!keys.contains(key)) {
                    StoreEntry entry = entries != null ? entries.get(key) : null;

                    if (entry != null && entry.getState() == StoreEntry.State.ACTIVE) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    @SuppressWarnings("unchecked")
    public final synchronized boolean isSatisfied(boolean all) {
        List<String> keys = new ArrayList<>();

        if (all) {
            // The list is cast unchecked, so an element that is not a String fails with
            // ClassCastException inside this loop.
            for (String name : (List<String>) NameSource.getAllNames()) {
                keys.add(name.toLowerCase());
            }
        } else {
            keys.add(NameSource.getCurrentName().toLowerCase());
        }

        // Example: entries a and b both ACTIVE with current name A gives keys [a]; a passes and b
        // is active outside the list, so the result is true, while a store holding only a returns
        // false.
        return allInState(keys) && hasActiveOutside(keys);
    }

    public interface Listener extends JsCallback { }
}
