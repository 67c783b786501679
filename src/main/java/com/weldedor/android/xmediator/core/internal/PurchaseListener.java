/*
 * Single suspending callback for a purchase event; as a Kotlin suspend function it takes a
 * continuation and may return the suspension marker.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.api.entities.PurchaseEvent;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PurchaseListener {
    @Nullable
    Object handlePurchase(@NotNull PurchaseEvent purchaseEvent, @NotNull Continuation<? super Unit> continuation);
}
