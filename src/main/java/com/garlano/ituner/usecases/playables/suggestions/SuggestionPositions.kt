/*
 * Holds the schedule delay and the four radios chosen for the widget positions.
 */
package com.garlano.ituner.usecases.playables.suggestions

import com.garlano.mytuner.dataprovider.db.objects.Radio

data class SuggestionPositions(
    val scheduleDelaySeconds: Int,
    val position1: Radio?,
    val position2: Radio?,
    val position3: Radio?,
    val position4: Radio?,
)
