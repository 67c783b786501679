/*
 * Each getter draws a fresh random UUID, so name and description change on every call and do not
 * refer to the same UUID. The description is the HelperMethodsKt.short_ form.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.HelperMethodsKt;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public final class UuidGenerator implements Describable {
    @Override
    @NotNull
    public final String getName() {
        return UUID.randomUUID().toString();
    }

    @Override
    @NotNull
    public final String getDescription() {
        return HelperMethodsKt.short_(UUID.randomUUID());
    }
}
