/*
 * Sends repository log messages to XMediatorLogger under the "AD-REPO" category. Each message is
 * wrapped in a lambda, so it is built only when the logger invokes that lambda. A non-empty prefix
 * is joined to the supplied text with " -> ", and an empty prefix leaves the text as it is.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.logging.Category;
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;

public final class AdRepoLogger {

    @NotNull
    public static final String CATEGORY;

    @NotNull
    public static final String CACHE_CATEGORY;

    @NotNull
    public static final String IAF_CATEGORY;

    static {
        CATEGORY = "AD-REPO";
        CACHE_CATEGORY = "AD-REPO-CACHE";
        IAF_CATEGORY = "IAF";
    }

    /**
     * logDebug and logInfo reject a null prefix or supplier up front through getClass(). logError
     * checks only the supplier up front, and its prefix is first read inside buildErrorMessage.
     */
    public static final void logDebug(@NotNull String str, @NotNull Function0 function) {
        str.getClass();
        function.getClass();
        XMediatorLogger xMediatorLogger = XMediatorLogger.INSTANCE;
        String category = CATEGORY;
        xMediatorLogger.debug(category, () -> buildDebugMessage(str, function));
    }

    /**
     * The three build methods share this logic: prefix "load" with supplier text "done" gives
     * "load -> done", while prefix "" gives just "done".
     */
    public static final String buildDebugMessage(String str, Function0 function) {
        if (!(str.length() > 0)) {
            return (String) function.invoke();
        }
        return str + " -> " + ((String) function.invoke());
    }

    public static final void logError(@NotNull String str, @NotNull Function0 function) {
        function.getClass();
        XMediatorLogger xMediatorLogger = XMediatorLogger.INSTANCE;
        String category = CATEGORY;
        xMediatorLogger.error(category, () -> buildErrorMessage(str, function));
    }

    public static final String buildErrorMessage(String str, Function0 function) {
        if (!(str.length() > 0)) {
            return (String) function.invoke();
        }
        return str + " -> " + ((String) function.invoke());
    }

    public static final void logInfo(@NotNull String str, @NotNull Function0 function) {
        str.getClass();
        function.getClass();
        XMediatorLogger xMediatorLogger = XMediatorLogger.INSTANCE;
        String category = CATEGORY;
        xMediatorLogger.info(category, () -> buildInfoMessage(str, function));
    }

    public static final String buildInfoMessage(String str, Function0 function) {
        if (!(str.length() > 0)) {
            return (String) function.invoke();
        }
        return str + " -> " + ((String) function.invoke());
    }
}
