// Stand-in for the public face of the bundled X3M mediation SDK (its engine does not compile: its domain contracts and many internal classes are missing): called members only; initialises and answers every load with no fill.
package com.weldedor.android.xmediator.core.api;

import android.view.View;

import com.drabenex.xmediator.core.api.Banner;
import com.drabenex.xmediator.core.api.entities.ImpressionData;
import com.drabenex.xmediator.core.api.entities.LoadResult;

public final class BannerAds {
    private final Listeners<Listener> listeners = new Listeners<>();

    BannerAds() {}

    public interface Listener {
        default void onLoaded(String placementId, LoadResult result) {}

        default void onClicked(String placementId) {}

        default void onImpression(String placementId, ImpressionData impressionData) {}
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void create(String placementId, Banner.Size size) {
        listeners.answerNoFill(placementId, Listener::onLoaded);
    }

    public boolean isReady(String placementId) {
        return false;
    }

    public View getView(String placementId) {
        return null;
    }
}
