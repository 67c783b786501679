/*
 * A ValueWrapper that only passes a Boolean to its parent constructor.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

public final class BooleanWrapper extends ValueWrapper {
    public BooleanWrapper(Boolean bool) {
        super(bool);
    }
}
