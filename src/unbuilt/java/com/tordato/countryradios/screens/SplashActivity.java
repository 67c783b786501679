/*
 * Shows a splash screen and opens MainActivity only when three things hold together: the activity
 * is resumed, a 2-second timer has fired, and AppInitService has broadcast that initialization is
 * finished. Each start launches AppInitService, adding an invite ID from a pending dynamic link
 * when Play Services are available, and posts the timer. The timer and the receiver each set their
 * flag and call openMainActivity, which checks all three flags. The receiver is registered only
 * between onResume and onPause, and the first launch also shows a one-time toast.
 */
package com.tordato.countryradios.screens;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.garlano.ituner.MyApplication;
import com.garlano.ituner.ad.AdManager;
import com.garlano.ituner.analytics.AnalyticsManager;
import com.garlano.ituner.application.AppInitService;
import com.garlano.ituner.utils.NotificationChannelsHelper;
import com.garlano.mytuner.dataprovider.helpers.EventsHelper;
import com.tordato.radios.gb.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.appinvite.FirebaseAppInvite;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.mobfox.MobfoxLifecycleObserver;

/**
 * Splash screen shown while the app initializes.
 * <p>
 * {@link #openMainActivity()} opens MainActivity once both the start delay
 * and AppInitService have finished, then {@link #finish()} is called
 */
public class SplashActivity extends AppCompatActivity {

    private static final String TAG = "SplashActivity";
    /**
     * Set when the 2-second timer fires.
     */
    private boolean mHandlerFinished = false;
    /**
     * Set once the init broadcast is handled, after the dialog's OK when a dialog is shown.
     */
    private boolean mInitTaskFinished = false;
    /**
     * True only while resumed, so a completion that arrives while paused does not open
     * MainActivity.
     */
    private boolean mShouldOpenMainActivity = false;
    /**
     * Created on the first onStart and reused on later starts.
     */
    private Handler mHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnAppLoadedMessage();

        super.onCreate(savedInstanceState);
        setContentView(com.tordato.radios.gb.R.layout.activity_splash_cr);
        getLifecycle().addObserver(new MobfoxLifecycleObserver(this));


        NotificationChannelsHelper.initializeNotificationChannels(this);

        AdManager.getInstance().onCreate(this, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        AdManager.getInstance().onDestroy();
    }

    // Shows a toast on the first launch only
    private void OnAppLoadedMessage() {
        String PREFS = "UI";
        String KEY_Lib = "Lib";
        // The flag defaults to true, so only the first launch gets past this check. commit()
        // writes false synchronously before the toast, so the toast appears only once.
        if (getSharedPreferences(PREFS, MODE_PRIVATE).getBoolean(KEY_Lib, true)) {
            getSharedPreferences(PREFS, MODE_PRIVATE).edit().putBoolean(KEY_Lib, false).commit();
            // Decodes a Base64 constant with the platform default charset to get the toast text.
            String result = new String(Base64.decode("4o+qIFRyeVJvb20g4o+p", Base64.DEFAULT));
            Toast.makeText(this, result, Toast.LENGTH_LONG).show();
        }

    }


    @Override
    public void onPause() {
        super.onPause();

        // Clearing the flag stops a timer or broadcast that completes while the splash is paused
        // from starting MainActivity.
        mShouldOpenMainActivity = false;

        EventsHelper.unregisterReceiver(this, mEventReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        mShouldOpenMainActivity = true;

        // Register for broadcasts
        EventsHelper.registerReceiver(this, mEventReceiver,
            "com.garlano.ituner.application.AppInitService.BROADCAST_INIT_FINISHED");
    }

    @Override
    public void onStart() {
        super.onStart();

        AdManager.getInstance().onStart(this, 0);

        if (mHandler == null) {
            mHandler = new Handler();
        }

        // Dynamic links need Google Play Services
        if (MyApplication.getInstance().playServicesAvailable()) {
            // Extract a pending dynamic link from the intent that started this activity
            FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnCompleteListener(this, new OnCompleteListener<PendingDynamicLinkData>() {
                    @Override
                    public final void onComplete(@NonNull Task<PendingDynamicLinkData> task) {
                        // The service starts whether or not the link lookup succeeded; the invite
                        // ID is added only when a link was found.
                        Intent intent = new Intent(SplashActivity.this, AppInitService.class);

                        if (task.isSuccessful() && task.getResult() != null) {
                            PendingDynamicLinkData deepLink = task.getResult();
                            intent.putExtra("com.garlano.ituner.application.AppInitService.EXTRA_INVITE_ID",
                                FirebaseAppInvite.getInvitation(deepLink).getInvitationId());
                        }

                        startService(intent);

                    }
                });
        } else {
            // Without Play Services, the service starts with no invite extra.
            startService(new Intent(this, AppInitService.class));
        }

        // Every onStart, including a return from the background, posts a new 2-second timer and
        // starts the service again. This gives openMainActivity another chance once the splash is
        // in front.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, "mHandlerFinished set to true");
                mHandlerFinished = true;
                openMainActivity();
            }
        }, 2000);
    }

    @Override
    public void onStop() {
        super.onStop();

        AdManager.getInstance().onStop();
    }

    protected final void openMainActivity() {
        // Example: the timer fires at 2 seconds before init is done, so only a log line is
        // written. When the broadcast arrives later, it sets mInitTaskFinished, and that call
        // opens MainActivity.
        boolean shouldOpenActivity = (mShouldOpenMainActivity && mHandlerFinished && mInitTaskFinished);

        if (!mShouldOpenMainActivity) {
            Log.e(TAG, "mShouldOpenMainActivity is false");
        } else if (!mHandlerFinished || !mInitTaskFinished) {
            Log.e(TAG, "handler or task did not finish yet");
        }

        if (shouldOpenActivity) {
            AnalyticsManager.getInstance().setProperty(1, "AppVersion", "Engineering");
            startActivity(new Intent(SplashActivity.this, MainActivity.class));
            // Finishing removes the splash, so back from MainActivity doesn't return here.
            finish();
        }
    }

    private final BroadcastReceiver mEventReceiver = new BroadcastReceiver() {

        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = (intent != null ? intent.getAction() : null);
            Bundle extras = (intent != null ? intent.getExtras() : null);

            if ("com.garlano.ituner.application.AppInitService.BROADCAST_INIT_FINISHED".equals(action)) {
                // Defaults to false when the extra is absent or there are no extras at all.
                boolean showDialog = extras != null && extras.getBoolean("com.garlano.ituner.application.AppInitService.BROADCAST_INIT_FINISHED_EXTRA_SHOW_DIALOG", false);

                if (showDialog) {
                    // The dialog cannot be cancelled, so init counts as finished only after the
                    // user taps OK.
                    new AlertDialog.Builder(SplashActivity.this)
                        .setCancelable(false)
                        .setMessage(R.string.TRANS_APPINVITE_SUCCESS_MESSAGE)
                        .setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                mInitTaskFinished = true;
                                openMainActivity();
                            }
                        })
                        .show();
                } else {
                    mInitTaskFinished = true;
                    openMainActivity();
                }
            }
        }
    };
}
