/*
 * Reacts to a link tapped in the ad's web view by firing the ad's click-tracking beacon and
 * handing the URL to the ad's redirect.
 */
package io.display.sdk.ads.supers;

import android.util.Patterns;

import java.util.regex.Pattern;

import io.display.sdk.ads.AdUnit;
import io.display.sdk.ads.components.CustomWebView;

public final class ExternalUrlClickHandler implements CustomWebView.ExternalUrlClickListener {
  public final HtmlAd ad;

  public ExternalUrlClickHandler(HtmlAd ad) {
    this.ad = ad;
  }

  @Override
  public final void onExternalUrlClick(String url) {
    Pattern urlPattern = Patterns.WEB_URL;
    // Only a string matching the web URL pattern cancels the timed closeAd call that
    // setupInterstitial posted.
    if (urlPattern.matcher(url).matches()) {
      this.ad.webView.removeCallbacks(this.ad.closeAdRunnable);
    }
    String clickBeaconUrl = this.ad.data.optString("clickTracking");
    if (clickBeaconUrl != null) {
      AdUnit.callBeacon(clickBeaconUrl);
    }
    ad.redirect(url);
  }
}
