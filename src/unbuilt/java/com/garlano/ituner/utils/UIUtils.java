/*
 * Animates views open and closed by driving their layout height, and applies the stored night-mode
 * preference. collapse and expand each build a height animator through slideAnimator, which writes
 * every animated value into the view's layout params. collapse hides the view with GONE when its
 * animation ends, while expand makes it VISIBLE before animating. The MATCH_PARENT, WRAP_CONTENT
 * and MEASURED_HEIGHT constants are the modes expand accepts. applyNightMode maps the saved
 * preference string to an AppCompat default night mode and, for an AppCompat activity, applies it
 * right away.
 */
package com.garlano.ituner.utils;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.garlano.itunerlib.R;
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers;

public class UIUtils {

    public static final int MATCH_PARENT = ViewGroup.LayoutParams.MATCH_PARENT;
    public static final int WRAP_CONTENT = ViewGroup.LayoutParams.WRAP_CONTENT;
    /**
     * Zero, so it cannot clash with MATCH_PARENT (-1) or WRAP_CONTENT (-2) as a case label in
     * expand.
     */
    public static final int MEASURED_HEIGHT = 0;

    private static final String NIGHT_MODE_AUTO = "auto";
    private static final String NIGHT_MODE_YES = "yes";
    private static final String NIGHT_MODE_NO = "no";

    public static void collapse(final View view) {
        if (view.getVisibility() == View.GONE) return; // Don't collapse an already collapsed view
        // The current on-screen height is the start value, so the view shrinks from where it is
        // now, for example from 240 down to 0.
        int finalHeight = view.getHeight();

        ValueAnimator mSlideAnimator = slideAnimator(view, finalHeight, 0);

        mSlideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Height=0, but it set visibility to GONE
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        mSlideAnimator.start();
    }
    public static void expand(final View view, int mode) {
        // INVISIBLE and GONE views both go on to expand; only a VISIBLE one returns early.
        if (view.getVisibility() == android.view.View.VISIBLE) return; // Don't expand an already expanded view
        // Made visible before measuring and animating so the growing height is shown.
        view.setVisibility(View.VISIBLE);
        ValueAnimator mSlideAnimator = null;
        switch (mode) {
            case MEASURED_HEIGHT:
                // UNSPECIFIED specs let the view report its full content height with no limit from
                // its parent; that height becomes the end value, for example 0 up to 180.
                final int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                view.measure(widthSpec, heightSpec);
                mSlideAnimator = slideAnimator(view, 0, view.getMeasuredHeight());
                break;

            // In this mode and the next, the layout constant itself is the end value handed to
            // slideAnimator.
            case WRAP_CONTENT:
                mSlideAnimator = slideAnimator(view, 0, WRAP_CONTENT);
                break;

            case MATCH_PARENT:
                mSlideAnimator = slideAnimator(view, 0, MATCH_PARENT);
                break;

            // Any other mode falls back to WRAP_CONTENT.
            default:
                mSlideAnimator = slideAnimator(view, 0, WRAP_CONTENT);
                break;

        }

        if (mSlideAnimator != null) {
            mSlideAnimator.start();
        }
    }

    private static ValueAnimator slideAnimator(final View view, int start, int end) {

        // ofInt interpolates integer heights between start and end over the animator's default
        // duration.
        ValueAnimator animator = ValueAnimator.ofInt(start, end);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                //Update Height
                int value = (Integer) valueAnimator.getAnimatedValue();
                // Setting the params back requests a new layout with the changed height; changing
                // the field alone would not.
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = value;
                view.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }

    public static void applyNightMode(Context context) {
        // An unset preference defaults to night mode on.
        String nightModePref = PreferencesHelpers.getStringSetting(context, R.string.pref_key_night_mode,
                NIGHT_MODE_YES);

        switch(nightModePref) {
            case NIGHT_MODE_YES:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                break;
            case NIGHT_MODE_NO:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                break;
            case NIGHT_MODE_AUTO:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_AUTO);
                break;
            // An unrecognized value leaves the default night mode as it was, though an AppCompat
            // activity still re-applies it below.
            default:
                break;
        }

        // applyDayNight asks the activity's delegate to apply the current night mode to that
        // activity right away.
        if (context instanceof AppCompatActivity) {
            ((AppCompatActivity)context).getDelegate().applyDayNight();
        }
    }
}
