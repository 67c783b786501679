/*
 * Hosts the main tabbed screen, where a bottom navigation bar and a swipeable pager stay in step:
 * tapping a tab moves the pager, swiping selects the tab, and both map through the bar's menu
 * positions. A fresh launch reapplies night mode and recreates itself, and the mRestartingActivity
 * flag makes the discarded instance skip its later lifecycle work. While started, the activity
 * holds a media browser connection, through which list clicks send play commands. It also holds a
 * broadcast receiver for rater, consent and database events. Alongside these it drives the ad
 * banner lifecycle, a remote config fetch, a delayed update-service start and a consent status
 * request.
 */
package com.tordato.countryradios.screens;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.garlano.ituner.MyApplication;
import com.garlano.ituner.ad.AdConsentUtils;
import com.garlano.ituner.ad.AdManager;
import com.garlano.ituner.analytics.AnalyticsManager;
import com.garlano.ituner.application.AppSettingsManager;
import com.garlano.ituner.application.fragments.navigation.PreferencesFragment;
import com.garlano.ituner.cast.GoogleCastVolumeHelper;
import com.garlano.ituner.location.MytunerLocationManager;
import com.garlano.ituner.media.service2.MediaService2;
import com.garlano.ituner.media.service2.connection.MyMediaBrowserConnection;
import com.garlano.ituner.media.service2.session.mapping.MapActivityToService;
import com.garlano.ituner.utils.AppInviteUtils;
import com.garlano.ituner.utils.UIUtils;
import com.garlano.mytuner.dataprovider.db.objects.NavigationEntityItem;
import com.garlano.mytuner.dataprovider.db.objects.Playable;
import com.garlano.mytuner.dataprovider.db.objects.Podcast;
import com.garlano.mytuner.dataprovider.helpers.EventsHelper;
import com.tordato.countryradios.base.ui.StableViewPager;
import com.tordato.countryradios.common.listeners.FragmentMenuItemClickListener;
import com.tordato.countryradios.screens.home.HomeFragment;
import com.tordato.countryradios.screens.podcasts.PodcastDetailActivity;
import com.tordato.countryradios.screens.podcasts.PodcastsFragment;
import com.tordato.countryradios.screens.search.SearchActivity;
import com.tordato.countryradios.screens.stations.StationsFragment;
import com.tordato.radios.gb.R;
import com.crashlytics.android.Crashlytics;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.mobfox.MobfoxLifecycleObserver;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

/**
 * Main screen with the bottom navigation bar, the tab pager and the ad banner.
 *
 * The fragment shown for each tab is created in {@link PagerAdapter#getItem(int)}.
 */
public class MainActivity
    extends AppCompatActivity
    implements ViewPager.OnPageChangeListener,
               FragmentMenuItemClickListener,
               ConsentInfoUpdateListener,
               BottomNavigationView.OnNavigationItemReselectedListener,
               BottomNavigationView.OnNavigationItemSelectedListener {

    /**
     * The tag is the class's toString form, so it carries the "class " prefix and the full package
     * name.
     */
    private static final String LOG_TAG = MainActivity.class.toString();

    /**
     * Created in onCreate, connected in onStart and disconnected in onStop; it stays null on the
     * instance that only recreates itself.
     */
    private MyMediaBrowserConnection mediaBrowserConnection;
    private StableViewPager mPager;
    private BottomNavigationView mBottomBar;
    /**
     * Set only on the fresh-launch instance, just before recreate(). onStart, onStop and onDestroy
     * check it, so that instance, whose fields were never initialized, does nothing more.
     */
    private boolean mRestartingActivity = false;
    /**
     * Holds the delayed update-service start, so onDestroy can cancel it if the activity goes away
     * within the 5 seconds.
     */
    private CompositeDisposable rxDisposable = new CompositeDisposable();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v_best_activity_main);

        // On a fresh start, fix the orientation for fullscreen windows,
        // apply night mode and recreate the activity
        if (savedInstanceState == null) {
            boolean isFullScreen = (getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;

            if (isFullScreen) {
                // Phones are locked to portrait; tablets and TVs follow the sensor.
                if (!MyApplication.getInstance().isTablet() && !MyApplication.getInstance().isTV()) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                }
            }

            UIUtils.applyNightMode(this);
            // Marks this instance as discarded before recreate(), so its remaining callbacks skip
            // work that needs the fields set below. The new instance receives a non-null
            // savedInstanceState and runs the full setup.
            mRestartingActivity = true;
            recreate();
            return;
        }

        // Start the update service after a 5 second delay
        Disposable disposable = Completable.timer(5, TimeUnit.SECONDS)
            .subscribeOn(AndroidSchedulers.mainThread())
            .andThen(Completable.fromRunnable(() -> MyApplication.getInstance().startUpdateService()))
            .subscribe();

        // Tracked so that clear() in onDestroy disposes it; if the activity is destroyed before
        // the timer fires, the update service is not started from here.
        rxDisposable.add(disposable);

        // Ties the Mobfox SDK to this activity's lifecycle events.
        getLifecycle().addObserver(new MobfoxLifecycleObserver(this));


        // Init Bottom Bar
        mBottomBar = findViewById(com.tordato.countryradios.R.id.cr_bottombar);
        // Both listeners are registered before mPager is assigned, which is why
        // onNavigationItemSelected checks mPager for null.
        mBottomBar.setOnNavigationItemSelectedListener(this);
        mBottomBar.setOnNavigationItemReselectedListener(this);


        // Remove podcast tab when podcasts should not show
        boolean podcastsEnabled = getResources().getBoolean(R.bool.cr_podcasts_enabled)
            && !getString(R.string.cr_default_country).isEmpty();
        // The podcasts tab is built with the default country string, so an empty string disables
        // it. Removing the item before the adapter is set keeps getCount and getItem, which both
        // read the menu, in line with the visible tabs.
        if (!podcastsEnabled) {
            mBottomBar.getMenu().removeItem(com.tordato.countryradios.R.id.tab_podcasts);
        }


        // Init ViewPager
        mPager = findViewById(com.tordato.countryradios.R.id.cr_view_pager);
        // The adapter derives its pages from the bar's menu, so page i shows the fragment for menu
        // item i.
        mPager.setAdapter(new PagerAdapter(getSupportFragmentManager()));
        mPager.addOnPageChangeListener(this);

        mediaBrowserConnection = new MyMediaBrowserConnection(this, MediaService2.class);
        // The listener only logs; play commands check getMediaController() for null instead of
        // waiting for the connection.
        mediaBrowserConnection.setConnectionListener(new MainActivityConnectionListener());

        // Banner ads go into banner_container; AdManager's onStart, onStop and onDestroy calls
        // below complete the pairing.
        AdManager.getInstance().onCreate(this, com.tordato.countryradios.R.id.banner_container);


        //initialise remote config
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Built with default settings, so developer mode is off and the cache expiration below
        // comes out as 3600 seconds.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);
        // These XML defaults apply until fetched values are activated.
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);

        // no cache in developer mode, otherwise cache for one hour
        long cacheExpiration = mFirebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled() ? 0 : 3600 ;

        // The fetch is asynchronous, and its listener is bound to this activity, so it is dropped
        // if the activity stops first. Fetched values take effect only through activateFetched()
        // on success; a failed fetch leaves the earlier or default values in place.
        mFirebaseRemoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            mFirebaseRemoteConfig.activateFetched();
                        }
                    }
                });

        // Asks the consent SDK for the user's status for this publisher ID, with this activity
        // receiving the result. Any exception is logged and reported to Crashlytics, so the rest
        // of startup is unaffected.
        try {
            String publisherId = AdConsentUtils.getPublisherID(this);
            ConsentInformation.getInstance(MainActivity.this).requestConsentInfoUpdate(new String[] { publisherId }, MainActivity.this);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error while requesting Consent info update", e);
            Crashlytics.logException(e);
        }
    }

    /**
     * Assigned in onCreate and read again in the fetch callback.
     */
    private FirebaseRemoteConfig mFirebaseRemoteConfig; //remote config

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The discarded instance never scheduled the timer or called AdManager.onCreate, so it
        // skips teardown and leaves the recreated instance's ads alone.
        if (mRestartingActivity) {
            return;
        }

        // clear() disposes the pending update-service timer.
        rxDisposable.clear();
        AdManager.getInstance().onDestroy();
    }

    /**
     * {@link ActivityCompat.OnRequestPermissionsResultCallback} method
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Every permission result is also handed to the location manager together with this
        // activity.
        MytunerLocationManager.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Guards the discarded instance, whose mediaBrowserConnection is null.
        if (mRestartingActivity) {
            return;
        }

        // Connected here and disconnected in onStop, so play commands can reach the service only
        // while the activity is started.
        mediaBrowserConnection.connect();

        // Register for broadcasts
        EventsHelper.registerReceiver(this, mEventsReceiver,
            "com.garlano.mytuner.events.IN_APP_SUCCESSFUL",
            "com.garlano.mytuner.events.SHOW_RATER",
            "com.garlano.mytuner.events.FINISH_UPDATE_DB",
            "com.garlano.mytuner.events.SHOW_CONSENT_FRAGMENT");

        AppSettingsManager.getInstance().showAppTurboMessage(this);
        AnalyticsManager.getInstance().subscribeToActivity(this, getLifecycle());
        AdManager.getInstance().onStart(this, com.tordato.countryradios.R.id.banner_container);

        // Requests an updated location
        MytunerLocationManager.triggerLocationUpdate(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        if (mRestartingActivity) {
            return;
        }

        // Unregister for broadcasts
        EventsHelper.unregisterReceiver(this, mEventsReceiver);


        mediaBrowserConnection.disconnect();

        AdManager.getInstance().onStop();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The Cast volume helper sees each key event first; when it consumes one, the default
        // dispatch is skipped.
        boolean handled = GoogleCastVolumeHelper.INSTANCE.processVolumeEvents(event);
        return handled || super.dispatchKeyEvent(event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result is also passed to the invite helper with its request and result codes.
        AppInviteUtils.onInviteResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back is handled in three steps: pop one pushed fragment, else return to the first tab,
        // else use the default behavior. On a later tab with nothing pushed, the first press shows
        // the first tab and the second press leaves the activity.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStackImmediate();
        } else if (mPager.getCurrentItem() != 0) {
            // Go to the first tab
            mPager.setCurrentItem(0, true);
        } else {
            super.onBackPressed();
        }
    }


    //TAB STUFF------------------------------------------------------------------------------------
    private class PagerAdapter extends FragmentStatePagerAdapter {

        PagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // The position is used as a menu index, so with the podcasts item removed the later
            // items shift down and still line up with the bar. The state adapter may call this
            // again for a position whose fragment it destroyed.
            int id = mBottomBar.getMenu().getItem(position).getItemId();

            switch (id) {
                case com.tordato.countryradios.R.id.tab_home:
                    return HomeFragment.newInstance(id);
                case com.tordato.countryradios.R.id.tab_podcasts:
                    // This is the same default country that onCreate required to be non-empty
                    // before keeping this tab.
                    String country = getString(R.string.cr_default_country);
                    return PodcastsFragment.newInstance(country, id);
                case com.tordato.countryradios.R.id.tab_stations:
                    return StationsFragment.newInstance(id);
                case com.tordato.countryradios.R.id.tab_preferences:
                    return PreferencesFragment.newInstance(R.color.v_best_color_background, R.xml.preferences);
                // Any other menu id yields no fragment.
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            // One page for each item left in the bar's menu, so the count is one lower when the
            // podcasts item was removed.
            return mBottomBar.getMenu().size();
        }
    }

    private void clearBackstack() {
        // Remove any pushed Fragments from the BackStack
        FragmentManager fragmentManager = getSupportFragmentManager();
        while (fragmentManager.getBackStackEntryCount() > 0) {
            // Stops as soon as a pop reports that nothing was removed, so the loop cannot spin
            // while the count stays above zero.
            if (!fragmentManager.popBackStackImmediate()) {
                break;
            }
        }
    }

    @Override
    public final void onNavigationItemReselected(@NonNull MenuItem menuItem) {
        // Reselecting a tab drops its pushed fragments, so it returns to its root, and then
        // broadcasts the tab id as an extra.
        clearBackstack();

        EventsHelper.sendEvent(this, "com.garlano.mytuner.events.TAB_RESELECTED",
            "com.garlano.mytuner.events.TAB_RESELECTED_TAB_ID", menuItem.getItemId());
    }

    @Override
    public final boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Maps tab ids to analytics screen names; an unmatched id leaves this null, and no screen
        // view is reported.
        String screenName = null;

        switch (item.getItemId()) {
            case com.tordato.countryradios.R.id.tab_home:
                screenName = "Home";
                break;
            case com.tordato.countryradios.R.id.tab_stations:
                screenName = "Stations";
                break;
            case com.tordato.countryradios.R.id.tab_podcasts:
                screenName = "Podcasts";
                break;
            case com.tordato.countryradios.R.id.tab_preferences:
                screenName = "Preferences";
                break;
        }

        if (screenName != null && !screenName.isEmpty()) {
            AnalyticsManager.getInstance().reportScreenView(screenName);
        }


        // Pushed fragments from the previous tab are dropped before switching.
        clearBackstack();

        if (mPager != null) {
            Menu bottombar = mBottomBar.getMenu();
            // The item's menu index equals its pager position. Returning true lets the bar mark
            // the item as selected.
            for (int i = 0; i < bottombar.size(); i++) {
                if (item.getItemId() == bottombar.getItem(i).getItemId()) {
                    mPager.setCurrentItem(i);
                    return true;
                }
            }
        }

        // Also returns true when the pager isn't set yet, so the bar still shows the tap.
        return true;
    }


    //BOTTOMBAR STUFF------------------------------------------------------------------------------
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Sync event of ViewPager with BottomNavigationView
     */
    @Override
    public void onPageSelected(final int position) {
        if (mBottomBar == null) {
            return;
        }

        // Select the matching bottom bar item
        mBottomBar.post(new Runnable() {
            @Override
            public void run() {
                // Runs later on the bar's message queue. setSelectedItemId calls
                // onNavigationItemSelected, which sets the pager to the page it already shows, so
                // the swipe is not undone.
                int id = mBottomBar.getMenu().getItem(position).getItemId();
                mBottomBar.setSelectedItemId(id);
            }
        });
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onSearchBarClicked() {
        // Search opens its own activity rather than a tab.
        startActivity(new Intent(MainActivity.this, SearchActivity.class));
    }


    //MEDIA SESSION STUFF--------------------------------------------------------------------------
    @Override
    public final void onItemClickedListener(final NavigationEntityItem item) {
        // Podcasts are tested first, so a Podcast opens its detail screen even if it is also a
        // Playable. The podcast travels as a Serializable extra.
        if (item instanceof Podcast) {
            final Podcast p = (Podcast) item;
            Intent intent = new Intent(MainActivity.this, PodcastDetailActivity.class);
            Bundle extras = new Bundle();
            extras.putSerializable(PodcastDetailActivity.EXTRA_PODCAST_KEY, p);
            intent.putExtras(extras);
            startActivity(intent);

        } else if (item instanceof Playable && mediaBrowserConnection.getMediaController() != null) {
            // Other playable items go to the media service as a play command tagged "LIST". When
            // the controller is null because the connection isn't ready, the click does nothing.
            Bundle bundle = MapActivityToService
                .toCommandBundle(MainActivity.this, (Playable) item, "LIST");
            mediaBrowserConnection.getMediaController().sendCommand(
                "COMMAND_PLAY_NEW_ITEM", bundle, null);

            // After starting a new item, AdManager is given the chance to show an interstitial.
            AdManager.getInstance().showInterstitialForZapping();
        }
    }

    final class MainActivityConnectionListener implements MyMediaBrowserConnection.ConnectionListener {
        @Override
        public final void onConnected() {
            // Only logs the change; nothing in this activity waits on the connection state.
            Log.d(LOG_TAG, "onConnected()");
        }

        @Override
        public final void onDisconnected() {
            Log.d(LOG_TAG, "onDisconnected()");
        }
    }



    //BROADCAST STUFF------------------------------------------------------------------------------
    // Receives app events
    private final BroadcastReceiver mEventsReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Dispatches on the action; actions with no matching case fall through with no effect.
            switch (intent.getAction()) {
                case "com.garlano.mytuner.events.SHOW_RATER":
                    AppSettingsManager.getInstance().showRater(MainActivity.this);
                    break;

                case "com.garlano.mytuner.events.FINISH_UPDATE_DB":
                    Log.d("Finish DB", "finish updating db");
                    break;

                case "com.garlano.mytuner.events.SHOW_CONSENT_FRAGMENT":
                    // Users in the EEA, or whose location the consent SDK cannot determine, get
                    // the consent screen; all others get the privacy policy.
                    if (ConsentInformation.getInstance(MainActivity.this).isRequestLocationInEeaOrUnknown()) {
                        try {
                            startActivity(new Intent(getApplicationContext(), ConsentActivity.class));
                        } catch (Exception e) {
                            Log.e(LOG_TAG, "Error while starting ConsentActivity", e);
                            Crashlytics.logException(e);
                        }
                    } else {
                        ConsentActivity.showPrivacyPolicy(MainActivity.this);
                    }

                    break;
            }
        }
    };

    //ADMOB CONSENT--------------------------------------------------------------------------------
    @Override
    public void onConsentInfoUpdated(ConsentStatus consentStatus) {
    }

    /**
     * Both consent callbacks do nothing, so the EEA check in the receiver uses whatever status the
     * consent SDK already holds.
     */
    @Override
    public void onFailedToUpdateConsentInfo(String errorDescription) {
    }


}
