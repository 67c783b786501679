/*
 * Reports screen on and off broadcasts to ScreenStateListener listeners. The receiver only
 * schedules work. The scheduled runnable decides on or off from the action and calls
 * dispatchScreenState, which reads the state of display 0 once and passes it, with the on or off
 * call, to a snapshot of the listeners.
 */
package com.tm.listeners;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.Display;

import com.tm.config.CoreMediator;
import com.tm.device2.PlatformRegistry;
import com.tm.platform.services.DisplayProvider;
import com.tm.scheduler.Schedulers2;

import java.util.List;

public final class ScreenObserver extends BroadcastObserver<ScreenStateListener> {

    private DisplayProvider displayService;

    ScreenObserver(Context ctx) {
        super(ctx);

        // The display provider is only fetched from SDK 17 on; otherwise it stays null, and every
        // state is STATE_UNKNOWN.
        if (PlatformRegistry.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            displayService = PlatformRegistry.cell();
        }
    }

    @Override
    final void start() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver2(filter);
    }

    protected final void dispatchScreenState(boolean isScreenOn) {
        final List<ScreenStateListener> listeners = getListeners();

        Display display;
        final ScreenState state;
        // Display.getState exists from SDK 20 (KITKAT_WATCH), so an older device, a missing
        // provider or a null display all report STATE_UNKNOWN.
        if (PlatformRegistry.getSdkVersion() >= Build.VERSION_CODES.KITKAT_WATCH
            && displayService != null
            && (display = displayService.getDisplay(0)) != null) {
            state = ScreenState.fromCode(display.getState());
        } else {
            state = ScreenState.STATE_UNKNOWN;
        }

        for (final ScreenStateListener listener : listeners) {
            // The on or off choice comes from the broadcast while the state is read now, so an on
            // call can carry e.g. STATE_OFF if the screen changed in between.
            if (isScreenOn) {
                listener.onScreenOn(state);
            } else {
                listener.onScreenOff(state);
            }
        }
    }

    @Override
    public final void onIntentReceived(final Intent intent) {
        try {
            // A null action returns before scheduling, so the equals calls in the runnable need no
            // null check.
            if (intent == null || intent.getAction() == null) {
                return;
            }

            // Only the scheduling is inside the try; an exception thrown later in the runnable is
            // not reported here.
            Schedulers2.computation().schedule(new Runnable() {
                @Override
                public void run() {
                    if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                        dispatchScreenState(true);
                    } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                        dispatchScreenState(false);
                    }
                }
            });
        } catch (Exception e) {
            CoreMediator.reportException(e);
        }
    }

    @Override
    final void stop() {
        unregisterReceiver2();
    }

    public enum ScreenState {
        STATE_UNKNOWN(0),
        STATE_OFF(1),
        STATE_ON(2),
        STATE_DOZE(3),
        STATE_DOZE_SUSPEND(4);

        public final int code;

        ScreenState(int code) {
            this.code = code;
        }

        /**
         * Codes 0 to 4 map to the matching Display state constants; any other code, e.g. 5, falls
         * through to STATE_UNKNOWN.
         */
        public static ScreenState fromCode(int code) {
            switch (code) {
                case 0:
                    return STATE_UNKNOWN;
                case 1:
                    return STATE_OFF;
                case 2:
                    return STATE_ON;
                case 3:
                    return STATE_DOZE;
                case 4:
                    return STATE_DOZE_SUSPEND;
                default:
                    break;
            }
            return STATE_UNKNOWN;
        }
    }
}
