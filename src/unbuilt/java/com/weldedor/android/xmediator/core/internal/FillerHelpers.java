/*
 * Builds the retry gate for one ad placement. Each call creates a fresh AppVisibilityMonitor and
 * passes a logging callback that tags messages with the placement followed by "(filler)". The
 * callback returns Unit.INSTANCE, as the function type it is passed as requires.
 */
package com.weldedor.android.xmediator.core.internal;

import kotlin.Unit;

public final class FillerHelpers {
    public static final RetryGate createFiller(
        DispatcherProvider dispatcherProvider,
        AdPlacement adPlace,
        ForegroundWatcher foregroundWatcher
    ) {
        return new RetryGate(
            new AppVisibilityMonitor(),
            dispatcherProvider,
            foregroundWatcher,
            message -> {
                DebugLogger.logDebug(adPlace + "(filler)", () -> (String) message);
                return Unit.INSTANCE;
            }
        );
    }
}
