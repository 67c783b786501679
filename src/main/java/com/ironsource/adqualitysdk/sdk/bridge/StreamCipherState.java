package com.ironsource.adqualitysdk.sdk.bridge;

public abstract class StreamCipherState {
    public static int index;
    public static char current;
    public static final Object lock = new Object();
}
