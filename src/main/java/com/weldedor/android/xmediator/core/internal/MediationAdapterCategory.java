/*
 * Holds the constant log category tag "MEDIATION-ADAPTER" for mediation adapter messages.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.logging.Category;

import org.jetbrains.annotations.NotNull;

public final class MediationAdapterCategory {
    @NotNull
    public static final String TAG = "MEDIATION-ADAPTER";
}
