/*
 * Turns capping rule DTOs into CacheItemDetail objects. Each rule passes through parseTarget, then
 * each condition's metric, time window, optional matcher and operator. The methods signal
 * rejection by returning null after logging a warning or info, and each caller turns that null
 * into rejection of its own level. A bad condition rejects the whole rule. A bad rule is dropped
 * from the list while the other rules still parse. Unknown ad type strings are skipped one by one
 * rather than rejecting a rule, unless nothing usable is left. Operator and timespan names are
 * matched case-insensitively.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType;
import com.drabenex.xmediator.core.utils.XMediatorToggles;
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;
import kotlin.time.DurationKt;
import kotlin.time.DurationUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CappingParser {

    @NotNull
    public static List<CacheItemDetail> parseRules(@Nullable List<TargetingRule> cappingRules) {
        // With the capping toggle off, the rules are not read at all; the caller gets an empty
        // list, the same as for null rules.
        if (!XMediatorToggles.INSTANCE.isCappingEnabled() || cappingRules == null) {
            XMediatorLogger.INSTANCE.info(CappingParserLogTag.tag, () -> "Capping is either disabled or rules are null");

            return CollectionsKt.emptyList();
        }
        List<CacheItemDetail> resultRules = new ArrayList<>();

        // Rules that fail are skipped, so the result keeps the input order minus the rejected ones
        // and may be empty.
        for (TargetingRule cappingRule : cappingRules) {
            CacheItemDetail parsedRule = parseRule(cappingRule);
            if (parsedRule != null) {
                resultRules.add(parsedRule);
            }
        }

        return resultRules;
    }

    @Nullable
    public static CacheItemDetail parseRule(TargetingRule rule) {
        // The target is checked first, so a rule with a bad target is dropped without its
        // conditions being parsed.
        RuleTarget parsedTarget = parseTarget(rule.getTarget());
        if (parsedTarget == null) {
            XMediatorLogger.INSTANCE.warning(CappingParserLogTag.tag, () -> "Rule " + rule.getRuleId() + " has invalid target. Will be ignored");
            return null;
        }

        ArrayList<WaterfallEntry> conditions = parseConditions(rule.getConditions());
        if (conditions == null) {
            XMediatorLogger.INSTANCE.warning(CappingParserLogTag.tag, () -> "Rule " + rule.getRuleId() + " has null or invalid conditions");
            return null;
        }

        return new CacheItemDetail(rule.getRuleId(), parsedTarget, conditions);
    }

    @Nullable
    public static RuleTarget parseTarget(TargetDto target) {
        Iterable<String> adTypes = target.getAdTypes();
        Set<AdType> parsedAdTypes;
        // A null adTypes list means "not given" and stays null, while a given list with every
        // entry unknown becomes an empty set; the later checks treat the two cases differently.
        if (adTypes != null) {
            List<AdType> validAdTypes = new ArrayList<>();
            for (String adType : adTypes) {
                AdType parsedAdType = AdType.Companion.fromAPIValue(adType);
                if (parsedAdType == null) {
                    XMediatorLogger.INSTANCE.warning(CappingParserLogTag.tag, () -> "Unknown adType in target: " + adType);
                } else {
                    validAdTypes.add(parsedAdType);
                }
            }
            // Converting to a set drops duplicate ad types that resolve to the same value.
            parsedAdTypes = CollectionsKt.toSet(validAdTypes);
        } else {
            parsedAdTypes = null;
        }

        List<String> adSpaces = target.getAdSpaces();
        Set<String> parsedAdSpaces = adSpaces != null ? CollectionsKt.toSet(adSpaces) : null;

        // Both lists absent is rejected here with its own message; the next check catches lists
        // that are present but empty or wholly unknown.
        if (parsedAdTypes == null && parsedAdSpaces == null) {
            XMediatorLogger.INSTANCE.warning(CappingParserLogTag.tag, () -> "Target has both adTypes and adSpaces as null");

            return null;
        }

        // One non-empty side is enough, so the RuleTarget may carry a null or empty set on the
        // other side. For example, adSpaces null plus adTypes holding only unknown strings is
        // rejected, but adding one known type keeps the rule.
        boolean hasAdTypes = parsedAdTypes != null && !parsedAdTypes.isEmpty();
        boolean hasAdSpaces = parsedAdSpaces != null && !parsedAdSpaces.isEmpty();
        if (!hasAdTypes && !hasAdSpaces) {
            XMediatorLogger.INSTANCE.warning(CappingParserLogTag.tag, () -> "Target has no valid elements in adTypes or adSpaces");

            return null;
        }

        return new RuleTarget(parsedAdTypes, parsedAdSpaces);
    }

    @Nullable
    public static ArrayList<WaterfallEntry> parseConditions(List<ConditionDto> conditions) {
        ArrayList<WaterfallEntry> resultConditions = new ArrayList<>();

        // The conditions list must be non-null because the loop dereferences it. An empty list
        // yields an empty result, not null, so the rule is accepted with no conditions.
        for (ConditionDto condition : conditions) {
            // A null entry stands for an unrecognized condition; one such entry rejects the entire
            // rule, not just that condition.
            if (condition == null) {
                XMediatorLogger.INSTANCE.info(CappingParserLogTag.tag, () -> "Rule contains unknown condition type, rejecting entire rule");

                return null;
            }
            ImpressionMetricsRequest metric = parseMetric(condition.getMetric());
            if (metric == null) {
                return null;
            }
            WaterfallEntry.Operator.Matcher operator = parseOperator(condition.getOperator(), condition.getValue());
            if (operator == null) {
                return null;
            }
            resultConditions.add(new WaterfallEntry(metric, operator));
        }

        return resultConditions;
    }

    @Nullable
    public static ImpressionMetricsRequest parseMetric(MetricCondition condition) {
        String metric = condition.getMetric();
        PublicIpResult transformedMetric = null;
        // Compares against each apiValue ignoring case and takes the first match in
        // PublicIpResult.ALL order.
        for (PublicIpResult entry : PublicIpResult.ALL) {
            if (StringsKt.equals(entry.apiValue, metric, true)) {
                transformedMetric = entry;
                break;
            }
        }
        if (transformedMetric == null) {
            XMediatorLogger.INSTANCE.warning(CappingParserLogTag.tag, () -> "Unknown metric: " + condition.getMetric());
            return null;
        }

        ImpressionTimeWindow timeWindow = parseTimespan(condition.getTimespan());
        if (timeWindow == null) {
            return null;
        }

        // A matcher is optional: when absent the request carries null, but when present and
        // invalid the whole metric, and so the rule, is rejected.
        if (condition.getMatcher() != null) {
            MetricMatcher metricMatcher = parseMatcher(condition.getMatcher());
            if (metricMatcher == null) {
                XMediatorLogger.INSTANCE.warning(CappingParserLogTag.tag, () -> "Invalid matcher for metric: " + condition.getMetric());

                return null;
            }
            return new ImpressionMetricsRequest(transformedMetric, timeWindow, metricMatcher);
        }

        return new ImpressionMetricsRequest(transformedMetric, timeWindow, null);
    }

    @Nullable
    public static WaterfallEntry.Operator.Matcher parseOperator(String operatorName, double value) {
        ComparisonOperator operator;
        // Locale.ROOT keeps lowercasing independent of the device locale, so "GE" becomes "ge"
        // everywhere. Note the mapping le to LTE, ge to GTE and ne to NEQ. The numeric value is
        // passed through unchecked.
        switch (operatorName.toLowerCase(Locale.ROOT)) {
            case "eq":
                operator = ComparisonOperator.EQ;
                break;
            case "lt":
                operator = ComparisonOperator.LT;
                break;
            case "le":
                operator = ComparisonOperator.LTE;
                break;
            case "gt":
                operator = ComparisonOperator.GT;
                break;
            case "ge":
                operator = ComparisonOperator.GTE;
                break;
            case "ne":
                operator = ComparisonOperator.NEQ;
                break;
            default:
                XMediatorLogger.INSTANCE.warning(CappingParserLogTag.tag, () -> "Unknown operator: " + operatorName);

                return null;
        }

        return new WaterfallEntry.Operator.Matcher(operator, value);
    }

    @Nullable
    public static ImpressionTimeWindow parseTimespan(TimespanValueDto timespan) {
        // The timespan name is compared in lowercase, and only "seconds" uses the numeric value.
        switch (timespan.getTimespan().toLowerCase(Locale.ROOT)) {
            case "seconds":
                // The value must be present and positive. For example, 3600 becomes a window of
                // 3600 seconds, while 0, a negative number or null is rejected.
                if (timespan.getValue() != null && timespan.getValue() > 0L) {
                    return new ImpressionTimeWindow.Seconds(DurationKt.toDuration(timespan.getValue(), DurationUnit.SECONDS));
                }
                XMediatorLogger.INSTANCE.warning(CappingParserLogTag.tag, () -> "Invalid period value: " + timespan.getValue() + " for timespan: " + timespan.getTimespan());

                return null;
            // Session and lifetime windows are singletons and ignore any numeric value sent with
            // them.
            case "current_session":
                return ImpressionTimeWindow.CurrentSession.INSTANCE;
            case "lifetime":
                return ImpressionTimeWindow.Lifetime.INSTANCE;
            default:
                XMediatorLogger.INSTANCE.warning(CappingParserLogTag.tag, () -> "Unknown timespan: " + timespan.getTimespan());

                return null;
        }
    }

    @Nullable
    public static MetricMatcher parseMatcher(@Nullable ConfigFilters filters) {
        if (filters == null) {
            return null;
        }
        Iterable<String> adTypes = filters.getAdTypes();
        Set<AdType> parsedAdTypes;
        if (adTypes != null) {
            List<AdType> validAdTypes = new ArrayList<>();
            for (String adType : adTypes) {
                AdType parsedAdType = AdType.Companion.fromAPIValue(adType);
                if (parsedAdType == null) {
                    XMediatorLogger.INSTANCE.warning(CappingParserLogTag.tag, () -> "Unknown adType in matcher: " + adType);
                } else {
                    validAdTypes.add(parsedAdType);
                }
            }
            parsedAdTypes = CollectionsKt.toSet(validAdTypes);
        } else {
            parsedAdTypes = null;
        }

        // Unlike parseTarget, ad types that are given but all unknown reject the matcher even when
        // adSpaces or skus are present.
        if (adTypes != null && (parsedAdTypes == null || parsedAdTypes.isEmpty())) {
            XMediatorLogger.INSTANCE.warning(CappingParserLogTag.tag, () -> "All adTypes in matcher are invalid");

            return null;
        }

        List<String> adSpaces = filters.getAdSpaces();
        Set<String> transformedParsedAdSpace = adSpaces != null ? CollectionsKt.toSet(adSpaces) : null;

        List<String> skus = filters.getSkus();
        Set<String> transformedParsedSku = skus != null ? CollectionsKt.toSet(skus) : null;

        // At least one of the three filters must be non-empty. Null and empty sets are kept as
        // they are for the other filters.
        if (parsedAdTypes != null && !parsedAdTypes.isEmpty()
                || transformedParsedAdSpace != null && !transformedParsedAdSpace.isEmpty()
                || transformedParsedSku != null && !transformedParsedSku.isEmpty()) {
            return new MetricMatcher(parsedAdTypes, transformedParsedAdSpace, transformedParsedSku);
        }

        XMediatorLogger.INSTANCE.warning(CappingParserLogTag.tag, () -> "ConditionMatcher has no valid fields");

        return null;
    }
}
