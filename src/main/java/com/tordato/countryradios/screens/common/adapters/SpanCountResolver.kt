/*
 * Chooses a grid span count from integer resources based on orientation. The caller decides
 * whether the screen is landscape and passes that in. DefaultSpanResolver reads the span_count
 * pair, and WideSpanResolver reads the wide_span_count pair. As a fun interface, a resolver can
 * also be supplied as a lambda.
 */
package com.tordato.countryradios.screens.common.adapters

import android.content.res.Resources
import com.tordato.countryradios.R

fun interface SpanCountResolver {
    fun getSpanCount(resources: Resources, isInLandscapeMode: Boolean): Int

    object DefaultSpanResolver : SpanCountResolver {
        override fun getSpanCount(resources: Resources, isInLandscapeMode: Boolean): Int {
            return if (isInLandscapeMode) {
                resources.getInteger(R.integer.span_count_landscape)
            } else {
                resources.getInteger(R.integer.span_count_portrait)
            }
        }
    }

    /**
     * Uses the same landscape/portrait choice as DefaultSpanResolver, but reads the separate wide
     * resource values.
     */
    object WideSpanResolver : SpanCountResolver {
        override fun getSpanCount(resources: Resources, isInLandscapeMode: Boolean): Int {
            return if (isInLandscapeMode) {
                resources.getInteger(R.integer.wide_span_count_landscape)
            } else {
                resources.getInteger(R.integer.wide_span_count_portrait)
            }
        }
    }
}
