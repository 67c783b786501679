/*
 * Picks the context for an ad request: the Activity when config.useActivityContext is set and the
 * weak reference still holds it, and the given context in every other case.
 */
package com.drabenex.xmediator.mediation.google_ads.internal;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;

public abstract class ContextResolver {
    public static final Context resolveContext(AdConfig2 config, WeakReference<Activity> weakReference, Context context) {
        if (config.useActivityContext) {
            Activity activity = (Activity) weakReference.get();
            if (activity != null) {
                return activity;
            }
            return context;
        }
        return context;
    }
}
