/*
 * Builds banner video ads from ad data and runs their lifecycle. createVastAd maps a subtype to a
 * unit, and a BannerVastAd then goes through preload, render and close. preload parses the media
 * entry, downloads its url with FileLoader and reports the result to every preload listener.
 * render draws the components, starts a ViewabilityMeasurer whose callback pauses or resumes the
 * player and marks the impression, and then starts playback. close collapses the banner and stops
 * the measurer and player, and the player's completion listener also calls it.
 */
package io.display.sdk.ads;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import io.display.sdk.ads.components.VideoPlayer;
import io.display.sdk.ads.components.ViewabilityMeasurer;
import io.display.sdk.ads.supers.BannerAdInterface;
import io.display.sdk.ads.supers.VastAd;
import io.display.sdk.ads.tools.FileLoader;
import io.display.sdk.exceptions.AdViewException;
import io.display.sdk.exceptions.DioSdkInternalException;

import java.lang.ref.WeakReference;
import java.util.Iterator;

import org.json.JSONObject;

public final class Banner {



    /**
     * Only "videoVast" yields a unit, with format "video". Any other subtype returns null, so
     * callers must check the result.
     */
    static AdUnit createVastAd(String subtype, String requestId, JSONObject data, JSONObject offering) {
        AdUnit adUnit = null;

        switch(subtype){
            case "videoVast":
                adUnit = new Banner.BannerVastAd(requestId, data, offering);
                adUnit.setFormat("video");
                break;


        }

        return adUnit;
    }


    final static class BannerVastAd extends VastAd implements BannerAdInterface{
        ViewabilityMeasurer viewabilityMeasurer;

        public BannerVastAd(String requestId, JSONObject data, JSONObject offering) {
            super(requestId, data, offering);
        }

        public final void setVideoFeatures(){
            this.player.setFeature("defaultMute", true);
            this.player.setFeature("soundControl", true);
            this.player.setFeature("showTimer", true);
            this.player.setFeature("continuous", true);
            this.player.setFeature("adLabel", true);
            this.player.setFeature("viewabilityChange", true);
            // The completion listener makes a finished video collapse the banner through close().
            this.player.addOnCompleteListener(new VideoPlayer.OnCompletionListener() {
                public void onComplete() {
                    BannerVastAd.this.close();
                }
            });
        }

        public final void preload() {

            try {
                // A parse failure is only printed. Listeners hear onError below only if videoData
                // is still null afterwards.
                this.parseMediaFile();
            } catch (DioSdkInternalException e) {
                e.printStackTrace();
            }

            String url;

            if (this.videoData == null) {
                Iterator iterator = this.preloadListeners.iterator();

                while(iterator.hasNext()) {
                    OnPreloadListener listener = (OnPreloadListener)iterator.next();
                    listener.onError();
                }

            } else {
                // optString does not throw when "url" is missing, so the download is attempted
                // with whatever string it returns.
                url = this.videoData.optString("url");
                this.url = url;
                FileLoader loader = new FileLoader(url);
                // The listener is set before exec() so the download result has somewhere to go.
                // Each outcome is passed on to every preload listener.
                loader.listener = new FileLoader.OnLoadedListener() {
                    public void onLoaded() {
                        Iterator iterator = BannerVastAd.this.preloadListeners.iterator();

                        while(iterator.hasNext()) {
                            OnPreloadListener listener = (OnPreloadListener)iterator.next();
                            listener.onLoaded();
                        }

                    }

                    public void onLoadError() {
                        Iterator iterator = BannerVastAd.this.preloadListeners.iterator();

                        while(iterator.hasNext()) {
                            OnPreloadListener listener = (OnPreloadListener)iterator.next();
                            listener.onError();
                        }

                    }
                };
                loader.exec();
            }
        }

        public final void render(Context ctx) throws DioSdkInternalException {
            // Held weakly so the ad does not keep the caller's context alive.
            this.context = new WeakReference<>(ctx);
            this.renderAdComponents();

            this.beenRendered = true;

            // Readings arrive through the listener below. The first check is posted after
            // m.interval on a Handler bound to the calling thread's Looper.
            this.viewabilityMeasurer = new ViewabilityMeasurer(50L);

            this.viewabilityMeasurer.listener = new ViewabilityMeasurer.OnViewabilityChangeListener() {
                public void onViewabilityChange(int visiblePercent) {
                    // The test is strictly above 50, so a reading of 50 percent counts as hidden
                    // and 51 as visible. The impression is marked on the first visible reading
                    // only, because the impressed flag guards it.
                    boolean isVisible = visiblePercent > 50;
                    BannerVastAd.this.player.setVisible(isVisible);
                    if (isVisible) {
                        if(!BannerVastAd.this.impressed) {
                            BannerVastAd.this.markImpressed();
                        }

                        if (!BannerVastAd.this.player.isPlaying()) {
                            BannerVastAd.this.player.resume();
                        }
                    } else if(BannerVastAd.this.player.isPlaying()) {
                        BannerVastAd.this.player.pause();
                    }

                }
            };
            ViewabilityMeasurer m = this.viewabilityMeasurer;
            RelativeLayout v = this.player.layout;
            Handler h = new Handler();
            h.postDelayed(m.newCheckRunnable(v, h), m.interval);
            this.playFromFile();
        }

        public final void close() {
            super.close();

            int height;
            try {
                if (Build.VERSION.SDK_INT >= 11) {
                    View container = this.getView();
                    height = container.getLayoutParams().height;
                    // A zero height returns here, which also keeps height from being used as a
                    // divisor in the animator. In that case the measurer and player lines below do
                    // not run.
                    if (height == 0) {
                        return;
                    }

                    // Animates the height from its current value down to 0 over 400 ms, e.g. from
                    // 240 to 0.
                    ValueAnimator anim = ValueAnimator.ofInt(new int[]{height, 0});
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)this.getView().getLayoutParams();
                    anim.setDuration(400L).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        public void onAnimationUpdate(ValueAnimator animation) {
                            lp.height = (Integer)animation.getAnimatedValue();
                            // This is integer division: value / height is 1 only while value
                            // equals height. With height 240, a value of 200 gives 0, so the
                            // margins drop to zero on the first smaller frame.
                            lp.topMargin *= (Integer)animation.getAnimatedValue() / height;
                            lp.bottomMargin *= (Integer)animation.getAnimatedValue() / height;
                            container.requestLayout();
                        }
                    });
                    anim.start();
                } else {
                    // ValueAnimator needs API 11, so older devices only pause and hide the layout.
                    // 8 is View.GONE.
                    this.player.pause();
                    this.player.layout.setVisibility(8);
                }

                this.viewabilityMeasurer.stopped = true;

                this.player.stop();

            }catch(AdViewException e) {
                Log.e("io.display.sdk.ads", "Player is not defined.");
            }
        }
    }
}
