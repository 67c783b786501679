/*
 * Where a consent came from; Gson maps each constant to its lowercase SerializedName string.
 */
package com.ixdatra.consent.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
enum class ConsentSource {
  @SerializedName("cmp")
  CMP,

  @SerializedName("external")
  EXTERNAL,

  @SerializedName("iab")
  IAB,
}
