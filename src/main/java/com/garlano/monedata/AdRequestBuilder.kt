package com.garlano.monedata

/** The starts counted in one month; monthId is year * 100 + month (1-12). */
internal data class AdRequestBuilder(val monthId: Int, val count: Int)
