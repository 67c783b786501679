/*
 * Builds and sends messages to XMediatorLogger under the AD-PROVIDER tag. Each log method puts the
 * formatting inside a lambda, so the message supplier runs only when the logger calls that lambda.
 * The text is the bare message, or "prefix -> message" when a prefix is given.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.logging.Category;
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;

public final class AdProviderLogger {
    @NotNull
    public static final String TAG = "AD-PROVIDER";

    /**
     * An empty prefix gives the bare message, and prefix "ad1" with message "loaded" gives "ad1 ->
     * loaded". The supplier's result is cast to String, so any other type throws
     * ClassCastException.
     */
    public static final String formatPrefixed(String prefix, Function0 message) {
        StringBuilder builder = new StringBuilder();
        String head = prefix.length() == 0 ? "" : prefix + " -> ";
        builder.append(head);
        builder.append(((String)message.invoke()));
        return builder.toString();
    }

    public static final String formatPrefixedConcat(String prefix, Function0 message) {
        StringBuilder builder = new StringBuilder();
        String head = prefix.length() == 0 ? "" : prefix.concat(" -> ");
        builder.append(head);
        builder.append(((String)message.invoke()));
        return builder.toString();
    }

    public static final void logDebug(@NotNull String prefix, @NotNull Function0 message) {
        XMediatorLogger logger = XMediatorLogger.INSTANCE;
        logger.debug(TAG, () -> AdProviderLogger.formatPrefixed(prefix, message));
    }

    /**
     * The prefix passed here is always empty, so the logged text never has an arrow.
     */
    public static final void logInfo(@NotNull Function0 message) {
        XMediatorLogger logger = XMediatorLogger.INSTANCE;
        logger.info(TAG, () -> AdProviderLogger.formatPrefixedConcat("", message));
    }
}
