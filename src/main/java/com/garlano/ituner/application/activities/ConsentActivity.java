/*
 * Shows an ad-consent screen whose texts and button order come from a Firebase Remote Config
 * value, and records the user's answer. onCreate shows a spinner and starts a fetch; when the
 * fetch completes, updateUI fills the views and showConsentLayout swaps the spinner for the form.
 * The yes and no handlers pass the choice to the application's ads-consent object and close the
 * activity. showPrivacyPolicy opens a web page in a dialog.
 */
package com.garlano.ituner.application.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.garlano.ituner.cast.GoogleCastVolumeHelper;
import com.garlano.ituner.MyApplication;
import com.garlano.itunerlib.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class ConsentActivity extends FragmentActivity {

    private static final String TAG = ConsentActivity.class.toString();


    private ProgressBar mLoadingProgress;
    private LinearLayout mConsentLayout;

    private TextView mMessageFirst;
    private TextView mMessageSecond;
    private TextView mMessageThird;
    private TextView mMessageLink;

    private LinearLayout mButtonsLayout;

    private Button btnConsentYes;
    private Button btnConsentNo;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consent_ads);

        mLoadingProgress = findViewById(R.id.pb_consent_loading);
        mConsentLayout = findViewById(R.id.cr_consent_layout);

        mMessageFirst = findViewById(R.id.tv_message_first);
        mMessageSecond = findViewById(R.id.tv_message_second);
        mMessageThird = findViewById(R.id.tv_message_third);
        mMessageLink = findViewById(R.id.tv_message_link);

        mButtonsLayout = findViewById(R.id.cr_consent_buttons);

        btnConsentYes = findViewById(R.id.btn_consent_yes);
        btnConsentNo = findViewById(R.id.btn_consent_no);

        // The form stays hidden until updateUI has set its texts, so it is never visible
        // half-filled.
        showLoading();
        firebaseRemoteConfigFetch();
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Volume keys go first to the cast volume helper, and normal dispatch runs only when the
        // helper does not consume the event.
        return GoogleCastVolumeHelper.INSTANCE.processVolumeEvents(event) || super.dispatchKeyEvent(event);
    }

    private void firebaseRemoteConfigFetch() {
        final FirebaseRemoteConfig remoteConfig;
        remoteConfig = FirebaseRemoteConfig.getInstance();
        // The listener runs whether the fetch succeeds or fails, so the screen is filled from
        // whatever values are active at that moment. Passing the activity scopes the listener to
        // it, so the listener is dropped when the activity stops.
        remoteConfig.fetchAndActivate().addOnCompleteListener(this, task -> {
            updateUI(remoteConfig);
            showConsentLayout();
        });
    }

    private void showConsentLayout() {
        mLoadingProgress.setVisibility(View.INVISIBLE);
        mConsentLayout.setVisibility(View.VISIBLE);
    }

    private void showLoading() {
        mConsentLayout.setVisibility(View.INVISIBLE);
        mLoadingProgress.setVisibility(View.VISIBLE);
    }

    private void updateUI(FirebaseRemoteConfig remoteConfig) {
        // The value must split on '|' into at least eight parts, and index 0 is never read; split
        // drops trailing empty parts, so those do not count. For example "x|2|Hi
        // -app_name-|b|c|Terms|No|Yes" sets the first message to "Hi " plus the app name, labels
        // the buttons Yes and No, and orders them No then Yes.
        final String showConsert = remoteConfig.getString("consert_ads");

        // '|'-separated: [1] button order, [2..5] messages, [6] "no" text, [7] "yes" text
        final String[] val = showConsert.split("\\|");

        final String appName = getString(R.string.app_name);

        // Each piece has every "-app_name-" token replaced with the app_name string resource
        // before it is shown.
        if (mMessageFirst != null) {
            final String first = val[2].replace("-app_name-", appName);
            mMessageFirst.setText(first);
        }
        if (mMessageSecond != null) {
            final String second = val[3].replace("-app_name-", appName);
            mMessageSecond.setText(second);
        }
        if (mMessageThird != null) {
            final String third = val[4].replace("-app_name-", appName);
            mMessageThird.setText(third);
        }
        if (mMessageLink != null) {
            final String termsP = val[5].replace("-app_name-", appName);
            mMessageLink.setText(termsP);
        }
        if (btnConsentYes != null) {
            final String yesText = val[7].replace("-app_name-", appName);
            btnConsentYes.setText(yesText);
        }
        if (btnConsentNo != null) {
            final String noText = val[6].replace("-app_name-", appName);
            btnConsentNo.setText(noText);
        }

        // Both buttons start as children of this layout, so they are detached here because addView
        // throws for a view that still has a parent.
        mButtonsLayout.removeAllViews();

        // The check ignores case: "2" puts No before Yes and "1" puts Yes before No. Any other
        // value leaves the layout with no buttons.
        if (val[1].equalsIgnoreCase("2")) {
            mButtonsLayout.addView(btnConsentNo);
            mButtonsLayout.addView(btnConsentYes);
        } else if (val[1].equalsIgnoreCase("1")) {
            mButtonsLayout.addView(btnConsentYes);
            mButtonsLayout.addView(btnConsentNo);
        }

    }

    public void onCheckTermsAndConditions(View view) {
        showPrivacyPolicy(this);
    }


    /**
     * Static, so it can be called with any context. It inflates a web view layout, hides that
     * layout's progress bar once the page has loaded, and shows the layout inside an AlertDialog.
     * Any exception is logged and reported to Crashlytics instead of propagating.
     */
    public static void showPrivacyPolicy(Context context) {
        try {
            // Inflated with no parent, because the dialog becomes its parent through setView.
            final View view = LayoutInflater.from(context).inflate(R.layout.webviewpreference_layout, null);

            final ProgressBar loading = view.findViewById(R.id.progress_bar);
            final WebView webView = view.findViewById(R.id.webview);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    if (loading != null)
                        loading.setVisibility(View.GONE);
                }
            });
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl(WEBVIEW_PRIVACY_POLICY_URL);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(view);
            builder.show();
        } catch (Exception e) {
            Log.e(TAG, "Error while loading privacy terms", e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private static final String WEBVIEW_PRIVACY_POLICY_URL = "https://www.vendor-site.example/mobile/privacy-policy/";

    /**
     * The View argument is unused. finish runs even when storing the consent throws, so the screen
     * always closes after a choice.
     */
    public void onAcceptedConsent(View view) {
        try {
            MyApplication.getInstance().getAdsConsent().setConsent(true);
        } catch (Exception e) {
            Log.e(TAG, "Consent error while choosing option 1", e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        finish();
    }

    /**
     * Works like onAcceptedConsent but stores false instead of true.
     */
    public void onRejectedConsent(View view) {
        try {
            MyApplication.getInstance().getAdsConsent().setConsent(false);
        } catch (Exception e) {
            Log.e(TAG, "Consent error while choosing option 2", e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        finish();
    }
}
