/*
 * Supplies a timestamp as a long; implementers decide which clock backs it.
 */
package com.weldedor.android.xmediator.core.internal;

public interface TimestampProvider {

    long getTimestamp();
}
