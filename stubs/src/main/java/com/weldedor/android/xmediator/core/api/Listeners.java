// Stand-in for the public face of the bundled X3M mediation SDK (its engine does not compile: its domain contracts and many internal classes are missing): called members only; initialises and answers every load with no fill.
package com.weldedor.android.xmediator.core.api;

import android.os.Handler;
import android.os.Looper;

import com.drabenex.xmediator.core.api.entities.LoadResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The listener set of one ad format; every load is answered on the main thread with no fill. */
final class Listeners<L> {
    interface LoadCall<L> {
        void onLoaded(L listener, String placementId, LoadResult result);
    }

    private final List<L> listeners = new CopyOnWriteArrayList<>();

    void add(L listener) {
        listeners.add(listener);
    }

    void remove(L listener) {
        listeners.remove(listener);
    }

    void answerNoFill(String placementId, LoadCall<L> call) {
        List<L> current = new ArrayList<>(listeners);
        new Handler(Looper.getMainLooper()).post(() -> {
            for (L listener : current) {
                call.onLoaded(listener, placementId, new LoadResult(false));
            }
        });
    }
}
