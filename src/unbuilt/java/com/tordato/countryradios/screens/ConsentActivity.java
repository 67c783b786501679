/*
 * Shows an ad-personalization consent screen whose texts and button order come from one remote
 * config string, and records the user's answer. onCreate hides the consent layout behind a
 * progress bar, fetches remote config, then fills the texts and orders the two buttons before
 * revealing the layout. Each answer handler stores the choice in preferences and the consent
 * library, reports an analytics event, passes the same yes or no to several ad and data SDKs, then
 * closes the screen. A static helper opens the privacy policy page in a WebView shown inside a
 * dialog.
 */
package com.tordato.countryradios.screens;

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

import com.garlano.ituner.ad.inmobi.InMobiGdprManager;
import com.garlano.ituner.analytics.AnalyticsManager;
import com.garlano.ituner.cast.GoogleCastVolumeHelper;
import com.garlano.ituner.preference.Preferences;
import com.garlano.xmode.XmodeWrapper;
import com.crashlytics.android.Crashlytics;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.mobfox.MobfoxLifecycleObserver;
import com.mobfox.android.MobfoxSDK;
import com.tappx.sdk.android.Tappx;

import io.vallelin.xbcn.R;

public class ConsentActivity extends FragmentActivity {

    /**
     * Class.toString() prefixes the name with "class ", so the tag reads "class
     * com.tordato.countryradios.screens.ConsentActivity".
     */
    private static final String TAG = ConsentActivity.class.toString();

    /**
     * Shared between onCreate and the fetch callback, which reads the texts after the fetch
     * completes.
     */
    FirebaseRemoteConfig mFirebaseRemoteConfig;

    ProgressBar mLoadingProgress;

    TextView mMessageFirst;
    TextView mMessageSecond;
    TextView mMessageThird;
    TextView mMessageLink;

    LinearLayout mConsentLayout;
    LinearLayout mButtonsLayout;

    Button btnConsentYes;
    Button btnConsentNo;

    /**
     * Takes the clicked View but ignores it; the steps run in order, so if one SDK call throws,
     * the later ones are skipped while earlier ones stay applied.
     */
    public void onAcceptedConsent(View view) {
        try {
            Preferences.setBooleanSetting(com.tordato.radios.gb.R.string.pref_key_other_consent_personalized_ads, true);
            ConsentInformation.getInstance(ConsentActivity.this).setConsentStatus(ConsentStatus.PERSONALIZED);

            // Register action for analytics
            AnalyticsManager.getInstance().reportEvent(AnalyticsManager.Network.Firebase, "CONSENT_YES", "", "", 0L);

            // Update xmode gdpr status as accepted
            XmodeWrapper.updatedGdprStatus(this, true);

            // Update Tappx config
            Tappx.getPrivacyManager(ConsentActivity.this).grantPersonalInfoConsent();

            // Update Mobfox config
            MobfoxSDK.setGDPR(true);

            // Update InMobi config
            InMobiGdprManager.INSTANCE.updateConsentAccepted();

        } catch (Exception e) {
            Log.e(TAG, "Consent error while choosing option 1", e);
            Crashlytics.logException(e);
        }
        // Runs after both success and failure, so the screen always closes once an answer is
        // given.
        finish();
    }

    /**
     * Mirror of onAcceptedConsent with every flag set to the non-personalized or denied state.
     */
    public void onRejectedConsent(View view) {
        try {
            Preferences.setBooleanSetting(com.tordato.radios.gb.R.string.pref_key_other_consent_personalized_ads, false);
            ConsentInformation.getInstance(ConsentActivity.this).setConsentStatus(ConsentStatus.NON_PERSONALIZED);

            // Register action for analytics
            AnalyticsManager.getInstance().reportEvent(AnalyticsManager.Network.Firebase, "CONSENT_NO", "", "", 0L);

            // Update xmode gdpr status as rejected
            XmodeWrapper.updatedGdprStatus(this, false);

            // Update Tappx config
            Tappx.getPrivacyManager(ConsentActivity.this).denyPersonalInfoConsent();

            // Update Mobfox config
            MobfoxSDK.setGDPR(false);

            // Update InMobi config
            InMobiGdprManager.INSTANCE.updateConsentRejected();

        } catch (Exception e) {
            Log.e(TAG, "Consent error while choosing option 2", e);
            Crashlytics.logException(e);
        }
        finish();
    }

    public void onCheckTermsAndConditions(View view) {
        ConsentActivity.showPrivacyPolicy(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be inflated here before the findViewById calls below can return them.
        setContentView(com.tordato.radios.gb.R.layout.activity_consent_ads);
        getLifecycle().addObserver(new MobfoxLifecycleObserver(this));

        // The fetch callback later switches this progress bar and the consent layout between
        // visible and invisible, so both references must be set first.
        mLoadingProgress = findViewById(com.tordato.countryradios.R.id.pb_consent_loading);

        mConsentLayout = findViewById(com.tordato.countryradios.R.id.cr_consent_layout);
        mMessageFirst = findViewById(com.tordato.countryradios.R.id.tv_message_first);
        mMessageSecond = findViewById(com.tordato.countryradios.R.id.tv_message_second);
        mMessageThird = findViewById(com.tordato.countryradios.R.id.tv_message_third);
        mMessageLink = findViewById(com.tordato.countryradios.R.id.tv_message_link);
        mButtonsLayout = findViewById(com.tordato.countryradios.R.id.cr_consent_buttons);
        btnConsentYes = findViewById(com.tordato.countryradios.R.id.btn_consent_yes);
        btnConsentNo = findViewById(com.tordato.countryradios.R.id.btn_consent_no);

        // Show loading status until we get firebase config
        mConsentLayout.setVisibility(View.INVISIBLE);
        mLoadingProgress.setVisibility(View.VISIBLE);

        // Get Firebase remote config texts
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);
        mFirebaseRemoteConfig.setDefaults(com.tordato.radios.gb.R.xml.remote_config_defaults);

        //fetch
        if (mFirebaseRemoteConfig != null) {
            // Cached values younger than this many seconds are reused instead of being fetched
            // again.
            long cacheExpiration = 3600; // 1 hour in seconds.
            // With the config settings flag set, the cache is skipped so each fetch
            // retrieves values from the service.
            if (mFirebaseRemoteConfig.zzji.getInfo().getConfigSettings().zzjq) {
                cacheExpiration = 0;
            }
            // Registering the listener with this activity ties it to the activity lifecycle, so
            // the Tasks API drops it when the activity stops.
            mFirebaseRemoteConfig.fetch(cacheExpiration)
                    .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            // Only a successful fetch is activated; on failure the reads below
                            // still return previously activated values or the XML defaults set
                            // above.
                            if (task.isSuccessful()) {
                                mFirebaseRemoteConfig.activateFetched();
                            }

                            // Get texts and set the buttons order
                            String consent = mFirebaseRemoteConfig.getString("consert_ads");
                            if (consent != null) {
                                String[] consents = consent.split("\\|");

                                // Every "-app_name-" token is replaced, so "Welcome to -app_name-"
                                // shows the app's own name.
                                String applicationName = getString(R.string.app_name);
                                if (mMessageFirst != null) {
                                    mMessageFirst.setText(consents[2].replace("-app_name-", applicationName));
                                }
                                if (mMessageSecond != null) {
                                    mMessageSecond.setText(consents[3].replace("-app_name-", applicationName));
                                }
                                if (mMessageThird != null) {
                                    mMessageThird.setText(consents[4].replace("-app_name-", applicationName));
                                }
                                if (mMessageLink != null) {
                                    mMessageLink.setText(consents[5].replace("-app_name-", applicationName));
                                }
                                if (btnConsentYes != null) {
                                    btnConsentYes.setText(consents[7].replace("-app_name-", applicationName));
                                }
                                if (btnConsentNo != null) {
                                    btnConsentNo.setText(consents[6].replace("-app_name-", applicationName));
                                }

                                // Clearing the row lets both buttons be added again in the chosen
                                // order, since Android rejects adding a view that still has a
                                // parent.
                                mButtonsLayout.removeAllViews();
                                // For example "x|2|..." puts No before Yes, "x|1|..." puts Yes
                                // first, and any other value leaves the row empty.
                                if (consents[1].equalsIgnoreCase("2")) {
                                    mButtonsLayout.addView(btnConsentNo);
                                    mButtonsLayout.addView(btnConsentYes);
                                } else if (consents[1].equalsIgnoreCase("1")) {
                                    mButtonsLayout.addView(btnConsentYes);
                                    mButtonsLayout.addView(btnConsentNo);
                                }
                            }

                            // Show layout once its configured
                            mLoadingProgress.setVisibility(View.INVISIBLE);
                            // Runs whether or not the string was read, so the layout never stays
                            // hidden after the callback.
                            mConsentLayout.setVisibility(View.VISIBLE);
                        }
                    });
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The cast helper sees each key event first; when it returns true the event counts as
        // handled and default dispatch is skipped.
        return GoogleCastVolumeHelper.INSTANCE.processVolumeEvents(event) || super.dispatchKeyEvent(event);
    }

    /**
     * Static so any screen can open the policy; the Context must be able to host a dialog, and any
     * failure is logged rather than thrown.
     */
    public static void showPrivacyPolicy(Context context) {
        // Final so the anonymous WebViewClient below can capture it.
        final ProgressBar progressBar;
        try {
            //Launch the Web Dialog
            View layout = LayoutInflater.from(context).inflate(com.tordato.radios.gb.R.layout.webviewpreference_layout, null);
            progressBar = layout.findViewById(com.tordato.countryradios.R.id.progress_bar);
            WebView myView = layout.findViewById(com.tordato.countryradios.R.id.webview);
            myView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Hides the spinner once the page finishes loading; the null check covers a
                    // layout without the progress view.
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });
            myView.getSettings().setJavaScriptEnabled(true);
            myView.loadUrl("http://www.radio-vendor.example/privacy-policy/");

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(layout);
            // The WebView starts loading before the dialog appears, so the spinner stays visible
            // until loading ends.
            builder.show();

        } catch (Exception e) {
            Log.e(TAG, "Error while loading privacy terms", e);
            Crashlytics.logException(e);
        }
    }
}
