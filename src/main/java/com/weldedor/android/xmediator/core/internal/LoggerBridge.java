/*
 * Forwards log calls from the LogSink interface to the shared XMediatorLogger, picking the logger
 * method that matches the level. The message supplier is handed on as is.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.logging.Level;
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;

public final class LoggerBridge implements LogSink {

    /**
     * Shared instance; the class has no state.
     */
    @NotNull
    public static final LoggerBridge INSTANCE = new LoggerBridge();

    @Override
    public void write(@NotNull Level level, @NotNull String tag, @NotNull Function0 message) {
        // getClass() serves as a null check and throws NullPointerException on a null argument
        // before any logging.
        level.getClass();
        tag.getClass();
        message.getClass();
        // DEBUG, INFO, WARN and ERROR each go to the logger method of the same severity. NONE
        // drops the message without invoking the supplier. Any other enum value throws.
        switch (level) {
            case DEBUG:
                XMediatorLogger.INSTANCE.debug(tag, message);
                break;
            case INFO:
                XMediatorLogger.INSTANCE.info(tag, message);
                break;
            case WARN:
                XMediatorLogger.INSTANCE.warning(tag, message);
                break;
            case ERROR:
                XMediatorLogger.INSTANCE.error(tag, message);
                break;
            case NONE:
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

}
