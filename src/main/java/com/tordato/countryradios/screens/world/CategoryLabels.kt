/*
 * Maps each world category to its display text from string resources; UNDEFINED gives an empty
 * label.
 */
package com.tordato.countryradios.screens.world

import android.content.Context
import com.tordato.countryradios.R

object CategoryLabels {
    fun getLabel(category: WorldCategory, context: Context): String = when (category) {
        WorldCategory.TOP_BY_GENRE -> context.getString(R.string.T)
        WorldCategory.TOP_BY_COUNTRY -> context.getString(R.string.S)
        WorldCategory.UNDEFINED -> ""
    }
}
