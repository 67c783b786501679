package io.cloudx.sdk.internal.bid

import android.os.Bundle

/** String extras as a Bundle, as the bid request carries a network's extras. */
internal fun Map<String, String>.toBundle(): Bundle = Bundle().apply { forEach { (key, value) -> putString(key, value) } }
