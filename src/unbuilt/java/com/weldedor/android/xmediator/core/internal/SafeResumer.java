/*
 * Resumes a CancellableContinuation only while it is still active, and catches any Throwable
 * raised by the resume instead of letting it reach the caller. Both methods follow the same steps.
 * They check isActive, then resume with either the value or a failure built from the exception. On
 * an error they log a warning, then the stack trace at debug level, under the default category.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.SafeCallMessageProvider;
import com.drabenex.xmediator.core.utils.SafeCallStackTraceProvider;
import com.drabenex.xmediator.core.utils.SafeContinuation;
import com.drabenex.xmediator.core.utils.logging.Category;
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CancellableContinuation;

public final class SafeResumer implements SafeContinuation<Object> {
    public final CancellableContinuation continuation;

    public SafeResumer(CancellableContinuation continuation) {
        super();
        this.continuation = continuation;
    }

    @Override  // com.drabenex.xmediator.core.utils.SafeContinuation
    public final void resume(Object value) {
        // A continuation already completed or cancelled is skipped silently, so late or repeated
        // calls do nothing instead of throwing IllegalStateException.
        if(this.continuation.isActive()) {
            Continuation delegate = this.continuation;
            String category = Category.Companion.getDefault_07kVy60();
            try {
                // The value is passed to resumeWith as is, so a plain object resumes the
                // continuation as a success with that value.
                delegate.resumeWith(value);
            }
            catch(Throwable e) {
                XMediatorLogger logger = XMediatorLogger.INSTANCE;
                logger.warning(category, new SafeCallMessageProvider(e));
                logger.debug(category, new SafeCallStackTraceProvider(e));
            }
        }
    }

    @Override  // com.drabenex.xmediator.core.utils.SafeContinuation
    public final void resumeWithException(Throwable exception) {
        if(this.continuation.isActive()) {
            Continuation delegate = this.continuation;
            String category = Category.Companion.getDefault_07kVy60();
            try {
                delegate.resumeWith(ResultKt.createFailure(exception));
            }
            catch(Throwable e) {
                XMediatorLogger logger = XMediatorLogger.INSTANCE;
                logger.warning(category, new SafeCallMessageProvider(e));
                logger.debug(category, new SafeCallStackTraceProvider(e));
            }
        }
    }
}
