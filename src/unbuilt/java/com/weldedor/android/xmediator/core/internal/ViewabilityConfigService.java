/*
 * Resolves the viewability settings for an ad from a map held in
 * ViewabilityConfigRegistry.configurations. updateConfigurations replaces that map, and because
 * the map is static, every instance sees the new one. getConfiguration falls back through keys
 * from most to least specific. Depending on toggles and the adapter, it may return a copy of the
 * config whose fourth constructor argument is forced to true. getDefaultConfiguration uses only
 * the generic keys.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType;
import com.drabenex.xmediator.core.utils.XMediatorToggles;
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

import java.util.List;
import java.util.Map;

import kotlin.NoWhenBranchMatchedException;

import org.jetbrains.annotations.NotNull;

public final class ViewabilityConfigService {

    public ViewabilityConfigService() {
        Map<String, ViewabilityConfig> defaults = ViewabilityConfigRegistry.configurations;
    }

    public final void updateConfigurations(@NotNull Map<String, ViewabilityConfig> configurations) {
        XMediatorLogger.INSTANCE.debug(ViewabilityLogCategory.tag, () -> "ViewabilityConfigurationService#updateConfigurations: " + configurations);

        // The new map replaces the old one entirely; entries are not merged.
        ViewabilityConfigRegistry.configurations = configurations;
    }

    @NotNull
    public final ViewabilityConfig getConfiguration(
            @NotNull AdType type,
            @NotNull AdSpace space,
            @NotNull String placementId,
            @NotNull String adapterName
    ) {
        // With the early full-key toggle on, an exact space.placement.type entry is returned as
        // stored, bypassing the impression toggles below.
        ViewabilityConfig fullMatch = XMediatorToggles.INSTANCE.getViewabilityEarlyFullKeysMatch()
                ? ViewabilityConfigRegistry.configurations.get(space.value + "." + placementId + "." + type.getValue())
                : null;

        if (fullMatch != null) {
            return fullMatch;
        } else {
            // Most specific key first, then the generic defaults
            List<String> keys = kotlin.collections.w.q(
                    space.value + "." + placementId + "." + type.getValue(),
                    space.value + "." + placementId,
                    "default.".concat(placementId),
                    space.value,
                    "default." + type.getValue(),
                    "default"
            );

            // Used when none of the six keys is present.
            ViewabilityConfig baseConfig = ViewabilityConfig.DEFAULT;
            // For space "s", placement "p" and type "t", the keys are tried in the order "s.p.t",
            // "s.p", "default.p", "s", "default.t" and "default", and the first one found wins.
            for (String key : keys) {
                ViewabilityConfig matchingConfig = ViewabilityConfigRegistry.configurations.get(key);
                if (matchingConfig != null) {
                    baseConfig = matchingConfig;
                    break;
                }
            }

            ViewabilityConfig mapped = baseConfig;

            // True for the X3M space, or when either of the two toggles is on.
            boolean isValid = space == AdSpace.X3M
                    || XMediatorToggles.INSTANCE.isEnabled("skip_force_mediation_sdk_impression")
                    || XMediatorToggles.INSTANCE.isEnabled(
                    "force_mediation_" + space.value + "_sdk_impression_disabled"
            );

            // Stays true whenever isValid is false, so in that case the forced copy below is
            // returned.
            boolean isManualEnabledAndValid = true;
            if (isValid) {
                switch (type) {
                    case BANNER:
                        // Checked per adapter: banners use the "banner" impression toggle, while
                        // interstitial, rewarded and app-open ads share the "fullscreen" toggle.
                        isManualEnabledAndValid = ImpressionToggles.isEnabled(XMediatorToggles.INSTANCE, adapterName, "banner");
                        break;
                    case INTERSTITIAL:
                    case REWARDED:
                    case APP_OPEN:
                        isManualEnabledAndValid = ImpressionToggles.isEnabled(XMediatorToggles.INSTANCE, adapterName, "fullscreen");
                        break;
                    case NATIVE:
                        isManualEnabledAndValid = true;
                        break;
                    default:
                        // Reached for any AdType value that is not listed above.
                        throw new NoWhenBranchMatchedException();
                }
            }

            // When true, returns a new config that copies every field of mapped but passes true as
            // the fourth argument; otherwise returns mapped itself.
            return isManualEnabledAndValid
                    ? new ViewabilityConfig(
                    mapped.minVisibleTimeMs,
                    mapped.checkIntervalMs,
                    mapped.visibilityCriteria,
                    true,
                    mapped.initialDelayMs,
                    mapped.timeoutMs,
                    mapped.maxTrackingTimeMs
            )
                    : mapped;
        }
    }

    @NotNull
    public final ViewabilityConfig getDefaultConfiguration(@NotNull AdType type) {
        // Tries "default.<type>" before "default", and returns ViewabilityConfig.DEFAULT if
        // neither key is present.
        List<String> keys = kotlin.collections.w.q(
                "default." + type.getValue(),
                "default"
        );

        ViewabilityConfig defaultConfig = ViewabilityConfig.DEFAULT;
        for (String key : keys) {
            ViewabilityConfig matchingConfig = ViewabilityConfigRegistry.configurations.get(key);
            if (matchingConfig != null) {
                defaultConfig = matchingConfig;
                break;
            }
        }

        return defaultConfig;
    }
}
