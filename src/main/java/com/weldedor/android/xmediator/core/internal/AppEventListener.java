/*
 * Callback interface whose implementers receive each AppEvent, which is annotated non-null.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.api.entities.AppEvent;

import org.jetbrains.annotations.NotNull;

public interface AppEventListener {
    void onAppEvent(@NotNull AppEvent event);
}
