/*
 * Holds a lock object and static int fields, all starting at zero, for code that synchronizes on
 * that lock to share between calls.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

public abstract class SharedState3 {
    public static final Object lock = new Object();
    public static int counter;
    public static int index = 0;
    public static int length = 0;
    public static int cursorIndex;
    public static int blockLength;
    public static int rounds;
}
