/*
 * Texts for a consent prompt, mapped by Gson from the SerializedName keys; required defaults to
 * true when constructed in Kotlin.
 */
package com.ixdatra.consent.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ConsentSettings(
  @SerializedName("allowText")
  val allowText: String,

  @SerializedName("denyText")
  val denyText: String,

  @SerializedName("message")
  val message: String,

  @SerializedName("required")
  val required: Boolean = true,
)
