/*
 * Wraps a Long in ValueWrapper and adds no behaviour of its own.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

public final class LongHolder extends ValueWrapper {
    public LongHolder(Long l) {
        super(l);
    }
}
