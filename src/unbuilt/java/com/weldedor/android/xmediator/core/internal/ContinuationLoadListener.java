/*
 * Turns a loadable's load callbacks into one result for a waiting continuation. Each callback
 * unregisters this listener from the loadable, then resumes the continuation with either a success
 * pairing the loadable with its load info or the load error.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.domain.core.EitherKt;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener;
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError;

public final class ContinuationLoadListener implements LoadableListener {

    public final kotlinx.coroutines.p $continuation;
    public final Loadable $loadable;

    public ContinuationLoadListener(Loadable loadable, kotlinx.coroutines.p continuation) {
        this.$loadable = loadable;
        this.$continuation = continuation;
    }

    @Override
    public final void onLoaded(AdapterLoadInfo adapterLoadInfo) {
        // Calling getClass on the argument throws at once if it is null, before the listener is
        // cleared.
        adapterLoadInfo.getClass();
        // Clears the registration before resuming, so this listener is no longer the loadable's
        // listener when the continuation continues.
        this.$loadable.setLoadListener(null);
        this.$continuation.resumeWith(kotlin.s.b(EitherKt.success(kotlin.x.a(this.$loadable, adapterLoadInfo))));
    }

    @Override
    public final void onFailedToLoad(AdapterLoadError adapterLoadError) {
        adapterLoadError.getClass();
        this.$loadable.setLoadListener(null);
        this.$continuation.resumeWith(kotlin.s.b(EitherKt.error(adapterLoadError)));
    }

    @Override
    public final void onLoaded(String str) {
        this.$loadable.setLoadListener(null);
        // The string-only callback wraps the string in an AdapterLoadInfo, so it resumes with the
        // same success shape as the other onLoaded.
        this.$continuation.resumeWith(kotlin.s.b(EitherKt.success(kotlin.x.a(this.$loadable, new AdapterLoadInfo(str, null, null, 6, null)))));
    }
}
