/*
 * Hosts a WebView-based player that fills the whole frame and drives it from outside signals.
 * Network availability resumes playback and network loss pauses it, while lifecycle callbacks
 * pause on stop and tear everything down on destroy. With a wrap-content height the frame measures
 * itself at 16:9 of its width. release unregisters the network receiver only when
 * receiverRegistered is true.
 */
package com.obrazo.sdk.shortformvideo.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.obrazo.sdk.youtube.utils.NetworkReceiver;

public class ShortFormVideoPlayerView extends FrameLayout implements NetworkReceiver.NetworkListener, DefaultLifecycleObserver {

    public final WebViewShortFormVideoPlayer webView;
    public final NetworkReceiver networkReceiver;
    /**
     * release unregisters networkReceiver only when this is true, so it must match whether the
     * receiver was actually registered with the context.
     */
    public boolean receiverRegistered = false;

    public ShortFormVideoPlayerView(@NonNull Context context) {
        this(context, null);
    }

    public ShortFormVideoPlayerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShortFormVideoPlayerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        webView = new WebViewShortFormVideoPlayer(context);

        LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        // The player is added with MATCH_PARENT in both directions, so it always takes the frame's
        // measured size.
        addView(webView, params);

        // The view itself is the receiver's listener, so network changes arrive in
        // onNetworkAvailable and onNetworkLost below.
        networkReceiver = new NetworkReceiver(this);
    }

    @Override
    public void onNetworkAvailable() {
        webView.playVideo2();
    }

    @Override
    public void onNetworkLost() {
        webView.pauseVideo2();
    }

    public void applyWideViewSettings()
    {
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
    }


    /**
     * The WebView is detached from the hierarchy before it is destroyed; afterwards the view
     * cannot play again, and any failure while unregistering is swallowed.
     */
    public void release() {
        removeView(webView);

        webView.removeAllViews();
        webView.destroy();

        try {
            if (receiverRegistered)
                getContext().unregisterReceiver(networkReceiver);
        } catch (Exception ignored) {}

    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        release();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();

        // With a wrap-content height the view keeps a 16:9 aspect ratio
        if (layoutParams.height == LayoutParams.WRAP_CONTENT) {
            // A width of 1080 px gives an exact height of 1080 * 9 / 16 = 607 px, because integer
            // division drops the .5.
            super.onMeasure(
                    widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec) * 9 / 16, MeasureSpec.EXACTLY)
            );
        }
        else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        // Pauses through the page script when the lifecycle owner stops; nothing in this class
        // resumes on start.
        webView.pauseVideo2();
    }
}
