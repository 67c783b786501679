/*
 * A queued task that, when executed, empties the entry map of one ItemStore in place, so every key
 * lookup on that store afterwards finds nothing.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import java.util.Map;

public final class ClearTask extends Task3 {
    public ItemStore store;

    public ClearTask(ItemStore store) {
        this.store = store;
    }

    @Override
    public final void execute() {
        Map<String, StoreEntry> entries = ItemStore.getEntries(store);

        if (entries != null) {
            entries.clear();
        }
    }
}
