package com.ironsource.adqualitysdk.sdk.bridge;

public abstract class XorCipherState {
    public static int index;
    public static int step;
    public static final Object lock = new Object();
}
