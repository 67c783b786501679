/*
 * Shows the player full screen as its own activity, hosting a sliding player panel that calls
 * closePanel when dismissed. Fullscreen windows get an orientation lock, and Cast volume keys are
 * routed as in the main screen. The screen slides in on open, and both exits, by back or by
 * closing the panel, play the same slide-out animation.
 */
package com.tordato.countryradios.screens;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.garlano.ituner.MyApplication;
import com.garlano.ituner.analytics.AnalyticsManager;
import com.garlano.ituner.application.fragments.player.SlidingPlayerFragment;
import com.garlano.ituner.cast.GoogleCastVolumeHelper;
import com.tordato.radios.gb.R;
import com.mobfox.MobfoxLifecycleObserver;

public class PlayerActivity extends AppCompatActivity
        implements SlidingPlayerFragment.SlidingPanelActionListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v_best_activity_player);

        getLifecycle().addObserver(new MobfoxLifecycleObserver(this));

        // Check whether the window is fullscreen
        boolean isFullScreen = (getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;

        if (isFullScreen) {
            // Only tablets follow the sensor here; any other device is locked to portrait.
            if (MyApplication.getInstance().isTablet()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        // Slides this screen in and gives the screen beneath no exit animation.
        overridePendingTransition(R.anim.activity_in, 0);
    }

    @Override
    public void onStart() {
        super.onStart();

        AnalyticsManager.getInstance().subscribeToActivity(this, getLifecycle());
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = GoogleCastVolumeHelper.INSTANCE.processVolumeEvents(event);
        return handled || super.dispatchKeyEvent(event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Set after super, which finishes the activity, so the slide-out replaces the default
        // close transition.
        overridePendingTransition(0, R.anim.activity_out);
    }

    @Override
    public void closePanel() {
        // The panel's close action ends the activity with the same transition as back.
        finish();

        overridePendingTransition(0, R.anim.activity_out);
    }
}
