/*
 * Wraps an Integer in the shared ValueWrapper base and adds no behaviour of its own.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

public final class IntegerValue extends ValueWrapper {

    public IntegerValue(Integer value) {
        super(value);
    }
}
