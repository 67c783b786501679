/*
 * Sends debug messages under LogTags2.TAG, each prefixed with a fixed "AdvertisingIdRetriever: "
 * label.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

import kotlin.jvm.functions.Function0;

public final class AdvertisingIdLogger {
    public static void logDebug(Function0 message) {
        XMediatorLogger.INSTANCE.debug(LogTags2.TAG, () -> buildMessage(message));
    }

    /**
     * Invokes the supplier and casts its result to String, so a supplier that returns something
     * other than a String makes this throw.
     */
    public static final String buildMessage(Function0 function0) {
        return "AdvertisingIdRetriever: " + (String) function0.invoke();
    }
}
