/*
 * Blocks closing the ad's activity once video playback starts; the completion, error and skip
 * handlers re-enable it.
 */
package io.display.sdk.ads.supers;

import io.display.sdk.ads.components.VideoPlayer;

public final class VideoStartHandler extends VideoPlayer.OnStartListener {
  public final HtmlAd htmlAd;

  public VideoStartHandler(HtmlAd htmlAd) {
    this.htmlAd = htmlAd;
  }

  @Override
  public final void onStart() {
    this.htmlAd.activity.closeEnabled = false;
  }
}
