/*
 * Single-method interface with a no-argument complete() callback that returns nothing.
 */
package com.weldedor.android.xmediator.core.internal;

public interface Completable {
    void complete();
}
