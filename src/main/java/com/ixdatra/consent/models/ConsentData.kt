/*
 * One consent decision, mapped by Gson from the SerializedName keys, which also answers whether
 * personal data may be collected.
 */
package com.ixdatra.consent.models

import android.content.Context
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.ixdatra.TcfStringExtractor
import com.ixdatra.hasRequiredPurposes
import java.util.Date

@Keep
data class ConsentData(
  @SerializedName("date")
  val date: Date = Date(),

  @SerializedName("granted")
  @get:JvmName("isGranted")
  val granted: Boolean,

  @SerializedName("iabString")
  val iabString: String? = null,

  @SerializedName("source")
  val source: ConsentSource? = null,
) {
  /**
   * A TC string extracted from this consent overrides the granted flag, and its purpose check
   * decides; granted is used only when no string is extracted.
   */
  fun canCollectPersonalData(context: Context): Boolean {
    val tcString = TcfStringExtractor.extract(this)
    if (tcString != null) return tcString.hasRequiredPurposes()
    return granted
  }

  /**
   * The date is ignored, so one decision recorded at two different times still counts as equal;
   * null never matches.
   */
  internal fun isEqual(other: ConsentData?): Boolean {
    if (other == null) return false
    return (
      granted == other.granted &&
        iabString == other.iabString &&
        source == other.source
      )
  }
}
