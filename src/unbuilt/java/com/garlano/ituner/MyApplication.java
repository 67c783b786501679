/*
 * Sets up the app's process-wide services at startup and offers shared helpers to the rest of the
 * app. onCreate stores the instance in a static field first, so code it calls can use
 * getInstance(). It then runs crash reporting, image loading, preferences, APIs, analytics,
 * settings, first-launch bookkeeping, cast, ad SDKs and billing, one after another. The helpers
 * read manifest metadata, package version, device type, network state and Play Services status,
 * and provide a database session that is rebuilt whenever it has been closed. Other classes reach
 * it through getInstance(), as AdManager does for manifest metadata.
 */
package com.garlano.ituner;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDexApplication;
import androidx.preference.PreferenceManager;

import com.garlano.ituner.ad.inmobi.InMobiGdprManager;
import com.garlano.ituner.analytics.AnalyticsManager;
import com.garlano.ituner.application.AppSettingsManager;
import com.garlano.ituner.billing.BillingManager;
import com.garlano.ituner.cast.GoogleCastVolumeHelper;
import com.garlano.ituner.data.APISyncService;
import com.garlano.ituner.preference.Preferences;
import com.garlano.ituner.utils.Utils;
import com.garlano.itunerlib.R;
import com.garlano.mytuner.dataprovider.api.API;
import com.garlano.mytuner.dataprovider.api.MetadataAPI;
import com.garlano.mytuner.dataprovider.db.DatabaseManager;
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.xmode.XmodeWrapper;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.mobfox.android.MobfoxSDK;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import io.fabric.sdk.android.Fabric;

public class MyApplication extends MultiDexApplication {

    private static final String TAG = MyApplication.class.getSimpleName();

    /**
     * Assigned in onCreate and never cleared, so getInstance() returns null only before the
     * Application has been created.
     */
    private static MyApplication sInstance;

    /**
     * Cached greenDAO session, created lazily by getDaoSession and replaced whenever its database
     * is found closed.
     */
    private DaoSession mDaoSession;

    public static MyApplication getInstance() {
        return sInstance;
    }

    private void initBillingManager() {
        // The billing public key comes from a manifest meta-data entry whose name is a string
        // resource, and defaults to an empty string when the entry is absent.
        Bundle metaData = getMetadataBundle();
        String publicKey = metaData.getString(getString(R.string.manifest_key_app_def_billing_public_key), "");
        BillingManager.getInstance().onCreate(this, publicKey);
    }

    private void initMobfox() {
        // A RuntimeException from the ad SDK is logged to Crashlytics rather than rethrown, so a
        // failing ad SDK cannot stop the rest of application startup.
        try {
            MobfoxSDK.init(this);
        } catch (RuntimeException e) {
            Crashlytics.logException(e);
        }
    }

    private void initPicasso() {
        try {
            // 5242880 is 5 * 1024 * 1024, the byte size given to the OkHttp-backed downloader's
            // disk cache.
            OkHttp3Downloader okHttp3Downloader = new OkHttp3Downloader(this, 5242880);
            Picasso customPicasso = new Picasso.Builder(this)
                .downloader(okHttp3Downloader)
                .build();
            // Picasso allows the singleton to be set only once, and only before Picasso.with/get
            // has created a default, which is why IllegalStateException is caught below.
            Picasso.setSingletonInstance(customPicasso);
        } catch (IllegalStateException e) { // already initialized
            Log.e(TAG, "Could not customize Picasso downloader, using default parameters");
        }
    }

    public DaoSession getDaoSession() {
        // Double check if, at some point, the database connection was closed
        if (mDaoSession != null
            && (mDaoSession.getDatabase() == null || !mDaoSession.getDatabase().isOpen())) {
            mDaoSession = null;
        }
        if (mDaoSession == null) {
            // Runs on first use and after the check above has dropped a closed session, so callers
            // always get a session whose database was open when checked.
            mDaoSession = DatabaseManager.createSession(this);
        }
        return mDaoSession;
    }

    public Bundle getMetadataBundle() {
        ApplicationInfo applicationInfo = null;
        try {
            // GET_META_DATA is needed, or ApplicationInfo.metaData stays null.
            applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Returns null when the package lookup fails, and also when the manifest declares no
        // meta-data, because metaData itself is null then.
        return applicationInfo != null ? applicationInfo.metaData : null;
    }

    public int getVersionCode() {
        String packageName = getApplicationContext().getPackageName();
        try {
            PackageInfo packageInfo = getApplicationContext().getPackageManager().getPackageInfo(packageName, 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // -1 marks a failed lookup; a real version code is positive.
        return -1;
    }

    public String getVersionName() {
        String packageName = getApplicationContext().getPackageName();
        try {
            PackageInfo packageInfo = getApplicationContext().getPackageManager().getPackageInfo(packageName, 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public boolean isAndroidTV() {
        int uiMode = getResources().getConfiguration().uiMode;
        // uiMode packs the UI mode type and the night mode together, so the type bits are masked
        // out before comparing with the television type.
        return (uiMode & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    public boolean isHuaweiStoreApp() {
        return getResources().getBoolean(R.bool.is_huawei_store_app);
    }

    public boolean isHuaweiTV() {
        return getResources().getBoolean(R.bool.is_huawei_tv);
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
            = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which is treated as
        // offline.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public boolean isTV() {
        // True for a standard Android TV UI mode, or when the build's is_huawei_tv resource flag
        // is set.
        return isAndroidTV() || isHuaweiTV();
    }

    public boolean isTablet() {
        return getResources().getBoolean(R.bool.is_tablet);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;

        // Set up Crashlytics
        Fabric.with(this, new Crashlytics());

        // Set up Picasso with a customized downloader
        initPicasso();

        // Activate the use of vector assets from resources
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // Set up Preferences once the app is launched for the first time
        // (this method has a checker to avoid using this more than once)
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

        // API initialization
        API.init(this);
        // The metadata API is given its secret from a string resource, right after the general API
        // is initialised.
        MetadataAPI.init(this, getString(R.string.metadata_api_secret));

        // Analytics initialization
        AnalyticsManager.getInstance().init(this, getMetadataBundle());

        // Settings manager initialization
        AppSettingsManager.getInstance().init(this);

        // Handle first launch preference & install time
        if (Preferences.getBooleanSetting(R.string.pref_key_is_first_launch, true)) {
            // Runs only while the first-launch flag is still at its default true. Because the flag
            // is then set to false, this block runs once per install, or again after app data is
            // cleared.
            if (Utils.isAppturboUnlockable(this)
                && AppSettingsManager.getInstance().isRadioFreeGooglePlayStore()) {
                // The appturbo flag is written only when both checks pass, and is otherwise left
                // unset.
                Preferences.setBooleanSetting(R.string.pref_key_is_appturbo_install, true);
            }

            Preferences.setBooleanSetting(R.string.pref_key_is_first_launch, false);
            // Install time is stored as epoch milliseconds from the wall clock.
            Preferences.setLongSetting(R.string.pref_key_first_launch_time, System.currentTimeMillis());
        }

        // Cast utils
        GoogleCastVolumeHelper.INSTANCE.init(this);

        // Xmode
        XmodeWrapper.configureStatusLogs();

        // MobFox
        initMobfox();

        // Billing
        initBillingManager();

        // InMobi
        InMobiGdprManager.INSTANCE.init(this);
    }

    public boolean playServicesAvailable() {
        int playServicesStatus = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        // Only SUCCESS counts as available; statuses such as SERVICE_VERSION_UPDATE_REQUIRED
        // return false.
        return playServicesStatus == ConnectionResult.SUCCESS;
    }

    public void startUpdateService() {
        Intent intent = new Intent(this, APISyncService.class);
        // Android 8.0 (API 26) and later restrict starting background services from the
        // background, so startForegroundService is used there. Android then requires the started
        // service to call startForeground promptly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }
}
