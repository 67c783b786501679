/*
 * Holds the layouts and close button of an interstitial ad and drives how it appears. It waits
 * until the root layout is on screen, may animate it in, then starts an Open Measurement session,
 * marks the ad impressed and reports exposure. ShowContainerTask starts a close-button countdown
 * run by CloseButtonTimer, after which the button becomes an X that closes the ad. The listener
 * fields hold handler objects that are cast to concrete interstitial handlers to reach the ad, and
 * removeReferences drops the views so pending work stops touching them.
 */
package io.display.sdk.ads.components;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.criteo.publisher.e0.j;
import com.iab.omid.library.displayio.adsession.AdSession;
import com.iab.omid.library.displayio.adsession.AdSessionConfiguration;
import com.iab.omid.library.displayio.adsession.AdSessionContext;
import com.iab.omid.library.displayio.adsession.Owner;

import io.display.sdk.ads.InterstitialCloseHandler;
import io.display.sdk.ads.InterstitialOpenHandler;
import io.display.sdk.ads.InterstitialCloseEnabledHandler;
import io.display.sdk.ads.InterstitialKeyListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Container extends j {
    public OnOpenListener  openListener;
    public OnCloseListener closeListener;
    public OnCloseEnabledListener closeEnabledListener;
    public View                   view;
    public RelativeLayout         rootLayout;
    public RelativeLayout         contentLayout;
    public TextView               closeButton;
    public Context                context;
    public ShowContainerTask      showRunnable;
    public CloseButtonTimer closeTimer;
    public int countdownSeconds;
    /**
     * Second values already shown by the countdown. CloseButtonTimer shares this list and replaces
     * it when it finishes.
     */
    public ArrayList<Integer> shownSeconds;

    public Container(Context context) {
        shownSeconds = new ArrayList<>();
        // Keeps the application context instead of the one passed in, so the container does not
        // hold on to an Activity.
        this.context = context.getApplicationContext();
        rootLayout = new RelativeLayout(this.context);
        rootLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
    }

    public static void showWhenVisible(final Container container, final int duration) {
        if (container.rootLayout != null) {
            boolean isVisible;
            //Check if View is visible, at least partially.
            Rect rect = new Rect();
            container.rootLayout.getHitRect(rect);
            // getLocalVisibleRect returns false when no part of the root layout is on screen.
            isVisible = container.rootLayout.getLocalVisibleRect(rect);
            if (isVisible) {
                if (container.rootLayout != null) {
                    if (container.isFeatureSet("rotate")) {
                        ObjectAnimator animator;
                        if (container.isFeatureSet("mraidAd")) {
                            // With the mraidAd feature the layout slides in from its right edge
                            // over 800 ms. Otherwise it turns about the vertical axis from 270 to
                            // 360 degrees over 1200 ms.
                            animator = ObjectAnimator.ofFloat(container.rootLayout, "translationX", container.rootLayout.getWidth(), 0);
                            animator.setDuration(800);
                        } else {
                            animator = ObjectAnimator.ofFloat(container.rootLayout, "rotationY", 270, 360);
                            animator.setDuration(1200);
                        }
                        animator.setInterpolator(new AccelerateDecelerateInterpolator());
                        // The listener makes the layout visible when the animation starts and
                        // sends the exposure event when it ends.
                        animator.addListener(new RotationAnimatorListener(container));
                        animator.start();
                    } else {
                        container.rootLayout.setVisibility(View.VISIBLE);
                        container.sendExposureEvent();
                    }
                }
            } else {
                // Not visible yet - check again after the delay
                new Handler().postDelayed(new ShowWhenVisibleTask(container, duration), duration);
            }
        }
    }

    /**
     * Styles the close button as an oval with a top-to-bottom gradient of the given colours, a 6
     * px white border and alpha 230 of 255. closeButton must be set.
     */
    public final void applyGradientBackground(int[] bgColors) {
        GradientDrawable gradient = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, bgColors);
        gradient.setShape(GradientDrawable.OVAL);
        gradient.setStroke(6, Color.WHITE);
        gradient.setAlpha(230);
        gradient.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        closeButton.setBackground(gradient);
    }

    public final void startCloseButtonTimer() {
        // Without a closeButtonDelay option the X is shown at once.
        if (hasIntOption("closeButtonDelay")) {
            long delay = (long) getIntOption("closeButtonDelay");
            if (closeTimer != null) {
                // Cancelling the earlier timer keeps two countdowns from writing to the button
                // together.
                closeTimer.cancel();
            }
            // Update every 1/4 second
            closeTimer = new CloseButtonTimer(this, delay);
            closeTimer.start();
        } else {
            showCloseButton();
        }
    }

    public final void showCloseButton() {
        if (closeButton == null) {
            return;
        }
        countdownSeconds = 0;
        closeButton.setText("X");
        applyGradientBackground(new int[]{Color.DKGRAY, Color.BLACK});
        closeButton.setOnClickListener(null);
        contentLayout.setOnClickListener(null);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Views are released before the ad closes, so a later timer tick or visibility
                // check finds null fields and does nothing.
                removeReferences();
                if (closeListener != null) {
                    // closeListener must be an InterstitialCloseHandler, or this cast throws
                    // ClassCastException.
                    InterstitialCloseHandler ich = (InterstitialCloseHandler) closeListener;
                    ich.ad.setViewable(false);
                    ich.ad.setContainerState("hidden");
                    ich.ad.closeAd();
                }
            }
        });
        if (closeEnabledListener != null) {
            InterstitialCloseEnabledHandler ich = (InterstitialCloseEnabledHandler) closeEnabledListener;
            // Marks the hosting activity as closable and routes the web view's key events to
            // InterstitialKeyListener. This is skipped when no activity is attached.
            if (ich.ad.activity != null) {
                ich.ad.activity.closeEnabled = true;
                if (ich.ad.webView != null) {
                    ich.ad.webView.setOnKeyListener(new InterstitialKeyListener(ich));
                }
            }
        }
    }

    /**
     * Runs once the ad is on screen, after any entry animation, and does nothing without an open
     * listener.
     */
    public final void sendExposureEvent() {
        if (openListener != null) {
            InterstitialOpenHandler ioh = (InterstitialOpenHandler) openListener;
            AdSession adSession = null;
            OmController omController = OmController.getInstance();
            RelativeLayout obstruction = ioh.ad.container.contentLayout;
            // Without activation no session is created, and the ad's omAdSession is set to null.
            if (!omController.activated) {
                Log.i("io.display.sdk.ads", "Open Measurement SDK is not activated");
            } else {
                AdSessionContext sessionContext = AdSessionContext.createHtmlAdSessionContext(omController.partner, ioh.ad.webView, "");
                adSession = AdSession.createAdSession(AdSessionConfiguration.createAdSessionConfiguration(Owner.NATIVE,
                        null, false), sessionContext);
                adSession.registerAdView(ioh.ad.webView);
                if (obstruction != null) {
                    // The content layout is registered as a friendly obstruction, so its overlay
                    // on the web view is not counted against viewability.
                    adSession.addFriendlyObstruction(obstruction);
                }
                adSession.start();
                Log.i("io.display.sdk.ads", "OM session start");
            }

            ioh.ad.omAdSession = adSession;

            ioh.ad.markImpressed();

            int transparent = Color.argb(0, 255, 255, 255);
            // Translucent black - 70%
            int darkTrans = Color.argb(178, 25, 25, 25);
            ObjectAnimator colorAnim = ObjectAnimator.ofObject(ioh.ad.container.rootLayout, "backgroundColor", new ArgbEvaluator(),
                    transparent, darkTrans);
            colorAnim.setDuration(500);
            colorAnim.start();
            // The event arguments are 100 followed by the layout's x, y, width and height in dp.
            // If building the geometry fails, only 100 is sent.
            JSONArray args = new JSONArray();
            args.put(100);
            try {
                JSONObject geometry = new JSONObject();
                int x = ioh.ad.container.getDpFromPx(ioh.ad.container.rootLayout.getLeft());
                int y = ioh.ad.container.getDpFromPx(ioh.ad.container.rootLayout.getTop());
                geometry.put("x", x);
                geometry.put("y", y);
                int width = ioh.ad.container.getDpFromPx(ioh.ad.container.rootLayout.getWidth());
                int height = ioh.ad.container.getDpFromPx(ioh.ad.container.rootLayout.getHeight());
                geometry.put("width", width);
                geometry.put("height", height);
                args.put(geometry);
            } catch (JSONException exception) {
                exception.printStackTrace();
            }

            ioh.ad.triggerEvent("exposureChange", args);
        }
    }

    /**
     * Divides by densityDpi / 160, falling back to density * 160 when densityDpi is 0. For
     * example, 300 px at 480 dpi gives 300 / 3 = 100 dp. The fraction is dropped, and view must be
     * set.
     */
    public final int getDpFromPx(int px) {
        DisplayMetrics displayMetrics = view.getResources().getDisplayMetrics();
        int dpi = displayMetrics.densityDpi;
        if (dpi == 0) {
            //Find screen density in dpi
            dpi = (int) (displayMetrics.density * 160f);
        }
        return (int) (px / (dpi / 160f));
    }

    /**
     * After this, showWhenVisible, showCloseButton and timer ticks all return early because their
     * fields are null.
     */
    public final void removeReferences() {
        closeButton = null;
        contentLayout = null;
        if (view != null && view instanceof ViewGroup) {
            ((ViewGroup) view).removeAllViews();
        }
        view = null;
        rootLayout = null;
        context = null;
    }

    /**
     * Empty marker types. The code casts instances to InterstitialOpenHandler,
     * InterstitialCloseHandler and InterstitialCloseEnabledHandler to reach the ad.
     */
    public abstract static class OnOpenListener {}

    public abstract static class OnCloseListener {}

    public abstract static class OnCloseEnabledListener {}

    public final class ShowContainerTask implements Runnable {
        @Override
        public void run() {
            startCloseButtonTimer();
            if (rootLayout != null) {
                // Index 1 places the content above the root layout's first child.
                rootLayout.addView(contentLayout, 1);
                // Removes any pending post of this task from the root layout's queue.
                rootLayout.removeCallbacks(showRunnable);
            }
        }
    }
}
