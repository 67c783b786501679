/*
 * Holds public readiness and progress counters with final getters; reset returns all four to their
 * initial state.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

public abstract class SpecBase
        extends BridgeBase {

    public boolean ready;
    public int index;
    public int total;
    public int size;

    public final boolean isReady() {
        return ready;
    }

    public final int getIndex() {
        return index;
    }

    public final int getTotal() {
        return total;
    }

    public final int getSize() {
        return size;
    }

    /**
     * Subclasses may override this, but they should still clear these fields.
     */
    public void reset() {
        size = index = total = 0;
        ready = false;
    }

    public static abstract class SpecBaseBuilder extends BridgeBase {
    }
}
