/*
 * On any player error, whatever its codes or message, lets the ad's activity close, shows the
 * container view and any close-button layout, and hides the player view.
 */
package io.display.sdk.ads.supers;

import android.view.View;

import io.display.sdk.ads.components.VideoPlayer;

public final class VideoErrorHandler extends VideoPlayer.OnErrorListener {
  public final VideoPlayer player;
  public final HtmlAd htmlAd;

  public VideoErrorHandler(HtmlAd htmlAd, VideoPlayer player) {
    this.htmlAd = htmlAd;
    this.player = player;
  }

  @Override
  public final void onError(int what, int extra, String errorMessage) {
    htmlAd.activity.closeEnabled = true;
    htmlAd.container.view.setVisibility(View.VISIBLE);
    if (htmlAd.container.contentLayout != null) {
      htmlAd.container.contentLayout.setVisibility(View.VISIBLE);
    }

    player.playerView.setVisibility(View.GONE);
  }
}
