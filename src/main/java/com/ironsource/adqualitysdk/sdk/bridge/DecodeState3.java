/*
 * Package-wide static state: one lock object and two mutable integer counters.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

public abstract class DecodeState3 {
    public static final Object lock = new Object();
    public static int lockCountA;
    public static int lockCountB;
}
