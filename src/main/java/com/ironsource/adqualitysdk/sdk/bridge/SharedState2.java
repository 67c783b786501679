/*
 * Static int and lock object, shared by every user of the class.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

public abstract class SharedState2 {

    public static int state;
    public static final Object lock = new Object();

}
