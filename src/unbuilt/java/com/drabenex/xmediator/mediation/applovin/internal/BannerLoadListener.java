/*
 * Receives the banner adapter's load outcome for one BannerAdLoader call and resumes that call's
 * continuation with an Either. A loaded MaxAd goes through MaxAdMapper. On success, the mapped
 * MaxBidSuccess is stored on the owning loader before resuming.
 */
package com.drabenex.xmediator.mediation.applovin.internal;

import com.applovin.mediation.MaxAd;
import com.drabenex.xmediator.core.domain.core.Either;
import com.drabenex.xmediator.core.domain.core.EitherKt;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError;
import com.drabenex.xmediator.core.utils.SafeContinuation;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;

public final class BannerLoadListener implements AppLovinBannerAd.BannerLoadListener {
    public final SafeContinuation continuation;
    public final BannerAdLoader owner;

    public BannerLoadListener(BannerAdLoader owner, SafeContinuation continuation) {
        this.continuation = continuation;
        this.owner = owner;
    }

    @Override
    public final void onAdLoaded2(MaxAd ad) {
        Either retaliate = MaxAdMapper.toBidSuccess(ad);
        if (retaliate instanceof Either.Error) {
            EitherKt.error(((Either.Error) retaliate).getError());
        } else if (retaliate instanceof Either.Success) {
            // Written before resume, so the loader's loadedAd is already set when the waiting
            // caller continues.
            owner.loadedAd = (MaxBidSuccess) ((Either.Success) retaliate).getValue();
            EitherKt.success(Unit.INSTANCE);
        } else {
            // Reached only if the Either is neither Error nor Success; the continuation is then
            // never resumed.
            throw new NoWhenBranchMatchedException();
        }
        // The mapper's Either, error or success, is what the caller receives.
        continuation.resume(retaliate);
    }

    @Override
    public final void onRequestFailed(AdapterLoadError.RequestFailed event) {
        // A request failure skips mapping and leaves the owner's loadedAd unchanged.
        continuation.resume(EitherKt.error(event));
    }
}
