package io.cyvonex.geolocation.data.model

import io.cyvonex.geolocation.helper.DeviceInfo2
import org.json.JSONException
import org.json.JSONObject

/**
 * Represents a recorded location along with metadata used for syncing.
 *
 * ## Field Details
 * - [latitude], [longitude]: coordinates.
 * - [provider] Location source.
 * - [speed] Speed of the location.
 * - [accuracy] Accuracy of the location.
 * - [time] Epoch timestamp in milliseconds, formatted as UTC in [toJson].
 * - [systs] Timestamp string, compared against a `yyyy-MM-dd'T'HH:mm:ss'Z'` cutoff when reading.
 * - [type] Event type.
 * - [batteryPercent] Battery level.
 *
 * [toJson] builds a JSON object of the location.
 **/

class LocationModel(
    val latitude: Double,
    val longitude: Double,
    val provider: String,
    val speed: Float,
    val accuracy: Float,
    val time: Long,
    val systs: String,
    val type: String,
    val batteryPercent: Int,
) {
    /**
     * Not a constructor field, so equals, hashCode and toString all ignore it.
     */
    var createdAt: Long = 0L

    /**
     * Two records that differ only in createdAt are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LocationModel) return false

        if (latitude != other.latitude) return false
        if (longitude != other.longitude) return false
        if (provider != other.provider) return false
        if (speed != other.speed) return false
        if (accuracy != other.accuracy) return false
        if (time != other.time) return false
        if (systs != other.systs) return false
        if (type != other.type) return false
        return batteryPercent == other.batteryPercent
    }

    /**
     * Uses the same fields as equals, combined with the usual 31 multiplier, so equal records get
     * equal hashes.
     */
    override fun hashCode(): Int {
        var result = latitude.hashCode()
        result = 31 * result + longitude.hashCode()
        result = 31 * result + provider.hashCode()
        result = 31 * result + speed.hashCode()
        result = 31 * result + accuracy.hashCode()
        result = 31 * result + time.hashCode()
        result = 31 * result + systs.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + batteryPercent.hashCode()
        return result
    }

    /**
     * Builds the JSON description of this location.
     *
     * @return the json description of location as expected by server
     * @throws JSONException if the JSON object cannot be built
     */
    @Throws(JSONException::class)
    fun toJson(): JSONObject {
        val loc = JSONObject()
        // The stored epoch millis are sent as UTC text; for example, time 1000 gives
        // "1970-01-01T00:00:01Z".
        loc.put("ts", DeviceInfo2.formatTimestamp(this.time))
        loc.put("lat", latitude)
        loc.put("lon", longitude)
        loc.put("speed", speed)
        // Sent exactly as stored, unlike ts and ts1, which are built from time.
        loc.put("systs", systs)
        loc.put("acc", accuracy)
        loc.put("p", provider)
        // Holds the same value as ts, since both are formatted from time.
        loc.put("ts1", DeviceInfo2.formatTimestamp(this.time))
        loc.put("type", type)
        loc.put("bp", batteryPercent)
        return loc
    }

    /**
     * Describes all constructor fields.
     *
     * @return the text description of location
     */
    override fun toString(): String {
        // batteryPercent is printed under the label bq; createdAt is left out.
        return "LocationModel(latitude=$latitude, longitude=$longitude, provider=$provider, speed=$speed, accuracy=$accuracy, time=$time, systs=$systs, type=$type, bq=$batteryPercent)"
    }
}
