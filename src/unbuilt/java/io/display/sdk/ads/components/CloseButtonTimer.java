/*
 * Counts down the close-button delay on a container, showing the remaining whole seconds on the
 * close button with a shrink-and-return pulse each time the number changes. When the delay ends it
 * turns the button into a working close control. It reads and writes the container's
 * countdownSeconds and shownSeconds fields, which it shares with the container.
 */
package io.display.sdk.ads.components;

import android.os.CountDownTimer;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import java.util.ArrayList;
import java.util.Locale;

final class CloseButtonTimer extends CountDownTimer {
    private final Container container;

    CloseButtonTimer(Container container, long delay) {
        // Ticks every 250 ms, so each second value comes up as many as four times.
        super(delay, 250);
        this.container = container;
    }

    public void onTick(long millisUntilFinished) {
        // The container nulls closeButton when the ad is closed, and later ticks then do nothing.
        if (container.closeButton == null) {
            return;
        }
        //Round up, to avoid 0 seconds being shown.
        container.countdownSeconds = (int) Math.ceil((float) millisUntilFinished / 1000.0);
        //Only change values when the seconds change - timer still ticks every 1/4 second.
        if (!this.container.shownSeconds.contains(this.container.countdownSeconds)) {
            // Example: ticks at 4750, 4500 and 4250 ms all round up to 5, so only the first one
            // records 5, sets the text and animates.
            this.container.shownSeconds.add(this.container.countdownSeconds);
            this.container.closeButton.setText(String.format(Locale.getDefault(), Integer.toString(this.container.countdownSeconds)));
            ScaleAnimation scale = new ScaleAnimation(1, 0.95f, 1, 0.95f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            scale.setDuration(500);
            scale.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Second half of the pulse grows back from 95% to full size about the centre
                    // over 500 ms, so a full pulse takes about one second.
                    ScaleAnimation scale = new ScaleAnimation(0.95f, 1, 0.95f,
                            1, Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    scale.setDuration(500);
                    if (container.closeButton != null) {
                        container.closeButton.startAnimation(scale);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {}
            });
            this.container.closeButton.startAnimation(scale);
        }
    }

    public void onFinish() {
        // A fresh list lets a later countdown show every second again.
        container.shownSeconds = new ArrayList<>();
        container.showCloseButton();
    }
}
