/*
 * Fetches a waterfall from a remote source, either as a first request or a follow-up, through
 * suspending calls that take a Continuation. Each resumes with an Either holding an HttpError on
 * failure or a Waterfall on success.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.api.entities.HttpError;
import com.drabenex.xmediator.core.domain.core.Either;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RemoteInstanceSource {

    @Nullable
    Object find(@NotNull WaterfallRequest waterfallRequest, @NotNull kotlin.coroutines.Continuation<? super Either<? extends HttpError, Waterfall>> continuation);

    @Nullable
    Object findNext(@NotNull NextWaterfallRequest nextWaterfallRequest, @NotNull kotlin.coroutines.Continuation<? super Either<? extends HttpError, Waterfall>> continuation);
}
