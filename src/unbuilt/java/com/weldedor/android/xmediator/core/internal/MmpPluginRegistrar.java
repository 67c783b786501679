/*
 * Accepts a plugin object and checks whether it implements MMPService. If it does, its attribution
 * callback is hooked so received data is applied to user properties through the scheduler. The
 * plugin is then registered with PluginServiceProvider as an MMP plugin, and its class is logged.
 * Objects of any other type only produce a warning and are neither hooked nor registered.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.domain.plugin.MMPService;
import com.drabenex.xmediator.core.domain.plugin.PluginServiceProvider;
import com.drabenex.xmediator.core.domain.plugin.PluginType;
import com.drabenex.xmediator.core.utils.XMediatorToggles;
import com.drabenex.xmediator.core.utils.logging.Category;
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public final class MmpPluginRegistrar {

    @NotNull
    public final ConsentProvider pluginTracker;

    @NotNull
    public final Scheduler userProperties;

    /**
     * The scheduler is kept as userProperties and the ad type registry as pluginTracker.
     */
    public MmpPluginRegistrar(@NotNull Scheduler scheduler, @NotNull AdTypeRegistry adTypeRegistry) {
        this.userProperties = scheduler;
        this.pluginTracker = adTypeRegistry;
    }

    public static final String notMmpServiceMessage(Object obj) {
        return "Plugin class " + obj.getClass().getName() + " does not implement MMPService";
    }

    public final void registerMmpPlugin(@NotNull Object obj) {
        MMPService service = obj instanceof MMPService ? (MMPService) obj : null;
        if (service == null) {
            XMediatorLogger xMediatorLogger = XMediatorLogger.INSTANCE;
            Category.Companion.getClass();
            String str = LogTags2.TAG;
            xMediatorLogger.warning(LogTags2.TAG, () -> notMmpServiceMessage(obj));
            return;
        }
        // The callback is attached before registration, so it is already in place when the plugin
        // is registered.
        service.setOnAttributionDataReceived(map -> register$lambda$0(this, (Map) map));
        PluginServiceProvider.INSTANCE.register(obj, PluginType.MMP);
        XMediatorLogger xMediatorLogger2 = XMediatorLogger.INSTANCE;
        Category.Companion.getClass();
        String str2 = LogTags2.TAG;
        xMediatorLogger2.info(LogTags2.TAG, () -> pluginInitializedMessage(obj, service));
    }

    public static final kotlin.h0 register$lambda$0(MmpPluginRegistrar mmpPluginRegistrar, Map map) {
        // Throws at once on a null map.
        map.getClass();
        // The toggle is checked on every delivery rather than once at registration, so switching
        // it affects the next batch of data. While the toggle is off, data is ignored.
        if (!XMediatorToggles.INSTANCE.isPluginMmpTrackAttributionEnabled()) {
            return kotlin.h0.a;
        }
        mmpPluginRegistrar.userProperties.applyUserProperties(map);
        XMediatorLogger xMediatorLogger = XMediatorLogger.INSTANCE;
        Category.Companion.getClass();
        String str = LogTags2.TAG;
        xMediatorLogger.debug(LogTags2.TAG, () -> attributionAppliedMessage(map));
        return kotlin.h0.a;
    }

    public static final String attributionAppliedMessage(Map map) {
        // Logs only the key set, so attribution values never reach the log.
        return "Attribution data applied to user properties: " + map.keySet();
    }

    public static final String pluginInitializedMessage(Object obj, MMPService service) {
        return "MMP Plugin initialized: " + obj.getClass().getName() + " " + service;
    }
}
