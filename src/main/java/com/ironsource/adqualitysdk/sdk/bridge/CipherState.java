package com.ironsource.adqualitysdk.sdk.bridge;

public abstract class CipherState
{
    public static int index;
    public static char value;
    public static final Object lock = new Object();
}
