/*
 * Holds a log tag set to InMobiGdprManager's simple class name.
 */
package com.garlano.ituner.ad.inmobi;

public final class InMobiGdprManagerKt {
    static final String TAG = InMobiGdprManager.class.getSimpleName();
}
