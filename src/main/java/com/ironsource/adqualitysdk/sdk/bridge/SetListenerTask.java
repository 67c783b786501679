/*
 * A queued task that attaches a listener to the ItemStore entry for one key when executed; a key
 * with no entry, or a null map, leaves the store unchanged.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

public final class SetListenerTask extends Task3 {

    public ItemStore store;
    public String key;
    public ItemStore.Listener listener;

    public SetListenerTask(ItemStore store, String key, ItemStore.Listener listener) {
        this.store = store;
        this.key = key;
        this.listener = listener;
    }

    @Override
    public final void execute() {
        StoreEntry entry = ItemStore.getEntry(store, key);

        if (entry != null) {
            entry.setListener(listener);
        }
    }
}
