/*
 * Implements one RxJava Consumer whose behavior is chosen by classId. Case 0 passes a Throwable to
 * the target AdvancedNativeAd's onLoadError. Any other value treats the target as an
 * AnalyticsEventsManager and the item as a FetchEligibleCampaignsResponse, then registers every
 * distinct, non-empty trigger event name across its campaigns. The caller must pair classId with a
 * target and item of matching types, or the casts throw ClassCastException.
 */
package com.garlano.ituner.ad.natives;

import android.text.TextUtils;

import com.google.firebase.inappmessaging.CommonTypesProto$TriggeringCondition;
import com.google.firebase.inappmessaging.internal.AnalyticsEventsManager;
import com.google.firebase.inappmessaging.internal.Logging;
import com.google.internal.firebase.inappmessaging.v1.CampaignProto$ThickContent;
import com.google.internal.firebase.inappmessaging.v1.sdkserving.FetchEligibleCampaignsResponse;

import io.reactivex.functions.Consumer;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;

public final class AdvancedNativeAd$$ExternalSyntheticLambda2 implements Consumer {
    public final int classId;
    public final Object target;

    public AdvancedNativeAd$$ExternalSyntheticLambda2(Object obj, int i) {
        this.classId = i;
        this.target = obj;
    }

    @Override
    public final void accept(Object obj) {
        switch (classId) {
            case 0:
                ((AdvancedNativeAd) target).onLoadError((Throwable) obj);
                return;
            default:
                AnalyticsEventsManager analyticsEventsManager = (AnalyticsEventsManager) target;
                FetchEligibleCampaignsResponse fetchEligibleCampaignsResponse = (FetchEligibleCampaignsResponse) obj;
                Objects.requireNonNull(analyticsEventsManager);
                // A set keeps each name once, so two campaigns triggered by the same event add it
                // a single time.
                HashSet hashSet = new HashSet();
                Iterator<CampaignProto$ThickContent> it = fetchEligibleCampaignsResponse.getMessagesList().iterator();
                while (it.hasNext()) {
                    for (CommonTypesProto$TriggeringCondition commonTypesProto$TriggeringCondition : it.next().getTriggeringConditionsList()) {
                        // Conditions whose event name is empty are skipped.
                        if (!TextUtils.isEmpty(commonTypesProto$TriggeringCondition.getEvent().getName())) {
                            hashSet.add(commonTypesProto$TriggeringCondition.getEvent().getName());
                        }
                    }
                }
                // More than 50 names only logs a message; the full set is still registered below.
                if (hashSet.size() > 50) {
                    Logging.logi("Too many contextual triggers defined - limiting to 50");
                }
                Logging.logd("Updating contextual triggers for the following analytics events: " + hashSet);
                analyticsEventsManager.handle.registerEventNames(hashSet);
                return;
        }
    }
}
