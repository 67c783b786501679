/*
 * Links the entry animation from Container.showWhenVisible to the container. The root layout
 * becomes visible as the animation starts, and the exposure event is sent once it ends; cancel and
 * repeat are ignored.
 */
package io.display.sdk.ads.components;

import android.animation.Animator;
import android.view.View;

final class RotationAnimatorListener implements Animator.AnimatorListener {
    private final Container container;

    RotationAnimatorListener(Container container) {
        this.container = container;
    }

    public void onAnimationStart(Animator animation) {
        container.rootLayout.setVisibility(View.VISIBLE);
    }

    public void onAnimationEnd(Animator animation) {
        container.sendExposureEvent();
    }

    public void onAnimationCancel(Animator animation) {}

    public void onAnimationRepeat(Animator animation) {}
}
