/*
 * A static lock object and three shared, mutable static integers.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

public abstract class DecodeState {
    public static int counter;
    public static final Object lock = new Object();
    public static int index;
    public static int position;
}
