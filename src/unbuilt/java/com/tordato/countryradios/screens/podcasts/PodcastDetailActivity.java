/*
 * Hosts a single podcast detail fragment. onCreate reads the Podcast serialized in the launching
 * Intent and puts a fragment built from it into the container. The banner ad, analytics and a
 * Mobfox lifecycle observer are tied to the activity's create, start, stop and destroy callbacks.
 * Back presses go straight to finish, which plays a slide-out animation mirroring the slide-in
 * used on creation. Volume keys are offered to the cast volume helper before normal dispatch.
 */
package com.tordato.countryradios.screens.podcasts;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import com.garlano.ituner.ad.AdManager;
import com.garlano.ituner.analytics.AnalyticsManager;
import com.garlano.ituner.cast.GoogleCastVolumeHelper;
import com.garlano.mytuner.dataprovider.db.objects.Podcast;
import com.tordato.countryradios.common.listeners.FragmentBackClickListener;
import com.tordato.radios.gb.R;
import com.mobfox.MobfoxLifecycleObserver;

public class PodcastDetailActivity extends AppCompatActivity implements FragmentBackClickListener {

    /**
     * Callers put the Podcast into the Intent under this key, and onCreate reads the same key, so
     * both sides must use this constant.
     */
    public static final String EXTRA_PODCAST_KEY = PodcastDetailActivity.class.getName() + ".EXTRA_PODCAST";
    private static final String TAG = PodcastDetailActivity.class.toString();

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Short-circuits: when the cast helper consumes the key event, the default dispatch is
        // skipped.
        return GoogleCastVolumeHelper.INSTANCE.processVolumeEvents(event) || super.dispatchKeyEvent(event);
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so this exit animation applies to the closing transition.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onBackPressed() {
        // The default back handling is not called, so back always closes the activity with the
        // custom animation.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cr_activity_podcast_detail);

        getLifecycle().addObserver(new MobfoxLifecycleObserver(this));

        Intent intent = getIntent();
        // Null when the extra is absent; the fragment then hides its header and its load yields no
        // data.
        Podcast podcast = (Podcast) intent.getSerializableExtra(EXTRA_PODCAST_KEY);

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.cr_podcast_detail_container, PodcastDetailFragment.newInstance(podcast))
                .commit();

        AdManager.getInstance().onCreate(this, R.id.banner_container);

        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AdManager.getInstance().onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsManager.getInstance().subscribeToActivity(this, getLifecycle());
        AdManager.getInstance().onStart(this, R.id.banner_container);
    }

    @Override
    public void onStop() {
        super.onStop();
        AdManager.getInstance().onStop();
    }
}
