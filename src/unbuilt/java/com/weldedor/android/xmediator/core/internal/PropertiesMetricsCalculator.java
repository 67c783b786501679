/*
 * Answers metric requests from user properties and configuration. process computes the value for
 * the request's metric and logs it at info level. Only two metrics get real values: seconds since
 * the user's install date (or a configured fallback time), and a sum of configured
 * first-impression eCPMs over the matched ad types. Every other listed metric logs a warning and
 * yields Missing. The METRICS configuration section is created from the settings factory again on
 * each use, so configuration changes are seen on the next request.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.api.entities.UserProperties;
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType;
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

import java.util.Date;
import java.util.Map;
import java.util.Set;

import kotlin.NoWhenBranchMatchedException;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PropertiesMetricsCalculator implements ResponseProcessor {
    @NotNull
    public final UserPropertiesStore userPropertiesProvider;
    @NotNull
    public final AdObjectFactory settings;

    public PropertiesMetricsCalculator(@NotNull UserPropertiesStore userPropertiesProvider, @NotNull AdObjectFactoryImpl settings) {
        this.userPropertiesProvider = userPropertiesProvider;
        this.settings = settings;
    }

    /**
     * Chooses by the ordinal of request.metric. Ordinal 4 gives seconds since install, ordinal 5
     * gives the summed first-impression eCPM, and the other ordinals from 0 to 14 give Missing.
     * Any ordinal outside 0 to 14 throws NoWhenBranchMatchedException.
     */
    public final ThresholdValue2 computeMetric(ImpressionMetricsRequest request, EvaluationContext context) {
        switch (request.metric.ordinal()) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
                XMediatorLogger.INSTANCE.warning(CappingLogCategories.metricsLogCategory, () -> unhandledMetricMessage(request));
                return ThresholdValue2.Missing.INSTANCE;
            case 4:
                // Reads the user properties afresh on every call, so an install date that is set
                // later is picked up on the next request.
                Date installDate = ((UserProperties) this.userPropertiesProvider.properties.get()).getInstallDate();
                // Seconds since install; without an install date the configured initial metrics time is used
                long elapsedSeconds = installDate != null ? (context.timestamp.getTime() - installDate.getTime()) / 1000
                        : kotlin.time.c.B(this.settings.create(ConfigSection.Type.METRICS).metrics.initialMetricsTime);
                // Integer division truncates: a gap of 90,999 ms becomes 90 seconds. A context
                // timestamp earlier than the install date gives a negative count.
                return new ThresholdValue2.Number(elapsedSeconds);
            case 5:
                MetricMatcher metricMatcher = request.matcher;
                // A request without a matcher passes null, which makes sumEcpm use every AdType
                // entry.
                Set<? extends AdType> adTypes = metricMatcher != null ? metricMatcher.adTypes : null;
                Double sumEcpm = this.sumEcpm(adTypes);
                // A null sum only comes from an empty ad-type set, and it is turned into Missing
                // rather than zero.
                if (sumEcpm != null) {
                    return new ThresholdValue2.Number(sumEcpm);
                }
                return ThresholdValue2.Missing.INSTANCE;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    public static final String unhandledMetricMessage(ImpressionMetricsRequest request) {
        return "Properties Metrics received unhandled " + request.metric;
    }

    public static final String returnedMetricMessage(ThresholdValue2 thresholdValue2, ImpressionMetricsRequest request) {
        return "Properties Metrics returned " + thresholdValue2 + " for " + request.metric;
    }

    @Override
    @Nullable
    public final Object process(@NotNull ImpressionMetricsRequest request, @NotNull EvaluationContext context, @NotNull Continuation<? super ThresholdValue2> continuation) {
        // Computes synchronously and returns the value directly, so this suspend entry point never
        // suspends.
        ThresholdValue2 metric = computeMetric(request, context);
        XMediatorLogger.INSTANCE.info(CappingLogCategories.metricsLogCategory, () -> returnedMetricMessage(metric, request));
        return metric;
    }

    /**
     * Sums the configured first-impression eCPM of each resolved ad type; types missing from the
     * map add nothing. For example, types {A, B} with values A=0.5 and B=1.25 give 1.75. It
     * returns null only when the resolved set is empty, which needs an explicitly empty set from
     * the matcher.
     */
    public final Double sumEcpm(Set<? extends AdType> adTypes) {
        Set resolvedAdTypes = adTypes;
        if (adTypes == null) {
            // A null set means every ad type, taken from AdType.getEntries().
            resolvedAdTypes = kotlin.collections.g0.M1(AdType.getEntries());
        }
        if (resolvedAdTypes.isEmpty()) {
            XMediatorLogger.INSTANCE.warning(CappingLogCategories.metricsLogCategory, PropertiesMetricsCalculator::emptyAdTypesMessage);
            return null;
        }

        Map floorValues = this.settings.create(ConfigSection.Type.METRICS).metrics.firstImpressionEcpm;
        if (floorValues == null) {
            floorValues = kotlin.collections.x0.k();
        }

        double ecpm = 0.0;
        for (Object adType : resolvedAdTypes) {
            // Looks up each entry with the AdType object itself, so the map's keys must be AdType
            // values. Each Float is widened to double as it is added.
            Float f = (Float) floorValues.get(adType);
            if (f != null) {
                ecpm += f;
            }
        }
        return ecpm;
    }

    public static final String emptyAdTypesMessage() {
        return "Properties Metrics received empty adTypes for first ecpm";
    }
}
