/*
 * Abstracts reading a span count from Resources. The default implementation returns the
 * default_span_count integer resource, which can vary with configuration qualifiers.
 */
package com.tordato.countryradios.screens.common.adapters

import android.content.res.Resources
import com.tordato.countryradios.R

fun interface SpanCountProvider {
    fun getSpanCount(resources: Resources): Int

    object DefaultSpanCountProvider : SpanCountProvider {
        override fun getSpanCount(resources: Resources): Int {
            return resources.getInteger(R.integer.default_span_count)
        }
    }
}
