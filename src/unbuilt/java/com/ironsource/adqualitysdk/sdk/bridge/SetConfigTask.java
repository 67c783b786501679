/*
 * A queued task that, when executed, gives one ItemStore entry a new EntryConfig; a key with no
 * entry, or a null map, leaves the store unchanged.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

public final class SetConfigTask extends Task3 {

    public ItemStore store;
    public String key;
    public EntryConfig config;
    public boolean enabled;

    public SetConfigTask(ItemStore store, String key, EntryConfig config, boolean enabled) {
        this.store = store;
        this.key = key;
        this.config = config;
        this.enabled = enabled;
    }

    @Override
    public final void execute() {
        StoreEntry entry = ItemStore.getEntry(store, key);

        if (entry != null) {
            entry.setConfig(config);
        }
    }
}
