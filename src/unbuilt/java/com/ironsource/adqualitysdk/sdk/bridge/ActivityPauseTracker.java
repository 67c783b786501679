package com.ironsource.adqualitysdk.sdk.bridge;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public final class ActivityPauseTracker {

    public Handler handler;
    public ActivityCallbacks2 listener;
    public LifecycleCallbacks callbacks;
    public boolean paused = false;

    public ActivityPauseTracker(final ActivityCallbacks2 listener) {
        this.listener = listener;
        handler = new Handler(Looper.getMainLooper());
        callbacks = new ActivityCallbacks() {

            /**
             * Called by the Android System when a new activity is created
             */
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                cancelPending();
            }


            /**
             * Called by the Android System when an activity is started
             */
            @Override
            public void onActivityStarted(Activity activity) {
                cancelPending();
            }


            /**
             * Called by the Android System when an activity is resumed
             */
            @Override
            public void onActivityResumed(Activity activity) {
                if (paused) {
                    paused = false;
                    if (ActivityPauseTracker.this.listener != null) {
                        ActivityPauseTracker.this.listener.onActivityCreated(activity);
                    }
                }
                cancelPending();
            }

            /**
             * Called by the Android System when the current activity is paused.
             * Schedules a delayed pause notification.
             */
            @Override
            public void onActivityPaused(Activity activity) {
                schedulePause(activity);
            }


            /**
             * Called by the Android System when an activity is stopped
             */
            @Override
            public void onActivityStopped(Activity activity) {
                cancelPending();
            }

            /**
             * Called by the Android System when an activity has been destroyed
             */
            @Override
            public void onActivityDestroyed(Activity activity) {
                cancelPending();
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                cancelPending();
            }
        };
        ActivityRegistry.getInstance().register(callbacks);
    }

    private void schedulePause(Activity activity) {
        handler.postDelayed(new PauseRunnable(this, activity), 500);

    }

    private void cancelPending() {
        handler.removeCallbacksAndMessages(null);
    }


    public static final class PauseRunnable extends Task3 {

        public ActivityPauseTracker owner;
        public Activity activity;

        public PauseRunnable(ActivityPauseTracker owner, Activity activity) {
            this.owner = owner;
            this.activity = activity;
        }


        @Override
        public final void execute() {
            owner.paused = true;
            if (owner.listener != null) {
                owner.listener.onActivityDestroyed(activity);
            }
        }
    }

    public final void unregister() {
        handler.removeCallbacksAndMessages(null);
        if (callbacks != null) {
            ActivityTracker.getInstance().unregister(callbacks);
            callbacks = null;
        }
    }
}
