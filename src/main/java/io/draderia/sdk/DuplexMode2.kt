package io.draderia.sdk

import android.telephony.ServiceState
import com.google.gson.annotations.SerializedName

/** Duplex mode of the serving cell (ServiceState.DUPLEX_MODE_*). */
enum class DuplexMode2(val code: Int) {
    @SerializedName("UNKNOWN") UNKNOWN(ServiceState.DUPLEX_MODE_UNKNOWN),
    @SerializedName("FDD") FDD(ServiceState.DUPLEX_MODE_FDD),
    @SerializedName("TDD") TDD(ServiceState.DUPLEX_MODE_TDD);

    companion object {
        fun fromCode(code: Int): DuplexMode2 = entries.find { it.code == code } ?: UNKNOWN
    }
}
