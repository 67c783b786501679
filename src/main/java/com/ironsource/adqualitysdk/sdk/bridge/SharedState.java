/*
 * Holds one static lock object and three mutable static int fields, shared process-wide.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

public abstract class SharedState {
    public static final Object lock = new Object();
    public static int count;
    public static int counter;
    public static int index;
}
