/*
 * Keeps app-wide settings in a lazily created singleton. These are the app identity and URLs read
 * from manifest metadata, remote settings and geolocation fetched asynchronously, and the home tab
 * list cached in preferences. init must run before the rest: it reads the codename and starts two
 * API requests. Their callbacks fill mAppSettingsValues and mGeolocation later, so showRater and
 * isGeolocationPermited treat them as absent until then. initHomeConfiguration blocks while it
 * refreshes the tabs, and several flags and dialogs read and write shared Preferences keys.
 */
package com.garlano.ituner.application;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.garlano.ituner.MyApplication;
import com.garlano.ituner.analytics.AnalyticsManager;
import com.garlano.ituner.application.activities.RaterActivity;
import com.garlano.ituner.preference.Preferences;
import com.garlano.itunerlib.R;
import com.garlano.mytuner.dataprovider.api.API;
import com.garlano.mytuner.dataprovider.api.APIResponse;
import com.garlano.mytuner.dataprovider.db.objects.Playable;
import com.garlano.mytuner.dataprovider.db.objects.Radio;
import com.garlano.mytuner.dataprovider.helpers.EventsHelper;
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers;
import com.google.common.util.concurrent.DirectExecutor;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class AppSettingsManager {

    private static final String APP_TYPE_COUNTRY = "country";
    /**
     * 8 × 60 × 60 × 1000 = 28,800,000 ms.
     */
    private static final long REMOTE_TABS_CACHE_TIME = 8 * 60 * 60 * 1000; // 8h in ms
    private static AppSettingsManager sInstance;
    /**
     * Null until the settings request succeeds; showRater shows nothing while it is null.
     */
    private APIResponse.AppSettingsValues mAppSettingsValues;

    /**
     * init replaces this with the manifest value, which is null if the key is missing.
     */
    private String mAppCodename = "mytuner_android_free"; // Backup for initialization
    private boolean mFree = false;

    private String mAppUrl;
    private String mProUrl;

    /**
     * Null until the geolocation request succeeds; the latitude and longitude getters return null
     * until then.
     */
    private APIResponse.Geolocation mGeolocation;

    /**
     * Starts empty and is replaced as a whole by initHomeConfiguration.
     */
    private List<APIResponse.HomeTab> mRemoteTabs = new ArrayList<>();

    private AppSettingsManager() {

        // Private constructor for singleton pattern
    }

    public static AppSettingsManager getInstance() {
        if (sInstance == null) {
            sInstance = new AppSettingsManager();
        }
        return sInstance;
    }

    public String getAppCodename() {
        return mAppCodename;
    }

    public String getAppUrl() {
        return mAppUrl;
    }

    public Double getLatitude() {
        // Returns a boxed Double so that null can mean the location is still unknown.
        return (mGeolocation != null) ? mGeolocation.mLatitude : null;
    }

    public Double getLongitude() {
        return (mGeolocation != null) ? mGeolocation.mLongitude : null;
    }

    public String getProUrl() {
        return mProUrl;
    }

    public List<APIResponse.HomeTab> getRemoteTabs() {

        return mRemoteTabs;
    }

    public void init(final Context context) {

        // Missing metadata is treated as fatal, so nothing below runs without it.
        Bundle bundle = MyApplication.getInstance().getMetadataBundle();
        if (bundle == null) {
            throw new Error("could not access metadata");
        }

        mAppCodename = bundle.getString(context.getString(R.string.manifest_key_app_def_codename));

        // Both URLs default to an empty string when their manifest keys are absent.
        mProUrl = bundle.getString(context.getString(R.string.manifest_key_app_def_pro_url), "");
        mAppUrl = bundle.getString(context.getString(R.string.manifest_key_app_def_app_url), "");

        mFree = bundle.getBoolean(context.getString(R.string.manifest_key_app_def_free));

        // With DirectExecutor the callback runs on whatever thread completes the future. A failure
        // is ignored and leaves mAppSettingsValues null.
        Futures.addCallback(API.getAppSettings(mAppCodename), new FutureCallback<APIResponse.AppSettings>() {
            @Override
            public void onSuccess(APIResponse.AppSettings result) {
                mAppSettingsValues = result.mSettings;
            }

            @Override
            public void onFailure(Throwable t) {
            }
        }, DirectExecutor.INSTANCE);

        Futures.addCallback(API.getGeolocationCodes(mAppCodename), new FutureCallback<APIResponse.Geolocation>() {
            @Override
            public void onSuccess(APIResponse.Geolocation result) {
                mGeolocation = result;
                // The coordinates are also written to preferences as strings, so they outlast this
                // object.
                if (mGeolocation != null) {
                    PreferencesHelpers.setStringSetting(context, R.string.pref_key_location_ip_latitude, String.valueOf(mGeolocation.mLatitude));
                    PreferencesHelpers.setStringSetting(context, R.string.pref_key_location_ip_longitude, String.valueOf(mGeolocation.mLongitude));
                }
                // The location-updated event is broadcast even when the result was null.
                EventsHelper.sendEvent(context, "com.garlano.mytuner.location.LOCATION_UPDATED");
            }

            @Override
            public void onFailure(Throwable t) {
            }
        }, DirectExecutor.INSTANCE);
    }

    /**
     * Uses the tab list cached in preferences and refreshes it from the API when it is stale or
     * empty. A refresh waits synchronously for up to 10 seconds on the calling thread.
     */
    public void initHomeConfiguration(Context context) {

        if (context == null) {
            return;
        }

        long currentTimestamp = System.currentTimeMillis();
        long lastTimestamp = Preferences.getLongSetting(R.string.pref_key_home_config_last_loaded_at, 0);
        String persistedTabs = Preferences.getStringSetting(R.string.pref_key_home_config, "");

        // Gson returns null for the empty default string, which the check below turns into an
        // empty list.
        List<APIResponse.HomeTab> tabs = new Gson().fromJson(persistedTabs, new TypeToken<ArrayList<APIResponse.HomeTab>>() {}.getType());

        if (tabs == null) {
            tabs = new ArrayList<>();
        }

        // The default timestamp of 0 forces a fetch on first run. If the last load was 9 h ago,
        // 32,400,000 ≥ 28,800,000 triggers a fetch; if it was 2 h ago and the cached list is
        // non-empty, the cache is used.
        if ((currentTimestamp - lastTimestamp) >= REMOTE_TABS_CACHE_TIME || tabs.isEmpty()) {
            ListenableFuture<APIResponse.Home> homeFuture =
                    API.getHomeTabs(AppSettingsManager.getInstance().getAppCodename(),
                            Preferences.getDefaultCountryCode(),
                            context.getResources().getConfiguration().locale.toString(),
                            Preferences.getDeviceToken(), "");

            try {
                // On timeout or failure the cached (possibly empty) list is kept and the timestamp
                // is not updated, so the next call tries again.
                APIResponse.Home homeResponse = homeFuture.get(10, TimeUnit.SECONDS);
                if (homeResponse != null && homeResponse.mTabs != null) {
                    tabs = homeResponse.mTabs;

                    String tabsJSON = new Gson().toJson(tabs);
                    Preferences.setStringSetting(R.string.pref_key_home_config, tabsJSON);
                    // The load time is saved only together with a successful response, which keeps
                    // the cache age tied to real data.
                    Preferences.setLongSetting(R.string.pref_key_home_config_last_loaded_at, System.currentTimeMillis());
                }
            } catch (InterruptedException | ExecutionException | TimeoutException e) {
                e.printStackTrace();
            }
        }

        mRemoteTabs = tabs;
    }

    public boolean isAppTurboInstall() {
        return Preferences.getBooleanSetting(R.string.pref_key_is_appturbo_install, false);
    }

    public boolean isCountryRadioApp() {

        MyApplication app = MyApplication.getInstance();

        String key = app.getString(R.string.manifest_key_app_type);
        Bundle bundle = app.getMetadataBundle();

        // equalsIgnoreCase returns false for null, so missing metadata or a missing key means the
        // app is not a country app.
        return APP_TYPE_COUNTRY.equalsIgnoreCase((bundle != null) ? bundle.getString(key) : null);
    }

    public boolean isFree() {
        Preferences.getBooleanSetting(R.string.pref_key_other_did_buy_inapp, false);
        // The purchase state is read but ignored: the app is never reported as free
        return false;
    }

    public boolean isGeolocationPermited(Playable playable) {

        // Returns true (allowed) when the item is not a Radio, the device location is unknown, or
        // the radio has no country list.
        if (playable instanceof Radio && mGeolocation != null && mGeolocation.mCodes != null) {
            String permitedCountries = ((Radio) playable).getGeolocationCodes();
            if (permitedCountries != null && !permitedCountries.isEmpty()) {
                List<String> intersection = new ArrayList<>();
                Collections.addAll(intersection, mGeolocation.mCodes);
                // Keeps only the device's codes that appear in the radio's list. For example,
                // codes {"PT","ES"} with "FR,ES" leave {"ES"} and return true, while "FR,DE"
                // leaves nothing and returns false. Entries are not trimmed, so " ES" would not
                // match "ES".
                intersection.retainAll(Arrays.asList(permitedCountries.split(",")));
                return (!intersection.isEmpty());
            }
        }
        return true;
    }

    public boolean isInternalTestingVersion() {

        String code = MyApplication.getInstance().getApplicationContext()
                .getString(R.string.manifest_key_version_internal_testing);

        // This is an exact match, whereas isRadioFreeGooglePlayStore compares without regard to
        // case.
        return mAppCodename != null && mAppCodename.equals(code);
    }

    public boolean isRadioFreeGooglePlayStore() {

        String code = MyApplication.getInstance().getApplicationContext()
                .getString(R.string.manifest_key_version_google_free);

        return mAppCodename != null && mAppCodename.equalsIgnoreCase(code);
    }

    public void showAppTurboMessage(Context context) {

        boolean alreadyShown =
                Preferences.getBooleanSetting(R.string.pref_key_appturbo_message_shown, false);
        // The dialog is shown at most once, and only on installs flagged by isAppTurboInstall.
        if (isAppTurboInstall() && !alreadyShown) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(context.getString(R.string.appturbo_message));
            builder.setCancelable(false);
            builder.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    dialog.dismiss();
                }
            });

            builder.show();

            // The flag is stored as soon as show() returns, not when the user presses OK, so the
            // message does not come back even if it is never acknowledged.
            Preferences.setBooleanSetting(R.string.pref_key_appturbo_message_shown, true);
        }
    }

    public void showRater(Context context) {

        int sessions = AnalyticsManager.getInstance().getSessionsCount();

        int sessionLastRater =
                Preferences.getIntSetting(R.string.pref_key_other_rater_last_session, 0);
        int successfullPlays =
                Preferences.getIntSetting(R.string.pref_key_other_rater_successfull_plays, 0);
        boolean didDismiss =
                Preferences.getBooleanSetting(R.string.pref_key_other_rater_dismissed, false);
        boolean didFail =
                Preferences.getBooleanSetting(R.string.pref_key_other_rater_errors, false);

        // Every condition must hold: the rater is enabled remotely, plays have reached the remote
        // zapping count, the user has neither dismissed it nor hit an error, and it has not
        // already been recorded for this session.
        if (mAppSettingsValues != null && mAppSettingsValues.mRaterEnabled > 0 &&
                successfullPlays >= mAppSettingsValues.mRaterZappingCount &&
                !didDismiss && !didFail && sessionLastRater != sessions) {
            // With the last rater at session 3 and a minimum of 5, the rater needs sessions ≥ 9.
            // With the default 0, it first appears at session 6.
            if (sessionLastRater + mAppSettingsValues.mRaterMinimumSessions + 1 <= sessions) {
                // The session is recorded before the activity starts, so further calls in the same
                // session stop at the sessionLastRater != sessions check.
                Preferences.setIntSetting(R.string.pref_key_other_rater_last_session, sessions);

                Intent intent = new Intent(context, RaterActivity.class);
                context.startActivity(intent);
            }
        }
    }
}
