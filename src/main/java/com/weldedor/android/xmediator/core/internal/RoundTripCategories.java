/*
 * Supplies two log category strings for round trip messages, one general and one for debug detail,
 * both constants set in a static initializer.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.logging.Category;

import org.jetbrains.annotations.NotNull;

public final class RoundTripCategories {

    @NotNull
    public static final String roundTrip;

    @NotNull
    public static final String roundTripDebug;

    static {
        roundTrip = "ROUNDTRIP";
        roundTripDebug = "ROUNDTRIP-DEBUG";
    }
}
