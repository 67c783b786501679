/*
 * While it has listeners, schedules a task that reads an int code from a DeviceStateProvider and
 * tells every IntValueListener when the code differs from the previous reading; -2 stands for no
 * reading.
 */
package com.tm.listeners;

import com.tm.device2.PlatformRegistry;
import com.tm.platform.services.DeviceStateProvider;
import com.tm.scheduler.Cancelable;
import com.tm.scheduler.Schedulers2;

import java.util.concurrent.TimeUnit;

public final class PollingObserver extends ObservableListeners<IntValueListener> {

    int lastValue = -2;
    private Cancelable task;
    DeviceStateProvider networkTypeReader = PlatformRegistry.audio();

    PollingObserver() {
    }

    @Override
    final void start() {
        if (networkTypeReader == null) {
            networkTypeReader = PlatformRegistry.audio();
        }

        task = Schedulers2.computation().schedule(new Runnable() {
            @Override
            public final void run() {
                int v;
                if (networkTypeReader == null) {
                    v = -2;
                } else {
                    v = networkTypeReader.getNetworkTypeCode();
                }

                // E.g. readings -2, 7, 7, 3 after a reset notify listeners with 7 and then 3; a
                // missing provider yields -2 and notifies nothing after a reset.
                if (v != lastValue) {
                    for (IntValueListener listener : getListeners()) {
                        listener.onValueChanged(v);
                    }
                }

                lastValue = v;
            }
        }, 100L, TimeUnit.MILLISECONDS);
    }

    @Override
    final void stop() {
        if (task != null) {
            task.cancel();
        }

        // Resetting to -2 makes the first real reading after the next start count as a change.
        lastValue = -2;
    }
}
