package com.ironsource.adqualitysdk.sdk.bridge;

public abstract class KeyedXorState {
    public static int index;
    public static int multiplier;
    public static final Object lock = new Object();
}
