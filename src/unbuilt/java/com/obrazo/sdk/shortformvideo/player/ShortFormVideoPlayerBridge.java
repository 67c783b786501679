/*
 * Receives callbacks from page JavaScript through the WebView's JavaScript interface and relays
 * each one to every listener registered on the owning player. The annotated entry points run on a
 * WebView background thread, so they only post work to the main thread through the player. The
 * matching notify method then loops over the player's listener set on the main thread. State
 * strings are mapped onto the PlayerState enum, and unknown or missing values become UNKNOWN.
 */
package com.obrazo.sdk.shortformvideo.player;

import android.webkit.JavascriptInterface;

import com.obrazo.sdk.shortformvideo.PlayerConstants;
import com.obrazo.sdk.shortformvideo.listeners.ShortFormVideoPlayerListener;

import java.util.Locale;

public class ShortFormVideoPlayerBridge
{
    public final WebViewShortFormVideoPlayer player;

    public ShortFormVideoPlayerBridge(WebViewShortFormVideoPlayer player) {
        this.player = player;
    }

    @JavascriptInterface
    public void log(String msg) {
    }


    @JavascriptInterface
    public void onReady() {
        // Posting moves delivery off the JavaScript thread, so listeners always run on the main
        // thread.
        player.postToMain(this::notifyReady);
    }

    @JavascriptInterface
    public void onCurrentSecond(double second)
    {
        player.postToMain(() -> notifyCurrentSecond(second));
    }

    @JavascriptInterface
    public void onError(String error)
    {
        player.postToMain(() -> notifyError(error));
    }

    @JavascriptInterface
    public void onVideoDuration(double duration)
    {
        player.postToMain(() -> notifyVideoDuration(duration));
    }

    @JavascriptInterface
    public void onStateChange(String state) {
        player.postToMain(() -> notifyStateChange(state));
    }

    public final void notifyReady()
    {
        // Iterates the player's live concurrent set, so a listener added or removed while delivery
        // is under way does not make the loop throw.
        for (ShortFormVideoPlayerListener listener : player.getListeners())
            listener.onReady();
    }

    public final void notifyCurrentSecond(double second)
    {
        for (ShortFormVideoPlayerListener listener : player.getListeners())
            listener.onCurrentSecond(second);
    }

    public final void notifyError(String error)
    {
        for (ShortFormVideoPlayerListener listener : player.getListeners())
            listener.onError(error);
    }

    public final void notifyVideoDuration(double duration)
    {
        for (ShortFormVideoPlayerListener listener : player.getListeners())
            listener.onVideoDuration(duration);
    }

    public final void notifyStateChange(String state) {
        PlayerConstants.PlayerState newState;
        try {
            // Upper-casing with Locale.ROOT maps "playing" to PLAYING whatever the device locale;
            // a null state raises NullPointerException and an unmatched name such as "seeking"
            // raises IllegalArgumentException, both caught below.
            newState = PlayerConstants.PlayerState.valueOf(state.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException | NullPointerException ex) {
            newState = PlayerConstants.PlayerState.UNKNOWN;
        }

        for (ShortFormVideoPlayerListener listener : player.getListeners())
            listener.onStateChange(newState);
    }
}
