// Stand-in for the public face of the bundled X3M mediation SDK (its engine does not compile: its domain contracts and many internal classes are missing): called members only; initialises and answers every load with no fill.
package com.weldedor.android.xmediator.core.api;

import android.app.Activity;

import com.drabenex.xmediator.core.api.entities.ImpressionData;
import com.drabenex.xmediator.core.api.entities.LoadResult;
import com.drabenex.xmediator.core.api.entities.ShowError;

public final class AppOpenAds {
    private final Listeners<Listener> listeners = new Listeners<>();

    AppOpenAds() {}

    public interface Listener {
        default void onLoaded(String placementId, LoadResult loadResult) {}

        default void onShowed(String placementId) {}

        default void onFailedToShow(String placementId, ShowError showError) {}

        default void onClicked(String placementId) {}

        default void onDismissed(String placementId) {}

        default void onImpression(String placementId, ImpressionData impressionData) {}
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void load(String placementId) {
        listeners.answerNoFill(placementId, Listener::onLoaded);
    }

    public boolean isReady(String placementId) {
        return false;
    }

    public void show(String placementId, Activity activity) {}
}
