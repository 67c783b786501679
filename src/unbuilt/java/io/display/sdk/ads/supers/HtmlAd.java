/*
 * Builds an HTML ad in a web view, connects it to a JavaScript bridge, and turns it into a framed
 * interstitial with a close button. preload resets the flags, wraps a new web view in a frame
 * sized from the ad data, injects the OM script into the markup and loads it. A page-finished
 * listener then broadcasts preload success unless a fallback or a reload is under way.
 * setupInterstitial runs afterwards: it sets container features, rebuilds the parent layout, tells
 * the page it is viewable, in default state and ready, and may post the closeAdRunnable that
 * preload created. Page events go through triggerEvent, which evaluates script in the web view.
 */
package io.display.sdk.ads.supers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iab.omid.library.displayio.ScriptInjector;

import io.display.sdk.Controller;
import io.display.sdk.ads.AdUnit;
import io.display.sdk.ads.InterstitialAd2;
import io.display.sdk.ads.InterstitialCloseEnabledHandler;
import io.display.sdk.ads.InterstitialCloseHandler;
import io.display.sdk.ads.InterstitialOpenHandler;
import io.display.sdk.ads.components.Container;
import io.display.sdk.ads.components.Container$1;
import io.display.sdk.ads.components.Container$2;
import io.display.sdk.ads.components.Container$5;
import io.display.sdk.ads.components.CustomWebView;
import io.display.sdk.ads.components.MraidAdController;
import io.display.sdk.ads.components.OmController;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

abstract public class HtmlAd extends AdUnit implements MraidAdController.MraidAd {
  public CustomWebView webView;
  public Container container;
  /**
   * Set only when setupInterstitial reloads the page; the next page-finished callback skips the
   * success broadcast and clears it.
   */
  public boolean isReloading = false;
  public boolean mraidEnvCreated = false;
  /**
   * Filled by preload with allowOrientationChange true and forceOrientation none.
   */
  public JSONObject mraidProperties;
  /**
   * Set to loading by preload and to default by setupInterstitial; setContainerState also sends
   * the new value to the page.
   */
  public String containerState;
  public boolean isViewable;
  /**
   * When true at page finish, preload success is not broadcast; preload clears it.
   */
  public boolean fallbackTriggered;
  /**
   * Created by preload. setupInterstitial posts it on the web view for auto-close, and
   * ExternalUrlClickHandler removes that same instance.
   */
  public CloseAdTask closeAdRunnable;

  public HtmlAd(String id, JSONObject data, JSONObject details) {
    super(id, data, details);
  }

  public abstract void closeAd();

  /**
   * Runnable wrapper around closeAd, so the timed close can be posted and later cancelled by
   * reference.
   */
  public final class CloseAdTask implements Runnable {
    @Override
    public final void run() {
      closeAd();
    }
  }

  @Override
  public final void callImpBeacon() {
    // optString yields an empty string for a missing key, so no beacon is sent then.
    String imp = data.optString("imp");
    if (imp.length() > 0) {
      callBeacon(imp);
      Log.d("io.display.sdk.ads", "calling impression beacon: " + imp);
    }
  }

  /**
   * Reuses the impression URL with a metric suffix, so an imp ending in ?a=1 with metric adLoad
   * gives ?a=1&metric=adLoad.
   */
  public final void callMetricTracking(String metric) {
    String beaconUrl = data.optString("imp");
    if (beaconUrl != null) {
      beaconUrl += "&metric=" + metric;
      Log.d("io.display.sdk.ads", "calling " + metric + " metric beacon on " + beaconUrl);
      callBeacon(beaconUrl);
    }
  }

  @Override
  public final void preload() {
    // Each preload starts unloaded with both flags cleared, so a fallback left from an earlier
    // attempt cannot block the success broadcast.
    loaded = false;

    fallbackTriggered = false;
    mraidEnvCreated = false;

    // The application context is used for the container, the web view and the frame.
    Context context = Controller.getInstance().context.getApplicationContext();
    container = new Container(context);

    String markup;
    // Any exception here is only printed, leaving loaded false and whatever fields were set before
    // the failure in place.
    try {
      webView = new CustomWebView(context);
      webView.setPadding(0, 0, 0, 0);

      FrameLayout frame = new FrameLayout(context);
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT
      );
      webView.setLayoutParams(params);
      frame.addView(webView);
      // The frame takes its width from data w and its height from getHeight, while the web view
      // fills the frame.
      frame.setLayoutParams(new FrameLayout.LayoutParams(data.optInt("w"), getHeight()));
      container.view = frame;

      webView.pageFinishedListeners.add(new CustomWebView.PageFinishedListener() {
        @Override
        public void onPageFinished() {
          // A fallback or a reload in progress suppresses the success broadcast; a reload's finish
          // only clears isReloading.
          if (!fallbackTriggered && !isReloading) {
            broadcastPreloadSuccess();
          }

          if (isReloading) {
            isReloading = false;
          }
        }
      });

      // A missing markup key falls back to an empty html document.
      markup = data.optString("markup", "<html/>");

      webView.getSettings().setDefaultTextEncodingName("utf-8");
      webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
      webView.getSettings().setLoadWithOverviewMode(true);

      containerState = "loading";

      mraidProperties = new JSONObject();
      try {
        mraidProperties.put("allowOrientationChange", true);
        mraidProperties.put("forceOrientation", "none");
      } catch (JSONException e) {
        e.printStackTrace();
      }

      // The controller shares the web view's handler and is exposed to page script as
      // mraidHostBridge.
      webView.mraidAd = this;
      Handler handler = webView.handler = new Handler();
      MraidAdController mraidAdController = new MraidAdController(handler, this);
      webView.addJavascriptInterface(mraidAdController, "mraidHostBridge");

      WebView webViewReal = webView;
      webViewReal.getSettings().setJavaScriptEnabled(true);
      // The OM script content is injected into the markup before loading, and the app's asset
      // folder serves as the base URL, so relative references resolve against app assets.
      String htmlString = ScriptInjector.injectScriptContentIntoHtml(OmController.getInstance().scriptContent, markup);
      webViewReal.loadDataWithBaseURL("file:///android_asset/", htmlString, "text/html", "utf-8", null);
      // The adLoad metric fires as soon as loading starts, before the page finishes.
      callMetricTracking("adLoad");
      closeAdRunnable = new CloseAdTask();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Reuses the frame already holding the web view, or wraps a detached web view in a new frame
   * sized as in preload; either way container.view ends up as that frame.
   */
  public final void attachWebView() {
    if (webView.getParent() == null) {
      FrameLayout frame = new FrameLayout(context.get().getApplicationContext());
      frame.addView(webView);
      frame.setLayoutParams(new FrameLayout.LayoutParams(data.optInt("w"), getHeight()));
      container.view = frame;
    } else {
      container.view = (FrameLayout)webView.getParent();
    }
  }

  public final void setContainerState(String state) {
    containerState = state;
    triggerEvent("stateChange", new JSONArray().put(containerState));
  }

  public final void setViewable(boolean viewable) {
    isViewable = viewable;
    triggerEvent("viewableChange", new JSONArray().put(isViewable));
  }

  /**
   * The event name goes straight between quotes and the array as JSON, so stateChange with default
   * becomes if(mraidController) mraidController.triggerEvent("stateChange",["default"]); the guard
   * skips pages without mraidController, and the result is ignored.
   */
  public final void triggerEvent(String event, JSONArray properties) {
    String ajScript = "if(mraidController) mraidController.triggerEvent(\"" + event + "\",";
    String js = ajScript + properties.toString() + ");";

    webView.evaluateJavascript(js, new ValueCallback<String>() {
      @Override
      public void onReceiveValue(String value) {
      }
    });
  }

  public final void setupInterstitial() {
    // The cast throws ClassCastException unless this ad is an InterstitialAd2.
    final InterstitialAd2 ad = (InterstitialAd2)this;

    ad.container.setFeature("closeButton", true);
    ad.container.setFeature("rotate", false);
    // With mraidAd and vastAd both set, the layout below shrinks the close button and makes the ad
    // view fill its parent.
    ad.container.setFeature("mraidAd", true);
    ad.container.setFeature("vastAd", true);

    final int containerPaddingInDp = ad.getPxToDp(5);
    ad.container.setOption("paddingY", 0);
    ad.container.setOption("paddingX", 0);

    // xButtonCountdown is in seconds and defaults to 5, giving a close button delay of 5000 ms.
    final int xbtnCountdownInMs = data.optInt("xButtonCountdown", 5) * 1000;
    ad.container.setOption("closeButtonDelay", xbtnCountdownInMs);

    ad.container.closeListener = new InterstitialCloseHandler(ad);
    ad.container.openListener = new InterstitialOpenHandler(ad);

    final View wrapper = ad.container.view;

    if (wrapper != null) {
      wrapper.setPadding(containerPaddingInDp, containerPaddingInDp, containerPaddingInDp, containerPaddingInDp);
      int[] colors = new int[]{Color.parseColor("#AAAAAA"), Color.parseColor("#DDDDDD")};
      GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, colors);
      gradientDrawable.setCornerRadius(15);
      gradientDrawable.setStroke(3, Color.parseColor("#000000"));
      gradientDrawable.setColor(Color.WHITE);
      wrapper.setBackground(gradientDrawable);
    }

    ad.container.closeEnabledListener = new InterstitialCloseEnabledHandler(ad);

    webView.setBackgroundColor(Color.BLACK);

    Container adContainer = container;
    // Layout happens only once the container has a parent layout; otherwise only the features, the
    // listeners and the page events below apply.
    if (adContainer.parentLayout != null) {
      int paddingY = adContainer.hasIntOption("paddingY") ? adContainer.getIntOption("paddingY") : 0;
      int paddingX = adContainer.hasIntOption("paddingX") ? adContainer.getIntOption("paddingX") : 0;
      // The parent is cleared so the ad view sits at index 0 and the close-button layout can go at
      // index 1 above it.
      adContainer.parentLayout.removeAllViews();
      // rotate was set false above, so the parent stays visible here.
      if (adContainer.isFeatureSet("rotate")) {
        adContainer.parentLayout.setVisibility(View.INVISIBLE);
      }
      adContainer.parentLayout.setPadding(paddingX, paddingY, paddingX, paddingY);
      adContainer.parentLayout.addView(adContainer.view, 0);
      adContainer.parentLayout.post(new Container$5(adContainer));

      adContainer.closeButton = new TextView(adContainer.context);
      adContainer.contentLayout = new RelativeLayout(adContainer.context);
      // The button size is 21 dp in pixels, times 0.7 for MRAID or VAST ads. At density 2 that is
      // 42, then 29, giving a 58 px button inside an 87 px content layout.
      int buttonSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 21,
        adContainer.context.getResources().getDisplayMetrics());
      if (adContainer.isFeatureSet("mraidAd") || adContainer.isFeatureSet("vastAd")) {
        buttonSize = (int)(buttonSize * 0.7f);
      }
      adContainer.closeButton.setTextColor(Color.WHITE);

      int closeButtonSize = buttonSize * 2;
      RelativeLayout.LayoutParams closeButtonParams = new RelativeLayout.LayoutParams(closeButtonSize, closeButtonSize);
      closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_END);
      closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
      adContainer.closeButton.setLayoutParams(closeButtonParams);
      adContainer.closeButton.setGravity(Gravity.CENTER);
      TextView closeButton = adContainer.closeButton;
      closeButton.setTypeface(closeButton.getTypeface(), Typeface.BOLD);
      adContainer.setCloseButtonColors(new int[]{Color.LTGRAY, Color.DKGRAY});
      adContainer.closeButton.setOnClickListener(new Container$1());
      adContainer.contentLayout.setOnClickListener(new Container$2());

      int contentSize = buttonSize * 3;
      RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(contentSize, contentSize);
      contentParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
      contentParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      contentParams.addRule(RelativeLayout.ALIGN_PARENT_END);
      contentParams.addRule(RelativeLayout.RIGHT_OF, Gravity.END);
      adContainer.contentLayout.setLayoutParams(contentParams);
      adContainer.contentLayout.addView(adContainer.closeButton);

      ViewGroup.MarginLayoutParams viewParams;
      if (!adContainer.isFeatureSet("mraidAd") && !adContainer.isFeatureSet("vastAd")) {
        viewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      } else {
        viewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      }
      // Unless a margins option exists, the ad view is inset by one button size on every side.
      if (!adContainer.hasIntOption("margins")) {
        viewParams.setMargins(buttonSize, buttonSize, buttonSize, buttonSize);
      }
      adContainer.view.setLayoutParams(viewParams);

      if (adContainer.isFeatureSet("closeButton")) {
        // With an appearance delay, a posted task adds the button later; otherwise the button is
        // prepared and added at once above the ad view.
        if (adContainer.hasIntOption("closeButtonAppearanceDelay")) {
          Container.CloseButtonAppearanceTask appearanceTask =
            adContainer.closeButtonAppearanceTask = adContainer.new CloseButtonAppearanceTask();
          adContainer.parentLayout.postDelayed(appearanceTask, adContainer.getIntOption("closeButtonAppearanceDelay"));
        } else {
          adContainer.prepareCloseButton();
          adContainer.parentLayout.addView(adContainer.contentLayout, 1);
        }
      }
    }

    // preload already enables JavaScript, so this reload runs only if JavaScript was switched off;
    // isReloading keeps the reload's page finish from broadcasting preload success again.
    if (!webView.getSettings().getJavaScriptEnabled()) {
      webView.getSettings().setJavaScriptEnabled(true);
      isReloading = true;
      webView.reload();
    }

    // The page is told it is viewable, then that it is in default state, then that it is ready, in
    // that order.
    setViewable(true);
    setContainerState("default");

    triggerEvent("ready", new JSONArray());

    // Times in the data are seconds. With xButtonAfter 2, xButtonCountdown 5 and autoClose 6, 6000
    // is not past 7000, so the close is posted at 8000 ms; autoClose 0 posts nothing.
    int closeAfterMs = data.optInt("xButtonAfter", 0) * 1000;
    int countdownMs = data.optInt("xButtonCountdown", 5) * 1000;
    int closeAdAfterMs = data.optInt("autoClose", 0) * 1000;
    int y = closeAfterMs + countdownMs;
    if (closeAdAfterMs > 0) {
      if (closeAdAfterMs <= y) {
        // auto-close no earlier than a second after the close button becomes usable
        closeAdAfterMs = y + 1000;
      }
      webView.postDelayed(closeAdRunnable, closeAdAfterMs);
    }
  }
}
