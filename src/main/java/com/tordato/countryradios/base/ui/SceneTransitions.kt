/*
 * Animates the next layout change under sceneRoot with a 250 ms bounds transition that skips the
 * children of the excluded view. Call it before making the layout change.
 */
package com.tordato.countryradios.base.ui

import android.transition.ChangeBounds
import android.transition.Transition
import android.transition.TransitionManager
import android.view.ViewGroup
import com.tordato.countryradios.R

internal fun animateBoundsChange(sceneRoot: ViewGroup) {
    val transition = ChangeBounds().apply {
        duration = 250L
        excludeChildren(R.id.transition_excluded_view, true)
    }
    TransitionManager.beginDelayedTransition(sceneRoot, transition)
}
