/*
 * Holds one shared creative type, starting as UNKNOWN.
 */
package com.drabenex.xmediator.mediation.applovin.internal;

public abstract class AdLoadStatus {

    /**
     * Volatile, so a write on one thread is seen by readers on others.
     */
    public static volatile CreativeType2 status = CreativeType2.UNKNOWN;
}
