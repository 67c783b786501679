package com.ironsource.adqualitysdk.sdk.bridge;

/**
 * Shared static cipher working values plus a lock object; it has no methods, so how the fields are
 * used and locked is left to callers.
 */
public abstract class CipherState
{
    public static int index;
    public static char value;
    public static final Object lock = new Object();
    public static int position;
    public static int counter;
    public static char current;
    public static char previous;
    public static char scratch;
    public static int key;
}
