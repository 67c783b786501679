package com.ironsource.adqualitysdk.sdk.bridge;

public abstract class XorDecoderState {
    public static int index;
    public static final Object lock = new Object();
}
