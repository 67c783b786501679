/*
 * Main-thread task that TouchTracker.addOverlayView posts: it adds the overlay to the host sized
 * to fill it in both dimensions (-1 is MATCH_PARENT), then registers the host's layout-change
 * listener.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public final class AddOverlayTask extends Task3 {
    public View.OnLayoutChangeListener layoutListener;
    public ViewGroup host;
    public RelativeLayout overlay;

    public AddOverlayTask(ViewGroup viewGroup, RelativeLayout relativeLayout, View.OnLayoutChangeListener onLayoutChangeListener) {
        this.host = viewGroup;
        this.overlay = relativeLayout;
        this.layoutListener = onLayoutChangeListener;
    }

    @Override
    public final void run() {
        this.host.addView(this.overlay, new ViewGroup.LayoutParams(-1, -1));
        // Removing the listener first means repeated runs leave only one registration on the host.
        this.host.removeOnLayoutChangeListener(this.layoutListener);
        this.host.addOnLayoutChangeListener(this.layoutListener);
    }
}
