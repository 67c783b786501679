package io.draderia.sdk

import com.google.gson.annotations.SerializedName

/** Radio technology of a cell. */
enum class CellularTechnology {
    @SerializedName("CDMA") CDMA,
    @SerializedName("GSM") GSM,
    @SerializedName("LTE") LTE,
    @SerializedName("NR") NR,
    @SerializedName("TDSCDMA") TDSCDMA,
    @SerializedName("WCDMA") WCDMA,
}
