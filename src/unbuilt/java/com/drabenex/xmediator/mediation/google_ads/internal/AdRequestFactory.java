/*
 * Builds a Google AdRequest from an AdConfig and hands it to a caller-supplied consumer wrapped in
 * an Either. buildRequest fills one shared AdRequest.Builder with the request agent, an
 * AdMobAdapter network-extras bundle and custom targeting. With no request URL configured, it
 * builds at once and calls the consumer synchronously. With a request URL, it calls requestBid
 * instead, and the response reaches onBidResponse, which sets the ad string and builds before
 * calling the consumer.
 */
package com.drabenex.xmediator.mediation.google_ads.internal;

import android.os.Bundle;

import com.drabenex.xmediator.core.api.entities.HttpError;
import com.drabenex.xmediator.core.domain.core.Either;
import com.drabenex.xmediator.core.domain.core.EitherKt;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.NoWhenBranchMatchedException;

public final class AdRequestFactory {
    public final AdFormatTag adapter;
    public final AdConfig config;
    public final WeakReference activityRef;
    /**
     * Created once in the constructor and then changed by both buildRequest and onBidResponse, so
     * the two stages act on the same builder.
     */
    public final AdRequest.Builder requestBuilder;

    public AdRequestFactory(AdFormatTag adFormatTag, AdConfig adConfig, WeakReference weakReference) {
        super();
        AdRequest.Builder builder = new AdRequest.Builder();
        this.adapter = adFormatTag;
        this.config = adConfig;
        this.activityRef = weakReference;
        this.requestBuilder = builder;
    }

    public final void buildRequest(kotlin.jvm.functions.l consumer) {
        this.requestBuilder.setRequestAgent(this.config.requestAgent);
        Bundle extrasBundle = new Bundle();
        // ExtrasPopulator writes config.extras into the bundle first; the keys added below go into
        // the same bundle.
        ExtrasPopulator.populate(extrasBundle, this.config.extras, this.activityRef);
        String placementReqId = this.config.placementRequestId;
        if (placementReqId != null) {
            extrasBundle.putString("placement_req_id", placementReqId);
        }

        Map<String, String> customKeyVals = this.config.customKeyValues;
        if (customKeyVals != null) {
            // Custom key-values are nested as a single bundle under "admob_custom_keyvals" rather
            // than merged into the top-level extras.
            Bundle admobKeyvals = new Bundle();
            for (Map.Entry<String, String> entry : customKeyVals.entrySet()) {
                admobKeyvals.putString(entry.getKey(), entry.getValue());
            }
            extrasBundle.putBundle("admob_custom_keyvals", admobKeyvals);
        }
        // Attached only after every extras key is in place; the bundle is registered for
        // AdMobAdapter.
        this.requestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extrasBundle);
        AdRequest.Builder builder = this.requestBuilder;
        Map<String, Object> customTargeting = this.config.customTargeting;
        if (customTargeting != null) {
            for (Map.Entry<String, Object> entry : customTargeting.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();
                // Set values keep only their String elements, e.g. {"a", 3, "b"} becomes ["a",
                // "b"]; a set with no strings adds no targeting for that key.
                if (value instanceof Set) {
                    Iterable<String> iterable = (Set) value;
                    List<String> filteredList = new ArrayList<>();
                    for (Object item : iterable) {
                        String cast = item instanceof String ? (String) item : null;
                        if (cast != null) {
                            filteredList.add(cast);
                        }
                    }
                    List<String> finalList = filteredList;
                    if (finalList.isEmpty()) {
                        finalList = null;
                    }
                    if (finalList != null) {
                        AdRequest.Builder result = (AdRequest.Builder) builder.addCustomTargeting(key, (List<String>) finalList);
                    }
                } else if (value instanceof String) {
                    builder.addCustomTargeting(key, (String) value);
                } else if (this.config.addToStringValues) {
                    builder.addCustomTargeting(key, value.toString());
                }
            }
        }
        String requestUrl = this.config.requestUrl;
        // A request URL takes priority over adString: the bid response supplies the ad string and
        // the consumer is called from onBidResponse, so this method returns without building.
        if (requestUrl != null) {
            this.requestBid(requestUrl, consumer);
            return;
        }

        String adString = this.config.adString;
        AdRequest.Builder requestBuilder = this.requestBuilder;
        if (adString != null) {
            requestBuilder.setAdString(adString);
            consumer.invoke(EitherKt.success(requestBuilder.build()));
        } else {
            consumer.invoke(EitherKt.success(requestBuilder.build()));
        }
    }

    public static final kotlin.h0 onBidResponse(kotlin.jvm.functions.l consumer, AdRequestFactory adRequestFactory, Either result) {
        // A failed fetch becomes an AdapterLoadError.RequestFailed with code 100101 and the
        // HttpError message; the builder is left unbuilt.
        if (result instanceof Either.Error) {
            String message = ((HttpError) ((Either.Error) result).getError()).getMessage();
            consumer.invoke(EitherKt.error(new AdapterLoadError.RequestFailed(Integer.valueOf(100101), message, null, 4, null)));
            return kotlin.h0.a;
        } else if (!(result instanceof Either.Success)) {
            // Only Error and Success are handled; any other Either subtype throws.
            throw new NoWhenBranchMatchedException();
        } else {
            // The successful value is the ad string for the request, set on the shared builder
            // before it is built.
            String bidString = (String) ((Either.Success) result).getValue();
            adRequestFactory.requestBuilder.setAdString(bidString);
            consumer.invoke(EitherKt.success(adRequestFactory.requestBuilder.build()));
            return kotlin.h0.a;
        }
    }

    public final void requestBid(String url, kotlin.jvm.functions.l consumer) {
        // The callback routes the adapter's Either result back through onBidResponse together with
        // this factory and the original consumer.
        adapter.request(url, result -> onBidResponse(consumer, this, (Either) result));
    }
}
