/*
 * Package-wide static fields: one lock object and four mutable integers, open to any class.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

public abstract class CipherState3 {
    public static final Object lock = new Object();

    public static int lockCountB;
    public static int lockCountA;
    public static int index;
    public static int key;
}
