/*
 * A queued task that sets the state of one ItemStore entry when executed, skipping a key with no
 * entry; an ACTIVE state here is what ItemStore checks count.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

public final class SetStateTask extends Task3 {
    public ItemStore store;
    public String key;
    public StoreEntry.State state;

    public SetStateTask(ItemStore store, String key, StoreEntry.State state) {
        this.store = store;
        this.key = key;
        this.state = state;
    }

    @Override
    public final void execute() {
        StoreEntry entry = ItemStore.getEntry(store, key);

        if (entry != null) {
            entry.setState(state);
        }
    }
}
