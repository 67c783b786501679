/*
 * Polls a banner view every 50 ms on the given handler, working out what percentage of its height
 * is on screen and storing it on the measurer. When that rounded percentage changes while the view
 * is visible, it updates the banner player's viewable flag. Above 50% it marks the ad impressed
 * once and resumes playback; otherwise it pauses. The loop ends once the measurer's stopped flag
 * is set.
 */
package io.display.sdk.ads.components;

import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import io.display.sdk.ads.BannerAd;
import io.display.sdk.ads.BannerViewabilityListener;

public final class ViewabilityPoller implements Runnable {
    private final ViewabilityMeasurer measurer;
    private final View                view;
    private final Handler             handler;

    public ViewabilityPoller(ViewabilityMeasurer measurer, View view, Handler handler) {
        this.measurer = measurer;
        this.view = view;
        this.handler = handler;
    }

    @Override
    public void run() {
        if (!measurer.stopped) {
            Rect currentVisibleRect = new Rect();
            boolean isVisible = this.view.getGlobalVisibleRect(currentVisibleRect);
            // A visible rect whose top equals the view's own top counts as not visible.
            isVisible = isVisible && currentVisibleRect.top != this.view.getTop();
            float viewableRatio = 0;
            if (isVisible) {
                // Example: 120 of 300 px visible gives 40%, which is not viewable, while 180 of
                // 300 gives 60%, which is.
                viewableRatio =
                        ((float) currentVisibleRect.height() / (float) this.view.getHeight()) *
                        100f;
            }
            // Nothing is updated while the view is not visible, so the last percentage stays
            // stored.
            if (isVisible && Math.round(viewableRatio) != measurer.viewablePercent) {
                measurer.viewablePercent = Math.round(viewableRatio);
                Log.d("io.display.sdk.ads", measurer.viewablePercent + "% viewable");
                if (measurer.listener != null) {
                    boolean viewable = measurer.viewablePercent > 50;
                    // measurer.listener must be a BannerViewabilityListener, or this cast throws.
                    BannerViewabilityListener bannerListener = (BannerViewabilityListener) measurer.listener;
                    VideoPlayer player = bannerListener.ad.player;
                    if (player.isFeatureSet("viewabilityChange")) {
                        player.viewable = viewable;
                    } else {
                        // Without the viewabilityChange feature the player is always flagged
                        // viewable.
                        player.viewable = true;
                    }
                    if (viewable) {
                        BannerAd bannerAd = bannerListener.ad;
                        if (!bannerAd.impressed) {
                            bannerAd.markImpressed();
                        }
                        if (!bannerListener.ad.player.isPlaying()) {
                            bannerListener.ad.player.resume();
                        }
                    } else if (bannerListener.ad.player.isPlaying()) {
                        bannerListener.ad.player.pause();
                    }
                }
            }

            // Reposting happens only while not stopped, so the loop ends on the first run after
            // stopped is set.
            this.handler.postDelayed(this, 50L);
        }
    }
}
