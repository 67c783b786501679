package com.ironsource.adqualitysdk.sdk.bridge;

public abstract class DecoderState {
    public static int index;
    public static final Object LOCK = new Object();
}
