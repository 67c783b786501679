/*
 * Static helpers that log under AdLogUtils.iafTag at debug, info or warning level. Each one builds
 * the text "message -> result of block" inside a supplier, so the block runs only when the logger
 * invokes that supplier.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;

public final class LogHelper {

    public static final void debug(@NotNull String message, @NotNull Function0 block) {
        // Wrapping in a lambda defers the call to block until the logger asks for the text.
        XMediatorLogger.INSTANCE.debug(AdLogUtils.iafTag, () -> debugMessage(message, block));
    }

    public static final String debugMessage(String str, Function0 block) {
        // For message "load" and a block returning "ok", the result is "load -> ok". A non-String
        // result throws ClassCastException, and null prints as "null".
        return str + " -> " + (String) block.invoke();
    }

    public static final void info(@NotNull String message, @NotNull Function0 block) {
        XMediatorLogger.INSTANCE.info(AdLogUtils.iafTag, () -> infoMessage(message, block));
    }

    public static final String infoMessage(String str, Function0 block) {
        return str + " -> " + (String) block.invoke();
    }

    public static final void warning(@NotNull String message, @NotNull Function0 block) {
        XMediatorLogger.INSTANCE.warning(AdLogUtils.iafTag, () -> warningMessage(message, block));
    }

    public static final String warningMessage(String str, Function0 block) {
        return str + " -> " + (String) block.invoke();
    }
}
