/*
 * Forwards each adapter show callback to a banner wrapper. Every callback wraps its arguments in a
 * ShowResult and dispatches it to the wrapper's listener if one is set. It then appends the event
 * to the wrapper's events list. The list grows even when no listener is attached, so every event
 * is recorded. Both impression overloads produce ImpressionShown, and the no-argument one passes
 * null info.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError;

public final class ShowEventRelay implements AdapterShowListener {

    public final BannerAdapterWrapper wrapper;

    /**
     * Holds no state of its own, so all effects land on the wrapper passed here.
     */
    public ShowEventRelay(BannerAdapterWrapper bannerAdapterWrapper) {
        this.wrapper = bannerAdapterWrapper;
    }

    @Override
    public final void onClicked() {
        BannerAdapterWrapper wrapper = this.wrapper;
        ShowResult.Clicked event = ShowResult.Clicked.INSTANCE;
        // The listener is read at call time, so one attached later still receives the events that
        // follow.
        AdapterShowListener listener = wrapper.listener;
        if (listener != null) {
            // Dispatch happens before recording, so a listener that inspects the wrapper's events
            // sees the list without this event.
            ShowEventDispatcher.dispatch(listener, event);
        }
        wrapper.events.add(event);
    }

    @Override
    public final void onDismissed() {
        BannerAdapterWrapper wrapper = this.wrapper;
        ShowResult.Dismissed event = ShowResult.Dismissed.INSTANCE;
        AdapterShowListener listener = wrapper.listener;
        if (listener != null) {
            ShowEventDispatcher.dispatch(listener, event);
        }
        wrapper.events.add(event);
    }

    @Override
    public final void onFailedToShow(AdapterShowError adapterShowError) {
        // Calling getClass makes a null error throw NullPointerException before anything is
        // dispatched or recorded.
        adapterShowError.getClass();
        BannerAdapterWrapper wrapper = this.wrapper;
        ShowResult.FailedToShow event = new ShowResult.FailedToShow(adapterShowError);
        AdapterShowListener listener = wrapper.listener;
        if (listener != null) {
            ShowEventDispatcher.dispatch(listener, event);
        }
        wrapper.events.add(event);
    }

    @Override
    public final void onNetworkImpression(AdapterImpressionInfo adapterImpressionInfo) {
        // A null info object throws here, while the no-argument overload is the path that records
        // null info.
        adapterImpressionInfo.getClass();
        BannerAdapterWrapper wrapper = this.wrapper;
        ShowResult.ImpressionShown event = new ShowResult.ImpressionShown(adapterImpressionInfo);
        AdapterShowListener listener = wrapper.listener;
        if (listener != null) {
            ShowEventDispatcher.dispatch(listener, event);
        }
        wrapper.events.add(event);
    }

    @Override
    public final void onNetworkImpression() {
        BannerAdapterWrapper wrapper = this.wrapper;
        ShowResult.ImpressionShown event = new ShowResult.ImpressionShown(null);
        AdapterShowListener listener = wrapper.listener;
        if (listener != null) {
            ShowEventDispatcher.dispatch(listener, event);
        }
        wrapper.events.add(event);
    }

    @Override
    public final void onShowed() {
        BannerAdapterWrapper wrapper = this.wrapper;
        // Shown, Clicked and Dismissed reuse singleton instances, so every recorded entry of one
        // of these kinds is the same object.
        ShowResult.Shown event = ShowResult.Shown.INSTANCE;
        AdapterShowListener listener = wrapper.listener;
        if (listener != null) {
            ShowEventDispatcher.dispatch(listener, event);
        }
        wrapper.events.add(event);
    }
}
