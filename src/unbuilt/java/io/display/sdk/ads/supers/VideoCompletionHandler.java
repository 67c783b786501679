/*
 * When the ad's video finishes, lets the ad's activity close, shows the container view and its
 * close-button layout if one exists, and hides the player view.
 */
package io.display.sdk.ads.supers;

import android.view.View;

import io.display.sdk.ads.components.VideoPlayer;

public final class VideoCompletionHandler extends VideoPlayer.OnCompletionListener {
  public final VideoPlayer player;
  public final HtmlAd htmlAd;

  public VideoCompletionHandler(HtmlAd htmlAd, VideoPlayer player) {
    this.htmlAd = htmlAd;
    this.player = player;
  }

  @Override
  public final void onComplete() {
    htmlAd.activity.closeEnabled = true;
    htmlAd.container.view.setVisibility(View.VISIBLE);
    if (htmlAd.container.contentLayout != null) {
      htmlAd.container.contentLayout.setVisibility(View.VISIBLE);
    }

    player.playerView.setVisibility(View.GONE);
  }
}
