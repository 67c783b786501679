/*
 * Receives the parts of one error through separate calls: five nullable text fields and an int
 * status code.
 */
package com.weldedor.android.xmediator.core.internal;

import org.jetbrains.annotations.Nullable;

public interface ErrorCallback {
    void onCategory(@Nullable String category);
    void onSource(@Nullable String source);
    void onMessage(@Nullable String message);
    void onDetails(@Nullable String details);
    void onName(@Nullable String name);
    void onStatusCode(int statusCode);
}
