/*
 * Mutable holder with one nullable field pointing at a ViewabilityFrameLayout.
 */
package com.weldedor.android.xmediator.core.internal;

import org.jetbrains.annotations.Nullable;

public final class AdRequestHolder {

    @Nullable
    public ViewabilityFrameLayout request;
}
