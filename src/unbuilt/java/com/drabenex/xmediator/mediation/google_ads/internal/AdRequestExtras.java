/*
 * Builds an extras bundle from the config and weak context via ExtrasPopulator, and attaches it to
 * the request builder for AdMobAdapter.
 */
package com.drabenex.xmediator.mediation.google_ads.internal;

import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;

import java.lang.ref.WeakReference;

public abstract class AdRequestExtras {
    public static final AdManagerAdRequest.Builder addExtras(AdManagerAdRequest.Builder builder, WeakReference context, AdConfig3 config) {
        Bundle bundle = new Bundle();
        ExtrasPopulator.populate(bundle, config, context);
        // An empty bundle is skipped, so the builder comes back unchanged.
        if (!bundle.isEmpty()) {
            builder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);
        }
        return builder;
    }
}
