/*
 * Installs StrictMode thread and VM policies on Android P and later, with a listener as the only
 * penalty, so each detected violation is written to the error log. Both policies hand their
 * callbacks to a DirectExecutor, so each violation is logged synchronously on the thread that
 * reports it, with its full stack trace, by logThreadViolation or logVmViolation. On older API
 * levels the call leaves StrictMode untouched.
 */
package com.weldedor.android.xmediator.core.internal

import android.os.Build
import android.os.StrictMode
import android.os.strictmode.Violation
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.util.concurrent.Executor

object StrictModeConfigurator {
    internal fun applyStrictModePolicies() {
        // The penalty listener and the Violation type are only available from API 28, hence the
        // version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            StrictMode.setThreadPolicy(
                StrictMode.ThreadPolicy.Builder()
                    .detectAll()
                    .penaltyListener(DirectExecutor()) { violation ->
                        logThreadViolation(violation)
                    }
                    .build(),
            )
            StrictMode.setVmPolicy(
                StrictMode.VmPolicy.Builder()
                    .detectActivityLeaks()
                    .detectLeakedClosableObjects()
                    .detectLeakedSqlLiteObjects()
                    .detectLeakedRegistrationObjects()
                    .penaltyListener(DirectExecutor()) { violation -> logVmViolation(violation) }
                    .build(),
            )
        }
    }

    private fun logThreadViolation(violation: Violation) {
        XMediatorLogger.error {
            "(StrictMode): Thread policy violation: ${violation.stackTraceToString()}"
        }
    }

    private fun logVmViolation(violation: Violation) {
        XMediatorLogger.error {
            "(StrictMode): VM policy violation: ${violation.stackTraceToString()}"
        }
    }

    /**
     * Runs each task at once on the calling thread, with no queue and no thread switch.
     */
    class DirectExecutor : Executor {
        override fun execute(runnable: Runnable) {
            runnable.run()
        }
    }
}
