/*
 * Hosts a preferences fragment in a dialog-styled activity. The preferences XML is chosen through
 * an intent extra, and the close button finishes the activity. Volume key events go to the Cast
 * volume helper first. Analytics tracking is subscribed to the activity's lifecycle on each start.
 */
package com.garlano.ituner.application.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.garlano.ituner.analytics.AnalyticsManager;
import com.garlano.ituner.application.fragments.navigation.PreferencesFragment;
import com.garlano.ituner.cast.GoogleCastVolumeHelper;
import com.garlano.itunerlib.R;

public class SettingsDialogActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The extra carries an XML resource id; without it R.xml.preferences is used.
     */
    public static final String EXTRA_PREFERENCES_RES = "SettingsActivity.EXTRA_PREFERENCES_RES";

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A true result from the Cast helper consumes the key event, so super never sees it.
        return GoogleCastVolumeHelper.INSTANCE.processVolumeEvents(event) || super.dispatchKeyEvent(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_dialog);

        // Uses replace, so a fragment restored into the container is swapped for a fresh one on
        // each creation.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container,
                        PreferencesFragment.newInstance(android.R.color.transparent, getPreferencesRes()))
                .commitAllowingStateLoss();

        findViewById(R.id.ib_close).setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        AnalyticsManager.getInstance().subscribeToActivity(this, getLifecycle());
    }

    /**
     * Falls back to the default resource both when there is no intent and when the extra is
     * absent.
     */
    public int getPreferencesRes() {
        if (getIntent() != null) {
            return getIntent().getIntExtra(EXTRA_PREFERENCES_RES, R.xml.preferences);
        }
        return R.xml.preferences;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ib_close) {
            finish();
        }
    }
}
