/*
 * Forwards app events, purchases and ad impressions to every analytics service listed by
 * PluginServiceProvider, but only while the plugin analytics routing toggle is on. Each route
 * method copies the incoming event's fields into a plugin-side event object and hands it to each
 * service in turn. A failure for one service is caught and logged as a plugin warning, so the
 * remaining services still get the event.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.api.entities.AppEvent;
import com.drabenex.xmediator.core.api.entities.CustomProperties;
import com.drabenex.xmediator.core.api.entities.ImpressionData;
import com.drabenex.xmediator.core.api.entities.PurchaseEvent;
import com.drabenex.xmediator.core.domain.plugin.AnalyticsService;
import com.drabenex.xmediator.core.domain.plugin.PluginServiceProvider;
import com.drabenex.xmediator.core.utils.XMediatorToggles;
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

import java.util.Map;

import kotlin.ExceptionsKt;
import kotlin.collections.MapsKt;

import org.jetbrains.annotations.Nullable;

public final class AnalyticsEventRouter {
    @Nullable
    public static volatile AnalyticsEventRouter instance;

    public static void routeAppEvent(AppEvent event) {
        // The toggle is read once per call. When it is off, no service is contacted and nothing is
        // logged.
        if (XMediatorToggles.INSTANCE.isPluginAnalyticsEventRoutingEnabled()) {
            for (AnalyticsService service : PluginServiceProvider.INSTANCE.allAnalytics()) {
                // The try block sits inside the loop, so each service fails on its own. An
                // exception from reading the event itself is also caught and logged once per
                // service.
                try {
                    String name = event.getName();
                    CustomProperties properties = event.getProperties();
                    Map parameters;
                    // Missing properties, or properties whose getAll returns null, become an empty
                    // map, so services never receive a null parameter map.
                    if (properties == null || (parameters = properties.getAll()) == null) {
                        parameters = MapsKt.emptyMap();
                    }
                    Boolean isCustom = event.getCustom();
                    service.logEvent(new AnalyticsAppEvent(name, parameters, isCustom));
                } catch (Exception e) {
                    XMediatorLogger.INSTANCE.warning(PluginCategory.plugin, () -> appEventErrorMessage(e));
                }
            }
        }
    }

    public static void routePurchase(PurchaseEvent event) {
        if (XMediatorToggles.INSTANCE.isPluginAnalyticsEventRoutingEnabled()) {
            for (AnalyticsService service : PluginServiceProvider.INSTANCE.allAnalytics()) {
                try {
                    // Purchase fields are passed in the order amount, currency, SKU, name.
                    service.logPurchase(
                            new AnalyticsPurchaseEvent(event.getAmount(), event.getCurrency(), event.getSku(), event.getName()));
                } catch (Exception e) {
                    XMediatorLogger.INSTANCE.warning(PluginCategory.plugin, () -> purchaseErrorMessage(e));
                }
            }
        }
    }

    public static void routeImpression(ImpressionData data) {
        if (XMediatorToggles.INSTANCE.isPluginAnalyticsEventRoutingEnabled()) {
            for (AnalyticsService service : PluginServiceProvider.INSTANCE.allAnalytics()) {
                try {
                    float ecpm = data.getEcpm();
                    float revenue = data.getRevenue();
                    String subNetworkName = data.getSubNetworkName();
                    String mediation = data.getMediation();
                    String adNetwork = data.getAdNetwork();
                    String creativeId = data.getCreativeId();
                    String placementId = data.getPlacementId();
                    String adSpace = data.getAdSpace();
                    String adUnitId = data.getId();
                    String adType = data.getAdType();
                    // The constructor order differs from the getter order above: mediation and ad
                    // network come before the sub-network name, and ad space comes before
                    // placement id. The ad unit id comes from getId.
                    service.logImpression(new AnalyticsImpressionData(ecpm, revenue, mediation, adNetwork, subNetworkName,
                            creativeId, adSpace, placementId, adUnitId, adType));
                } catch (Exception e) {
                    XMediatorLogger.INSTANCE.warning(PluginCategory.plugin, () -> impressionErrorMessage(e));
                }
            }
        }
    }

    /**
     * Each of the three message builders puts a label for the routed kind in front of the
     * exception's full stack trace; impressions are labeled as ad revenue.
     */
    public static final String appEventErrorMessage(Exception e) {
        return "Error routing app event: " + ExceptionsKt.stackTraceToString(e);
    }

    public static final String purchaseErrorMessage(Exception e) {
        return "Error routing purchase: " + ExceptionsKt.stackTraceToString(e);
    }

    public static final String impressionErrorMessage(Exception e) {
        return "Error routing ad revenue: " + ExceptionsKt.stackTraceToString(e);
    }
}
