/*
 * Runs a two-step rating prompt: first an enjoy question, then a rate question if the answer is
 * yes. Each question is a RaterFragment that calls back into this activity. A yes to rating opens
 * the app's URL. The usage tracker records the rater as used after a no to enjoying, or after the
 * URL is opened.
 */
package com.garlano.ituner.application.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.garlano.coreprovider.cast.GoogleCastVolumeHelper;
import com.garlano.ituner.MyApplication;
import com.garlano.ituner.application.AppSettingsManager;
import com.garlano.ituner.application.fragments.rater.RaterFragment;
import com.garlano.itunerlib.R;

public class RaterActivity extends AppCompatActivity implements RaterFragment.RaterFragmentListener {

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return GoogleCastVolumeHelper.INSTANCE.processVolumeEvents(event) || super.dispatchKeyEvent(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rater);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so each time the activity becomes visible the flow begins again at
        // the enjoy question.
        showEnjoyFragment();
    }

    @Override
    public void onEnjoyResult(final boolean enough) {
        if (enough) {
            showRateFragment();
        } else {
            finish();
            MyApplication.getInstance().getAppUsageTrackerModule().raterUsed();
        }

    }

    @Override
    public void onRateResult(final boolean canRate) {
        if (canRate) {
            final String url = AppSettingsManager.getInstance().getAppUrl();
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // The URL is opened only if some activity can handle it, which avoids
            // ActivityNotFoundException. Only then is the rater marked used, so declining or
            // having no handler leaves it unmarked. The activity closes in every case.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
                MyApplication.getInstance().getAppUsageTrackerModule().raterUsed();
            }
        }
        finish();
    }

    private void showEnjoyFragment() {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Slide animations apply when a fragment enters and leaves; the pop animations are 0 since
        // no back stack entry is added.
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, 0, 0);
        fragmentTransaction.replace(R.id.container, RaterFragment.newInstance(RaterFragment.TYPE_ENJOY));
        fragmentTransaction.commit();
    }

    private void showRateFragment() {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, 0, 0);
        fragmentTransaction.replace(R.id.container, RaterFragment.newInstance(RaterFragment.TYPE_RATE));
        fragmentTransaction.commit();
    }
}
