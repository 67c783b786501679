/*
 * Overlay layout that passes every event reaching its intercept hook to
 * TouchTracker.dispatchTouch, then returns RelativeLayout's own intercept decision, so recording a
 * touch does not by itself change which view handles it.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public final class TouchInterceptLayout extends RelativeLayout {
    public TouchTracker tracker;

    public TouchInterceptLayout(TouchTracker touchTracker, Context context) {
        super(context);
        this.tracker = touchTracker;
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        TouchTracker.dispatchTouch(this.tracker, motionEvent);
        return super.onInterceptTouchEvent(motionEvent);
    }
}
