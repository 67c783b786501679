package com.ironsource.adqualitysdk.sdk.bridge;

// One keyed item of the item store: its value and whether it is active.
public final class StoreEntry {
    public enum State { INACTIVE, ACTIVE }

    private final String key;
    private String value;
    private State state = State.INACTIVE;
    private ItemStore.Listener listener;

    public StoreEntry(String key) {
        this.key = key;
    }

    public final String getKey() {
        return key;
    }

    public final String getValue() {
        return value;
    }

    public final State getState() {
        return state;
    }

    public final void setState(State state) {
        this.state = state;
    }

    public final void setListener(ItemStore.Listener listener) {
        this.listener = listener;
    }
}
